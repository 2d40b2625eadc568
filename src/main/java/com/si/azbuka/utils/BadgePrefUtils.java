/*
 * Persists learning progress and social flags in the private SharedPreferences file "AzbukaPref",
 * the same file that BasePref, ChooseGameUtils and DictionaryUtils open. Each value is read by a
 * getter with a fixed default and written by a setter that calls commit(), which writes
 * synchronously and blocks the caller until the file is saved. Learnt letters are kept as one
 * string set per language key, while word counts, speeds and boolean flags each use a single key.
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class BadgePrefUtils {
	private static final String SP_NAME = "AzbukaPref";
	/**
	 * Prefix joined with the language code, for example "learnt_letters_" plus "rus" gives the key
	 * learnt_letters_rus, so each language keeps its own set.
	 */
	private static final String LEARNT_LETTERS = "learnt_letters_";
	
	/**
	 * Reads the stored set, adds the letter and commits the whole set again, returning the new
	 * set; adding a letter that is already present leaves the set unchanged.
	 */
	public static Set<String> saveLearntLetter(Context context, String language, String letter) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		
		String key = LEARNT_LETTERS + language;
		// Copy: the set returned by getStringSet must not be modified
		Set<String> set = new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
		set.add(letter);
		
		SharedPreferences.Editor edt = prefs.edit();
		edt.putStringSet(key, set);
		edt.commit();
		
		return set;
	}
	
	/**
	 * Returns the set from SharedPreferences itself rather than a copy, so callers must not modify
	 * it; a language with nothing saved gives an empty set.
	 */
	public static Set<String> getLearntLetters(Context context, String language) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getStringSet(LEARNT_LETTERS + language, new HashSet<String>());
	}
	
	/**
	 * Integer key whose getter returns 0 until a count is saved; the 55 and 105 keys below follow
	 * the same pattern.
	 */
	private static final String SUCC_TOP_10 = "SUCC_TOP_10";
	public static int getSuccTop10WordCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(SUCC_TOP_10, 0);
	}
	
	public static void saveSuccTop10WordCount(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(SUCC_TOP_10, count);
		edt.commit();
	}
	
	private static final String SUCC_TOP_55 = "SUCC_TOP_55";
	public static int getSuccTop55WordCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(SUCC_TOP_55, 0);
	}
	
	public static void saveSuccTop55WordCount(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(SUCC_TOP_55, count);
		edt.commit();
	}
	
	private static final String SUCC_TOP_105 = "SUCC_TOP_105";
	public static int getSuccTop105WordCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(SUCC_TOP_105, 0);
	}
	
	public static void saveSuccTop105WordCount(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(SUCC_TOP_105, count);
		edt.commit();
	}
	
	
	/**
	 * Speed keys default to Integer.MAX_VALUE rather than 0, so an unset speed reads as the
	 * largest possible int.
	 */
	private static final String SUCC_TOP_SPEED = "SUCC_TOP_SPEED";
	public static int getSuccTopSpeed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(SUCC_TOP_SPEED, Integer.MAX_VALUE);
	}
	
	public static void saveSuccTopSpeed(Context context, int speed) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(SUCC_TOP_SPEED, speed);
		edt.commit();
	}
	
	/**
	 * Read by getSuccCurrentSpeed and written by saveCurrentSpeed; it also defaults to
	 * Integer.MAX_VALUE.
	 */
	private static final String CURRENT_SPEED = "CURRENT_SPEED";
	public static int getSuccCurrentSpeed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(CURRENT_SPEED, Integer.MAX_VALUE);
	}
	
	public static void saveCurrentSpeed(Context context, int speed) {
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(CURRENT_SPEED, speed);
		edt.commit();
	}
	
	
	/**
	 * Boolean flag that reads false until saved.
	 */
	private static final String IS_ABC = "IS_ABC";
	public static boolean isABC(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_ABC, false);
	}
	
	public static void saveABCPreference(Context context, boolean isAbc){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(IS_ABC, isAbc);
		edt.commit();
	}
	
	/**
	 * Unlike the other flags, this one defaults to true, so the getter reports true until false is
	 * saved explicitly.
	 */
	private static final String IS_ABC_FIRST = "IS_ABC_FIRST";
	public static boolean isABCFirst(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_ABC_FIRST, true);
	}
	
	public static void saveABCFirstPreference(Context context, boolean isABCFirst){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(IS_ABC_FIRST, isABCFirst);
		edt.commit();
	}
	
	/**
	 * Boolean flag that reads false until saved.
	 */
	private static final String IS_VK = "IS_VK";
	public static boolean isVK(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_VK, false);
	}
	
	public static void saveVKPreference(Context context, boolean isVK){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(IS_VK, isVK);
		edt.commit();
	}
	
	/**
	 * Kept under its own key, separate from IS_VK, so the two flags are set independently; false
	 * until saved.
	 */
	private static final String IS_SOCIAL_VK_AWARD = "IS_SOCIAL_VK_AWARD";
	public static boolean isSocialVKAward(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_SOCIAL_VK_AWARD, false);
	}
	
	public static void saveSocialVKAwardPreference(Context context, boolean isGplus){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(IS_SOCIAL_VK_AWARD, isGplus);
		edt.commit();
	}
	
	/**
	 * Kept under its own key, separate from IS_FB, so the two flags are set independently; false
	 * until saved.
	 */
	private static final String IS_SOCIAL_FB_AWARD = "IS_SOCIAL_FB_AWARD";
	public static boolean isSocialFBAward(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_SOCIAL_FB_AWARD, false);
	}
	
	public static void saveSocialFBAwardPreference(Context context, boolean isFB){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(IS_SOCIAL_FB_AWARD, isFB);
		edt.commit();
	}
	
	/**
	 * Boolean flag that reads false until saved.
	 */
	private static final String IS_FB = "IS_FB";
	public static boolean isFB(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_FB, false);
	}
	
	public static void saveFBPreference(Context context, boolean isFB){
		SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(IS_FB, isFB);
		edt.commit();
	}
	
}
