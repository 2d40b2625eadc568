/*
 * Robolectric tests of GameActivity's exercises, each started from the main screen's lesson
 * chooser. The exercises cover collecting a word's letters, finding a picture's letter, matching
 * letters to pictures by drag, tapping letters by sound, and dropping letters into a word's hidden
 * cells. Helpers find grid positions by letter, fake drags with touch and drag events, and use
 * reflection to reach private views and fields the screen does not expose. A win is detected by
 * scanning all shown dialogs for a message starting with "Молодец!". A lost life is read from the
 * latest dialog's message and from the life icons. Further tests cover the badge for the tenth
 * win, the round clock on leaving, state kept across recreation, and the bottom buttons and
 * banner.
 */
package com.si.azbuka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.si.azbuka.activity.BadgesActivity;
import com.si.azbuka.activity.GameActivity;
import com.si.azbuka.activity.LettersGridActivity;
import com.si.azbuka.activity.MainActivity;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.domain.MyBadgeDomain;
import com.si.azbuka.service.BadgeService;
import com.si.azbuka.utils.BadgePrefUtils;
import com.si.azbuka.utils.ChooseGameUtils;
import com.si.azbuka.view.MyLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLessonsTest {

    private MainActivity main;
    /**
     * Kept for the current lesson so tests can pause, destroy or recreate it.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        main = AppTestSupport.startApp().get();
    }

    /** Picks a row of the main screen's lesson chooser and starts the GameActivity it asks for. */
    private void startLesson(int row) {
        main.findViewById(R.id.btnOtherLessons).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The chooser must have seven rows. Rows 0, 1, 2, 4, 5 and 6 start the word, letter,
        // matching, vowel, consonant and insert-letter lessons used below.
        assertEquals(7, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs the activity up to resumed, and idle then lets fragments be added and views
        // laid out.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        idle();
    }

    /** Runs what is due and the next frames, so fragments are added and views laid out. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expects the latest dialog to hold a messageTV view, as the life and loss dialogs here
        // do.
        return ((TextView) dialog.findViewById(R.id.messageTV)).getText().toString();
    }

    private String text(int id) {
        return game.getString(id);
    }

    /** True when a win dialog was shown; badge dialogs may follow it. */
    private static boolean won() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View message = dialog.findViewById(R.id.messageTV);
            if (message != null && ((TextView) message).getText().toString().startsWith("Молодец!")) {
                return true;
            }
        }
        return false;
    }

    private GridView grid(int id) {
        return (GridView) game.findViewById(id);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(null, position, position);
    }

    // LEARN_WORDS: the word's letters in answerGV, tapped in order in gameGV.

    private int positionOf(GridView grid, int letterId, boolean wanted) {
        // Returns the first letter without isChecked set whose id equals letterId when wanted is
        // true, or differs from it when wanted is false; if none fits, the test fails with an
        // AssertionError.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            LetterDomain l = (LetterDomain) grid.getAdapter().getItem(i);
            if (!l.isChecked() && (l.getId() == letterId) == wanted) {
                return i;
            }
        }
        throw new AssertionError("no letter");
    }

    @Test
    public void collectingTheWordInOrderWinsTheRound() {
        startLesson(0);
        GridView word = grid(R.id.answerGV);
        GridView letters = grid(R.id.gameGV);
        assertEquals(View.VISIBLE, letters.getVisibility());
        // For each letter of the word in order, taps the first matching unchecked letter in the
        // letters grid.
        for (int i = 0; i < word.getAdapter().getCount(); i++) {
            int id = ((LetterDomain) word.getAdapter().getItem(i)).getId();
            tap(letters, positionOf(letters, id, true));
        }
        // Looper time is advanced a full second, longer than the usual 100 ms, before the win is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertTrue(won());
        // One win adds one to the success count that the tenth-win badge test uses.
        assertEquals(1, BadgePrefUtils.getSuccTop10WordCount(game));
    }

    @Test
    public void twoMissesCostBothLivesAndNewTaskRestarts() {
        startLesson(0);
        GridView word = grid(R.id.answerGV);
        GridView letters = grid(R.id.gameGV);
        int first = ((LetterDomain) word.getAdapter().getItem(0)).getId();

        // Any unchecked letter other than the word's first is a miss. The first miss hides life1,
        // and the second hides life2 and shows the loss message.
        tap(letters, positionOf(letters, first, false));
        assertEquals(text(R.string.minus_life), dialogMessage());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.life1IV).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.life2IV).getVisibility());

        tap(letters, positionOf(letters, first, false));
        assertEquals(text(R.string.lost_game), dialogMessage());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.life2IV).getVisibility());

        // The loss dialog's action button starts again with both lives and a success count still
        // at 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionBtn).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.life1IV).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.life2IV).getVisibility());
        assertEquals(0, BadgePrefUtils.getSuccTop10WordCount(game));
    }

    // LEARN_LETTERS: the picture's letter among answerGV's letters.

    private String hintLetter() {
        return ((TextView) game.findViewById(R.id.letterInfoPodskazkaTV)).getText().toString();
    }

    @Test
    public void tappingThePicturesLetterWinsAndOtherLettersCostLives() {
        startLesson(1);
        // Tapping the picture shows the hint panel, whose text is the letter's big form followed
        // by its small form.
        game.findViewById(R.id.gameAnimalIV).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.podskazkaRL).getVisibility());
        String picture = hintLetter();
        GridView letters = grid(R.id.answerGV);
        int right = -1;
        List<Integer> wrong = new ArrayList<>();
        for (int i = 0; i < letters.getAdapter().getCount(); i++) {
            LetterDomain l = (LetterDomain) letters.getAdapter().getItem(i);
            // The answer letter whose big and small forms, joined, equal the hint is the right
            // one; every other letter is a miss.
            if ((l.getLetterBig() + l.getLetterSmall()).equals(picture)) {
                right = i;
            } else {
                wrong.add(i);
            }
        }
        tap(letters, wrong.get(0));
        assertEquals(text(R.string.minus_life), dialogMessage());
        tap(letters, right);
        assertTrue(won());

        startLesson(1);
        letters = grid(R.id.answerGV);
        game.findViewById(R.id.gameAnimalIV).performClick();
        picture = hintLetter();
        int misses = 0;
        // On a fresh lesson, wrong letters are tapped in grid order until two misses lose the
        // round.
        for (int i = 0; misses < 2; i++) {
            LetterDomain l = (LetterDomain) letters.getAdapter().getItem(i);
            if (!(l.getLetterBig() + l.getLetterSmall()).equals(picture)) {
                tap(letters, i);
                misses++;
            }
        }
        assertEquals(text(R.string.lost_game), dialogMessage());
    }

    // MATCHING: drags between the letter buttons and the pictures.

    private static int[] center(View v) {
        int[] loc = new int[2];
        // The centre is in screen coordinates, taken from getLocationOnScreen.
        v.getLocationOnScreen(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private static void drag(View from, View to) {
        int[] a = center(from);
        int[] b = center(to);
        // Down at the source's centre and up at the target's centre, 10 ms apart, are both sent to
        // the source view, which is expected to judge the match from the up position.
        from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        from.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    private List<Integer> lineColors() throws Exception {
        MyLine line = (MyLine) game.findViewById(R.id.myLineView);
        // MyLine keeps its lines in a private list, and each line's private getColor is called
        // through reflection.
        Field f = MyLine.class.getDeclaredField("lines");
        f.setAccessible(true);
        List<Integer> colors = new ArrayList<>();
        for (Object l : (List<?>) f.get(line)) {
            Method getColor = l.getClass().getDeclaredMethod("getColor");
            getColor.setAccessible(true);
            colors.add((Integer) getColor.invoke(l));
        }
        return colors;
    }

    @Test
    public void matchingDrawsGreenAndRedLinesAndThreeMatchesWin() throws Exception {
        startLesson(2);
        int[] buttons = {R.id.gameQ1Btn, R.id.gameQ2Btn, R.id.gameQ3Btn};
        int[] pictures = {R.id.gameA1IV, R.id.gameA2IV, R.id.gameA3IV};
        Map<String, View> pictureOf = new HashMap<>();
        // Tapping each picture shows its letter in the hint, and the first character of the hint
        // becomes that picture's key in the map.
        for (int id : pictures) {
            game.findViewById(id).performClick();
            pictureOf.put(hintLetter().substring(0, 1), game.findViewById(id));
        }
        View q1 = game.findViewById(buttons[0]);
        String l1 = ((TextView) q1).getText().toString();
        View wrongPicture = null;
        // Any picture whose letter differs from the first button's letter serves as the wrong
        // target.
        for (Map.Entry<String, View> e : pictureOf.entrySet()) {
            if (!e.getKey().equals(l1)) {
                wrongPicture = e.getValue();
            }
        }
        drag(q1, wrongPicture);
        assertEquals(text(R.string.minus_life), dialogMessage());
        int red = game.getResources().getColor(R.color.red_line_start);
        int green = game.getResources().getColor(R.color.green_line_start);
        // The wrong drag costs a life and draws a line that starts in the red start colour.
        assertEquals(Integer.valueOf(red), lineColors().get(0));

        drag(q1, pictureOf.get(l1));
        View q2 = game.findViewById(buttons[1]);
        // A drag from a picture to its button also counts. After two matches the round is not won
        // yet.
        drag(pictureOf.get(((TextView) q2).getText().toString()), q2);
        assertFalse(won());
        View q3 = game.findViewById(buttons[2]);
        drag(q3, pictureOf.get(((TextView) q3).getText().toString()));

        assertTrue(won());
        // After four drags, 12 lines with index 0 red (the wrong drag) and index 9 green fit three
        // lines per drag, which makes index 9 the first line of the last drag.
        assertEquals(12, lineColors().size());
        assertEquals(Integer.valueOf(green), lineColors().get(9));

        // A line added after a draw starts with the start colour again.
        MyLine line = (MyLine) game.findViewById(R.id.myLineView);
        // Draws the view once onto a 10×10 bitmap before a new line is added.
        line.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        line.addLine();
        assertEquals(Integer.valueOf(green), lineColors().get(12));
    }

    // LEARN_VOWELS / LEARN_CONSONANT: the word of PhoneticsLessonFragment.

    private void tapSounds(String mask, boolean wanted, int max) {
        // Taps, in grid order, up to max letters of gvWord whose sound mask matches the regex
        // (wanted true) or does not (wanted false). The pattern "1." matches two-character masks
        // that start with 1, and ".1" matches those whose second character is 1; a max of 99 means
        // all of them.
        GridView word = (GridView) game.findViewById(R.id.gvWord);
        int tapped = 0;
        for (int i = 0; i < word.getAdapter().getCount() && tapped < max; i++) {
            if (((LetterDomain) word.getAdapter().getItem(i)).getMaskSound().matches(mask) == wanted) {
                tap(word, i);
                tapped++;
            }
        }
    }

    @Test
    public void tappingAllVowelsOrConsonantsWinsAndAnotherLetterCostsALife() {
        startLesson(4);
        // Row 4: one letter whose mask does not match "1." costs a life, and tapping all that do
        // match wins.
        tapSounds("1.", false, 1);
        assertEquals(text(R.string.minus_life), dialogMessage());
        tapSounds("1.", true, 99);
        assertTrue(won());

        // Row 5 is the consonant lesson, won by tapping every letter whose mask has 1 as its
        // second character.
        startLesson(5);
        assertEquals(ChooseGameUtils.Game.LEARN_CONSONANT, ChooseGameUtils.getGame(game));
        tapSounds(".1", true, 99);
        assertTrue(won());
    }

    // INSERT_LETTER: answer letters dropped into the hidden cells of the word.

    /** Hands a drop on the word's cell to the word grid's drag listener, as the system does. */
    private static void drop(GridView word, int wordPos, View answer) {
        View cell = word.getChildAt(wordPos);
        // The drop point is the cell's centre in the grid's coordinates, and the answer view
        // travels as the local state.
        DragEvent event = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(cell.getLeft() + cell.getWidth() / 2f).setY(cell.getTop() + cell.getHeight() / 2f)
                .setLocalState(answer).build();
        try {
            // The word grid's drag listener is read from View's private mListenerInfo and called
            // with the grid as the view, as a drop sent to the grid would be; reflection errors
            // fail the test.
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(word);
            Field drag = listeners.getClass().getDeclaredField("mOnDragListener");
            drag.setAccessible(true);
            ((View.OnDragListener) drag.get(listeners)).onDrag(word, event);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops answer letters into the word's hidden cells until none is left, a wrong one first when
     * asked; returns how many cells were hidden.
     */
    private int fillTheBlanks(boolean missFirst) {
        GridView word = (GridView) game.findViewById(R.id.gvWord);
        GridView answers = (GridView) game.findViewById(R.id.flContainer).findViewById(R.id.answerGV);
        List<Integer> hidden = new ArrayList<>();
        for (int i = 0; i < word.getAdapter().getCount(); i++) {
            // Hidden cells are the word's letters with isChecked set.
            if (((LetterDomain) word.getAdapter().getItem(i)).isChecked()) {
                hidden.add(i);
            }
        }
        int count = hidden.size();

        // When no miss is wanted, missed starts true, so only right letters are chosen.
        boolean missed = !missFirst;
        while (!hidden.isEmpty()) {
            // Idling before each drop lets the grids show the effect of the previous drop.
            idle();
            int target = hidden.get(0);
            String wanted = ((LetterDomain) word.getAdapter().getItem(target)).getLetterBig();
            // A dropped letter is taken away, right or wrong: the wrong drop spares the blanks' letters.
            Set<String> blanks = new HashSet<>();
            for (int h : hidden) {
                blanks.add(((LetterDomain) word.getAdapter().getItem(h)).getLetterBig());
            }
            int answerPos = -1;
            for (int i = 0; i < answers.getChildCount(); i++) {
                String letter = ((LetterDomain) answers.getAdapter().getItem(i)).getLetterBig();
                // A right drop takes the first letter equal to the wanted one. A miss prefers a
                // letter that belongs to no remaining blank, and otherwise falls back to the first
                // wrong letter seen. With blanks {А, О}, А wanted and answers [О, А, К]: О is kept
                // as the fallback, А is passed over, and К is not in the blanks, so it is chosen.
                if (missed ? letter.equals(wanted) : !blanks.contains(letter) || answerPos == -1 && !letter.equals(wanted)) {
                    answerPos = i;
                    if (missed || !blanks.contains(letter)) {
                        break;
                    }
                }
            }
            // If no letter fits and a right letter was wanted, the test fails. If a miss was
            // wanted, the miss is given up and the loop tries again for a right letter.
            if (answerPos == -1) {
                assertFalse("the letter of a blank is not offered", missed);
                missed = true;
                continue;
            }
            boolean right = ((LetterDomain) answers.getAdapter().getItem(answerPos)).getLetterBig().equals(wanted);
            drop(word, target, answers.getChildAt(answerPos));
            if (right) {
                // Only a right drop clears the blank. A wrong drop costs a life and sets missed,
                // so it happens at most once.
                hidden.remove(0);
            } else {
                missed = true;
                assertEquals(text(R.string.minus_life), dialogMessage());
            }
        }
        return count;
    }

    private static int blanksOf(int size) {
        // Number of blanks expected for a word of a given length: up to 4 letters give 1, 5 or 6
        // give 2, and 7 or more give 3; a 6-letter word gives 2.
        return size <= 4 ? 1 : size < 7 ? 2 : 3;
    }

    @Test
    public void droppingTheHiddenLettersWinsAndAWrongOneCostsALife() {
        startLesson(6);
        // A wrong letter is dropped first and then the blanks are filled; the number of hidden
        // cells must fit the word's length.
        assertEquals(blanksOf(game.getWord().size()), fillTheBlanks(true));
        assertTrue(won());
    }

    // Around the exercises.

    @Test
    public void tenthWinAwardsTheFirstBadge() {
        // Nine earlier successes are stored, so the next win is the tenth.
        BadgePrefUtils.saveSuccTop10WordCount(main, 9);
        startLesson(1);
        // prepareWon runs the win handling directly, without playing the round.
        game.prepareWon();

        BadgeService badges = BadgeService.getIstance(game);
        badges.open();
        assertTrue(idsOf(badges.getAllMyBadges()).contains(1));
        badges.close();
        // Awarding the badge resets the success count to 0, and a second win does not award badge
        // 1 a second time.
        assertEquals(0, BadgePrefUtils.getSuccTop10WordCount(game));
        game.prepareWon();
        badges.open();
        assertEquals(1, Collections.frequency(idsOf(badges.getAllMyBadges()), 1));
        badges.close();
    }

    private static List<Integer> idsOf(List<MyBadgeDomain> mine) {
        List<Integer> ids = new ArrayList<>();
        for (MyBadgeDomain m : mine) {
            ids.add(m.getBadge().getId());
        }
        return ids;
    }

    private static String bigLetters(List<LetterDomain> word) {
        StringBuilder sb = new StringBuilder();
        for (LetterDomain l : word) {
            sb.append(l.getLetterBig());
        }
        return sb.toString();
    }

    @Test
    public void leavingTheScreenStopsTheRoundClock() throws Exception {
        startLesson(0);
        game.findViewById(R.id.newGameBtn).performClick();
        // timeHandler is static and read with a null owner, while timeCallRunnable belongs to this
        // activity.
        Field handlerField = GameActivity.class.getDeclaredField("timeHandler");
        handlerField.setAccessible(true);
        final Handler clock = (Handler) handlerField.get(null);
        Field tick = GameActivity.class.getDeclaredField("timeCallRunnable");
        tick.setAccessible(true);
        final Runnable nextTick = (Runnable) tick.get(game);
        // Waits until the new game has queued the clock's next tick on the handler.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clock.hasCallbacks(nextTick);
            }
        });
        // After pause, stop and destroy, the tick must no longer be queued.
        controller.pause().stop().destroy();
        assertFalse(clock.hasCallbacks(nextTick));
    }

    private void recreate() {
        // The controller builds a new activity from saved state, so game must be pointed at it.
        controller.recreate();
        game = controller.get();
        idle();
    }

    @Test
    public void recreatedCollectWordsAndInsertLetterRoundsGoOnToTheWin() {
        startLesson(0);
        List<LetterDomain> word = game.getWord();
        GridView letters = grid(R.id.gameGV);
        // One miss, with its dialog dismissed, then the first right letter, so the saved state
        // holds one lost life and a word already started.
        tap(letters, positionOf(letters, word.get(0).getId(), false));
        ShadowDialog.getLatestDialog().dismiss();
        tap(letters, positionOf(letters, word.get(0).getId(), true));

        recreate();
        List<LetterDomain> restored = game.getWord();
        // Words are compared by their big letters, not as objects.
        assertEquals(bigLetters(word), bigLetters(restored));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.life1IV).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.life2IV).getVisibility());
        letters = grid(R.id.gameGV);
        // Letter 0 was tapped before recreation, so the loop starts at 1 to finish the word.
        for (int i = 1; i < restored.size(); i++) {
            tap(letters, positionOf(letters, restored.get(i).getId(), true));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(won());

        // Clears the list of shown dialogs so won() does not see the first lesson's win.
        ShadowDialog.reset();
        startLesson(6);
        String saved = bigLetters(game.getWord());
        recreate();
        assertEquals(saved, bigLetters(game.getWord()));
        // No miss this time; the restored word's blanks must still fit its length.
        assertEquals(blanksOf(saved.length()), fillTheBlanks(false));
        assertTrue(won());
    }

    @Test
    public void bottomButtonsAndBanner() {
        int flags = main.getApplicationInfo().flags;
        startLesson(0);
        // The game activity must see the same application flags as the main activity.
        assertEquals(flags, game.getApplicationInfo().flags);
        // The banner is expected as the first child of mainRL, and the "Ads" log tag must show
        // that an ad request started.
        View banner = ((ViewGroup) game.findViewById(R.id.mainRL)).getChildAt(0);
        assertTrue(banner instanceof PublisherAdView);
        boolean adRequested = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            adRequested |= item.msg.equals("Starting ad request.");
        }
        assertTrue(adRequested);

        // The letters and badges buttons each record the start of their screen.
        game.findViewById(R.id.lettersBtn).performClick();
        assertEquals(LettersGridActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.findViewById(R.id.badgesBtn).performClick();
        assertEquals(BadgesActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        game.findViewById(R.id.selectGameBtn).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(7, chooser.getListView().getAdapter().getCount());
        // Picking row 5 from the activity's own chooser switches the running activity to the
        // consonant lesson and its gvWord grid; the test builds no new activity.
        chooser.getListView().performItemClick(null, 5, 5);
        idle();
        assertEquals(ChooseGameUtils.Game.LEARN_CONSONANT, ChooseGameUtils.getGame(game));
        assertNotNull(game.findViewById(R.id.gvWord));
    }
}
