/*
 * Runs the random letter and word picks that LetterService and TaskUtils supply to the lessons
 * many times over the dictionary the app unpacks when it starts, so that rare outcomes get a
 * chance to appear. Each test resets process state, starts the app through AppTestSupport and
 * opens the shared LetterService before any query. Most loops check a rule on every round and
 * collect the ids they see into a set. Afterwards that set shows that the highest id of the
 * alphabet can be drawn. The word test closes the letter service, switches the saved language to
 * Ukrainian, and reopens the service on its last line.
 */
package com.si.azbuka;

import android.app.Activity;

import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.service.LetterService;
import com.si.azbuka.service.WordService;
import com.si.azbuka.utils.DictionaryUtils;
import com.si.azbuka.utils.TaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The letter picks that the lessons rest on, over the shipped dictionary. */
@RunWith(RobolectricTestRunner.class)
public class LetterRulesTest {

    /**
     * The running activity, used as the context for every service and utility call in these tests.
     */
    private Activity app;
    private LetterService letters;

    @Before
    public void setUp() throws Exception {
        // The reset runs before startApp, and the controller that startApp returns is unwrapped to
        // its activity with get().
        AppTestSupport.resetProcessState();
        app = AppTestSupport.startApp().get();
        // The service is opened here and left open; the word test closes it and opens it again
        // before it returns.
        letters = LetterService.getIstance(app);
        letters.open();
    }

    @Test
    public void gameAnimalPicksSkipTheBlockedLettersOfEachLanguage() {
        // These ids must never come back from a pick: the first list is checked against a
        // 33-letter Russian alphabet and the second against a 26-letter English one.
        List<Integer> ru = Arrays.asList(11, 28, 29, 30, 32);
        List<Integer> en = Arrays.asList(21, 24);
        Set<Integer> seen = new HashSet<>();
        // The picks are random, so repeating them 100 times makes it likely that a forbidden id
        // would appear if the filter let one through.
        for (int round = 0; round < 100; round++) {
            // The Russian alphabet size of 33 is passed in, and the pick must hold exactly 7
            // letters.
            List<LetterDomain> picked = letters.getLettersForGameAnimal(33, "rus");
            assertEquals(7, picked.size());
            for (LetterDomain l : picked) {
                assertFalse(ru.contains(l.getId()));
                seen.add(l.getId());
            }
            // English picks are checked only for the excluded ids, not for their size.
            for (LetterDomain l : letters.getLettersForGameAnimal(26, "eng")) {
                assertFalse(en.contains(l.getId()));
            }
        }
        // The last letter of the alphabet comes up too.
        assertTrue(seen.contains(33));
    }

    @Test
    public void matchingPicksThreeDistinctLetters() {
        Set<Integer> seen = new HashSet<>();
        for (int round = 0; round < 200; round++) {
            Set<Integer> ids = new HashSet<>();
            for (LetterDomain l : letters.getLettersForWordAnimalGame(26, "eng")) {
                ids.add(l.getId());
            }
            // The set drops repeats, so a size of 3 means all three picked letters differ.
            assertEquals(3, ids.size());
            seen.addAll(ids);
        }
        // 26 is the last English id, so seeing it over 200 rounds shows that the top of the random
        // range can be reached.
        assertTrue(seen.contains(26));
    }

    @Test
    public void wrongLettersFillUpToEightWithoutRepeatingAWrongOne() {
        // The right answers hold id 3 twice and id 1 once, so the result must keep these repeats
        // while the wrong letters added to it stay distinct.
        List<LetterDomain> right = new ArrayList<>(Arrays.asList(letters.getLetterById(3, "eng"),
                letters.getLetterById(1, "eng"), letters.getLetterById(3, "eng")));
        Set<Integer> seen = new HashSet<>();
        for (int round = 0; round < 200; round++) {
            // The result is the right letters plus enough wrong ones to make 8; with 3 right
            // letters here, 5 wrong ones are added.
            List<LetterDomain> all = letters.getWrongLetters(right, 26, "eng");
            assertEquals(8, all.size());
            int threes = 0;
            int ones = 0;
            Set<Integer> wrong = new HashSet<>();
            for (LetterDomain l : all) {
                if (l.getId() == 3) {
                    threes++;
                } else if (l.getId() == 1) {
                    ones++;
                } else {
                    // Set.add returns false for an id it already holds, so any wrong letter that
                    // appears twice fails here.
                    assertTrue(wrong.add(l.getId()));
                }
            }
            // These exact counts show that the right letters pass through unchanged, repeats
            // included, and that no wrong letter reuses id 1 or 3.
            assertEquals(2, threes);
            assertEquals(1, ones);
            seen.addAll(wrong);
        }
        assertTrue(seen.contains(26));
    }

    @Test
    public void writingLessonListIsEmptyUntilLoadedAndHasNoCurrentLetterUntilOneIsChosen() throws Exception {
        // Before loading, the stored list of letter file names is empty.
        assertEquals(0, TaskUtils.getAllNamesFileForLetter(app).length);
        TaskUtils.loadAndSaveListOfLetters(app, null);
        // The load finishes later than the call that starts it, so the test polls until names
        // appear.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TaskUtils.getAllNamesFileForLetter(app).length > 0;
            }
        });
        // Loading fills the list but does not choose a current letter.
        assertNull(TaskUtils.getCurrentFileForLetter(app));
    }

    @Test
    public void wordForTaskIsSpeltByTheLettersOfAStoredWordAndEveryWordIsAsked() {
        // The letter service stays closed while WordService reads the Ukrainian words.
        letters.close();
        DictionaryUtils.saveLanguage(app, "ukr");
        Set<String> words = new HashSet<>();
        WordService wordService = WordService.getIstance(app);
        wordService.open();
        // Ids run from 1 up to the word count inclusive, and each word is upper-cased to match the
        // spelling built from getLetterBig.
        for (int id = 1; id <= wordService.getWordsCount("ukr"); id++) {
            words.add(wordService.getWordById(id, "ukr").getWord().toUpperCase());
        }
        wordService.close();
        Set<String> asked = new HashSet<>();
        // The loop ends once every stored word has been asked, or after 1000 rounds; the equality
        // check after it then fails if any word never came up.
        for (int round = 0; round < 1000 && asked.size() < words.size(); round++) {
            StringBuilder sb = new StringBuilder();
            for (LetterDomain l : TaskUtils.generateWordForTask(app)) {
                sb.append(l.getLetterBig());
            }
            // The spelt word is passed as the failure message, so a failing run shows what was
            // built.
            assertTrue(sb.toString(), words.contains(sb.toString()));
            asked.add(sb.toString());
        }
        assertEquals(words, asked);
        letters.open();
    }
}
