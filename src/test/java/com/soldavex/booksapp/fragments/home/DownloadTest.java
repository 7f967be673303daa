/*
 * Robolectric tests that drive the home screen's download path end to end against a local file
 * host, whose address replaces the default base URL through a system property. Each test taps the
 * first list row, then checks the toasts, the started service, the download bar and the file on
 * disk. runStartedService runs the queued DownloadService the way the system would, so its real
 * HTTP read and local broadcasts reach the live activity.
 */
package com.soldavex.booksapp.fragments.home;

import static com.soldavex.booksapp.fragments.home.HomeTest.row;
import static com.soldavex.booksapp.fragments.home.HomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.global.ConnectionClass;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;
import com.soldavex.booksapp.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import filehost.FileHostServer;
import islamicbooks.talimulQuran.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The file the server holds is named after this id plus ".pdf".
     */
    private static final String ID = "1zDCVQO2I-CThnAMsCsHTfLAnEK2koqSU";
    /**
     * What is written here is what the server serves; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final File book = new File(app.getExternalFilesDir(null), "chapter_01.pdf");
    private FileHostServer server;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        ConnectionClass.premium = false;
        // Reset the static flag so that no earlier test's value blocks the download tap.
        GlobalVariable.isIntentServiceRunning = false;
        server = new FileHostServer(served.getRoot());
        // Must be set before the first tap, since DownloadService reads baseUrl() at each
        // download.
        System.setProperty("booksapp.base_url", server.baseUrl());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Cleared so that later tests use the default host.
        System.clearProperty("booksapp.base_url");
        server.close();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the service the fragment started, as the host would, until it has finished. */
    private void runStartedService() {
        // Takes the next intent from the shadow's queue of started services, so each call consumes
        // one start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // startCommand hands the intent to the IntentService, which does its work on its own
        // looper rather than here.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Idle every worker looper to run onHandleIntent, then the main one to deliver the
        // progress broadcasts to the fragment.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAMissingChapterDownloadsItWithProgress() throws Exception {
        // Three MB and 1000 bytes from a fixed seed: done / MB ends at 3, and the content is the
        // same on every run for the byte comparison.
        byte[] served = new byte[3 * 1024 * 1024 + 1000];
        new Random(7).nextBytes(served);
        Files.write(this.served.newFile(ID + ".pdf").toPath(), served);

        // Row 0 has no file yet, so the tap is expected to start a download instead of opening the
        // reader.
        row(home, 0).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.download_bar).getVisibility());
        assertEquals("সূচীপত্র", text(home.findViewById(R.id.download_bar), R.id.book_name));
        runStartedService();

        assertArrayEquals(served, Files.readAllBytes(book.toPath()));
        // 3 MB of the fixed 20 MB
        assertEquals(15, ((ProgressBar) home.findViewById(R.id.progress)).getProgress());
        // The final broadcast carries 100 and sets this text; after it the bar hides and the row
        // is rebound without its marker.
        assertEquals("100%", text(home.findViewById(R.id.download_bar), R.id.progress_text));
        assertEquals(View.GONE, home.findViewById(R.id.download_bar).getVisibility());
        assertEquals(app.getString(R.string.download_completed), toast());
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.download_marker).getVisibility());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndCanBeTappedAgain() throws Exception {
        // Nothing is served here, so the download fails; the service removes any file and clears
        // the running flag in finally, which lets the second tap start it again.
        row(home, 0).performClick();
        runStartedService();
        assertFalse(book.exists());
        row(home, 0).performClick();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noDownloadWithoutNetworkOrWhileOneRuns() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Helper.isNetworkAvailable return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(home, 0).performClick();
        assertEquals(app.getString(R.string.no_internet), toast());
        assertNull(shadowOf(app).getNextStartedService());

        // The network is still null here, yet the expected toast is the busy one, so the running
        // flag is checked before the network.
        GlobalVariable.isIntentServiceRunning = true;
        row(home, 0).performClick();
        assertEquals(app.getString(R.string.current_file_downloading), toast());
    }

    @Test
    public void progressBroadcastsAndThePermissionAnswer() {
        // The progress travels parcelled, as between processes.
        Parcel parcel = Parcel.obtain();
        new Intent("message_progress").putExtra("download", new Download(40, 8, 20)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent progress = Intent.CREATOR.createFromParcel(parcel);
        // Without this loader, the Bundle cannot find Download's CREATOR when the extra is read.
        progress.setExtrasClassLoader(Download.class.getClassLoader());
        LocalBroadcastManager.getInstance(app).sendBroadcast(progress);
        shadowOf(Looper.getMainLooper()).idle();
        // Download(40, 8, 20) sets the bar to 40 and the text to current over total MB.
        assertEquals(40, ((ProgressBar) home.findViewById(R.id.progress)).getProgress());
        assertEquals("(8/20) MB", text(home.findViewById(R.id.download_bar), R.id.progress_text));

        // Android 9 and older ask for storage first; the answer reaches the activity.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // SDK_INT is final, so it was lowered through reflection; this tap should ask for storage
        // with request code 1 instead of starting the service.
        row(home, 0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // Results use the PackageManager values, 0 for granted and -1 for denied; one denial out
        // of the two is enough to refuse the download.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{0, -1});
        assertEquals(app.getString(R.string.permission_denied), toast());
        assertNull(shadowOf(app).getNextStartedService());

        // With both granted, the download starts straight from the answer, with no further tap.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(app.getString(R.string.permission_granted), toast());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.download_bar).getVisibility());
        assertEquals("সূচীপত্র", text(home.findViewById(R.id.download_bar), R.id.book_name));
    }
}
