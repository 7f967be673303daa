/*
 * Robolectric tests that HomeActivity lists the chapter and store rows, opens the reader or store
 * page from a row click, and reopens the last-read book from the floating button. Before each
 * test, shared static flags are reset to a free user with no download service marked running. Each
 * test then calls launch() to build and start the activity, uses row() to force a layout and reach
 * a bound row, and reads the intents the activity started through nextStarted().
 */
package com.soldavex.booksapp.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.global.ConnectionClass;
import com.soldavex.booksapp.global.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import islamicbooks.talimulQuran.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static final String PREVIEW = "https://drive.google.com/file/d/1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU/preview";
    /**
     * The Robolectric application, whose shadow records started activities and whose external
     * files dir and preferences the app reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void reset() {
        // These are static fields, so a value one test sets could carry into the next test without
        // this reset.
        ConnectionClass.premium = false;
        GlobalVariable.isIntentServiceRunning = false;
    }

    private void launch() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The row at a position, after laying the list out tall enough to bind every row. */
    static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The exact 1000 x 20000 size gives the list room to bind all 36 rows;
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, and the
        // next line would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so two calls give the first and the second
        // activity started; with none started it gives null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsTheChaptersAndTheStoreRows() {
        launch();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // 36 rows: chapters at positions 0 to 33, then store rows at 34 and 35.
        assertEquals(36, list.getAdapter().getItemCount());
        assertEquals("সূচীপত্র", text(row(home, 0), R.id.book_title));
        assertEquals("তালিমুল কুরআনে বাংলায় উচ্চারণের কতিপয় নিয়মাবলী", text(row(home, 33), R.id.book_title));
        assertEquals(GlobalVariable.MORE_ISLAMIC_APPS2, text(row(home, 35), R.id.book_title));
        // Not downloaded yet: marked; store rows have no file to mark.
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.download_marker).getVisibility());
        assertEquals(View.GONE, row(home, 34).findViewById(R.id.download_marker).getVisibility());

        // The view made again from the back stack lists each row once.
        FragmentManager fragments = home.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.fragment_container);
        // Detaching and reattaching destroys and rebuilds the fragment's view; a count of 72 would
        // mean the rows were added a second time.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        assertEquals(36, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aDownloadedChapterOpensTheReader() throws Exception {
        // An empty file named after row 1's tag ("chapter_01", checked below), created before
        // launch so row 1 counts as downloaded and hides its marker.
        new File(app.getExternalFilesDir(null), "chapter_01.pdf").createNewFile();
        launch();
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.download_marker).getVisibility());

        // A free user: the reader opens once the interstitial is dismissed.
        row(home, 1).performClick();
        // InterstitialAd.show() reports dismissed during the call, so the reader intent is already
        // recorded when the click returns.
        Intent reader = nextStarted();
        assertEquals(PdfReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", reader.getStringExtra(GlobalVariable.BOOK_ID_));
        assertEquals("Book Reader ভূমিকা", reader.getStringExtra(GlobalVariable.BOOK_NAME_));
        assertEquals("chapter_01", reader.getStringExtra(GlobalVariable.BOOK_TAG_));
        assertEquals(PREVIEW, reader.getStringExtra(GlobalVariable.BOOK_URL_));
        assertEquals("ভূমিকা", reader.getStringExtra(GlobalVariable.TOOLBAR_TITLE_));

        // A premium user: straight to the reader.
        ConnectionClass.premium = true;
        // A premium click starts the next intent, here for book id "2".
        row(home, 2).performClick();
        assertEquals("2", nextStarted().getStringExtra(GlobalVariable.BOOK_ID_));
    }

    @Test
    public void aStoreRowOpensTheStorePage() {
        launch();
        row(home, 34).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Islamic+Books", store.getDataString());
    }

    @Test
    public void lastReadReopensTheSavedBookAndPage() {
        launch();
        home.findViewById(R.id.fab_full_btn).performClick();
        // With nothing saved, the button shows this toast and starts no activity.
        assertEquals(app.getString(R.string.not_last_read), ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences("", 0).edit().putString(GlobalVariable.BOOK_ID_Prefs, "4")
                .putString(GlobalVariable.BOOK_TAG_Prefs, "chapter_01").putInt(GlobalVariable.BOOK_PAGE_Prefs, 6).commit();
        home.findViewById(R.id.fab_full_btn).performClick();
        Intent reader = nextStarted();
        assertEquals(PdfReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("4", reader.getStringExtra(GlobalVariable.BOOK_ID_));
        assertEquals("chapter_01", reader.getStringExtra(GlobalVariable.BOOK_TAG_));
        // The default 0 differs from 6, so a missing page extra fails the check.
        assertEquals(6, reader.getIntExtra(GlobalVariable.BOOK_PAGE_, 0));
    }
}
