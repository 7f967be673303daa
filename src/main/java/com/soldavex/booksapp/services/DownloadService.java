/*
 * IntentService that fetches the current book from the configured host and streams it to disk,
 * sending local broadcasts as it goes. It takes the book from the static GlobalVariable fields the
 * caller sets before starting it, not from the intent. It keeps isIntentServiceRunning set for the
 * whole run so that the home screen can refuse a second download.
 */
package com.soldavex.booksapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads GlobalVariable.BOOK_URL to "<tag>.pdf" in the app's external files directory and
 * reports progress in "message_progress" broadcasts.
 */
public class DownloadService extends IntentService {

    private static final int MB = 1024 * 1024;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GlobalVariable.isIntentServiceRunning = true;
        File file = new File(getExternalFilesDir(null), GlobalVariable.BOOK_TAG + ".pdf");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GlobalVariable.baseUrl() + GlobalVariable.BOOK_URL).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Returns -1 when the server sends no length; progress then stays 0 and the total
            // reads as 0 MB.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Sends at most one broadcast per whole percent and holds back 100, which only
                    // the final message carries. For 3,146,728 bytes read in chunks of at most
                    // 8192, each value from 0 to 99 is sent once, and the last read, which reaches
                    // 100, is skipped.
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        sendProgress(new Download(progress, (int) (done / MB), (int) (total / MB)));
                    }
                }
            }
            sendProgress(new Download(100, (int) (done / MB), (int) (done / MB)));
        } catch (IOException e) {
            Log.e("DownloadService", "download failed", e);
            // A failed run leaves no partial file, so the row keeps its download marker and can be
            // tapped again.
            file.delete();
        } finally {
            GlobalVariable.isIntentServiceRunning = false;
        }
    }

    private void sendProgress(Download download) {
        Intent intent = new Intent("message_progress");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
