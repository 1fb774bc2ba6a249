package ai.mobile.txrMusicGuide.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class favouritesTable {
	// An 'adapter' for the favourites table.

	public static final String KEY_ROWID = "_id";
	public static final String KEY_TYPE = "fav_type";
	public static final String KEY_FAV_ID = "fav_id";

	private static final String TAG = "FavouriteTable";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * One table holds favourites of all kinds, which fav_type separates.
	 */
	private static final String DATABASE_TABLE = "musicGuide";
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "db_mscg";

	/**
	 * Database creation SQL statement
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE + " (_id integer primary key autoincrement, "
			+ KEY_TYPE + " text not null, " + KEY_FAV_ID + " text not null);";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "Creating DataBase: " + DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Any change to DATABASE_VERSION runs this path, which drops the table and recreates
			// it empty, so every stored favourite is lost.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public favouritesTable(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the favourites database. If it cannot be opened, try to create a
	 * new instance of the database. If it cannot be created, throw an
	 * exception to signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public favouritesTable open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// Creates or upgrades the file on first use. Every other method except the constructor
		// needs open() first, because mDb and mDbHelper stay null until then.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Add a new favourite using the item id and type provided. If the
	 * favourite is successfully created return the new rowId for it, otherwise
	 * return a -1 to indicate failure.
	 * 
	 * @param fav_id
	 *            the id of the favourite item
	 * @param fav_type
	 *            the type of the favourite item
	 * @return rowId or -1 if failed
	 */
	public long addFavourite(String fav_id, String fav_type) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FAV_ID, fav_id);
		initialValues.put(KEY_TYPE, fav_type);

		// Android's insert returns -1 instead of throwing, for example when a null id or type
		// breaks the not null columns.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the favourite with the given rowId
	 * 
	 * @param rowId
	 *            id of favourite to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteFavourite(long rowId) {

		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Delete all favourites
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAll() {

		// Android's delete returns the number of removed rows only when the where clause is given;
		// "1" matches every row, so the result is false when the table was already empty.
		return mDb.delete(DATABASE_TABLE, "1", null) > 0;
	}

	/**
	 * Return a Cursor over all favourites of the given type
	 * 
	 * @return Cursor over the matching favourites
	 */
	public Cursor getAllFavourites(String fav_type) {

		return mDb.query(DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_FAV_ID }, KEY_TYPE + "=?",
				new String[] { String.valueOf(fav_type) }, null, null, null,
				null);
	}

	/**
	 * Return a Cursor positioned at the favourite that matches the given rowId
	 * 
	 * @param fav_id
	 *            row id of favourite to retrieve
	 * @return Cursor positioned to matching favourite, if found
	 * @throws SQLException
	 *             if favourite could not be found/retrieved
	 */
	public Cursor getFavourite(long fav_id) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_FAV_ID },
				KEY_ROWID + "=" + fav_id, null, null, null, null, null);
		if (mCursor != null) {
			// With no match the cursor is empty and moveToFirst returns false, so the caller must
			// check the position and close the cursor.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor positioned at the favourite that matches the given item
	 * id and type
	 * 
	 * @param Venue_id
	 *            id of the favourite item
	 * @param Fav_type
	 *            type of the favourite item
	 * @return Cursor positioned to matching favourite, if found
	 * @throws SQLException
	 *             if favourite could not be found/retrieved
	 */
	public Cursor getFavouriteByItemID(String Venue_id, String Fav_type)
			throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_FAV_ID },
				KEY_FAV_ID + "=? AND " + KEY_TYPE + "=?",
				new String[] { String.valueOf(Venue_id),
						String.valueOf(Fav_type) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor positioned at the favourite that matches the given rowId
	 * 
	 * @param fav_id
	 *            row id of favourite to retrieve
	 * @return Cursor positioned to matching favourite, if found
	 * @throws SQLException
	 *             if favourite could not be found/retrieved
	 */
	public Cursor getFavouriteID(long fav_id) throws SQLException {

		// Runs the same query as getFavourite.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_FAV_ID },
				KEY_ROWID + "=" + fav_id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public boolean getFavouriteExists(String fav_id, String fav_type)
			throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_FAV_ID },
				KEY_FAV_ID + "=? AND " + KEY_TYPE + "=?",
				new String[] { String.valueOf(fav_id),
						String.valueOf(fav_type) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			// Nothing in the schema stops the same item id and type being stored twice, so any
			// count above zero counts as found.
			if (mCursor.getCount() > 0) {
				// found an existing favourite - return true
				mCursor.close();
				return true;
			} else {
				// not found - return false
				mCursor.close();
				return false;
			}
		} else {
			// not found - return false
			return false;
		}

	}

}
