/*
 * Checks the notification page shown after a game round. NotificationManager fetches the page from
 * a local NotificationServer, keeps its descriptor in PreferencesStorage and shows it in a
 * WebviewDialog. setUp points NSimpleUrlContext.SERVER_URL at the server's port, and tearDown
 * stops the server and restores the old value. Helpers seed or read the stored descriptor, wait
 * for the manager's private running flag to drop, wait for the page dialog, and pass a URL to the
 * page's WebViewClient as if a link had been tapped. The tests cover the first round, an overdue
 * page, the close and later links, outside links, and a failed load.
 */
package com.si.azbuka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.si.azbuka.activity.GameActivity;
import com.si.azbuka.activity.MainActivity;
import com.si.notification.NotificationManager;
import com.si.notification.WebviewDialog;
import com.si.notification.dataobjects.NotificationDescriptor;
import com.si.notification.server.NotificationServer;
import com.si.notification.storage.PreferencesStorage;
import com.si.notification.utils.NSimpleUrlContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily notification page, served by the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * One day in milliseconds; a show time of DAY plus one second in the past makes the stored
     * notification overdue.
     */
    private static final long DAY = 86400000L;
    /**
     * This is captured when the test object is built, so tearDown can restore the static URL that
     * setUp overwrites.
     */
    private final String defaultServer = NSimpleUrlContext.SERVER_URL;
    private NotificationServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        // Port 0 lets the server take any free port, which is then read back through getPort.
        server = new NotificationServer(0).start();
        NSimpleUrlContext.SERVER_URL = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
        NSimpleUrlContext.SERVER_URL = defaultServer;
    }

    private static NotificationDescriptor stored() {
        return PreferencesStorage.getNotification(RuntimeEnvironment.getApplication());
    }

    private static void store(String url, boolean showed, long showTime) {
        NotificationDescriptor n = new NotificationDescriptor();
        n.setNotificationUrl(url);
        n.setShowed(showed);
        n.setShowTime(new Date(showTime));
        PreferencesStorage.saveNotification(RuntimeEnvironment.getApplication(), n);
    }

    /** Starts a round of the find-a-letter lesson and lets its five seconds pass. */
    private void playRound() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();
        main.findViewById(R.id.btnOtherLessons).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The intent that the main screen tried to start is used to build and set up the game
        // activity directly.
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling for five seconds lets the round run through, along with the notification check
        // that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void waitUntilLoaded() throws Exception {
        final Field running = NotificationManager.class.getDeclaredField("mIsRunning");
        running.setAccessible(true);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The private mIsRunning field is read by reflection; loading counts as done once
                // it is false.
                return !(Boolean) running.get(NotificationManager.getInstance());
            }
        });
    }

    private static WebView shownPage() throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof WebviewDialog;
            }
        });
        return (WebView) ShadowDialog.getLatestDialog().findViewById(1010);
    }

    private static boolean click(WebView page, String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The client returns true when it handled the link itself rather than loading it in the
        // page.
        return client.shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void firstRoundStoresAShownPlaceholder() throws Exception {
        playRound();
        NotificationDescriptor n = stored();
        // A first round with nothing stored saves an empty URL, marked shown and timed now, so no
        // page appears on that round.
        assertEquals("", n.getNotificationUrl());
        assertTrue(n.isShowed());
        assertTrue(System.currentTimeMillis() - n.getShowTime().getTime() < 60000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebviewDialog);
    }

    @Test
    public void overdueNotificationLoadsStoresAndShowsThePageWhichCloseDismisses() throws Exception {
        // Seeding a notification shown more than a day ago makes the next round fetch a new page.
        store("", true, System.currentTimeMillis() - DAY - 1000);
        playRound();
        WebView page = shownPage();

        NotificationDescriptor n = stored();
        // The stored URL is the server address plus a page path with app, language and device
        // parameters.
        assertTrue(n.getNotificationUrl(), n.getNotificationUrl().startsWith(
                NSimpleUrlContext.SERVER_URL + "/page?app=ABC&lang=en&device="));
        assertTrue(n.isShowed());
        assertEquals(n.getNotificationUrl(), shadowOf(page).getLastLoadedUrl());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close link is handled in the app: the dialog is dismissed, no activity starts and
        // the descriptor stays marked shown.
        assertTrue(click(page, "http://close/"));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(stored().isShowed());
    }

    @Test
    public void laterMarksThePageUnshownAndOtherLinksOpenOutside() throws Exception {
        store("", true, System.currentTimeMillis() - DAY - 1000);
        playRound();
        WebView page = shownPage();
        final String url = stored().getNotificationUrl();

        // A mail link becomes an ACTION_SEND intent with the address in EXTRA_EMAIL, while other
        // links become ACTION_VIEW with the link as data.
        click(page, "mailto:info@company.example");
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(page, "https://example.test/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.test/news", view.getDataString());

        // Shows the stored page again so that the later link can be tested on a fresh dialog.
        NotificationManager.getInstance().showAvailiableNotification(game);
        page = shownPage();
        // The later link reports the page to the server and marks it unshown; the test waits for
        // the background load to finish, then for the stored flag to flip.
        click(page, "http://later");
        waitUntilLoaded();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !stored().isShowed();
            }
        });
        assertEquals(url, stored().getNotificationUrl());
        // The server keeps a record of each page reported as later, and the first entry must be
        // the stored URL.
        assertEquals(url, server.getLaterPages().get(0));
    }

    @Test
    public void failedLoadLeavesTheStoredNotificationAsItWas() throws Exception {
        // Stopping the server first makes the page load fail.
        server.stop();
        long shown = System.currentTimeMillis() - DAY - 1000;
        store("", true, shown);
        playRound();
        waitUntilLoaded();
        // Idling runs any result posted back to the main thread before the descriptor is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationDescriptor n = stored();
        assertEquals("", n.getNotificationUrl());
        assertTrue(n.isShowed());
        // The show time is unchanged, so a failed load does not restart the one-day wait.
        assertEquals(shown, n.getShowTime().getTime());
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebviewDialog);
    }
}
