/*
 * Stores the discounts the user holds in the userDiscounts table and reads them back.
 * createUserDiscount and updateUserDiscount write the same six columns, and the update matches the
 * row by the object's id. The boolean active flag is stored as 1 or 0 and read back as true only
 * for 1. Reading returns at most 40 rows, highest id first, and getTotalBuyedDiscounts sums the
 * price column over all rows. One shared instance comes from getIstance.
 */
package com.si.azbuka.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.si.azbuka.domain.UserDiscountDomain;

import java.util.ArrayList;
import java.util.List;

public class UserDiscountService extends BaseService {

	/**
	 * The order here fixes the indexes read in cursorToUserDiscount; the promo code lives in
	 * "promoKod" and the cost lives in "price".
	 */
	private String[] allColumns = { "_id", "promoKod", "activeFlag", "title", "description", "discount_id", "price" };

	private static UserDiscountService instance;

	/**
	 * The first call's context is kept; later calls ignore their argument.
	 */
	public static synchronized UserDiscountService getIstance(Context context) {
		if (instance == null)
			instance = new UserDiscountService(context);
		return instance;
	}

	public UserDiscountService(Context context) {
		super(context);
	}

	public long createUserDiscount(UserDiscountDomain userDiscount) {
		ContentValues values = new ContentValues();

		values.put("promoKod", userDiscount.getPromoCode());
		values.put("activeFlag", userDiscount.isActive() ? 1 : 0);
		values.put("title", userDiscount.getTitle());
		values.put("description", userDiscount.getDescription());
		values.put("discount_id", userDiscount.getDiscountId());
		values.put("price", userDiscount.getCost());

		// insertOrThrow raises an exception when the insert fails; on success it returns the new
		// row id.
		return getDatabase().insertOrThrow("userDiscounts", "_id",
				values);
	}

	public void updateUserDiscount(UserDiscountDomain userDiscount) {
		ContentValues values = new ContentValues();

		values.put("promoKod", userDiscount.getPromoCode());
		values.put("activeFlag", userDiscount.isActive() ? 1 : 0);
		values.put("title", userDiscount.getTitle());
		values.put("description", userDiscount.getDescription());
		values.put("discount_id", userDiscount.getDiscountId());
		values.put("price", userDiscount.getCost());

		// Only the row with the object's id is changed; if no row has that id, nothing is written
		// and no error is raised.
		String where = "_id = " + userDiscount.getId();
		String[] whereArgs = null;

		getDatabase().update("userDiscounts", values, where, whereArgs);
	}

	public List<UserDiscountDomain> getAllMyUserDiscounts() {
		final String tableName = "userDiscounts";
		final String SORT_ORDER = "_id";
		final String limit = "40";

		Cursor cursor = getDatabase().query(tableName, allColumns, null,
				null, null, null, SORT_ORDER + " DESC LIMIT " + limit);
		return manageCursor(cursor);
	}

	private List<UserDiscountDomain> manageCursor(Cursor cursor) {
		cursor.moveToFirst();
		List<UserDiscountDomain> userDiscounts = new ArrayList<UserDiscountDomain>();

		while (!cursor.isAfterLast()) {
			UserDiscountDomain currentBadge = cursorToUserDiscount(cursor);
			// cursorToUserDiscount never returns null, so every row read is kept.
			if (currentBadge != null) {
				userDiscounts.add(currentBadge);
			}
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return userDiscounts;
	}

	private UserDiscountDomain cursorToUserDiscount(Cursor cursor) {

		UserDiscountDomain userDiscount = new UserDiscountDomain();

		userDiscount.setId(cursor.getInt(0));
		userDiscount.setPromoCode(cursor.getString(1));
		// Any stored value other than 1, including 0, reads as inactive.
		userDiscount.setActive(cursor.getInt(2) == 1 ? true : false);
		userDiscount.setTitle(cursor.getString(3));
		userDiscount.setDescription(cursor.getString(4));
		userDiscount.setDiscountId(cursor.getInt(5));
		userDiscount.setCost(cursor.getInt(6));

		return userDiscount;
	}

	/**
	 * Sums every row's price, not only the 40 rows that getAllMyUserDiscounts lists; the aggregate
	 * always yields one row.
	 */
	public int getTotalBuyedDiscounts() {
		Cursor cursor = getDatabase().rawQuery(
				"SELECT SUM(price) FROM userDiscounts", null);
		cursor.moveToFirst();

		int result = 0;

		while (!cursor.isAfterLast()) {
			result = cursor.getInt(0);
			cursor.moveToNext();
		}
		// Убедиться что закрываем курсор
		cursor.close();

		return result;
	}
}
