/*
 * Checks that the app's first start unpacks the bundled dictionary. It checks the saved letter
 * counts for the Russian, English and Ukrainian alphabets and that at least 33 Russian words are
 * present. It also checks that letters read back by id through LetterService have the expected
 * capitals. Process state is reset before each test, so the start in the test behaves as a first
 * start.
 */
package com.si.azbuka;

import android.app.Activity;

import com.si.azbuka.service.LetterService;
import com.si.azbuka.utils.DictionaryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
    }

    @Test
    public void firstStartUnpacksTheDictionary() throws Exception {
        Activity activity = AppTestSupport.startApp().get();

        // These counts are read from preferences, which the unpacking step writes.
        assertEquals(33, DictionaryUtils.getLettersRusCountPreference(activity));
        assertEquals(26, DictionaryUtils.getLettersEngCountPreference(activity));
        assertEquals(33, DictionaryUtils.getLettersUkrCountPreference(activity));
        // The check is only that there are at least 33 Russian words, not an exact number.
        assertFalse(DictionaryUtils.getWordsRusCountPreference(activity) < 33);
        LetterService letters = LetterService.getIstance(activity);
        letters.open();
        // Checking ids inside each alphabet confirms that letters are stored in order, not just
        // counted.
        assertEquals("Ы", letters.getLetterById(29, "rus").getLetterBig());
        assertEquals("X", letters.getLetterById(24, "eng").getLetterBig());
        assertEquals("Й", letters.getLetterById(14, "ukr").getLetterBig());
        // The service is opened and closed inside this test, so it stays closed afterwards.
        letters.close();
    }
}
