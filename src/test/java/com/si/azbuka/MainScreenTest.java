/*
 * Drives MainActivity's buttons under Robolectric and checks what each one does: the language and
 * option arc menus, the delayed welcome sound, the store link, sharing, badges and the feedback
 * form. Animations and delayed steps are advanced by idling the main looper for a set time through
 * frames. The current flag is read back from the resource id of the language button's background,
 * and the private welcome player is read by reflection. Started activities are taken in order from
 * the shadow's getNextStartedActivity queue, so each click that starts one is followed by a single
 * read.
 */
package com.si.azbuka;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.si.azbuka.activity.BadgesActivity;
import com.si.azbuka.activity.MainActivity;
import com.si.azbuka.utils.DictionaryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The controller is kept so that a test can pause and stop the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        controller = AppTestSupport.startApp();
        main = controller.get();
    }

    /**
     * Moves the main looper's clock forward by millis, which runs any posted delayed work and
     * animation frames that fall due in that time.
     */
    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * Returns the resource id that the language button's background was created from, which
     * identifies the flag currently shown.
     */
    private int flag() {
        return shadowOf(main.findViewById(R.id.btnOpenLangMenu).getBackground()).getCreatedFromResId();
    }

    @Test
    public void arcMenusOpenAndCloseAndTheChosenLanguageIsSaved() {
        // Opening the language arc shows the shared menu layout with only the language arc
        // visible; the option arc is INVISIBLE rather than GONE.
        main.findViewById(R.id.btnOpenLangMenu).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
        assertEquals(View.VISIBLE, visibility(R.id.alLanguage));
        assertEquals(View.INVISIBLE, visibility(R.id.alOption));
        main.findViewById(R.id.btnOpenLangMenu).performClick();
        // Closing is animated, so the layout is GONE only after 300 ms have run.
        frames(300);
        assertEquals(View.GONE, visibility(R.id.menu_layout));

        main.findViewById(R.id.btnOpenOptionMenu).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.alOption));
        assertEquals(View.INVISIBLE, visibility(R.id.alLanguage));
        // Tapping the menu layout itself also closes an open arc.
        main.findViewById(R.id.menu_layout).performClick();
        frames(300);
        assertEquals(View.GONE, visibility(R.id.menu_layout));

        // After the reset the Russian flag is shown.
        assertEquals(R.drawable.rus_40dp, flag());
        main.findViewById(R.id.btnOpenLangMenu).performClick();
        // Choosing a language saves it, swaps the flag and closes the menu.
        main.findViewById(R.id.btnEng).performClick();
        frames(300);
        assertEquals("eng", DictionaryUtils.getLanguage(main));
        assertEquals(R.drawable.en_40dp, flag());
        assertEquals(View.GONE, visibility(R.id.menu_layout));
        // The flag buttons still change the language after the menu has closed.
        main.findViewById(R.id.btnUkr).performClick();
        assertEquals(R.drawable.ua_40dp, flag());
        main.findViewById(R.id.btnRus).performClick();
        assertEquals("rus", DictionaryUtils.getLanguage(main));

        // Opened again, the arc spreads the flags at its own radius, not on one point.
        main.findViewById(R.id.btnOpenLangMenu).performClick();
        frames(300);
        // A difference of more than 1 pixel between the two flags' x positions shows the arc
        // spread them out.
        assertNotEquals(main.findViewById(R.id.btnEng).getX(), main.findViewById(R.id.btnUkr).getX(), 1f);
        main.findViewById(R.id.menu_layout).performClick();
        frames(300);

        main.findViewById(R.id.btnOpenOptionMenu).performClick();
        // Pausing and stopping the activity while the option arc is open hides the menu layout.
        controller.pause().stop();
        frames(300);
        assertEquals(View.GONE, visibility(R.id.menu_layout));
    }

    private Object welcomePlayer() throws Exception {
        // The field name must match the declaration in MainActivity, otherwise getDeclaredField
        // throws and this test fails.
        Field f = MainActivity.class.getDeclaredField("mLPPlayer");
        f.setAccessible(true);
        return f.get(main);
    }

    @Test
    public void welcomeSoundWaitsHalfASecondAndPauseCancelsIt() throws Exception {
        // At 400 ms no player exists yet and by 500 ms one does, which pins the delay to half a
        // second.
        frames(400);
        assertNull(welcomePlayer());
        frames(100);
        assertNotNull(welcomePlayer());

        // The second start is paused straight away, and a full second later there is still no
        // player, so pausing removes the pending sound.
        AppTestSupport.resetProcessState();
        main = AppTestSupport.startApp().pause().get();
        frames(1000);
        assertNull(welcomePlayer());
    }

    /**
     * Builds a ResolveInfo so the package manager reports an activity for an intent; the same name
     * is used as the package and as the class prefix.
     */
    private static ResolveInfo resolver(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Viewer";
        return info;
    }

    @Test
    public void marketOpensTheStorePageOrTheWebPage() {
        Uri market = Uri.parse("market://details?id=com.si.azbuka");
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.si.azbuka");
        // With checkActivities on, an activity starts only if some handler resolves the intent, so
        // the intents registered here decide which page opens.
        shadowOf(main.getApplication()).checkActivities(true);
        // When only the web intent resolves, the button falls back to the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), resolver("browser"));
        main.findViewById(R.id.btnPlayMarket).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());

        // Once the market intent also resolves, the store page is chosen instead.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), resolver("store"));
        main.findViewById(R.id.btnPlayMarket).performClick();
        assertEquals(market, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void shareAndBadgesButtons() {
        main.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_app_title)));

        main.findViewById(R.id.btnBadges).performClick();
        Intent badges = shadowOf(main).getNextStartedActivity();
        assertEquals(BadgesActivity.class.getName(), badges.getComponent().getClassName());
        // The badges screen opens at badge 0; the default of -1 would show that the extra was
        // missing.
        assertEquals(0, badges.getIntExtra("CURR_BADGE", -1));
    }

    /**
     * Returns the message text of the most recent alert dialog.
     */
    private static String alert() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void feedbackNeedsSubjectAndMessageThenSendsAMail() {
        main.findViewById(R.id.btnEmailDev).performClick();
        // The form is read only after the looper has been idled briefly.
        frames(10);
        Dialog form = ShadowDialog.getLatestDialog();
        EditText subject = (EditText) form.findViewById(R.id.etSubject);
        EditText text = (EditText) form.findViewById(R.id.etMess);
        View send = form.findViewById(R.id.btnSend);

        // An empty subject is reported first, then an empty message; neither case starts an
        // activity.
        send.performClick();
        assertEquals(main.getString(R.string.alert_dialog_mess_subj_is_empty), alert());
        subject.setText("Hello");
        send.performClick();
        assertEquals(main.getString(R.string.alert_dialog_mess_message_is_empty), alert());
        assertNull(shadowOf(main).getNextStartedActivity());

        text.setText("Nice app");
        send.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // SENDTO with a bare mailto: gives no recipient, and only the subject and text are filled.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
        frames(10);
        // The form closes after the mail intent has been sent.
        assertTrue(!form.isShowing());
    }
}
