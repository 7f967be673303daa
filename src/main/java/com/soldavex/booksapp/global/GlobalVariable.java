package com.soldavex.booksapp.global;

import android.content.Context;

import androidx.room.Room;

import com.soldavex.booksapp.database.AppDatabase;

/**
 * Keys and state shared by the home screen, the reader and DownloadService.
 */
public class GlobalVariable {

    // Intent extras sent to the reader
    public static final String BOOK_ID_ = "book_id";
    public static final String BOOK_NAME_ = "book_name";
    public static final String BOOK_TAG_ = "book_tag";
    public static final String BOOK_URL_ = "book_url";
    public static final String TOOLBAR_TITLE_ = "toolbar_title";
    public static final String BOOK_PAGE_ = "book_page";

    // Last-read book, saved by the reader and read by the home screen
    public static final String BOOK_ID_Prefs = "last_book_id";
    public static final String BOOK_NAME_Prefs = "last_book_name";
    public static final String BOOK_TAG_Prefs = "last_book_tag";
    public static final String BOOK_URL_Prefs = "last_book_url";
    public static final String BOOK_PAGE_Prefs = "last_book_page";
    public static final String Toolbar_Title_Prefs = "last_toolbar_title";

    // Rows of the list that open the store instead of a chapter
    public static final String MORE_ISLAMIC_APPS = "More Islamic Apps";
    public static final String MORE_ISLAMIC_APPS2 = "More Islamic Apps 2";
    public static final String TAFSIR_IBN_KATHIR_SURA = "Tafsir Ibn Kathir";
    public static final String EMPTY_URL = "";


    // Page indices of the open book, chosen by its id in the reader
    public static int[] pages;
    // The book the download is for
    public static String BOOK_NAME, BOOK_TAG, BOOK_URL;
    public static String downloadFileID = "-1";
    public static boolean isIntentServiceRunning = false;
    public static boolean isLastRead = false;

    private static AppDatabase database;

    /**
     * The server BOOK_URL is relative to: the public file host, or the one that the system property
     * booksapp.base_url names.
     */
    public static String baseUrl() {
        return System.getProperty("booksapp.base_url", "https://drive.google.com/");
    }

    /**
     * The one bookmarks database, built on first use. The reader queries it on the main thread.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "bookmarks")
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }
}
