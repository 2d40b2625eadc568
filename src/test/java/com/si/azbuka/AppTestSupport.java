package com.si.azbuka;

import android.app.Dialog;
import android.os.Looper;

import com.si.azbuka.activity.MainActivity;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.pay.PayWrapper;
import com.si.azbuka.service.BadgeService;
import com.si.azbuka.service.LetterService;
import com.si.azbuka.service.UserDiscountService;
import com.si.azbuka.service.WordService;
import com.si.azbuka.utils.TaskUtils;
import com.si.notification.NotificationManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh process state for each test, waiting on the app's background work, and
 * the first start of the app that unpacks the dictionary.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Drops the app's process-wide singletons, which would otherwise outlive a test's app, and
     * lets the media player open the raw "next" sound.
     */
    public static void resetProcessState() throws Exception {
        // Robolectric's ShadowMediaPlayer rejects a data source it has no media info for, so the
        // raw "next" sound is registered as 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.si.azbuka/" + R.raw.next),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (Class<?> c : new Class<?>[] {LetterService.class, WordService.class, BadgeService.class,
                UserDiscountService.class}) {
            // Field names must match the declared names exactly; after a rename, getDeclaredField
            // throws NoSuchFieldException and every test's setup fails.
            setStatic(c, "instance", null);
        }
        setStatic(PayChecker.class, "mHelper", null);
        setStatic(PayChecker.class, "mMapSoundPayChangedListeners", null);
        setStatic(PayChecker.class, "mIsAllSoundOn", false);
        setStatic(PayWrapper.class, "mPayInstance", null);
        setStatic(NotificationManager.class, "mInstance", null);
        for (String list : new String[] {"lsFilesRu", "lsFilesEn", "lsFilesUa"}) {
            setStatic(TaskUtils.class, list, null);
        }
        for (String index : new String[] {"indexRu", "indexEn", "indexUa"}) {
            // The boxed -1 is unboxed by Field.set when the field is an int.
            setStatic(TaskUtils.class, index, -1);
        }
    }

    /**
     * Sets a static field by name, private ones included. Only fields declared on the class itself
     * are found, not inherited ones.
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked before idling, so a condition already true returns without running the
            // looper. One that never holds fails after 10 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post their results to the main looper.
            Thread.sleep(10);
        }
    }

    /**
     * Starts the launcher activity on a fresh install and waits for the dictionary unpack, which
     * ends when its progress dialog closes.
     */
    public static ActivityController<MainActivity> startApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Read right after setup, while the unpack's progress dialog is still the latest one;
        // later dialogs would replace it.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null means no dialog was shown, so there is nothing to wait for.
                return progress == null || !progress.isShowing();
            }
        });
        return controller;
    }
}
