/*
 * Reads badge definitions from the badges table and records earned badges in myBadges, where each
 * row stores a badge id and the coin value copied from that badge when the row is created. Earned
 * rows become domain objects by looking their badge up by id, and rows whose badge id matches no
 * badges row are left out of the list. Coin totals are summed in SQL, and updateToZeroMyBadgeCoins
 * clears the coins on every row without deleting any. One shared instance is handed out through
 * getIstance.
 */
package com.si.azbuka.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.si.azbuka.domain.BadgeDomain;
import com.si.azbuka.domain.MyBadgeDomain;

import java.util.ArrayList;
import java.util.List;

public class BadgeService extends BaseService {

	/**
	 * The order of these names fixes the cursor indexes read in cursorToBadge (0 id, 1 name, 2
	 * image, 3 monets), so changing one means changing the other.
	 */
	private String[] allColumnsBadge = { "_id", "name", "image", "monets" };
	private String[] allColumnsMyBadge = { "_id", "badgeId", "coin" };

	private static BadgeService instance;

	/**
	 * The first call builds the instance with its context; later calls return that instance and
	 * ignore their own argument.
	 */
	public static synchronized BadgeService getIstance(Context context) {
		if (instance == null)
			instance = new BadgeService(context);
		return instance;
	}

	public BadgeService(Context context) {
		super(context);
	}

	public long createMyBadge(MyBadgeDomain myBadgeDomain) {
		ContentValues values = new ContentValues();
		values.put("badgeId", myBadgeDomain.getBadge().getId());
		values.put("coin", myBadgeDomain.getBadge().getMonets());

		// insertOrThrow raises an exception when the insert fails instead of returning -1; on
		// success the new row id is returned.
		return getDatabase().insertOrThrow("myBadges", "_id",
				values);
	}

	public void updateToZeroMyBadgeCoins() {
		ContentValues values = new ContentValues();
		values.put("coin", 0);
		// A null selection makes the update apply to every row in myBadges.
		String selection = null;
		String[] selectionArgs = null;
		getDatabase().update("myBadges", values, selection,
				selectionArgs);
	}

	public BadgeDomain getBadgeById(int id) {
		final String tableName = "badges";

		Cursor cursor = getDatabase().query(tableName, allColumnsBadge,
				"_id = " + id, null, null, null, null);
		cursor.moveToFirst();
		BadgeDomain badgeDomain = null;
		// At most one row can match the _id; when none does, badgeDomain stays null and null is
		// returned.
		while (!cursor.isAfterLast()) {
			badgeDomain = cursorToBadge(cursor);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return badgeDomain;
	}

	public int getTotalCoins() {
		// SUM is an aggregate, so the query yields exactly one row even on an empty table and the
		// loop reads it once.
		Cursor cursor = getDatabase().rawQuery(
				"SELECT SUM(coin) FROM myBadges", null);
		cursor.moveToFirst();
		int totalCoins = 0;
		while (!cursor.isAfterLast()) {
			totalCoins = cursor.getInt(0);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return totalCoins;
	}

	public List<MyBadgeDomain> getAllMyBadges() {
		final String tableName = "myBadges";
		final String SORT_ORDER = "_id";
		final String limit = "40";

		Cursor cursor = getDatabase().query(tableName, allColumnsMyBadge, null,
				null, null, null, SORT_ORDER + " DESC LIMIT " + limit);
		return manageCursorMyBadges(cursor);
	}

	private List<MyBadgeDomain> manageCursorMyBadges(Cursor cursor) {
		cursor.moveToFirst();
		List<MyBadgeDomain> myBages = new ArrayList<MyBadgeDomain>();

		while (!cursor.isAfterLast()) {
			MyBadgeDomain currentBadge = cursorToMyBadge(cursor);
			if (currentBadge != null) {
				myBages.add(currentBadge);
			}
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return myBages;
	}

	/**
	 * Each row costs a nested getBadgeById query, so n earned badges take n+1 queries; returns
	 * null when the badge id is not found, which makes manageCursorMyBadges skip the row.
	 */
	private MyBadgeDomain cursorToMyBadge(Cursor cursor) {

		MyBadgeDomain myBadgeDomain = new MyBadgeDomain();
		myBadgeDomain.setId(cursor.getInt(0));
		final int badgeId = cursor.getInt(1);
		myBadgeDomain.setCoin(cursor.getInt(2));

		final BadgeDomain badgeDomain = getBadgeById(badgeId);

		if (badgeDomain != null) {
			myBadgeDomain.setBadge(badgeDomain);
		} else {
			myBadgeDomain = null;
		}

		return myBadgeDomain;
	}

	private BadgeDomain cursorToBadge(Cursor cursor) {
		BadgeDomain badgeDomain = new BadgeDomain();
		badgeDomain.setId(cursor.getInt(0));
		badgeDomain.setName(cursor.getString(1));
		badgeDomain.setImage(cursor.getString(2));
		badgeDomain.setMonets(cursor.getInt(3));
		return badgeDomain;
	}
}
