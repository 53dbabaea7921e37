/*
 * Keeps a shopping cart in a local SQLite table keyed by product entity id, with one row per
 * product and its quantity held as text in "total". Each write method opens the writable database,
 * makes one change and closes it again, so no handle stays open between calls. AddToCart inserts
 * or replaces a whole row, updateData changes only the quantity of an existing row, and
 * getAllProduct reads every row back into product objects in rowid order.
 */
package com.valdanix.commonsutils;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdanix.library.Downloadable;

/**
 * The local cart: one row per product (entity id), with its quantity in "total".
 */
public class RKPDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "rkp_cart.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CART = "cart";

	/**
	 * This column order fixes the cursor indexes 0 to 13 that getAllProduct reads, so a column
	 * that is added or moved must also be matched there.
	 */
	private static final String[] COLUMNS = { "entity_id", "sku", "name", "author_name",
			"publication_name", "language", "publication_date", "image_url",
			"final_price_without_tax", "regular_price_without_tax", "review_summary",
			"type_id", "total", "file_path" };

	public RKPDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// entity_id is the primary key, which is what lets replace() in AddToCart overwrite an
		// existing row instead of adding a second one for the same product.
		db.execSQL("CREATE TABLE " + TABLE_CART + " (entity_id TEXT PRIMARY KEY, sku TEXT, name TEXT, "
				+ "author_name TEXT, publication_name TEXT, language TEXT, publication_date TEXT, "
				+ "image_url TEXT, final_price_without_tax TEXT, regular_price_without_tax TEXT, "
				+ "review_summary TEXT, type_id TEXT, total TEXT, file_path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it, so the cart's contents are lost whenever
		// DATABASE_VERSION rises.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
		onCreate(db);
	}

	public void AddToCart(Products_Details product) {
		ContentValues values = new ContentValues();
		values.put("entity_id", product.getEntity_id());
		values.put("sku", product.getSku());
		values.put("name", product.getName());
		values.put("author_name", product.getAuthor_name());
		values.put("publication_name", product.getPublication_name());
		values.put("language", product.getLanguage());
		values.put("publication_date", product.getPublication_date());
		values.put("image_url", product.getImage_url());
		values.put("final_price_without_tax", product.getFinal_price_without_tax());
		values.put("regular_price_without_tax", product.getRegular_price_without_tax());
		values.put("review_summary", product.getReview_summary());
		values.put("type_id", product.getType_id());
		// Every add sets the quantity back to "1": adding a product already in the cart replaces
		// its row and drops the earlier total, so quantity changes go through updateData.
		values.put("total", "1");
		// Only products with a Downloadable get a file_path; for the others the column stays NULL.
		if (product.getDownloadable() != null) {
			values.put("file_path", product.getDownloadable().getFile_path());
		}
		SQLiteDatabase db = getWritableDatabase();
		// replace() deletes any row with the same entity_id and inserts a fresh one, which gives
		// it a new rowid and so moves it to the end of getAllProduct's order.
		db.replace(TABLE_CART, null, values);
		db.close();
	}

	public void updateData(String entityId, String total) {
		ContentValues values = new ContentValues();
		values.put("total", total);
		SQLiteDatabase db = getWritableDatabase();
		// Rows are matched by entity_id through a bound argument; an id that is not in the cart
		// updates nothing and raises no error.
		db.update(TABLE_CART, values, "entity_id = ?", new String[] { entityId });
		db.close();
	}

	public void deleteProduct(String entityId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_CART, "entity_id = ?", new String[] { entityId });
		db.close();
	}

	public void deleteAllProduct() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE_CART, null, null);
		db.close();
	}

	public ArrayList<Products_Details> getAllProduct() {
		ArrayList<Products_Details> list = new ArrayList<Products_Details>();
		SQLiteDatabase db = getReadableDatabase();
		// Ordering by rowid returns products in the order their rows were inserted or last
		// replaced.
		Cursor cursor = db.query(TABLE_CART, COLUMNS, null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			Products_Details product = new Products_Details();
			product.setEntity_id(cursor.getString(0));
			product.setSku(cursor.getString(1));
			product.setName(cursor.getString(2));
			product.setAuthor_name(cursor.getString(3));
			product.setPublication_name(cursor.getString(4));
			product.setLanguage(cursor.getString(5));
			product.setPublication_date(cursor.getString(6));
			product.setImage_url(cursor.getString(7));
			product.setFinal_price_without_tax(cursor.getString(8));
			product.setRegular_price_without_tax(cursor.getString(9));
			product.setReview_summary(cursor.getString(10));
			product.setType_id(cursor.getString(11));
			product.setTotal(cursor.getString(12));
			// A Downloadable is attached to every product read back, even when file_path is NULL,
			// so callers always get one, but its path may be null.
			Downloadable downloadable = new Downloadable();
			downloadable.setFile_path(cursor.getString(13));
			product.setDownloadable(downloadable);
			list.add(product);
		}
		cursor.close();
		db.close();
		return list;
	}
}
