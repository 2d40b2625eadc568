/*
 * Stores the chosen game and alphabet mode as int ordinals in the "AzbukaPref" preferences. The
 * enum-based methods go through BasePref and map stored numbers back with switch statements. The
 * methods ending in Number read and write the raw int directly. Both pairs use the same keys, so
 * each sees the values the other saved.
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ChooseGameUtils {
	
	/** Placed first of them zero! */
	public enum Game { LEARN_WORDS, LEARN_LETTERS, MATCHING, FINGER, LEARN_VOWELS, LEARN_CONSONANT, INSERT_LETTER };
	
	/** Placed first of them zero! */
	public enum AbcMode {ALL_LETTERS, VOWELS_LETTERS, CONSONANT_LETTERS}
	
	/**
	 * This is the same file name as BasePref.CONST_PREF_NAME, so raw access and BasePref access
	 * reach the same values.
	 */
	private static final String PREFERENCE_NAME = "AzbukaPref";
	
	private static final String TAG_GAME_NUMBER = "GAME_NUMBER";
	private static final String TAG_ABC_MODE = "ABC_MODE";
	
	/**
	 * Ordinal 0, which is also what getGame returns for unknown numbers.
	 */
	private static final Game CONST_DEF_GAME = Game.LEARN_WORDS;
	private static final AbcMode CONST_DEF_ABC_MODE = AbcMode.ALL_LETTERS;
	
	private static final String TAG = ChooseGameUtils.class.getSimpleName();
	
	public static Game getGame(Context context) {
		try {
			int gameNumber = BasePref.newInstance(context).getInt(TAG_GAME_NUMBER,
					CONST_DEF_GAME.ordinal());
			// Numbers map to enum positions by hand, so reordering or inserting Game constants
			// changes what saved numbers mean; for example a stored 3 reads back as FINGER, and 7
			// or a negative value falls through to LEARN_WORDS.
			switch (gameNumber) {
				case 1:
					return Game.LEARN_LETTERS;
				case 2:
					return Game.MATCHING;
				case 3:
					return Game.FINGER;
				case 4:
					return Game.LEARN_VOWELS;
				case 5:
					return Game.LEARN_CONSONANT;
				case 6:
					return Game.INSERT_LETTER;
				case 0:
				default:
					return Game.LEARN_WORDS;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error getting game from preferences. " +
					"Will return default game " + CONST_DEF_GAME.toString(), e);
			e.printStackTrace();
			return CONST_DEF_GAME;
		}
	}
	
	/**
	 * Saves game.ordinal(), which matches the switch in getGame only while the enum keeps its
	 * declared order.
	 */
	public static void saveGame(Context context, Game game) {
		BasePref.newInstance(context).saveInt(TAG_GAME_NUMBER,
				game.ordinal());
	}
	
	/**
	 * Returns the raw stored number, 0 when unset, with no range check, so a stored 9 is returned
	 * as it is.
	 */
	public static int getGameNumber(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_GAME_NUMBER, 0);
	}
	
	public static void saveGameNumber(Context context, int gamenumber) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_GAME_NUMBER, gamenumber);
		edt.commit();
	}
	
	public static AbcMode getAbcMode(Context context) {
		try {
			// The default passed here is ordinal 0, so a missing key yields ALL_LETTERS.
			int abcMode = BasePref.newInstance(context).getInt(TAG_ABC_MODE,
					CONST_DEF_GAME.ordinal());
			// 1 and 2 map to VOWELS_LETTERS and CONSONANT_LETTERS; any other number, including 3,
			// gives ALL_LETTERS.
			switch (abcMode) {
				case 1:
					return AbcMode.VOWELS_LETTERS;
				case 2:
					return AbcMode.CONSONANT_LETTERS;
				case 0:
				default:
					return AbcMode.ALL_LETTERS;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error getting Abc mode from preferences. " +
					"Will return default game " + CONST_DEF_ABC_MODE.toString(), e);
			e.printStackTrace();
			return CONST_DEF_ABC_MODE;
		}
	}
	
	public static void saveAbcMode(Context context, AbcMode abcMode) {
		BasePref.newInstance(context).saveInt(TAG_ABC_MODE,
				abcMode.ordinal());
	}
	
	/**
	 * Raw read that uses ALL_LETTERS' ordinal 0 as the default.
	 */
	public static int getAbcModeNumber(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(TAG_ABC_MODE, CONST_DEF_ABC_MODE.ordinal());
	}
	
	public static void saveAbcModeNumber(Context context, int abcMode) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(TAG_ABC_MODE, abcMode);
		edt.commit();
	}

}
