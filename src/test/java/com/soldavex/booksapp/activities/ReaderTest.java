/*
 * Robolectric tests for PdfReaderActivity that write a nine-page PDF into the app's external files
 * directory, open it with the intent extras the home screen sends, and check what the reader shows
 * and saves. The viewer decodes on a background thread and posts results back to the main looper.
 * So the helpers wait in real time for a page count and then idle the paused main looper. The
 * static GlobalVariable state and the bookmark database singleton persist between opens, so a
 * second open in one test sees what the first left behind, as the bookmark check relies on.
 */
package com.soldavex.booksapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.soldavex.booksapp.database.DaoClass;
import com.soldavex.booksapp.global.ConnectionClass;
import com.soldavex.booksapp.global.GlobalVariable;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import islamicbooks.talimulQuran.R;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The chapter's web fallback; the reader is expected to load exactly this string when no
     * readable PDF exists.
     */
    private static final String URL = "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Named from the tag "chapter_01" plus ".pdf", the same path that the adapter checks and
     * DownloadService writes.
     */
    private final File book = new File(app.getExternalFilesDir(null), "chapter_01.pdf");
    private ActivityController<PdfReaderActivity> controller;
    private PdfReaderActivity reader;
    private PDFView pdfView;

    @Before
    public void writeBook() throws Exception {
        // Reset before each test so that none depends on a value another test set.
        ConnectionClass.premium = false;
        // Nine pages: more than chapter "1" shows (PDF pages 0 to 6).
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < 9; i++) {
                pdf.addPage(new PDPage());
            }
            pdf.save(book);
        }
    }

    /** Opens chapter "1" as the home screen does, at a page. */
    private void start(int page) {
        Intent intent = new Intent(app, PdfReaderActivity.class)
                .putExtra(GlobalVariable.BOOK_ID_, "1")
                .putExtra(GlobalVariable.BOOK_NAME_, "Book Reader ভূমিকা")
                .putExtra(GlobalVariable.BOOK_TAG_, "chapter_01")
                .putExtra(GlobalVariable.BOOK_URL_, URL)
                .putExtra(GlobalVariable.TOOLBAR_TITLE_, "ভূমিকা")
                .putExtra(GlobalVariable.BOOK_PAGE_, page);
        // setup() takes the activity through create, start and resume, so the toolbar menu and the
        // views exist when it returns.
        controller = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        reader = controller.get();
        pdfView = reader.findViewById(R.id.pdfView);
    }

    private void open(int page) throws InterruptedException {
        start(page);
        awaitLoad();
        // Then advance the paused main clock by a second so that delayed callbacks due in that
        // window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the viewer to decode the PDF in the background and runs what it posted. */
    private void awaitLoad() throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds, and returns at once when
        // pages are already loaded; each idle runs the callbacks the decoder posted to the main
        // thread.
        for (int i = 0; i < 250 && pdfView.getPageCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void menu(int id) {
        // Delivers the item to the activity as a menu selection.
        shadowOf(reader).clickMenuItem(id);
    }

    private void click(int id) throws InterruptedException {
        reader.findViewById(id).performClick();
        awaitLoad();
    }

    private int visibility(int id) {
        return reader.findViewById(id).getVisibility();
    }

    private int icon(int index) {
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        // Yields the drawable resource the icon was created from, so the tests compare R.drawable
        // ids rather than bitmaps.
        return shadowOf(toolbar.getMenu().getItem(index).getIcon()).getCreatedFromResId();
    }

    private void searchPage(String page) throws InterruptedException {
        // The menu's search item has the same id, so look inside the bar.
        EditText search = reader.findViewById(R.id.search_bar).findViewById(R.id.search);
        search.setText(page);
        // Fires the keyboard's search action, which the reader is expected to handle.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitLoad();
    }

    @Test
    public void opensTheChaptersPagesAtTheGivenPage() throws Exception {
        open(3);
        // Chapter "1" maps to PDF pages 0 to 6, so the viewer holds 7 of the 9 pages and page 3 is
        // an index into those 7.
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6}, GlobalVariable.pages);
        assertEquals(7, pdfView.getPageCount());
        assertEquals(3, pdfView.getCurrentPage());
        assertFalse(pdfView.isSwipeVertical());
        assertEquals(View.VISIBLE, visibility(R.id.pdfView));
        assertEquals(View.GONE, visibility(R.id.not_found_layout));
        assertEquals("ভূমিকা", reader.getSupportActionBar().getTitle());
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * A fixed screen size gives the layout definite bounds for the position checks below.
     */
    @Test
    @Config(qualifiers = "w400dp-h720dp")
    public void withoutAReadablePdfTheBookPageShowsOnline() throws Exception {
        book.delete();
        // An empty file placed in the cache directory, which the refresh tap is expected to
        // delete.
        File cached = new File(app.getCacheDir(), "page.tmp");
        cached.createNewFile();
        // Runs AsyncTask work inline on the calling thread, so the failing load finishes before
        // the first idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.not_found_layout));
        assertEquals(View.GONE, visibility(R.id.pdfView));
        assertEquals(URL, shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl());
        // Under the toolbar, clear of the floating buttons that sit above the ad.
        View notFound = reader.findViewById(R.id.not_found_layout);
        assertEquals(reader.findViewById(R.id.toolbar).getBottom(), notFound.getTop());
        assertTrue(notFound.getBottom() <= reader.findViewById(R.id.fab_menu).getTop());

        reader.findViewById(R.id.refresh).performClick();
        assertFalse(cached.exists());
        assertEquals(View.GONE, visibility(R.id.refresh));
        assertEquals(View.VISIBLE, visibility(R.id.back));

        reader.findViewById(R.id.back).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aBookStillLoadingAfterASecondIsWaitedFor() {
        List<Runnable> decoding = new ArrayList<>();
        // Holds the decoding tasks instead of running them, so the first second passes with the
        // PDF still unloaded.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add);
        start(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Decoding finishes only after that second, and the reader must still switch to the PDF
        // rather than stay on the fallback.
        decoding.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, pdfView.getPageCount());
        assertEquals(View.VISIBLE, visibility(R.id.pdfView));
        assertEquals(View.GONE, visibility(R.id.not_found_layout));
    }

    @Test
    public void searchOpensTheTypedPage() throws Exception {
        open(0);
        // The search item toggles the bar: the first tap shows it, the second hides it, and the
        // third leaves it open for the entries below.
        menu(R.id.search);
        assertEquals(View.VISIBLE, visibility(R.id.search_bar));
        menu(R.id.search);
        assertEquals(View.GONE, visibility(R.id.search_bar));
        menu(R.id.search);

        // An empty entry is refused with a toast and leaves the page unchanged.
        searchPage("");
        assertEquals("Please enter search page number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pdfView.getCurrentPage());

        // Entries are one-based, so "5" lands on page index 4, and a successful search closes the
        // bar.
        searchPage("5");
        assertEquals(4, pdfView.getCurrentPage());
        assertEquals(View.GONE, visibility(R.id.search_bar));
    }

    @Test
    public void bookmarkToggleFollowsTheDatabase() throws Exception {
        // The same singleton database the reader uses, queried directly on this thread.
        DaoClass bookmarks = GlobalVariable.getDatabase(app).daoClass();
        open(0);
        // Index 3 of the toolbar menu is the bookmark item; the border icon means it is not saved.
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, icon(3));
        menu(R.id.bookmark);
        // The "1" extra is stored as book id 1.
        assertTrue(bookmarks.getUserById(1));
        assertEquals(R.drawable.ic_baseline_bookmark_24, icon(3));
        assertEquals(app.getString(R.string.book_saved), ShadowToast.getTextOfLatestToast());

        // Opened again, the icon shows the saved state and one tap removes it.
        open(0);
        assertEquals(R.drawable.ic_baseline_bookmark_24, icon(3));
        menu(R.id.bookmark);
        assertFalse(bookmarks.getUserById(1));
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, icon(3));
        assertEquals(app.getString(R.string.book_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateAndScrollDirectionAlternate() throws Exception {
        open(0);
        // Each tap flips the requested orientation, starting with landscape.
        menu(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        menu(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());

        // Scrolling starts horizontal; after each toggle, the icon at index 1 shows the direction
        // a further tap would switch to.
        menu(R.id.vertical_horizontal);
        assertTrue(pdfView.isSwipeVertical());
        assertEquals(R.drawable.ic_swap_horiz_black_24dp, icon(1));
        // awaitLoad returns at once unless the viewer reports no pages, so it covers any reload
        // the toggle starts.
        awaitLoad();
        menu(R.id.vertical_horizontal);
        assertFalse(pdfView.isSwipeVertical());
        assertEquals(R.drawable.ic_swap_vert_black_24dp, icon(1));
    }

    @Test
    public void nightModeKeepsPageAndDirectionAndTheBarCanHide() throws Exception {
        open(2);
        menu(R.id.vertical_horizontal);
        awaitLoad();
        // Switching night mode on and off must keep page 2 and the vertical direction set above.
        click(R.id.night_mode_on);
        assertTrue(pdfView.isSwipeVertical());
        assertEquals(2, pdfView.getCurrentPage());
        click(R.id.night_mode_off);
        assertTrue(pdfView.isSwipeVertical());
        assertEquals(2, pdfView.getCurrentPage());

        // Full screen hides the action bar, and after that each tap on the page toggles it.
        reader.findViewById(R.id.full_screen).performClick();
        assertFalse(reader.getSupportActionBar().isShowing());
        reader.findViewById(R.id.exit_full_screen).performClick();
        assertTrue(reader.getSupportActionBar().isShowing());
        reader.findViewById(R.id.full_screen).performClick();
        pdfView.performClick();
        assertTrue(reader.getSupportActionBar().isShowing());
        pdfView.performClick();
        assertFalse(reader.getSupportActionBar().isShowing());

        // Saved dark mode stays on through searches, the last-read page and a direction change.
        app.getSharedPreferences("", 0).edit().putBoolean("", true).commit();
        open(0);
        // Two passes: the first ends by flipping the direction, so the second repeats each check
        // in the other direction.
        for (int direction = 0; direction < 2; direction++) {
            searchPage("2");
            // nightMode is a private field of PDFView, so it is read through reflection.
            assertTrue(ReflectionHelpers.<Boolean>getField(pdfView, "nightMode"));
            click(R.id.last_read_open);
            assertTrue(ReflectionHelpers.<Boolean>getField(pdfView, "nightMode"));
            menu(R.id.vertical_horizontal);
            awaitLoad();
            assertTrue(ReflectionHelpers.<Boolean>getField(pdfView, "nightMode"));
        }
    }

    @Test
    public void markAndOpenLastRead() throws Exception {
        open(4);
        click(R.id.last_read_mark);
        // Marking writes the current page to the "page" key of the "mypref" preferences.
        assertEquals(4, app.getSharedPreferences("mypref", 0).getInt("page", -1));
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = reader.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("This page is marked as last read page ", snackbar.getText().toString());

        // Moving away first shows that opening the last-read page jumps back to index 4 rather
        // than staying put.
        searchPage("1");
        assertEquals(0, pdfView.getCurrentPage());
        click(R.id.last_read_open);
        assertEquals(4, pdfView.getCurrentPage());
        assertFalse(pdfView.isSwipeVertical());
    }

    @Test
    public void shareCapturesTheScreenAndOpensTheChooser() throws Exception {
        open(0);
        reader.findViewById(R.id.share_fab).performClick();
        // During the capture, the buttons are expected to be hidden and the share layout shown;
        // 100 ms later the chooser should have started and the buttons should be back.
        assertEquals(View.GONE, visibility(R.id.share_fab));
        assertEquals(View.GONE, visibility(R.id.fab_menu));
        assertEquals(View.VISIBLE, visibility(R.id.share_app_layout));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The name is a date and a time joined by dashes and an underscore, ending in .jpg.
        assertTrue(jpeg.getName(), jpeg.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(app.getExternalFilesDir(null), jpeg.getParentFile());
        assertTrue(jpeg.length() > 0);
        assertEquals(View.VISIBLE, visibility(R.id.share_fab));
        assertEquals(View.GONE, visibility(R.id.share_app_layout));
    }

    @Test
    public void moreAppsAndRateOpenTheStore() throws Exception {
        open(0);
        // Both store items start view intents whose data strings are checked exactly.
        menu(R.id.more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", shadowOf(app).getNextStartedActivity().getDataString());
        menu(R.id.rate);
        assertEquals("market://details?id=islamicbooks.talimulQuran", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingSavesBookAndPageForTheHomeScreen() throws Exception {
        open(5);
        // Pausing alone must write the last-read book, tag, title and page that the home screen
        // reads.
        controller.pause();
        SharedPreferences saved = app.getSharedPreferences("", 0);
        assertEquals("1", saved.getString(GlobalVariable.BOOK_ID_Prefs, ""));
        assertEquals("chapter_01", saved.getString(GlobalVariable.BOOK_TAG_Prefs, ""));
        assertEquals("ভূমিকা", saved.getString(GlobalVariable.Toolbar_Title_Prefs, ""));
        assertEquals(5, saved.getInt(GlobalVariable.BOOK_PAGE_Prefs, 0));

        open(2);
        // Home in the action bar is expected to save page 2 as well and to finish the reader.
        menu(android.R.id.home);
        assertEquals(2, saved.getInt(GlobalVariable.BOOK_PAGE_Prefs, 0));
        assertTrue(reader.isFinishing());
    }
}
