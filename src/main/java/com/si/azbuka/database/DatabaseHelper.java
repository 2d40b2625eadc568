/*
 * Defines the SQLite schema for the app's letter, word, badge and discount tables, and lets
 * SQLiteOpenHelper create it on first open or rebuild it when the version changes. The public
 * table and column constants let other code build queries with the same names that the CREATE
 * statements use. onCreate runs the ten CREATE statements, and onUpgrade drops those same ten
 * tables before calling onCreate, so an upgrade discards all stored rows. saveToDb bypasses SQL by
 * overwriting the database file with a byte array, which is how DictionaryFromDB installs a
 * prebuilt database.
 */
package com.si.azbuka.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * helper class to help manage the SQLite database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// constants identifying the database and tables
	private static final String TAG = "DatabaseHelper";

	/**
	 * Where the database lives on a single-user device; saveToDb writes to the helper's own
	 * context.getDatabasePath(DATABASE_NAME), the file that SQLiteOpenHelper opens.
	 */
	public static final String DATABASE_PATH = "/data/data/com.si.azbuka/databases/";
	/**
	 * File name given both to SQLiteOpenHelper and to getDatabasePath in saveToDb; the two must
	 * stay equal or the copied file would not be the one the helper opens.
	 */
	public static final String DATABASE_NAME = "azbuka.db";
	/**
	 * the following constant needs to be changed (incremented) when the
	 * database schema is changed, so that onUpgrade will be called, and we can
	 * update the tables.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Each language has a letters table and, except German, a words table; German has only
	 * letters_ger.
	 */
	public static final String TABLE_LETTERS_RUS = "letters_rus";
	public static final String TABLE_WORDS_RUS = "words_rus";



	public static final String TABLE_LETTERS_ENG = "letters_eng";
	public static final String TABLE_WORDS_ENG = "words_eng";

	public static final String TABLE_LETTERS_UKR = "letters_ukr";
	public static final String TABLE_WORDS_UKR = "words_ukr";

	public static final String TABLE_LETTERS_GER = "letters_ger";

	public static final String TABLE_BADGES = "badges";

	/**
	 * Rows here point at badges rows through badgeId.
	 */
	public static final String TABLE_MY_BADGES = "myBadges";

	public static final String TABLE_USER_DISCOUNT = "userDiscounts";


	/**
	 * _id is the autoincrement primary key of every table, the column name Android cursor adapters
	 * expect.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LETTER_BIG = "letterBig";
	public static final String COLUMN_LETTER_SMALL = "letterSmall";
	public static final String COLUMN_TRANSCRIPTION = "transcription";
	public static final String COLUMN_WORD = "word";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_MASK_SOUND = "maskSound";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_MONETS = "monets";
	public static final String COLUMN_BADGE_ID = "badgeId";
	public static final String COLUMN_COIN = "coin";
	public static final String COLUMN_PROMO_KOD = "promoKod";
	/**
	 * Stored as an integer because SQLite has no boolean column type.
	 */
	public static final String COLUMN_ACTIVE_FLAG = "activeFlag";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_DISCOUNT_ID = "discount_id";
	public static final String COLUMN_PRICE = "price";

	// SQL statements creating the tables
	public static final String CREATE_LETTER_RUS_TABLE = "create table "
			+ TABLE_LETTERS_RUS
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_LETTER_BIG+" text, "
			+COLUMN_LETTER_SMALL +" text, "
			+COLUMN_TRANSCRIPTION+" text, "
			+COLUMN_IMAGE+" text, "
			+COLUMN_WORD+" text, "
			+COLUMN_MASK_SOUND+" text "
			+ " ); ";
	/**
	 * Word tables hold only _id and the word text.
	 */
	private static final String CREATE_WORDS_RUS_TABLE = "create table "
			+ TABLE_WORDS_RUS
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_WORD+" text "
			+ " ); ";


	private static final String CREATE_LETTER_ENG_TABLE = "create table "
			+ TABLE_LETTERS_ENG
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_LETTER_BIG+" text, "
			+COLUMN_LETTER_SMALL +" text, "
			+COLUMN_TRANSCRIPTION+" text, "
			+COLUMN_IMAGE+" text, "
			+COLUMN_WORD+" text, "
			+COLUMN_MASK_SOUND+" text "
			+ " ); ";
	private static final String CREATE_WORDS_ENG_TABLE = "create table "
			+ TABLE_WORDS_ENG
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_WORD+" text "
			+ " ); ";


	private static final String CREATE_LETTER_UKR_TABLE = "create table "
			+ TABLE_LETTERS_UKR
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_LETTER_BIG+" text, "
			+COLUMN_LETTER_SMALL +" text, "
			+COLUMN_TRANSCRIPTION+" text, "
			+COLUMN_IMAGE+" text, "
			+COLUMN_WORD+" text, "
			+COLUMN_MASK_SOUND+" text "
			+ " ); ";
	private static final String CREATE_WORDS_UKR_TABLE = "create table "
			+ TABLE_WORDS_UKR
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_WORD+" text "
			+ " ); ";

	private static final String CREATE_LETTER_GER_TABLE = "create table "
			+ TABLE_LETTERS_GER
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_LETTER_BIG+" text, "
			+COLUMN_LETTER_SMALL +" text, "
			+COLUMN_TRANSCRIPTION+" text, "
			+COLUMN_IMAGE+" text, "
			+COLUMN_WORD+" text, "
			+COLUMN_MASK_SOUND+" text "
			+ " ); ";

	private static final String CREATE_BADGES_TABLE = "create table "
			+ TABLE_BADGES
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_NAME+" text, "
			+COLUMN_IMAGE +" text, "
			+COLUMN_MONETS+" integer "
			+ " ); ";

	/**
	 * badgeId is declared as a reference to badges(_id); SQLite enforces such a reference only
	 * when foreign-key checks are enabled on the connection.
	 */
	private static final String CREATE_MY_BADGES_TABLE = "create table "
			+ TABLE_MY_BADGES
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_COIN+" integer, "
			+COLUMN_BADGE_ID +" integer CONSTRAINT fk_badge_id REFERENCES badges (_id) "
			+ " ); ";


	private static final String CREATE_USER_DISCOUNT_TABLE = "create table "
			+ TABLE_USER_DISCOUNT
			+ " ( "+COLUMN_ID+" integer primary key autoincrement, "
			+COLUMN_PROMO_KOD+" text, "
			+COLUMN_ACTIVE_FLAG +" integer, "
			+COLUMN_TITLE+" text, "
			+COLUMN_DESCRIPTION+" text, "
			+COLUMN_DISCOUNT_ID+" integer, "
			+COLUMN_PRICE  +" integer "
			+ " ); ";

	/**
	 * A null cursor factory selects the default cursors; the database is opened lazily, so
	 * onCreate and onUpgrade run on the first getReadableDatabase or getWritableDatabase call, not
	 * here.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of the statements uses IF NOT EXISTS, so running them on a database that already
		// holds one of these tables throws and stops the remaining creates.
		db.execSQL(CREATE_LETTER_RUS_TABLE);
		db.execSQL(CREATE_WORDS_RUS_TABLE);
		db.execSQL(CREATE_LETTER_ENG_TABLE);
		db.execSQL(CREATE_WORDS_ENG_TABLE);
		db.execSQL(CREATE_LETTER_UKR_TABLE);
		db.execSQL(CREATE_WORDS_UKR_TABLE);
		db.execSQL(CREATE_LETTER_GER_TABLE);
		db.execSQL(CREATE_BADGES_TABLE);
		db.execSQL(CREATE_MY_BADGES_TABLE);
		db.execSQL(CREATE_USER_DISCOUNT_TABLE);
	}

	/**
	 * Method is called during an upgrade of the database, e.g. if you increase
	 * the database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// myBadges is dropped before badges, so the referencing table goes first; IF EXISTS keeps
		// a never-created table from failing the step.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORDS_RUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LETTERS_RUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORDS_ENG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LETTERS_ENG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORDS_UKR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LETTERS_UKR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LETTERS_GER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_BADGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DISCOUNT);
		// Rebuilds an empty schema, so after any version change every table is empty and nothing
		// is migrated.
		onCreate(db);
	}

	/**
	 * Returns true after writing byteData in a single write, or false after logging if the file
	 * cannot be opened or written; FileOutputStream truncates an existing file, so old contents
	 * are replaced, not appended to. A null byteData throws NullPointerException from write, which
	 * neither catch block handles.
	 */
	public static boolean saveToDb(Context context, byte[] byteData){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(context.getDatabasePath(DatabaseHelper.DATABASE_NAME));
			fos.write(byteData);
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException and so must be caught first; here
			// the stream was never opened and fos is still null, so nothing is closed.
			Log.e("Error copy dictionary", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("Error copy dictionary", e.getMessage(), e);
			// A failed write, e.g. on a full disk, still releases the stream.
			try {
				fos.close();
			} catch (IOException ignored) {
			}
		}
		return false;
	}
}
