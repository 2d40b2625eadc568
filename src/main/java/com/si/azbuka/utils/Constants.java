/*
 * Holds shared constants, including the language codes that DictionaryUtils stores, with RUS as
 * its default.
 */
package com.si.azbuka.utils;

public class Constants {
	
	public static final String APP_ID = "ABC";
	
	public static final long WIN_ANIMATION_DELAY = 1000l;
	
	public static class Language {
		public static final String ENG = "eng";
		public static final String RUS = "rus";
		public static final String UKR = "ukr";
		public static final String GER = "ger";
	}

}
