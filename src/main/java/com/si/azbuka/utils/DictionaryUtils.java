/*
 * Keeps dictionary state in the "AzbukaPref" preferences: the selected language, a database
 * version, and per-language word and letter counts. Whether the dictionary is present is not
 * stored as a flag of its own. It is derived by comparing the saved version to DB_VERSION. Counts
 * default to 0 and the language defaults to Constants.Language.RUS.
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DictionaryUtils {

	/**
	 * isDictionary is true only when the stored version equals this value.
	 */
	private static final int DB_VERSION = 1;
	public static final String TAG_DB_VERSION = "DB_VERSION";
	
	public static final String TAG_IS_DICTIONARY = "IS_DICTIONARY";
	public static final String TAG_LANGUAGE = "LANGUAGE";
	public static final String TAG_COUNT_WORDS_RUS = "COUNT_WORDS_RUS";
	public static final String TAG_COUNT_WORDS_ENG = "COUNT_WORDS_ENG";
	public static final String TAG_COUNT_WORDS_UKR = "COUNT_WORDS_UKR";
	public static final String TAG_COUNT_LETTERS_RUS = "COUNT_LETTERS_RUS";
	public static final String TAG_COUNT_LETTERS_ENG = "COUNT_LETTERS_ENG";
	public static final String TAG_COUNT_LETTERS_UKR = "COUNT_LETTERS_UKR";
	
	/**
	 * Returns the stored code as saved, with no check against the Constants.Language values, or
	 * "rus" when nothing is stored.
	 */
	public static String getLanguage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString(TAG_LANGUAGE,  Constants.Language.RUS);
	}

	/**
	 * Unlike the other setters here, which use commit(), this one uses apply(), which writes to
	 * disk asynchronously; an immediate getDbVersion call still sees the new value from memory.
	 */
	public static void saveDbVersion(Context context, int dbVersion){
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_DB_VERSION, dbVersion);
		edt.apply();
	}

	/**
	 * Returns -1 when nothing has been saved, a value that never equals DB_VERSION.
	 */
	public static int getDbVersion(Context context){
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_DB_VERSION, -1);
	}
	
	public static void saveLanguage(Context context, String language) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString(TAG_LANGUAGE, language);
		edt.commit();
	}
	
	/**
	 * Example: unset gives -1, so false; after saveDictionaryPreference(true) the stored value is
	 * 1, so true; after saveDictionaryPreference(false) it is 0, so false.
	 */
	public static boolean isDictionary(Context context) {
		return DB_VERSION == getDbVersion(context);
	}
	
	/**
	 * Writes DB_VERSION for true and 0 for false through saveDbVersion, so this change is also
	 * applied asynchronously.
	 */
	public static void saveDictionaryPreference(Context context, boolean isDictionary) {
		saveDbVersion(context, (isDictionary ? DB_VERSION : 0));
	}
	
	/**
	 * Each language has its own word-count key, which reads 0 until a count is saved.
	 */
	public static int getWordsRusCountPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_COUNT_WORDS_RUS, 0);
	}
	
	/**
	 * Overwrites the stored count and commits synchronously; the other count setters behave the
	 * same way.
	 */
	public static void setWordsRusCountPreference(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_COUNT_WORDS_RUS, count);
		edt.commit();
	}
	
	public static int getWordsEngCountPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_COUNT_WORDS_ENG, 0);
	}
	
	public static void setWordsEngCountPreference(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_COUNT_WORDS_ENG, count);
		edt.commit();
	}
	
	public static int getWordsUkrCountPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_COUNT_WORDS_UKR, 0);
	}
	
	public static void setWordsUkrCountPreference(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_COUNT_WORDS_UKR, count);
		edt.commit();
	}
	
	/**
	 * Letter counts use keys separate from the word counts, so saving one never changes the other.
	 */
	public static int getLettersRusCountPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_COUNT_LETTERS_RUS, 0);
	}
	
	public static void setLettersRusCountPreference(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_COUNT_LETTERS_RUS, count);
		edt.commit();
	}
	
	public static int getLettersEngCountPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_COUNT_LETTERS_ENG, 0);
	}
	
	public static void setLettersEngCountPreference(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_COUNT_LETTERS_ENG, count);
		edt.commit();
	}
	
	public static int getLettersUkrCountPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_COUNT_LETTERS_UKR, 0);
	}
	
	public static void setLettersUkrCountPreference(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(BasePref.CONST_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_COUNT_LETTERS_UKR, count);
		edt.commit();
	}

}
