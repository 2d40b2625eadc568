/*
 * Reads letters per language from tables named letters_<code> and builds the random letter sets
 * used by the games. Every row is mapped through cursorToLetter, using the column order in
 * allColumns. The game helpers draw random ids in 1..count and fetch each one with getLetterById,
 * repeating a draw whenever the letter is missing, repeated or blocked. getWrongLetters pads a
 * list of correct letters with other random letters, up to 8 letters, or 12 when TabletUtils
 * reports a tablet, then shuffles the result.
 */
package com.si.azbuka.service;

import android.content.Context;
import android.database.Cursor;

import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.domain.WordDomain;
import com.si.azbuka.utils.TabletUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LetterService extends BaseService {

	private static LetterService instance;

	private static final String TAG = "LetterService";
	/**
	 * These are LIKE patterns on maskSound, where '_' matches any single character: "1_" matches
	 * two-character masks starting with 1, and "_1" matches those ending with 1.
	 */
	private static final String mMaskVowel = "1_";
	private static final String mMaskConsonant = "_1";

	//Буквы, исключённые из игры с животными
	private static final int mNoAnimalLettersRu[] = new int[] { 11, 28, 29, 30, 32 };
	/**
	 * Like the Russian list above, these are letter _id values that isLetterBlocked rejects for
	 * their language code.
	 */
	private static final int mNoAnimalLettersEn[] = new int[] { 21, 24 };
	private static final int mNoAnimalLettersUa[] = new int[] { 11, 14, 31 };
	
	
	/**
	 * The order here fixes the indexes read in cursorToLetter, from 0 for _id to 6 for maskSound.
	 */
	private String[] allColumns = { "_id", "letterBig", "letterSmall",
			"transcription", "image", "word", "maskSound" };

	/**
	 * Kept for TabletUtils.isTabletDevice, which sets how many letters the animal game and
	 * getWrongLetters return.
	 */
	private Context context;

	/**
	 * The first call's context is stored; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized LetterService getIstance(final Context context) {
		if (instance == null) {
			instance = new LetterService(context);
		}

		return instance;
	}

	public LetterService(Context context) {
		super(context);
		this.context = context;
	}

	public LetterDomain getLetterById(int id, final String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";

		// Only "rus", "eng" and "ukr" map to a table here; "ger" is mapped only in the list
		// queries below.
		switch (language) {
			case STR_LANG_RU:
				tableName = "letters_rus";
				break;
			case STR_LANG_EN:
				tableName = "letters_eng";
				break;
			case STR_LANG_UA:
				tableName = "letters_ukr";
				break;
		}

		Cursor cursor = getDatabase().query(tableName, allColumns,
				"_id = " + id, null, null, null, null);
		cursor.moveToFirst();
		LetterDomain letter = null;
		// At most one row matches the _id; a null result is what the game helpers treat as a
		// failed draw.
		while (!cursor.isAfterLast()) {
			letter = cursorToLetter(cursor);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return letter;
	}

	public List<LetterDomain> getAllLetters(final String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";
		final String STR_LANG_DE = "ger";

		switch (language) {
			case STR_LANG_RU:
				tableName = "letters_rus";
				break;
			case STR_LANG_EN:
				tableName = "letters_eng";
				break;
			case STR_LANG_UA:
				tableName = "letters_ukr";
				break;
			case STR_LANG_DE:
				tableName = "letters_ger";
				break;
		}

		final String SORT_ORDER = "_id";

		Cursor cursor = getDatabase().query(tableName, allColumns, null, null,
				null, null, SORT_ORDER);

		return manageCursor(cursor);
	}
	
	public List<LetterDomain> getConsonantLetters(final String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";
		final String STR_LANG_DE = "ger";

		switch (language) {
			case STR_LANG_RU:
				tableName = "letters_rus";
				break;
			case STR_LANG_EN:
				tableName = "letters_eng";
				break;
			case STR_LANG_UA:
				tableName = "letters_ukr";
				break;
			case STR_LANG_DE:
				tableName = "letters_ger";
				break;
		}

		final String SORT_ORDER = "_id";
		final String WHERE = "maskSound LIKE ?";

		// The mask is passed as a bound argument, so the '_' wildcard in mMaskConsonant is applied
		// by LIKE.
		Cursor cursor = getDatabase().query(tableName, allColumns, 
		    WHERE, new String[]{mMaskConsonant}, null, null, SORT_ORDER);

		return manageCursor(cursor);
	}
	
	public List<LetterDomain> getVowelLetters(final String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";
		final String STR_LANG_DE = "ger";

		switch (language) {
			case STR_LANG_RU:
				tableName = "letters_rus";
				break;
			case STR_LANG_EN:
				tableName = "letters_eng";
				break;
			case STR_LANG_UA:
				tableName = "letters_ukr";
				break;
			case STR_LANG_DE:
				tableName = "letters_ger";
				break;
		}

		final String SORT_ORDER = "_id";
		final String WHERE = "maskSound LIKE ?";

		Cursor cursor = getDatabase().query(tableName, allColumns, 
		    WHERE, new String[]{mMaskVowel}, null, null, SORT_ORDER);

		return manageCursor(cursor);
	}

	/**
	 * Returns three distinct letters. A draw that hits a missing id or an id already taken steps i
	 * back, so the loop ends only once three different letters exist; for example, with a count of
	 * 33, the draws 5, 12, 5 make the third pass repeat.
	 */
	public List<LetterDomain> getLettersForWordAnimalGame(int totalLettersCount, final String language) {
		final int LETTERS_COUNT = 3;
		
		List<LetterDomain> letters = new ArrayList<>();
		Random random = new Random();
		
		LetterDomain letter;		
		for (int i = 0; i < LETTERS_COUNT; i++){
			// Draws an id in 1..totalLettersCount, e.g. 1..33 for a count of 33.
			int randomLetterIndex = random.nextInt(totalLettersCount) + 1;
			
			letter = getLetterById(randomLetterIndex, language);
			
			// Проверка на неповторение
			for (LetterDomain letterInList : letters) {
				// The drawn id is compared instead of the objects, because getLetterById builds a
				// new object on every call.
				if (letterInList.getId() == randomLetterIndex) {
					letter = null;
				}
			}

			if (letter != null) {
				letters.add(letter);
			} else {
				i--;
			}
		}
		
		return letters;
	}
	
	/**
	 * Draws 11 letters on a tablet and 7 otherwise. Blocked or missing ids are drawn again, but
	 * repeats are not checked, so the same letter can appear more than once.
	 */
	public List<LetterDomain> getLettersForGameAnimal(int totalLettersCount, final String language) {
		final int LETTERS_COUNT;
		if (TabletUtils.isTabletDevice(context)){
			LETTERS_COUNT = 11;
		} else {
			LETTERS_COUNT = 7;
		}		
		List<LetterDomain> letters = new ArrayList<>();
		Random random = new Random();
		
		LetterDomain letter;		
		for (int i = 0; i < LETTERS_COUNT; i++){
			int randomLetterIndex = random.nextInt(totalLettersCount) + 1;
			
			letter = getLetterById(randomLetterIndex, language);
			
			if (letter != null && !isLetterBlocked(language, randomLetterIndex)){
				letters.add(letter);
			} else {
				i--;
			}

		}
		
		Collections.shuffle(letters);
		
		return letters;
	}
	
	/**
	 * Returns true when letterId is in the array for the language; the array is picked by the same
	 * three codes that getLetterById accepts.
	 */
	private static boolean isLetterBlocked(final String language, int letterId){
		int [] blockedList = null;
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";

		switch (language) {
			case STR_LANG_RU:
				blockedList = mNoAnimalLettersRu;
				break;
			case STR_LANG_EN:
				blockedList = mNoAnimalLettersEn;
				break;
			case STR_LANG_UA:
				blockedList = mNoAnimalLettersUa;
				break;
		}

		boolean result = false;
		for (int i = 0; i < blockedList.length; i++){
			if (blockedList[i] == letterId){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Turns each character of the word into the letter whose letterBig equals it, in word order,
	 * with one query per character. Repeated characters give repeated entries, and characters with
	 * no match are skipped, so "MAMA" yields four letters: M, A, M, A.
	 */
	public ArrayList<LetterDomain> getLettersByWord(WordDomain word, String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";

		switch (language) {
			case STR_LANG_RU:
				tableName = "letters_rus";
				break;
			case STR_LANG_EN:
				tableName = "letters_eng";
				break;
			case STR_LANG_UA:
				tableName = "letters_ukr";
				break;
		}

		// Upper-casing is needed because the lookup compares against letterBig exactly.
		char[] charArray = word.getWord().toUpperCase().toCharArray();

		ArrayList<LetterDomain> letters = new ArrayList<LetterDomain>();
		LetterDomain currentLetter;

		for (int i = 0; i < charArray.length; i++) {
			Cursor cursor = getDatabase().query(tableName, allColumns,
					"letterBig = ?", new String[]{String.valueOf(charArray[i])}, null, null,
					null);
			cursor.moveToFirst();

			currentLetter = null;

			while (!cursor.isAfterLast()) {
				currentLetter = cursorToLetter(cursor);
				cursor.moveToNext();
			}

			// Убедиться что закрываем курсор
			cursor.close();

			if (currentLetter != null) {
				letters.add(currentLetter);
			}
		}

		return letters;
	}
	
	public int getLettersCount(final String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";

		switch (language) {
			case STR_LANG_RU:
				tableName = "letters_rus";
				break;
			case STR_LANG_EN:
				tableName = "letters_eng";
				break;
			case STR_LANG_UA:
				tableName = "letters_ukr";
				break;
		}
			
		// COUNT always returns one row; the game helpers use this count as the upper bound for
		// random ids, so only ids from 1 to the count can be drawn.
		final String countQuery = "SELECT COUNT(_id) FROM " + tableName;
		Cursor cursor = getDatabase().rawQuery(countQuery, null);
		cursor.moveToFirst();
		int countLetters = 0;
		while (!cursor.isAfterLast()) {
			countLetters = cursor.getInt(0);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();
		
		return countLetters;
	}
	
	/**
	 * Returns the correct letters plus random other letters, shuffled together. Each extra id is
	 * redrawn until it is not one of the correct ids, then fetched; a missing letter, or an id
	 * already added as a wrong letter, steps i back for another try.
	 */
	public ArrayList<LetterDomain> getWrongLetters(List<LetterDomain> rightLetters, int totalLetters, final String language) {			
		ArrayList<LetterDomain> rightAndWrongLetters = new ArrayList<LetterDomain>();
		rightAndWrongLetters.addAll(rightLetters);
		boolean repetitionFlag;
	
		Random random = new Random();
		int counterLetters;
		if (TabletUtils.isTabletDevice(context)){
			// When rightLetters already holds 12 letters on a tablet or 8 otherwise, or more,
			// counterLetters is zero or negative and no wrong letters are added.
			counterLetters = 12 - rightLetters.size();
		} else {
			counterLetters = 8 - rightLetters.size();
		}
		LetterDomain letter;

		for (int i = 0; i < counterLetters; i++) {
			final int LIST_DIFFERENT_VALUE = -1;
			// -1 is never drawn, so it serves as the mark that sends the do-while round again
			// after hitting a correct id.
			int randomLetterIndex = LIST_DIFFERENT_VALUE;
			do {
				randomLetterIndex = random.nextInt(totalLetters) + 1;

				// Проверка на неповторение правильных ответов
				for (LetterDomain letterInList : rightLetters) {
					if (letterInList.getId() == randomLetterIndex) {
						randomLetterIndex = LIST_DIFFERENT_VALUE;
					}
				}

			} while (randomLetterIndex == LIST_DIFFERENT_VALUE);

			letter = getLetterById(randomLetterIndex, language);

			if (letter != null) {
				// Проверка на неповторение неправильных ответов
				repetitionFlag = (countLetterInList(rightAndWrongLetters,
						randomLetterIndex) > countLetterInList(rightLetters,
						randomLetterIndex));
				if (!repetitionFlag) {
					rightAndWrongLetters.add(letter);
				} else {
					i--;
				}
			} else {
				i--;
			}
		}

		Collections.shuffle(rightAndWrongLetters);
		return rightAndWrongLetters;
	}
	
	/**
	 * Unlike the game helpers, this keeps every row in the order of the query.
	 */
	private List<LetterDomain> manageCursor(Cursor cursor) {
		cursor.moveToFirst();
		List<LetterDomain> letters = new ArrayList<LetterDomain>();
		LetterDomain currentLetter;

		while (!cursor.isAfterLast()) {
			currentLetter = cursorToLetter(cursor);
			letters.add(currentLetter);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return letters;
	}

	private LetterDomain cursorToLetter(Cursor cursor) {
		LetterDomain letter = new LetterDomain();

		letter.setId(cursor.getInt(0));
		letter.setLetterBig(cursor.getString(1));
		letter.setLetterSmall(cursor.getString(2));
		letter.setTranscription(cursor.getString(3));
		letter.setImage(cursor.getString(4));
		letter.setWord(cursor.getString(5));
		letter.setMaskSound(cursor.getString(6));

		return letter;
	}

	/**
	 * Counts the entries whose id equals the given id; an empty list gives 0.
	 */
	private int countLetterInList (final List<LetterDomain> letters, int id) {
		int counter = 0;
		for (LetterDomain letter : letters) {
			if (letter.getId() == id) {
				counter++;
			}
		}

		return counter;
	}
}
