/*
 * Displays one book's PDF from the app's external files folder, restricted to a fixed list of page
 * indices chosen by the book id in the launching intent, and shows the book's URL in a web view
 * when no pages load. onCreate reads the intent extras, picks the page list and loads the PDF in
 * light or dark mode from a saved preference. Every later reload (scroll direction, night mode,
 * page search, last-read jump) rebuilds the PDFView from the same file path and
 * GlobalVariable.pages, with isVertical and isNightModeON choosing the settings. Menu icons are
 * changed by position through the menu field, which is set only in onCreateOptionsMenu. The
 * current book and page are written to preferences on pause, destroy, back and any unhandled menu
 * item, and bookmarks are added or removed through the database DAO.
 */
package com.soldavex.booksapp.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.soldavex.booksapp.database.entity.User;
import com.soldavex.booksapp.global.ConnectionClass;
import com.soldavex.booksapp.global.GlobalVariable;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import islamicbooks.talimulQuran.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class PdfReaderActivity extends AppCompatActivity {

    //Ads
    private InterstitialAd mInterstitialAd;

    // Views
    FloatingActionMenu floatingActionMenu;
    /**
     * Tracks whether the page-search bar is shown; the search menu item flips this flag and the
     * bar's visibility together.
     */
    private boolean isSearchOpen = false;
    // True while the book scrolls vertically.
    private boolean isVertical = false;
    /**
     * Mirrors whether this book has a bookmark row; set from the database in setBookMarkIcon and
     * flipped on each bookmark tap.
     */
    private boolean isBookmarked = false;
    /**
     * True after the rotate item has locked landscape; the next tap locks portrait.
     */
    private boolean isRotate = false;
    /**
     * Read by every reload to choose dark rendering; set at start from the saved view mode and
     * later by the two night-mode buttons.
     */
    private boolean isNightModeON = false;
    /**
     * Alternates on each screenTapped call; it starts false, so the first tap shows the toolbar
     * and the second hides it.
     */
    private boolean isTapped = false;

    /**
     * Only setupAds assigns this, so it stays null for premium users, which is why the share code
     * checks it before changing its visibility.
     */
    private AdView mAdView;

    PDFView pdfView;
    EditText editTextSearch;
    CardView searchBar;
    FloatingActionButton fullScreen, exitFullScreen, nightModeOn, nightModeOFF, markAsLastRead, openLastRead, shareFab, draw;
    Button refresh, back;
    RelativeLayout notFoundLayout , shareAppLayout;
    private SpinKitView spinKitView;
    private WebView webView;
    /**
     * Assigned in onCreateOptionsMenu; items are addressed by position: 0 for rotation, 1 for
     * scroll direction, 3 for bookmark.
     */
    private Menu menu;

    /**
     * Filled from the launching intent in onCreate; BOOK_TAG names the PDF file, and BOOK_ID
     * selects the page list and the bookmark row.
     */
    private String BOOK_ID = "", BOOK_NAME = "", BOOK_TAG = "", BOOK_URL = "", TOOLBAR_TITLE = "";
    /**
     * Zero-based page the first load opens on; 0 when the intent carries no page extra.
     */
    private int PAGE_NO = 0;

    //Share App Layout
    private TextView message, appLink, appName;

    // shared preference
    public static final String mypreference = "mypref";
    /**
     * Key under which the last-read mark is stored in the mypreference file; one key serves every
     * book, so a new mark replaces the previous one whichever book it came from.
     */
    public static final String page = "page";
    // sharedprefs
    SharedPreferences pref;
    /**
     * Editor of pref, used by the mark-as-last-read button; saveLastReadBookAndPage uses its own
     * local editor.
     */
    SharedPreferences.Editor editor;
    /**
     * Set to this activity in onCreate; setupAds passes it to the ads SDK.
     */
    Context context;
    private static final int PERMISSION_REQUEST_CODE = 1;

    //Share Application
    public static String PACKAGE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the display on while the activity is in front, so a long read does not let the
        // screen time out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
//Show  BackButton
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context = PdfReaderActivity.this;

        //Get Intent
        Intent intent = getIntent();
        BOOK_ID = intent.getStringExtra(GlobalVariable.BOOK_ID_);
        BOOK_NAME = intent.getStringExtra(GlobalVariable.BOOK_NAME_);
        BOOK_TAG = intent.getStringExtra(GlobalVariable.BOOK_TAG_);
        BOOK_URL = intent.getStringExtra(GlobalVariable.BOOK_URL_);
        TOOLBAR_TITLE = intent.getStringExtra(GlobalVariable.TOOLBAR_TITLE_);
        PAGE_NO = intent.getIntExtra(GlobalVariable.BOOK_PAGE_, 0);

        getSupportActionBar().setTitle(TOOLBAR_TITLE);

        floatingActionMenu = findViewById(R.id.fab_menu);
        fullScreen = findViewById(R.id.full_screen);
        exitFullScreen = findViewById(R.id.exit_full_screen);
        nightModeOn = findViewById(R.id.night_mode_on);
        nightModeOFF = findViewById(R.id.night_mode_off);
        markAsLastRead = findViewById(R.id.last_read_mark);
        openLastRead = findViewById(R.id.last_read_open);
        shareFab = findViewById(R.id.share_fab);
        refresh = findViewById(R.id.refresh);
        back = findViewById(R.id.back);
        notFoundLayout = findViewById(R.id.not_found_layout);
        shareAppLayout = findViewById(R.id.share_app_layout);
        message = findViewById(R.id.message);
        appLink = findViewById(R.id.app_link);
        appName = findViewById(R.id.book_name);

        webView = findViewById(R.id.webview);
        spinKitView = findViewById(R.id.spin_kit);
        // The share layout stays hidden until the share button shows it for the screenshot.
        shareAppLayout.setVisibility(View.GONE);

        //AppUpdater
        AppUpdater updater = new AppUpdater(PdfReaderActivity.this);
        updater.setDisplay(Display.DIALOG);
        // The update library checks for a newer release and presents any result as a dialog.
        updater.start();

        //setup Ads
        if (ConnectionClass.premium == false) {
            // Only non-premium users get the banner; otherwise mAdView stays null.
            setupAds();
        }

        // shared preference
        pref = getApplicationContext().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = pref.edit();

        pdfView = findViewById(R.id.pdfView);
        editTextSearch = findViewById(R.id.search);
        searchBar = findViewById(R.id.search_bar);

        // Each book id maps to a fixed list of page indices inside the book's PDF, stored in the
        // static GlobalVariable.pages and passed to every load below through pages(). For example,
        // id "4" shows only indices 11 through 17. An id with no branch leaves the array as it was
        // before this screen opened.
        if (BOOK_ID.equalsIgnoreCase("0")) {
            GlobalVariable.pages = new int[]{7};
        } else if (BOOK_ID.equalsIgnoreCase("1")) {
            GlobalVariable.pages = new int[]{0, 1, 2, 3, 4, 5, 6};
        } else if (BOOK_ID.equalsIgnoreCase("2")) {
            GlobalVariable.pages = new int[]{8, 9};
        } else if (BOOK_ID.equalsIgnoreCase("3")) {
            GlobalVariable.pages = new int[]{10};
        } else if (BOOK_ID.equalsIgnoreCase("4")) {
            GlobalVariable.pages = new int[]{11, 12, 13, 14, 15, 16, 17};
        } else if (BOOK_ID.equalsIgnoreCase("5")) {
            GlobalVariable.pages = new int[]{18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
        } else if (BOOK_ID.equalsIgnoreCase("6")) {
            GlobalVariable.pages = new int[]{35, 36};
        } else if (BOOK_ID.equalsIgnoreCase("7")) {
            GlobalVariable.pages = new int[]{37, 38, 39, 40, 41, 42};
        } else if (BOOK_ID.equalsIgnoreCase("8")) {
            GlobalVariable.pages = new int[]{43, 44, 45, 46, 47};
        } else if (BOOK_ID.equalsIgnoreCase("9")) {
            GlobalVariable.pages = new int[]{48, 49, 50};
        } else if (BOOK_ID.equalsIgnoreCase("10")) {
            GlobalVariable.pages = new int[]{51, 52};
        } else if (BOOK_ID.equalsIgnoreCase("11")) {
            GlobalVariable.pages = new int[]{53};
        } else if (BOOK_ID.equalsIgnoreCase("12")) {
            GlobalVariable.pages = new int[]{54, 55, 56, 57};
        } else if (BOOK_ID.equalsIgnoreCase("13")) {
            GlobalVariable.pages = new int[]{58, 59};
        } else if (BOOK_ID.equalsIgnoreCase("14")) {
            GlobalVariable.pages = new int[]{60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70};
        } else if (BOOK_ID.equalsIgnoreCase("15")) {
            GlobalVariable.pages = new int[]{71, 72, 73, 74, 75, 76};
        } else if (BOOK_ID.equalsIgnoreCase("16")) {
            GlobalVariable.pages = new int[]{77, 78, 79};
        } else if (BOOK_ID.equalsIgnoreCase("17")) {
            GlobalVariable.pages = new int[]{80};
        } else if (BOOK_ID.equalsIgnoreCase("18")) {
            GlobalVariable.pages = new int[]{81, 82, 83, 84};
        } else if (BOOK_ID.equalsIgnoreCase("19")) {
            GlobalVariable.pages = new int[]{85};
        } else if (BOOK_ID.equalsIgnoreCase("20")) {
            GlobalVariable.pages = new int[]{85};
        } else if (BOOK_ID.equalsIgnoreCase("21")) {
            GlobalVariable.pages = new int[]{86, 87, 88};
        } else if (BOOK_ID.equalsIgnoreCase("22")) {
            GlobalVariable.pages = new int[]{89};
        } else if (BOOK_ID.equalsIgnoreCase("23")) {
            GlobalVariable.pages = new int[]{90, 91, 92, 93};
        } else if (BOOK_ID.equalsIgnoreCase("24")) {
            GlobalVariable.pages = new int[]{94, 95};
        } else if (BOOK_ID.equalsIgnoreCase("25")) {
            GlobalVariable.pages = new int[]{96, 97, 98, 99, 100, 101};
        } else if (BOOK_ID.equalsIgnoreCase("26")) {
            GlobalVariable.pages = new int[]{102};
        } else if (BOOK_ID.equalsIgnoreCase("27")) {
            GlobalVariable.pages = new int[]{103};
        } else if (BOOK_ID.equalsIgnoreCase("28")) {
            GlobalVariable.pages = new int[]{104, 105, 106};
        } else if (BOOK_ID.equalsIgnoreCase("29")) {
            GlobalVariable.pages = new int[]{107, 108, 109, 110, 111};
        } else if (BOOK_ID.equalsIgnoreCase("30")) {
            GlobalVariable.pages = new int[]{112, 113, 114, 115, 116};
        } else if (BOOK_ID.equalsIgnoreCase("31")) {
            GlobalVariable.pages = new int[]{117};
        } else if (BOOK_ID.equalsIgnoreCase("32")) {
            GlobalVariable.pages = new int[]{118, 119, 120, 121, 122, 123, 124};
        } else if (BOOK_ID.equalsIgnoreCase("33")) {
            GlobalVariable.pages = new int[]{125};
        }


        //Light-DarkViewModeChange
        SharedPreferences viewModePrefs = getSharedPreferences("", Context.MODE_PRIVATE);
        // Chooses which loader runs first; the dark branch also sets isNightModeON, so later
        // reloads stay dark.
        Boolean isDarkViewMode = viewModePrefs.getBoolean("", false);

        if (isDarkViewMode == true) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_white_24);
            //IsDarkViewMode
            isNightModeON = true;
            getDarkViewMode();
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
            //IsLigtViewMode
            getLightViewMode();
        }


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the app's whole cache directory, then replaces the refresh button with a
                // back button and a message asking the user to reopen a volume from Home.
                deleteCache(PdfReaderActivity.this);

                message.setText("Please go back to Home page and open a volume.");
                refresh.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts HomeActivity and finishes this one, so this reader is removed from the
                // back stack.
                Intent intent = new Intent(PdfReaderActivity.this, HomeActivity.class);
                PdfReaderActivity.this.startActivity(intent);
                PdfReaderActivity.this.finish();
            }
        });

        // One second after start, a page count below one is treated as a missing or unreadable
        // file, and the book URL is shown in the web view instead. A load still running at that
        // moment has no pages yet either, so it is checked again a second later.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                // After 1s, fall back to the web view if the PDF has no pages

                int pageCount = pdfView.getPageCount();

                Log.d("isRenderingPdf", String.valueOf(pageCount));

                // A failed load recycles the view; a running one has not.
                if (pdfView.getPageCount() < 1 && !pdfView.isRecycled()) {
                    // Re-posts this same runnable, so the check repeats every second until the
                    // load either produces pages or fails.
                    handler.postDelayed(this, 1000);
                    return;
                }
                // Fallback path: the not-found layout replaces the PDF view and BOOK_URL loads in
                // the web view; the spinner is shown and hidden again within this same call.
                if (pdfView.getPageCount() < 1) {
                    spinKitView.setVisibility(View.VISIBLE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);
                    loadWebview();
                    spinKitView.setVisibility(View.GONE);
                } else {

                    // Pages exist, so the PDF view is shown and the placeholders are hidden.
                    spinKitView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.GONE);
                    pdfView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);


        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The typed text is taken as a 1-based page number and routed to the loader
                    // for the current scroll direction; empty text only shows a toast.
                    if (editTextSearch.getText().toString().length() > 0) {
                        if (isVertical == true) {
                            makeSearchVertical(Integer.parseInt(editTextSearch.getText().toString()));
                        } else {
                            makeSearchHorizontal(Integer.parseInt(editTextSearch.getText().toString()));
                        }
                        //Clear Search TextField

                        editTextSearch.setText("");
                        floatingActionMenu.close(true);

                        //Hide KeyBoard
                        View view = PdfReaderActivity.this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                    } else {
                        Toast.makeText(PdfReaderActivity.this, "Please enter search page number", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });


        // Hides the menus and the ad so the screenshot shows the page with the share layout, fills
        // in the app name and link, and captures 100 ms later so the changed views can lay out
        // first; takeScreenshot restores the controls.
        shareFab.setOnClickListener(view -> {

            floatingActionMenu.close(true);
            floatingActionMenu.close(true);
            shareFab.setVisibility(View.GONE);
            floatingActionMenu.setVisibility(View.GONE);
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }


            //Share App layout Visibility
            shareAppLayout.setVisibility(View.VISIBLE);
            appName.setText(getString(R.string.app_name));
            appLink.setText("https://play.google.com/store/apps/details?id=com.example.reader");
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                public void run() {
                    takeScreenshot();
                }
            }, 100);


        });


        fullScreen.setOnClickListener(view -> {
            hideToolbar();
            floatingActionMenu.close(true);
        });

        exitFullScreen.setOnClickListener(view -> {
            showToolbar();
            floatingActionMenu.close(true);
        });


        // Sets the flag first, then reloads in the current scroll direction, because
        // setHorizontalScroll and setVerticalScroll read isNightModeON to choose dark or normal
        // rendering; the direction icon is reset to match.
        nightModeOn.setOnClickListener(view -> {
            isNightModeON = true;
            if (isVertical == false) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }
            floatingActionMenu.close(true);
        });

        // Same reload as the night-on button, with the flag cleared, so the book is rebuilt
        // without night mode.
        nightModeOFF.setOnClickListener(view -> {
            isNightModeON = false;
            if (isVertical == false) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }
            floatingActionMenu.close(true);
        });


        markAsLastRead.setOnClickListener(view -> {
            // commit writes synchronously, so the mark is stored before the snackbar appears.
            editor.putInt(page, pdfView.getCurrentPage());
            editor.commit();

            Snackbar.make(view, "This page is marked as last read page ", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            floatingActionMenu.close(true);


        });

        openLastRead.setOnClickListener(view -> {
            lastRead();
            floatingActionMenu.close(true);
        });



    }


    private void setupAds() {
        // Initializes the ads SDK with an empty completion callback, then requests a banner for
        // the layout's adView without waiting for that callback.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void loadWebview() {
        // JavaScript is enabled for the book page, and each navigation the client intercepts
        // reloads BOOK_URL instead of following the link.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(BOOK_URL);
                return true;
            }
        });
        webView.loadUrl(BOOK_URL);

    }

    /**
     * Loads BOOK_TAG.pdf from the top of the app's external files folder, opening at PAGE_NO. It
     * uses horizontal swiping, fling paging, each page fitted to the view, and link taps that do
     * nothing.
     */
    private void getLightViewMode() {

        //Light Mode
        File externalFilesDir = getExternalFilesDir(null);
        File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");

        pdfView.fromFile(file)

                .defaultPage(PAGE_NO)

                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .fitEachPage(true)
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {

                    }
                })
                .load();

        // Accepts every drag event that reaches the PDF view.
        pdfView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {

                return true;
            }
        });

        //Set MaxZoom
        pdfView.setMaxZoom(20f);
    }



    /**
     * Same load as getLightViewMode with night-mode rendering added; it runs at start only when
     * the saved view mode is dark.
     */
    private void getDarkViewMode() {

        //Dark Mode
        File externalFilesDir = getExternalFilesDir(null);
        File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");

        pdfView.fromFile(file)

                .defaultPage(PAGE_NO)

                .fitEachPage(true)

                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .nightMode(true)
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {

                    }
                })
                .load();

        pdfView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {

                return true;
            }
        });

        //Set MaxZoom
        pdfView.setMaxZoom(20f);

    }


    public void screenTapped(View view) {

        if (isTapped) {
            hideToolbar();
            isTapped = !isTapped;
        } else {
            showToolbar();
            isTapped = !isTapped;
        }

    }


    /**
     * Reloads the book with vertical scrolling while keeping the user's place: the current page is
     * read before load() replaces the document. isNightModeON picks the branch that adds
     * nightMode(true), and both branches close the action menu afterwards.
     */
    void setVerticalScroll() {
        if (isNightModeON) {

            int currentPage = pdfView.getCurrentPage();

            File externalFilesDir = getExternalFilesDir(null);
            File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)

                    .defaultPage(currentPage)
                    .fitEachPage(true)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(false)

                    .load();

        } else {

            int currentPage = pdfView.getCurrentPage();

            File externalFilesDir = getExternalFilesDir(null);
            File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)

                    .defaultPage(currentPage)
                    .fitEachPage(true)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(false)
                    .load();

        }


        floatingActionMenu.close(true);
    }

    /**
     * Horizontal counterpart of setVerticalScroll; it also reopens at the current page and follows
     * isNightModeON. Callers flip isVertical themselves.
     */
    void setHorizontalScroll() {

        if (isNightModeON) {

            int currentPage = pdfView.getCurrentPage();

            File externalFilesDir = getExternalFilesDir(null);
            File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)

                    .fitEachPage(true)
                    .defaultPage(currentPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(true)

                    .load();

        } else {

            int currentPage = pdfView.getCurrentPage();

            File externalFilesDir = getExternalFilesDir(null);
            File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)

                    .fitEachPage(true)
                    .defaultPage(currentPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(true)
                    .load();

        }

        floatingActionMenu.close(true);
    }



    /**
     * Reopens the book horizontally at the searched page. The typed number is 1-based, so entering
     * 5 opens default page 4. It then hides the search bar and the keyboard.
     */
    private void makeSearchHorizontal(int page) {
        menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
        File externalFilesDir = getExternalFilesDir(null);
        File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");

        pdfView.fromFile(file)

                .defaultPage(page - 1)

                .fitEachPage(true)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .nightMode(isNightModeON)
                .swipeHorizontal(true)

                .load();
        searchBar.setVisibility(View.GONE);
        hideKeyboard(PdfReaderActivity.this);
        //Hide KeyBoard

        View view = PdfReaderActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Vertical counterpart of makeSearchHorizontal, with the same page - 1 conversion.
     */
    private void makeSearchVertical(int page) {
        menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
        File externalFilesDir = getExternalFilesDir(null);
        File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");

        pdfView.fromFile(file)

                .defaultPage(page - 1)
                .fitEachPage(true)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .nightMode(isNightModeON)
                .swipeHorizontal(false)
                .load();
        searchBar.setVisibility(View.GONE);
        hideKeyboard(PdfReaderActivity.this);
        //Hide KeyBoard
        View view = PdfReaderActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }


    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it falls back to
     * a new unattached View, whose window token is null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null) {
            v = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Reopens the book at the page stored by the mark button, or 0 when none was stored, in the
     * current scroll direction and night setting. Unlike the other reloads, it uses a fixed
     * spacing of 10 instead of autoSpacing.
     */
    private void lastRead() {


        if (isVertical == false) {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
            int lastReadPage = pref.getInt(page, 0);

            File externalFilesDir = getExternalFilesDir(null);
            File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)

                    .defaultPage(lastReadPage)
                    .fitEachPage(true)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    .pageFling(true)
                    .nightMode(isNightModeON)
                    .swipeHorizontal(true)
                    .load();
        } else {

            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
            int lastReadPage = pref.getInt(page, 0);

            File externalFilesDir = getExternalFilesDir(null);
            File file = new File(externalFilesDir.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)

                    .defaultPage(lastReadPage)
                    .fitEachPage(true)

                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    .nightMode(isNightModeON)
                    .swipeHorizontal(false)
                    .pageFling(true)
                    .load();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so later handlers can change item icons; setBookMarkIcon goes through this field,
        // so it runs only after the assignment.
        this.menu = menu;
        setBookMarkIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.bookmark:
                // Deletes or adds this book's row, then swaps the bookmark icon at position 3 and
                // flips the flag.
                if (isBookmarked == true) {
                    deleteByBookIdOfBookmarkData();
                    menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_border_24));
                    isBookmarked = !isBookmarked;
                } else {
                    saveBookmarkData();
                    menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_24));
                    isBookmarked = !isBookmarked;
                }
                return true;


            case R.id.more_apps:
                moreApps();
                return true;

            case R.id.rate:
                rate();
                return true;

            case R.id.screen_rotate:
                // Alternates between locked landscape and locked portrait; the first tap locks
                // landscape because isRotate starts false. Both branches set the same icon.
                if (isRotate == true) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_screen_rotation_24));
                    isRotate = !isRotate;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_screen_rotation_24));
                    isRotate = !isRotate;
                }
                return true;
            case R.id.search:
                // Flips the search bar's visibility together with isSearchOpen.
                if (isSearchOpen == true) {
                    searchBar.setVisibility(View.GONE);
                    isSearchOpen = !isSearchOpen;
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                    isSearchOpen = !isSearchOpen;
                }
                return true;

            case R.id.vertical_horizontal:
                // Switches to the other direction, reloading at the current page, updates the
                // direction icon, then flips isVertical. The loaders do not read isVertical, so
                // flipping it after them is enough.
                if (isVertical == true) {
                    setHorizontalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                    isVertical = !isVertical;
                } else {
                    setVerticalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                    isVertical = !isVertical;
                }
                return true;
            default:
                // Any other item, including the toolbar's up arrow, saves the current book and
                // page and closes the reader.
                saveLastReadBookAndPage();
                finish();
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Exceptions from clearing the cache are printed and ignored, so the refresh handler continues
     * either way.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: a directory is removed only after all its children, and the first child
     * that fails stops the walk and returns false. Applied to the cache directory, this removes
     * the directory itself as well. A null path, or one that is neither a file nor a directory,
     * returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {

            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Opens the developer page; if no app handles the view intent, it retries the same intent
     * through a chooser.
     */
    private void moreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
        } catch (ActivityNotFoundException anfe) {

            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")), null));

        }
    }

    /**
     * Tries the market: scheme first so a store app can handle it, and falls back to the web page
     * for the same package when no app handles market: links.
     */
    private void rate() {
        PACKAGE_NAME = getApplicationContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));

        }
    }


    /**
     * Hides the action bar and requests full-screen, which hides the status bar; showToolbar
     * reverses both.
     */
    void hideToolbar() {
        getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    void showToolbar() {
        getSupportActionBar().show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }


    final void takeScreenshot() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // image naming and path: the time, in the app's external files folder
        Date now = new Date();
        // Names the file from the current time to the second in 12-hour form, so two captures
        // within the same second write the same file.
        CharSequence name = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);
        try {
            // create bitmap screen capture
            String mPath = getExternalFilesDir(null).toString() + "/" + name + ".jpg";
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // Copies the drawing cache, so the bitmap survives turning the cache off on the next
            // line.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();


            // Reached only when the file was written; any Throwable, out-of-memory included, skips
            // sharing.
            openScreenshot(imageFile);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        } finally {
            // The controls come back whether or not the capture worked.
            showToolbar();
            shareFab.setVisibility(View.VISIBLE);
            floatingActionMenu.setVisibility(View.VISIBLE);
            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            }
            shareAppLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the JPEG as a file Uri with fixed text, through a chooser titled by the choise_one
     * string.
     */
    private void openScreenshot(File imageFile) {
        Uri uri = Uri.fromFile(imageFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/developer?id=Example+Developer");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.choise_one)));
    }

    /**
     * Records the intent's book fields and the page now shown under the GlobalVariable preference
     * keys; apply writes in the background. It runs on pause, destroy, back and the default menu
     * case, so leaving by back writes it more than once.
     */
    private void saveLastReadBookAndPage() {

        SharedPreferences viewModePrefs = getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = viewModePrefs.edit();
        editor.putString(GlobalVariable.BOOK_ID_Prefs, BOOK_ID);
        editor.putString(GlobalVariable.BOOK_URL_Prefs, BOOK_URL);
        editor.putString(GlobalVariable.BOOK_NAME_Prefs, BOOK_NAME);
        editor.putString(GlobalVariable.BOOK_TAG_Prefs, BOOK_TAG);
        editor.putInt(GlobalVariable.BOOK_PAGE_Prefs, pdfView.getCurrentPage());
        editor.putString(GlobalVariable.Toolbar_Title_Prefs, TOOLBAR_TITLE);
        // Apply all the changes above
        editor.apply();
    }

    private void saveBookmarkData() {
        // Inserts a row only when none exists for this BOOK_ID, so repeated saves do not duplicate
        // it; BOOK_ID must parse as an integer.
        if (findBookMarkByBookId() == false) {
            User user = new User();
            user.setBookID(Integer.parseInt(BOOK_ID));
            user.setName(BOOK_NAME);
            user.setTag(BOOK_TAG);
            user.setUrl(BOOK_URL);
            GlobalVariable.getDatabase(this).daoClass().addUser(user);
            Toast.makeText(this, getString(R.string.book_saved), Toast.LENGTH_SHORT).show();
        }

    }

    private void deleteByBookIdOfBookmarkData() {
        // Removes this book's row by its numeric id and confirms with a toast.
        GlobalVariable.getDatabase(this).daoClass().deleteById(Integer.parseInt(BOOK_ID));
        Toast.makeText(this, getString(R.string.book_removed), Toast.LENGTH_SHORT).show();
    }

    private void getBookmarkData() {
        // Shows the number of stored bookmark rows in a toast.
        List<User> models = GlobalVariable.getDatabase(this).daoClass().getUsers();
        Toast.makeText(this, Integer.toString(models.size()), Toast.LENGTH_SHORT).show();
    }

    private boolean findBookMarkByBookId() {
        // Asks the DAO whether a row exists for the numeric BOOK_ID.
        return GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().getUserById(Integer.parseInt(BOOK_ID));
    }

    private void setBookMarkIcon() {
        // Reads the bookmark state from the database each time the menu is created, so the flag
        // and the icon at position 3 start in agreement.
        isBookmarked = findBookMarkByBookId();
        if (isBookmarked == true) {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_24));
        } else {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_border_24));

        }

    }

    @Override
    protected void onPause() {
        // Saving before super.onPause keeps the stored page current whenever the reader leaves the
        // foreground.
        saveLastReadBookAndPage();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        saveLastReadBookAndPage();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Saves, then finishes directly rather than calling super.onBackPressed.
        saveLastReadBookAndPage();
        finish();
    }
}
