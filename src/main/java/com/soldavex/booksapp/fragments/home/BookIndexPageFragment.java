/*
 * Shows a fixed list of book chapters in a RecyclerView and, when a row is tapped, opens a store
 * page, opens the chapter's PDF in PdfReaderActivity (with an interstitial ad first for
 * non-premium users), or starts DownloadService to fetch the missing file. onCreateView wires the
 * views, builds the list and adapter, prepares a LocalBroadcastManager filter and, for non-premium
 * users, starts loading an ad. Download progress arrives as local broadcasts, which the receiver
 * turns into progress-bar updates between onResume and onPause. State is shared through static
 * fields of GlobalVariable and ConnectionClass, and interstitialAds holds at most one loaded ad,
 * cleared after it is shown or fails. A floating button reopens the last-read book from shared
 * preferences.
 */
package com.soldavex.booksapp.fragments.home;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.adapters.BooksAdapter;
import com.soldavex.booksapp.global.ConnectionClass;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.global.Helper;
import com.soldavex.booksapp.models.BookModel;
import com.soldavex.booksapp.models.models.Download;
import com.soldavex.booksapp.services.DownloadService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import islamicbooks.talimulQuran.R;

import java.io.File;
import java.util.ArrayList;

public class BookIndexPageFragment extends Fragment {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; a result with any
     * other code falls through the switch untouched.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Built in registerReceiver during onCreateView; onResume, onPause and onDestroy use it, so
     * they rely on onCreateView having run first.
     */
    LocalBroadcastManager bManager;
    IntentFilter intentFilter;
    /**
     * Filled by updateData before updateEvents hands it to the adapter; the click lambda gets its
     * rows back as BookModel instances.
     */
    ArrayList<BookModel> bookModelArrayList = new ArrayList<>();
    /**
     * Holds the one loaded interstitial: null until onAdLoaded runs, and set back to null when an
     * ad is dismissed, fails to show or fails to load. The click handler tests it to choose
     * between an ad path and a plain open.
     */
    private InterstitialAd interstitialAds;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BooksAdapter mAdapter;
    BooksAdapter.OnItemClickListener itemClickListener;
    /**
     * View context captured in onCreateView; loadAd, isFilePresent, the receiver's toasts and the
     * click handler all use it, so none of them work before the view is created.
     */
    Context context;
    LinearLayout lastReadFab, downloadLayout;
    private TextView fabText;
    TextView bookNameText, appTitle, mProgressText;
    ProgressBar mProgressBar;
    /**
     * Updates the download bar from progress broadcasts, but only while it is registered, from
     * onResume until onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, Intent intent) {
            // Only message_progress intents are handled, the one action the filter built in
            // registerReceiver lists.
            if (intent.getAction().equals("message_progress")) {

                Download download = intent.getParcelableExtra("download");
                // The bar value is the current size times 100, divided by 20 with integer
                // division. For example, a size of 7 gives 700 / 20 = 35.
                mProgressBar.setProgress(download.getCurrentFileSize() * 100 / 20);
                // Completion is judged by the Download's own progress field, not by the size used
                // for the bar.
                if (download.getProgress() == 100) {
                    downloadLayout.setVisibility(View.GONE);
                    // Puts the shared download id back to -1; the click handler sets it to a book
                    // id before each download starts.
                    GlobalVariable.downloadFileID = "-1";
                    mProgressText.setText("100%");
                    // Invalidating and notifying the adapter re-binds every row once the download
                    // reports 100.
                    recyclerView.invalidate();
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(context, context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the current size against 20 in integer MB, e.g. (7/20) MB.
                    mProgressText.setText(String.format("(%d/%d) MB", download.getCurrentFileSize(), 20));
                }
            }
        }
    };


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The steps run in a fixed order. context and the views come first, then recyclerView,
        // which both handleClickEvents and updateEvents use. The list is filled before the adapter
        // that shows it is built.
        View mView = inflater.inflate(R.layout.book_index_fragment, container, false);
        context = mView.getContext();
        setupUI(mView);
        setupRecyclerView(mView);
        handleClickEvents();
        updateData();
        updateEvents(mView);
        // Only builds the manager and the filter; the receiver is actually registered later, in
        // onResume.
        registerReceiver(mView);
        // Premium users never initialize the ads SDK here and never load an interstitial.
        if (!ConnectionClass.premium) {
            setupAds(mView);
            loadAd();
        }
        return mView;
    }

    /**
     * Looks up the floating button, its label, the download bar and its texts. The bar starts
     * visible with the book name when GlobalVariable says a download service is running, so a
     * download started before the view was rebuilt stays on screen.
     */
    private void setupUI(View mView) {
        lastReadFab = mView.findViewById(R.id.fab_full_btn);
        fabText = mView.findViewById(R.id.chat_fab_text);
        bookNameText = mView.findViewById(R.id.book_name);
        appTitle = mView.findViewById(R.id.app_title);
        downloadLayout = mView.findViewById(R.id.download_bar);
        mProgressBar = mView.findViewById(R.id.progress);
        mProgressText = mView.findViewById(R.id.progress_text);
        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            bookNameText.setText(GlobalVariable.BOOK_NAME);

        } else {
            downloadLayout.setVisibility(View.GONE);

        }

    }

    private void setupAds(View mView) {
        // The completion callback is empty, and onCreateView calls loadAd straight after this
        // without waiting for it.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    private void setupRecyclerView(View mView) {
        recyclerView = mView.findViewById(R.id.recycler_view);
        // A non-fixed size lets adapter changes resize the RecyclerView itself.
        recyclerView.setHasFixedSize(false);
        // A LinearLayoutManager with default settings gives a vertical scrolling list.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void registerReceiver(View mView) {
        // The manager comes from the view's context; broadcasts reach the receiver only once
        // onResume registers it with this filter.
        bManager = LocalBroadcastManager.getInstance(mView.getContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
    }

    public boolean isFilePresent(String tag_name) {
        // Looks in the app's external files directory for <tag>.pdf, so tag chapter_01 checks
        // chapter_01.pdf. A true result sends a tap to the reader instead of a download.
        File path = context.getExternalFilesDir(null);
        File file = new File(path.getPath() + "/" + tag_name + ".pdf");
        return file.exists();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void downloadFile() {
        startDownload();
    }

    private void startDownload() {
        Intent intent = new Intent(context, DownloadService.class);
        // If startService throws, as Android O and later can when the app is in the background,
        // the catch retries with startForegroundService on O and later and with startService again
        // on older releases.
        try {
            getActivity().startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }

        }

    }

    private boolean checkPermission() {
        // Checks only write access, while requestPermission asks for both write and read.
        int permission1 = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both entries are granted. For example, 0 + 0 = 0, while 0 + -1 = -1 fails.
                if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // A grant starts the download the earlier tap asked for, using the
                    // downloadFileID and book fields stored before the request.
                    downloadFile();
                    bookNameText.setText(GlobalVariable.BOOK_NAME);
                    downloadLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Rebuilds the chapter list: 34 entries with ids 0 to 33 that differ only in id and title,
     * then two rows with id 0 whose titles are GlobalVariable's store-link constants.
     */
    private void updateData() {
        // A view recreated from the back stack builds the list again on the same instance.
        bookModelArrayList.clear();
        bookModelArrayList.add(new BookModel("0", "সূচীপত্র", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("1", "ভূমিকা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("2", "হেদায়াত", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("3", "ইলমে তাজভীদের প্রয়োজনীয়তা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("4", "পুর্ব প্রস্তুতি", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("5", "হরফ শেনাসী", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("6", "হরকত শেনাসী", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("7", "মুরাক্কাবাত শেনাসী", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("8", "হরকত মাশক", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("9", "তানভীনের মাশক", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("10", "জযমের মাশক", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("11", "কলকলার হরফ শিক্ষা ও মাশক", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("12", "তাশদীদে মাশক", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("13", "ওয়াজিব গুনাহ শিক্ষা ও মাশক", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("14", "মদ শিক্ষা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("15", "নুনে সাকিন শিক্ষা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("16", "মীমে সাকিন শিক্ষা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("17", "লফজ আল্লাহ্\u200cর লাম পড়িবার নিয়ম", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("18", "র হরফ মোটা ও চিকন করিয়া পড়ার নিয়ম", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("19", "নুনে কুতনী শিক্ষা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("20", "সাকতা শিক্ষা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("21", "ওয়াকফ শিক্ষা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("22", "আজান ও ইকামত", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("23", "নামাজের কতিপয় দুয়া", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("24", "দুয়ায়ে মাসনুন", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("25", "সিফাতের বিবরণ", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("26", "আউযুবিল্লাহ ও বিসমিল্লাহ পড়িবার পদ্ধতি", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("27", "ইদ্গামের বিবরণ", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("28", "আল কুরানুল কারীম", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("29", "হাদিস শরিফ", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("30", "কুরআন শরীফ শুদ্ধ করিয়া পড়িবার সাধারণ ও সহজ পদ্ধতি", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("31", "নিরক্ষর বয়ষ্কদের সহীহ নামায শিক্ষা", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("32", "মুয়াল্লিম প্রশিক্ষণ নিসাব বা পাঠ্যসূচি", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));
        bookModelArrayList.add(new BookModel("33", "তালিমুল কুরআনে বাংলায় উচ্চারণের কতিপয় নিয়মাবলী", "chapter_01", "uc?export=download&id=1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU", "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview"));

        // These two rows share id 0 with the first chapter. The click handler tells them apart by
        // title rather than by id and sends them to store pages.
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS, "", GlobalVariable.EMPTY_URL, ""));
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS2, "", GlobalVariable.EMPTY_URL, ""));
    }

    /**
     * Attaches the adapter whose click lambda decides, for each tapped row, between a store page,
     * the reader with or without an ad, a download, or a toast.
     */
    private void updateEvents(View mView) {
        // This first adapter, built with the still unset itemClickListener, is replaced a few
        // lines below by the adapter that handles clicks, which mAdapter then holds.
        mAdapter = new BooksAdapter(bookModelArrayList, itemClickListener);
        recyclerView.setAdapter(mAdapter);
        recyclerView.invalidate();
        mAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(mAdapter = new BooksAdapter(bookModelArrayList, (model, position) -> {

            // While any download runs, every tap, the store rows included, only shows a toast, so
            // just one download runs at a time.
            if (GlobalVariable.isIntentServiceRunning) {
                Toast.makeText(context, getString(R.string.current_file_downloading), Toast.LENGTH_SHORT).show();
            } else {
                // Title puts the app name and a space in front of the row title. The three equals
                // tests below add the same prefix, so each matches exactly when book_name equals
                // its constant.
                String Title = getString(me.ibrahimsn.lib.R.string.app_name) + getString(R.string.space) + model.book_name;
                String tag_name = model.tag;
                String book_id = model.book_id;
                String book_name = model.book_name;
                String book_url = model.url;
                // Turns the row url into a download path by removing the fixed address prefix up
                // to /d/ and the /preview suffix. For example, a url ending in /d/X/preview yields
                // uc?export=download&id=X.
                String global_url = "uc?export=download&id=" + model.url.replace("https://drive.google.com/file/d/", "").replace("/preview", "");
                // These shared fields are written before any branch runs, so the download bar and
                // the permission callback show and use this row's tag, url and name.
                GlobalVariable.BOOK_TAG = model.tag;
                GlobalVariable.BOOK_URL = global_url;
                GlobalVariable.BOOK_NAME = model.book_name;

                if (Title.equals(getString(me.ibrahimsn.lib.R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS)) {
                    // If no activity handles the plain VIEW intent, the catch retries through a
                    // chooser with the same address.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+Books")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+Books")), null));
                    }
                } else if (Title.equals(getString(me.ibrahimsn.lib.R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS2)) {
                    // Same store-page handling as above, with a different address, for the second
                    // store-link row.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+App+Store")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+App+Store")), null));
                    }
                } else if (Title.equals(getString(me.ibrahimsn.lib.R.string.app_name) + getString(R.string.space) + GlobalVariable.TAFSIR_IBN_KATHIR_SURA)) {
                    // Same store-link handling for a row titled with
                    // GlobalVariable.TAFSIR_IBN_KATHIR_SURA.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=islamicbooks.tafsiribnkathir")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=islamicbooks.tafsiribnkathir")), null));
                    }
                } else {
                    // A present file opens directly, and premium users skip the ad entirely.
                    if (isFilePresent(model.tag)) {
                        if (ConnectionClass.premium) {
                            showPDFNoAds(Title, book_id, tag_name, book_name, book_url);
                        } else {
                            // From API 30 up, showPDF opens the reader only after the ad closes,
                            // while below it showPDFBellow30 shows the ad and starts the reader at
                            // once. Both dereference interstitialAds, hence the null checks. With
                            // no ad loaded, the reader opens plain and a new ad starts loading for
                            // the next tap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (interstitialAds != null) {
                                    showPDF(Title, book_id, tag_name, book_name, book_url);
                                } else {
                                    showPDFNoAds(Title, book_id, tag_name, book_name, book_url);
                                    if (!ConnectionClass.premium)
                                        loadAd();
                                }
                            } else {
                                if (interstitialAds != null) {
                                    showPDFBellow30(Title, book_id, tag_name, book_name, book_url);
                                } else {
                                    showPDFNoAds(Title, book_id, tag_name, book_name, book_url);
                                    if (!ConnectionClass.premium)
                                        loadAd();
                                }
                            }
                        }
                    } else {
                        // For a missing file, the API 30 and later branch downloads after a
                        // network check only, with no storage permission check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (GlobalVariable.isIntentServiceRunning) {
                                Toast.makeText(context, getString(R.string.file_downloading), Toast.LENGTH_SHORT).show();
                            } else {
                                if (Helper.isNetworkAvailable(context)) {
                                    // The id is stored before the service starts, and the receiver
                                    // resets it to -1 at 100 percent.
                                    GlobalVariable.downloadFileID = model.book_id;
                                    downloadFile();
                                    bookNameText.setText(GlobalVariable.BOOK_NAME);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    if (!ConnectionClass.premium)
                                        loadAd();
                                }
                            }
                        } else {
                            if (GlobalVariable.isIntentServiceRunning) {
                                Toast.makeText(context, getString(R.string.file_downloading), Toast.LENGTH_SHORT).show();
                            } else {
                                // The id is stored before the permission check, so when a dialog
                                // is needed onRequestPermissionsResult can start this same
                                // download once access is granted.
                                GlobalVariable.downloadFileID = model.book_id;
                                // With permission already held, the network check comes next. A
                                // grant from the dialog later starts the download with no network
                                // check.
                                if (checkPermission()) {
                                    if (Helper.isNetworkAvailable(context)) {
                                        downloadFile();
                                        bookNameText.setText(GlobalVariable.BOOK_NAME);
                                        downloadLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                        if (!ConnectionClass.premium)
                                            loadAd();
                                    }
                                } else
                                    requestPermission();
                            }

                        }
                    }
                }


            }
        }));


    }

    /**
     * Starts an asynchronous load using the interstitial id from resources. The result reaches
     * interstitialAds only through the callbacks, so a tap soon after this call may still find it
     * null.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, getString(R.string.interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAds reference will be null until
                        // an ad is loaded.
                        interstitialAds = interstitialAd;
                        // TAG here is the statically imported ContentValues.TAG, while the inner
                        // callbacks log under the literal string TAG.
                        Log.i(TAG, "onAdLoaded");
                        // This default callback only clears the reference on dismiss or failure.
                        // showPDF and showPDFBellow30 replace it with their own callback before
                        // showing the ad.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAds = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAds = null;

                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load leaves interstitialAds null, so the next tap on a
                        // downloaded book opens the reader without an ad and calls loadAd again.
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAds = null;
                    }
                });
    }

    /**
     * Shows the held ad over the current activity. With none loaded, it toasts and, for
     * non-premium users, requests another.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise toast and load a new one.
        if (interstitialAds != null) {
            interstitialAds.show(getActivity());
        } else {
            Toast.makeText(context, "Ad did not load", Toast.LENGTH_SHORT).show();
            if (!ConnectionClass.premium)
                loadAd();
        }
    }

    private void showPDFNoAds(String title, String book_id, String book_tag, String toolbar_title, String book_url) {
        // Opens the reader at once. The title goes under BOOK_NAME_ and the row name under
        // TOOLBAR_TITLE_, the same keys that showPDF, showPDFBellow30 and the last-read button
        // use.
        Intent intent = new Intent(context, PdfReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(GlobalVariable.BOOK_ID_, book_id);
        intent.putExtra(GlobalVariable.BOOK_NAME_, title);
        intent.putExtra(GlobalVariable.BOOK_TAG_, book_tag);
        intent.putExtra(GlobalVariable.BOOK_URL_, book_url);
        intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbar_title);
        startActivity(intent);
    }

    /**
     * Used on API 30 and later: the reader is started from onAdDismissedFullScreenContent, so it
     * opens only after the user closes the ad, or at once when the ad fails to show.
     */
    private void showPDF(String title, String id, String book_tag, String toolbar_title, String book_url) {

        // Set before showInterstitial runs, so these dismiss and failure handlers are the ones in
        // place when the ad appears.
        interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
                // Click, impression and shown events each start a fresh load, so another ad can be
                // ready for a later tap.
                if (!ConnectionClass.premium)
                    loadAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                // Cleared first so this shown ad is never offered again, then the reader starts
                // with the extras captured from the tap.
                interstitialAds = null;
                Intent intent = new Intent(context, PdfReaderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(GlobalVariable.BOOK_ID_, id);
                intent.putExtra(GlobalVariable.BOOK_NAME_, title);
                intent.putExtra(GlobalVariable.BOOK_TAG_, book_tag);
                intent.putExtra(GlobalVariable.BOOK_URL_, book_url);
                intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbar_title);
                startActivity(intent);
                if (!ConnectionClass.premium)
                    loadAd();
            }

            // If the ad fails to show, the reader opens without it.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                interstitialAds = null;
                showPDFNoAds(title, id, book_tag, toolbar_title, book_url);
                if (!ConnectionClass.premium)
                    loadAd();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
                if (!ConnectionClass.premium)
                    loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
                if (!ConnectionClass.premium)
                    loadAd();
            }
        });

        // Callers reach this only with a non-null ad, so showInterstitial takes its show branch
        // rather than the toast.
        if (!ConnectionClass.premium)
            showInterstitial();

    }

    /**
     * Used below API 30. It sets a callback that only clears and reloads the ad, then shows the ad
     * and starts the reader straight away, so the reader does not wait for the ad to close.
     */
    private void showPDFBellow30(String title, String id, String book_tag, String toolbar_title, String book_url) {
        interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
                if (!ConnectionClass.premium)
                    loadAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                // Unlike showPDF, dismissal here opens nothing, because the reader was already
                // started below.
                interstitialAds = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                // On a failed show nothing else needs doing, since the reader launch below runs
                // either way.
                interstitialAds = null;
                if (!ConnectionClass.premium)
                    loadAd();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
                if (!ConnectionClass.premium)
                    loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
                if (!ConnectionClass.premium)
                    loadAd();
            }
        });

        if (!ConnectionClass.premium)
            showInterstitial();

        // Started right after show returns; this is the only reader launch on this path.
        Intent intent = new Intent(context, PdfReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(GlobalVariable.BOOK_ID_, id);
        intent.putExtra(GlobalVariable.BOOK_NAME_, title);
        intent.putExtra(GlobalVariable.BOOK_TAG_, book_tag);
        intent.putExtra(GlobalVariable.BOOK_URL_, book_url);
        intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbar_title);
        startActivity(intent);

    }

    /**
     * Wires the scroll listener that toggles the floating button's label, and the button's click
     * that reopens the last-read book.
     */
    private void handleClickEvents() {

        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // A growing scrollY hides the label. Any other change shows it, as both inner
                // branches set it visible.
                if (scrollY > oldScrollY) {
                    //Scroll down
                    fabText.setVisibility(View.GONE);
                } else {

                    if (scrollX == scrollY) {
                        fabText.setVisibility(View.VISIBLE);
                    } else {
                        //Scroll up
                        fabText.setVisibility(View.VISIBLE);
                    }

                }

            }

        });
        lastReadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the saved id is checked, so it stays true even when the toast path
                // runs.
                GlobalVariable.isLastRead = true;
                // Reads the book id, name, tag, url, toolbar title and page stored by earlier
                // reading. Absent keys give empty strings and page 0.
                SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
                String bookID = sharedPreferences.getString(GlobalVariable.BOOK_ID_Prefs, "");
                String bookName = sharedPreferences.getString(GlobalVariable.BOOK_NAME_Prefs, "");
                String bookTag = sharedPreferences.getString(GlobalVariable.BOOK_TAG_Prefs, "");
                String bookURL = sharedPreferences.getString(GlobalVariable.BOOK_URL_Prefs, "");
                String toolbarTitle = sharedPreferences.getString(GlobalVariable.Toolbar_Title_Prefs, "");
                int bookPage = sharedPreferences.getInt(GlobalVariable.BOOK_PAGE_Prefs, 0);
                // When no id was saved, the reader is not opened and the not_last_read toast shows
                // instead.
                if (!bookID.isEmpty()) {
                    Intent intent = new Intent(context, PdfReaderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra(GlobalVariable.BOOK_ID_, bookID);
                    intent.putExtra(GlobalVariable.BOOK_NAME_, bookName);
                    intent.putExtra(GlobalVariable.BOOK_TAG_, bookTag);
                    intent.putExtra(GlobalVariable.BOOK_URL_, bookURL);
                    intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbarTitle);
                    // Unlike a tap on a row, this launch also passes the saved page.
                    intent.putExtra(GlobalVariable.BOOK_PAGE_, bookPage);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getString(R.string.not_last_read), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause means progress arrives only while the fragment
        // is resumed. The bar is then restored from GlobalVariable to catch up with a download
        // that kept running while paused.
        bManager.registerReceiver(broadcastReceiver, intentFilter);
        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            bookNameText.setText(GlobalVariable.BOOK_NAME);

        } else {
            downloadLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bManager.unregisterReceiver(broadcastReceiver);
        // Hidden on pause; onResume shows it again if the service flag is still set.
        downloadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already run by this point; this repeats its unregister and bar hiding.
        bManager.unregisterReceiver(broadcastReceiver);
        downloadLayout.setVisibility(View.GONE);

    }

}
