/*
 * Robolectric tests of the finger-writing lesson, run with native graphics, plus unit tests of the
 * two XML parsers behind its letter files and its letter list. Setup starts the app, picks row 3
 * of the main screen's lesson chooser and builds the GameActivity it asks for, then waits until
 * ru/letter_a.xml is on screen. Reflection reaches into the fragment's game controller for the dot
 * views. Strokes are sent as down, move and up touch events to the fragment's drawing view. After
 * every stroke and on every poll, the paused main looper is advanced by 100 ms so that posted work
 * and layout run.
 */
package com.si.azbuka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.si.azbuka.activity.GameActivity;
import com.si.azbuka.activity.MainActivity;
import com.si.azbuka.fingerloock.domain.FingerLetter;
import com.si.azbuka.fingerloock.domain.LetterPoint;
import com.si.azbuka.fingerloock.parser.AllLetterParser;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.pay.PayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The writing lesson; drawing is real here, since the lesson reads the letter's pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerLessonTest {

    private GameActivity game;
    /**
     * Application flags seen by the main activity, later compared with those the game activity
     * sees.
     */
    private int appFlags;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        MainActivity main = AppTestSupport.startApp().get();
        appFlags = main.getApplicationInfo().flags;
        // Row 3 of the chooser is the writing lesson; performItemClick gets the row as both
        // position and id.
        main.findViewById(R.id.btnOtherLessons).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitForLetter("ru/letter_a.xml");
    }

    /**
     * Advances the main looper clock by 100 ms, running everything that falls due in that time,
     * including delayed posts.
     */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Fragment letterFragment() {
        return game.getSupportFragmentManager().findFragmentById(R.id.fingerContainer);
    }

    private static Object field(Object owner, String name) throws Exception {
        // The field is looked up on the object's runtime class only, not on its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @SuppressWarnings("unchecked")
    private List<ImageView> dots() throws Exception {
        // The dots are the ImageViews in the controller's private mLsIVPoint list, which the
        // tracing test strokes in list order.
        Object controller = field(letterFragment(), "mGameController");
        return (List<ImageView>) field(controller, "mLsIVPoint");
    }

    /** Waits until the lesson shows the letter file with its dots and its error dots. */
    private void waitForLetter(final String file) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                frames();
                // Each poll advances frames first. The letter counts as shown once the fragment's
                // "letter" argument names the file, its view exists, the dot list is built and
                // errorsRG holds ten error dots.
                Fragment f = letterFragment();
                return f != null && file.equals(f.getArguments().getString("letter")) && f.getView() != null
                        && dots() != null && errors().getChildCount() == 10;
            }
        });
    }

    private LinearLayout errors() {
        return (LinearLayout) game.findViewById(R.id.errorsRG);
    }

    private View drawer() {
        return letterFragment().getView().findViewById(R.id.fingerDrawer);
    }

    private static float[] center(View v) {
        // The centre is in the parent's coordinates (left and top), and the strokes pass it to the
        // drawer unchanged.
        return new float[] {v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f};
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position vary.
        drawer().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** One stroke of the finger from a point to another, in small steps. */
    private void stroke(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Makes one move for every 3 pixels of the longer span. From (0,0) to (30,10) the span is
        // 30, so 30 / 3 + 1 = 11 moves, and the last move lands exactly on the end point.
        int steps = (int) Math.max(Math.abs(to[0] - from[0]), Math.abs(to[1] - from[1])) / 3 + 1;
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
        // Frames after the up event let the lesson handle the stroke before the caller asserts
        // anything.
        frames();
    }

    private int checkedErrors() {
        // Counts the checked error dots; each miss is expected to check one more.
        int checked = 0;
        for (int i = 0; i < errors().getChildCount(); i++) {
            if (((RadioButton) errors().getChildAt(i)).isChecked()) {
                checked++;
            }
        }
        return checked;
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog.findViewById(R.id.messageTV);
        // Gives an empty string when the latest dialog has no message view, so callers can compare
        // without a null check.
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    @Test
    public void tracingTheDotsInOrderWinsTheLetter() throws Exception {
        // The game activity must see the same application flags as the main activity.
        assertEquals(appFlags, game.getApplicationInfo().flags);
        List<ImageView> dots = dots();
        // Letter A has twelve dots, and eleven strokes join each dot to the next.
        assertEquals(12, dots.size());
        for (int i = 1; i < dots.size(); i++) {
            stroke(center(dots.get(i - 1)), center(dots.get(i)));
        }
        boolean won = false;
        // Every shown dialog is scanned because the win dialog need not be the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View message = dialog.findViewById(R.id.messageTV);
            won |= message != null && ((TextView) message).getText().toString().startsWith("Молодец!");
        }
        assertTrue(won);
        assertEquals(0, checkedErrors());
    }

    @Test
    public void leavingTheLetterChecksAnErrorDotAndVibratesAndTheEleventhMissRestartsIt() throws Exception {
        // Paid, on the last letter of the list.
        AppTestSupport.setStatic(PayChecker.class, "mIsAllSoundOn", true);
        // A long press on the right arrow opens the letter list; entry 5 leads to letter_e once
        // mIsAllSoundOn is set.
        game.findViewById(R.id.ivRight).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        waitForLetter("ru/letter_e.xml");
        float[] start = center(dots().get(0));
        // A point 30 px past the drawer's right edge, level with the first dot, so every stroke
        // leaves the letter.
        float[] outside = {drawer().getWidth() + 30, start[1]};
        for (int i = 1; i <= 10; i++) {
            stroke(start, outside);
            assertEquals(i, checkedErrors());
        }
        // The vibrator's recorded duration is 100 ms, and ten misses do not yet bring up the
        // lost-life message.
        assertEquals(100, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(message().equals(game.getString(R.string.minus_life_finger)));

        // The eleventh miss shows the lost-life message and reloads the same letter with no error
        // dots checked.
        stroke(start, outside);
        assertEquals(game.getString(R.string.minus_life_finger), message());
        waitForLetter("ru/letter_e.xml");
        assertEquals(0, checkedErrors());
    }

    @Test
    public void arrowsAndTheListStepThroughTheLettersUpToThePaidLimit() throws Exception {
        View left = game.findViewById(R.id.ivLeft);
        View right = game.findViewById(R.id.ivRight);
        // On the first letter the left arrow is disabled, and it becomes enabled after one step
        // right.
        assertFalse(left.isEnabled());

        right.performClick();
        waitForLetter("ru/letter_b.xml");
        assertTrue(left.isEnabled());
        left.performClick();
        waitForLetter("ru/letter_a.xml");
        assertFalse(left.isEnabled());

        // Without payment, a long press lists six entries, and entry 4 is letter_d.
        right.performLongClick();
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(6, list.getListView().getAdapter().getCount());
        list.getListView().performItemClick(null, 4, 4);
        waitForLetter("ru/letter_d.xml");

        // Stepping right from letter_d while unpaid shows the pay dialog; closing it returns the
        // lesson to letter_a.
        right.performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        pay.findViewById(R.id.buyDialogClose).performClick();
        Thread.sleep(300);
        waitForLetter("ru/letter_a.xml");

        // Entry 5, which opens letter_e in the paid test, opens the pay dialog instead when picked
        // unpaid.
        left.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
    }

    /** A file's stream, which can't be read once it is closed. */
    private static class FileStream extends FilterInputStream {
        /**
         * Set by close. Later reads throw, and tests read this flag to see whether the parser
         * closed the stream.
         */
        boolean closed;

        FileStream(String xml) throws Exception {
            // The given XML is served as its UTF-8 bytes from memory.
            super(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        }

        @Override
        public int read() throws IOException {
            if (closed) throw new IOException("closed");
            return super.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (closed) throw new IOException("closed");
            return super.read(b, off, len);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** An element long enough that the parser reads its file in several pieces. */
    private static String longElement(String tag) {
        // A new char array holds 20000 NUL characters, and each one is replaced with 'x'.
        return "<" + tag + ">" + new String(new char[20000]).replace('\0', 'x') + "</" + tag + ">";
    }

    private static FingerLetter parse(String body) throws Exception {
        // Wraps the body in a FingerLetter root element and parses it from memory.
        return new FingerLetter(new ByteArrayInputStream(("<FingerLetter>" + body + "</FingerLetter>").getBytes("UTF-8")));
    }

    @Test
    public void fingerLetterFileDefaultsColoursAndPoints() throws Exception {
        // Unknown elements, nested or not, are skipped. With nothing else given there is no image
        // file, no image version, hit colour 0, a 60 percent barrier and no points.
        FingerLetter empty = parse("<Unknown><Deep/></Unknown>");
        assertNull(empty.getFileOfImage());
        assertFalse(empty.isImageVersion());
        assertEquals(0, empty.getColorHit());
        assertEquals(60f, empty.getBarrierPercents(), 0f);
        assertEquals(0, empty.getPoints().size());

        // Only the first character of "Жук" is kept. An empty ColorLetter falls back to opaque red
        // 0xFFFF0000, "#00FF00" reads as opaque green, and the decimal -16777216 is the int value
        // of 0xFF000000. A BarrierPercents of 150 is not taken, so 60 stays.
        FingerLetter letter = parse("<FileOfImage>shape</FileOfImage><Char>Жук</Char>"
                + "<ColorLetter></ColorLetter><ColorHit>#00FF00</ColorHit><ColorMiss>-16777216</ColorMiss>"
                + "<BarrierPercents>150</BarrierPercents><StrokeWidth>7</StrokeWidth>"
                + "<Points><Point X=\"10\" Y=\"20\" Line=\"2\"/><Point X=\"5\"/><Point X=\"30\" Y=\"40\"/></Points>");
        assertEquals("shape", letter.getFileOfImage());
        assertEquals(Character.valueOf('Ж'), letter.getLetter());
        assertEquals(0xFFFF0000, letter.getColorLetter());
        assertEquals(0xFF00FF00, letter.getColorHit());
        assertEquals(0xFF000000, letter.getColorMiss());
        assertEquals(60f, letter.getBarrierPercents(), 0f);
        assertEquals(7, letter.getStrokeWidth());
        // The point with only X is dropped, leaving two points. Line sets the line id, and a
        // missing Line gives 0.
        assertEquals(2, letter.getPoints().size());
        assertEquals(2, ((LetterPoint) letter.getPoint(0)).getLineId());
        assertEquals(0, ((LetterPoint) letter.getPoint(1)).getLineId());

        // A colour that fits neither form leaves 0, and ColorLetter also accepts a decimal colour.
        assertEquals(0, parse("<ColorHit>no colour</ColorHit>").getColorHit());
        assertEquals(0xFF000000, parse("<ColorLetter>-16777216</ColorLetter>").getColorLetter());

        // A long unknown element before Char makes the parser read the stream in several pieces;
        // the letter is still found, and the stream ends up closed.
        FileStream file = new FileStream("<FingerLetter>" + longElement("Unknown") + "<Char>Ж</Char></FingerLetter>");
        assertEquals(Character.valueOf('Ж'), new FingerLetter(file).getLetter());
        assertTrue(file.closed);
    }

    @Test
    public void letterIndexKeepsEveryFileAndSkipsOtherTags() throws Exception {
        // Each File yields one description. Other tags at any level are skipped, and a File
        // without Name keeps a null name.
        String xml = "<AllFiles><Title>x</Title><File><Letter>А</Letter><Extra/><Name>ru/a.xml</Name></File>"
                + "<File><Letter>Б</Letter></File></AllFiles>";
        List<AllLetterParser.LetterFileDescriptions> files =
                new AllLetterParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readAllFiles();
        assertEquals(2, files.size());
        assertEquals("ru/a.xml", files.get(0).name);
        assertEquals("Б", files.get(1).letter);
        assertNull(files.get(1).name);

        // A long Title ahead of the files must not stop the parser from reaching the first File.
        xml = "<AllFiles>" + longElement("Title") + "<File><Letter>А</Letter><Name>ru/a.xml</Name></File></AllFiles>";
        assertEquals("ru/a.xml", new AllLetterParser(new FileStream(xml)).readAllFiles().get(0).name);
    }
}
