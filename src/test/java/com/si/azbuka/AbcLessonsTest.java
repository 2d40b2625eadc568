/*
 * Drives the ABC lessons as a user would, under Robolectric. A language button and the ABC dialog
 * lead to the letter grid, and a grid cell leads to the letter pager. The tests check the shown
 * letters, the queued sounds, the learnt letters, the badge award and the pay dialog for locked
 * letters. Robolectric only records started intents, so openGrid and tapCell take each intent and
 * build the next activity from it. setUp starts the app anew before every test.
 */
package com.si.azbuka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.si.azbuka.activity.LetterActivity;
import com.si.azbuka.activity.LettersGridActivity;
import com.si.azbuka.activity.MainActivity;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.domain.MyBadgeDomain;
import com.si.azbuka.pay.PayDialog;
import com.si.azbuka.service.BadgeService;
import com.si.azbuka.utils.BadgePrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbcLessonsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        main = AppTestSupport.startApp().get();
    }

    /** Chooses the language in the main screen's menu, then a row of the ABC dialog. */
    private LettersGridActivity openGrid(int languageButton, int row) {
        main.findViewById(languageButton).performClick();
        main.findViewById(R.id.btnAbcLessons).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The row index serves as both the position and the id of the click.
        dialog.getListView().performItemClick(null, row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LettersGridActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the grid receives exactly what the main screen sent.
        return Robolectric.buildActivity(LettersGridActivity.class, intent).setup().get();
    }

    private static String letters(Activity grid) {
        ListAdapter adapter = ((GridView) grid.findViewById(R.id.lettersGV)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Letters are joined in adapter order, so English row 1 reads "AEIOU".
            sb.append(((LetterDomain) adapter.getItem(i)).getLetterBig());
        }
        return sb.toString();
    }

    /** Taps a grid cell and starts the LetterActivity it asks for. */
    private static LetterActivity tapCell(Activity grid, int position) {
        GridView gridView = (GridView) grid.findViewById(R.id.lettersGV);
        gridView.performItemClick(null, position, position);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        LetterActivity letterActivity = Robolectric.buildActivity(LetterActivity.class, intent).setup().get();
        // Idling runs the messages already due. Delayed ones stay queued, and those are what
        // queuedSounds counts.
        shadowOf(Looper.getMainLooper()).idle();
        return letterActivity;
    }

    @Test
    public void gridShowsTheModeOfTheDialogRowForTheChosenLanguage() {
        assertEquals("AEIOU", letters(openGrid(R.id.btnEng, 1)));
        // Russian row 2 yields its 21 consonants.
        assertEquals("БВГДЖЗЙКЛМНПРСТФХЦЧШЩ", letters(openGrid(R.id.btnRus, 2)));
        String ukr = letters(openGrid(R.id.btnUkr, 0));
        assertEquals(33, ukr.length());
        assertTrue(ukr.startsWith("АБВГҐ"));
    }

    /** The letter sounds queued on the letter screen's play handler. */
    private static int queuedSounds(LetterActivity letters) throws Exception {
        // The handler is private, so it is read by reflection and compared by identity with each
        // queued message's target.
        Field handler = LetterActivity.class.getDeclaredField("playHandler");
        handler.setAccessible(true);
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        int count = 0;
        // Walks the main queue's private linked list from mMessages through each next field,
        // skipping messages of other handlers.
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getTarget() == handler.get(letters)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void tappedCellOpensThePagerAtThatLetterAndRecordsItAsLearnt() throws Exception {
        Activity grid = openGrid(R.id.btnRus, 0);
        // Position 3 of the Russian alphabet is Г, so the pager opens at item 3 and Г is recorded
        // as learnt.
        LetterActivity letters = tapCell(grid, 3);
        assertEquals(1, queuedSounds(letters));

        ViewPager pager = (ViewPager) letters.findViewById(R.id.lettersPager);
        assertEquals(3, pager.getCurrentItem());
        // 33 pages, one per Russian letter.
        assertEquals(33, pager.getAdapter().getCount());
        assertTrue(BadgePrefUtils.getLearntLetters(letters, "rus").contains("Г"));
    }

    @Test
    public void learningEveryLetterAwardsTheAbcBadgeOnce() {
        LetterActivity letters = tapCell(openGrid(R.id.btnEng, 0), 0);
        ViewPager pager = (ViewPager) letters.findViewById(R.id.lettersPager);
        // Pages 0 to 24 have been seen, 25 of the 26 English letters, so no badge may exist yet.
        for (int i = 1; i < 25; i++) {
            pager.setCurrentItem(i);
        }
        BadgeService badges = BadgeService.getIstance(letters);
        // The service is opened only around each query and closed before the pager moves on.
        badges.open();
        assertEquals(0, badges.getAllMyBadges().size());
        badges.close();

        pager.setCurrentItem(25);
        // Going back to page 24 checks that seeing a letter already learnt does not award the
        // badge a second time.
        pager.setCurrentItem(24);

        badges.open();
        List<MyBadgeDomain> mine = badges.getAllMyBadges();
        badges.close();
        assertEquals(1, mine.size());
        assertEquals(4, mine.get(0).getBadge().getId());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTV);
        assertTrue(message.getText().toString().contains("\"АЗБУКА\""));
    }

    private static View page(ViewPager pager, String letter) {
        // Only the pages the pager has built are its children, so the wanted letter must be the
        // current page or a neighbour the pager keeps.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.letterInfoTV)).getText().toString().contains(letter)) {
                return page;
            }
        }
        throw new AssertionError("no page of " + letter);
    }

    private static int imageOf(View view, int id) {
        // Compares by the resource the drawable was created from, not by image content.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void whileUnpaidOnlyLettersUpToIdFiveHaveSound() {
        Activity grid = openGrid(R.id.btnRus, 0);
        GridView gridView = (GridView) grid.findViewById(R.id.lettersGV);
        // The grid itself serves as the parent for views made outside layout.
        ViewGroup parent = gridView;
        // In the Russian alphabet, positions 4 and 5 are Д and Е: the last letter with sound while
        // unpaid, and the first without.
        assertEquals(R.drawable.volume_on, imageOf(gridView.getAdapter().getView(4, null, parent), R.id.soundIV));
        assertEquals(R.drawable.volume_off, imageOf(gridView.getAdapter().getView(5, null, parent), R.id.soundIV));

        // Opening at Д makes the pager build Е as its neighbour, so page() can find both.
        LetterActivity letters = tapCell(grid, 4);
        ViewPager pager = (ViewPager) letters.findViewById(R.id.lettersPager);
        View free = page(pager, "Д");
        View locked = page(pager, "Е");
        assertEquals(R.drawable.volume_on, imageOf(free, R.id.soundIV));
        assertEquals(View.INVISIBLE, free.findViewById(R.id.txtBuyHint).getVisibility());
        assertEquals(R.drawable.volume_off, imageOf(locked, R.id.soundIV));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.txtBuyHint).getVisibility());

        locked.findViewById(R.id.soundIV).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        // The letter with its own picture takes a tap too.
        ShadowDialog.getLatestDialog().dismiss();
        locked.findViewById(R.id.letterContainer).performClick();
        // The first dialog was dismissed, so a showing PayDialog proves the container tap opened
        // one itself.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
