package com.si.azbuka.utils;

import android.os.Bundle;
import android.os.Parcelable;

import com.si.azbuka.domain.LetterDomain;

import java.util.ArrayList;

/**
 * Stores and restores game state (life count, letter lists) in a Bundle.
 */
public class RestoreGameUtils {
    private static final int LIFE_COUNT_DEF = 2; // Default life counts

    public static final String LIFE_COUNT = "lifeCount";
    /**
     * True only when the bundle exists and holds the key, so a fresh start with a null bundle
     * counts as not recovering.
     */
    public static boolean isRecovering(Bundle bundle, String key) {
        return bundle != null && bundle.containsKey(key);
    }

    /**
     * Returns the saved life count
     * @param bundle
     * @return if the bundle has no life count, the default life count (2)
     */
    public static int getLifeCount(Bundle bundle) {
        // The default of 2 is used both when the bundle is null and when the key is absent.
        return isRecovering(bundle, LIFE_COUNT) ? bundle.getInt(LIFE_COUNT, LIFE_COUNT_DEF) : LIFE_COUNT_DEF;
    }

    /**
     * The bundle must not be null; it is returned for chaining.
     */
    public static Bundle setLifeCount(Bundle bundle, int lifeCount) {
        bundle.putInt(LIFE_COUNT, lifeCount);
        return bundle;
    }

    /**
     * The key strings differ from the constant names, and saved state is read back only under the
     * same strings.
     */
    public static final String LEARNWORDS_LISTLETTERS_TASK = "LEARNWORDS_LISTLETTERSTASK";

    public static Bundle setListLettersTask_forLearnWords(Bundle bundle, ArrayList<? extends Parcelable> listLetters) {
        return setList(bundle, LEARNWORDS_LISTLETTERS_TASK, listLetters);
    }

    /**
     * getListLettersTask_forLearnWords
     * @param bundle
     * @return the saved task letters, or null if absent
     */
    public static ArrayList<LetterDomain> getListLettersTask_forLearnWords(Bundle bundle) {
        // Returns null, not an empty list, when nothing was saved.
        return isRecovering(bundle, LEARNWORDS_LISTLETTERS_TASK) ? bundle.<LetterDomain>getParcelableArrayList(LEARNWORDS_LISTLETTERS_TASK) : null;
    }

    private static Bundle setList(Bundle bundle, String name, ArrayList<? extends Parcelable> letters) {
        bundle.putParcelableArrayList(name, letters);
        return bundle;
    }

    public static final String LEARNWORDS_LISTLETTERS_ANSWERS = "LEARNWORDS_LISTLETTERSANSWERS";

    public static Bundle setListLettersAnswers_forLearnWords(Bundle bundle, ArrayList<? extends Parcelable> listLetters) {
        return setList(bundle, LEARNWORDS_LISTLETTERS_ANSWERS, listLetters);
    }

    public static ArrayList<LetterDomain> getListLettersAnswers_forLearnWords(Bundle bundle) {
        return isRecovering(bundle, LEARNWORDS_LISTLETTERS_ANSWERS) ? bundle.<LetterDomain>getParcelableArrayList(LEARNWORDS_LISTLETTERS_ANSWERS) : null;
    }

}
