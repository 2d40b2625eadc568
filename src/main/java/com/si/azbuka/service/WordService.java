/*
 * Looks up words by id and counts the words in tables per language, words_rus, words_eng or
 * words_ukr, chosen by the codes "rus", "eng" and "ukr". Each row is mapped to a WordDomain
 * holding its id and text, and one shared instance comes from getIstance.
 */
package com.si.azbuka.service;

import android.content.Context;
import android.database.Cursor;

import com.si.azbuka.domain.WordDomain;

public class WordService extends BaseService {
	/**
	 * The order here fixes the indexes read in cursorToWord: 0 for _id and 1 for the word text.
	 */
	private String[] allColumns = { "_id", "word" };

	private static WordService instance;

	/**
	 * The first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized WordService getIstance(Context context) {
		if (instance == null)
			instance = new WordService(context);
		return instance;
	}

	public WordService(Context context) {
		super(context);
	}

	public WordDomain getWordById(int id, final String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";

		switch (language) {
			case STR_LANG_RU:
				tableName = "words_rus";
				break;
			case STR_LANG_EN:
				tableName = "words_eng";
				break;
			case STR_LANG_UA:
				tableName = "words_ukr";
				break;
		}

		Cursor cursor = getDatabase().query(tableName, allColumns,
				"_id = " + id, null, null, null, null);
		cursor.moveToFirst();
		WordDomain word = null;
		// At most one row matches the _id; when none does, word stays null and null is returned.
		while (!cursor.isAfterLast()) {
			word = cursorToWord(cursor);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return word;
	}


	public int getWordsCount(final String language) {
		String tableName = "";
		final String STR_LANG_RU = "rus";
		final String STR_LANG_EN = "eng";
		final String STR_LANG_UA = "ukr";

		switch (language) {
			case STR_LANG_RU:
				tableName = "words_rus";
				break;
			case STR_LANG_EN:
				tableName = "words_eng";
				break;
			case STR_LANG_UA:
				tableName = "words_ukr";
				break;
		}

		// COUNT always yields one row. It gives the number of rows, which equals the highest id
		// only when the ids run without gaps.
		final String countQuery = "SELECT COUNT(_id) FROM " + tableName;
		Cursor cursor = getDatabase().rawQuery(countQuery, null);
		cursor.moveToFirst();
		int countWords = 0;
		while (!cursor.isAfterLast()) {
			countWords = cursor.getInt(0);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();
		return countWords;
	}


	private WordDomain cursorToWord(Cursor cursor) {
		WordDomain word = new WordDomain();
		word.setId(cursor.getInt(0));
		word.setWord(cursor.getString(1));
		return word;
	}
}
