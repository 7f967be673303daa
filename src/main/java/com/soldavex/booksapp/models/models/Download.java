/*
 * Immutable progress snapshot that crosses broadcast and process boundaries as a Parcel of three
 * ints.
 */
package com.soldavex.booksapp.models.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download progress, sent as the "download" extra of "message_progress" broadcasts.
 */
public class Download implements Parcelable {
    // Percent done
    private final int progress;
    // Sizes in whole MB
    private final int currentFileSize;
    private final int totalFileSize;

    public Download(int progress, int currentFileSize, int totalFileSize) {
        this.progress = progress;
        this.currentFileSize = currentFileSize;
        this.totalFileSize = totalFileSize;
    }

    /**
     * Java evaluates the arguments left to right, so the ints come back in the order writeToParcel
     * wrote them: progress, current size, total size. Changing one side alone scrambles the
     * fields.
     */
    private Download(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt());
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
        dest.writeInt(totalFileSize);
    }

    /**
     * Parcelable needs this static CREATOR; unparcelling an Intent finds it only when the extras'
     * class loader can see Download, as DownloadTest arranges.
     */
    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
