/*
 * Keeps call-recording entries, a list of excluded phone numbers and one row of recorder settings
 * in the SQLite database "contactsinfo.db". Callers share one helper through getInstance. The
 * settings row has the key "1": insert_audiosource creates it, and both update_db_settings methods
 * change it by that key, so updates affect nothing until it exists. Each method opens the writable
 * database, does one operation and closes it. The display methods return cursors already moved to
 * their first row.
 */
package com.briberia.briberia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class SQLliteHelper extends SQLiteOpenHelper{

	public static final String TABLE_NAME = "callrecordercontact";
	public static final String CONTACT_ID = "contactid" ;
	public static final String CONTACT_NAME = "name";
	public static final String CONTACT_NUMBER = "number";
	public static final String NUMOF_RECORDS = "recordsnum";
	public static final String CALL_DURATION = "callduration";
	public static final String CONTACT_IMAGE = "contactimage";
	public static final String COLUMN_ID = "_id";
	public static final String UN_NAMED = "unnamed";
	public static final String AUDIO_SOURCE = "audiosource";
	public static final String TABLE_NAME_SETTINGS = "settingsrecording";
	public static final String COLUMN_ID_SETTINGS = "_id";
	public static final String NOTIFICATION_SETTINGS = "notification";
	public static final String DESTINATIONPATH_SETTINGS = "destinationfolder";
	public static final String RECORDERONOFF_SETTINGS = "recorderonoff";
	public static final String REVIEW_SETTINGS = "review";
	public static final String EXCLUSION_LIST_SETTINGS = "exclusionsettings";
	public static final String AUTO_CLEANING = "autocleaning";
	public static final String REMOVEDURATION_SETTINGS = "removeduration";
	public static final String REMOVEADS_SETTINGS = "removeads";
	public static final String TABLE_NAME_EXCLUSION = "callrecordexclusion";
	public static final String EXCLUDED_NUMBER = "excludednumber";
	public static final String COLUMN_ID_EXCLUSION = "_idexclusion";
	public static final String RECORD_LOC = "recordlocation";
	public static final String CALL_TIME = "calltime";
	public static final String CALL_DATE = "calldate";
	public static final String CALL_INCOMING = "incoming";
	public static final String CALL_OUTGOING = "outgoing";
	public static final String UPDOWN = "updownlink";
	public static final String UPLINK = "uplink";
	public static final String DOWNLINK = "downlink";

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SQLliteHelper sInstance = null;

	/**
	 * Only the first caller's context is used. It is reduced to the application context, and later
	 * calls return the same helper whatever ctx they pass.
	 */
	public static SQLliteHelper getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new SQLliteHelper(ctx.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Schema version 1. Raising it makes Android call onUpgrade, which drops every table.
	 */
	public SQLliteHelper(Context mContext) {
		super(mContext, "contactsinfo.db", null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		// Every column of the recording table is text, so counts and durations are stored as
		// strings. The autoincrement _id records insertion order, and display sorts on it.
		String DATABASE_CREATE = "create table "
				+ TABLE_NAME + " (" + COLUMN_ID
				+ " integer primary key autoincrement, "
				+ CONTACT_NAME + " text , "
				+ CONTACT_IMAGE + " text, "
				+ CONTACT_NUMBER + " text, "
				+ NUMOF_RECORDS + " text, "
				+ CALL_DURATION + " text, "
				+ CONTACT_ID + " text, "
				+ UPLINK + " text, "
				+ DOWNLINK + " text, "
				+ UPDOWN + " text, "
				+ RECORD_LOC + " text, "
				+ CALL_TIME + " text, "
				+ CALL_DATE + " text, "
				+ CALL_INCOMING + " text, "
				+ CALL_OUTGOING + " text);";
		// The unique and not-null rule on the number means a duplicate or null insert is rejected.
		// SQLiteDatabase.insert reports this by returning -1 rather than throwing.
		String DATABASE_CREATE_EXCLUSION = "create table "
				+ TABLE_NAME_EXCLUSION + " (" + COLUMN_ID_EXCLUSION
				+ " integer primary key autoincrement, "
				+ EXCLUDED_NUMBER + " text unique not null" + ");";
		// _id here is text, unique and not null, so the single row keyed "1" can be inserted only
		// once.
		String DATABASE_CREATE_SETTINGS = "create table "
				+ TABLE_NAME_SETTINGS + " ("
				+ AUDIO_SOURCE + " integer , "
				+ AUTO_CLEANING + " integer , "
				+ UN_NAMED + " integer , "
				+ EXCLUSION_LIST_SETTINGS + " integer , "
				+ COLUMN_ID_SETTINGS + " text unique not null, "
				+ NOTIFICATION_SETTINGS + " integer, "
				+ RECORDERONOFF_SETTINGS + " integer, "
				+ DESTINATIONPATH_SETTINGS + " string not null, "
				+ REVIEW_SETTINGS + " integer, "
				+ REMOVEADS_SETTINGS + " integer, "
				+ REMOVEDURATION_SETTINGS + " integer" + ");";
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_EXCLUSION);
		database.execSQL(DATABASE_CREATE_SETTINGS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// All three tables are dropped before they are rebuilt. Recordings, exclusions and
		// settings are all lost, and the settings row has to be inserted again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EXCLUSION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SETTINGS);
		onCreate(db);

	}
	
	/**
	 * Writes a string into one column of settings row 1. columnname is used directly as a column
	 * name, so it must be one of the settings constants. The method returns true whatever happens,
	 * and any exception is discarded.
	 */
	public boolean update_db_settings_dstpath( String columnname, String which ) {
		
		try {
			SQLiteDatabase dab = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(columnname, which);
			dab.update(TABLE_NAME_SETTINGS, values, "_id =?", new String[] { "1" } );
			dab.close();
		} catch (Exception e) {
		}
		return true;	
	}
	
	/**
	 * Creates the settings row with defaults. Audio source, auto-cleaning, unnamed,
	 * remove-duration and remove-ads start at 0. Exclusion, notification, review and recorder-on
	 * start at 1. Values passed as "1" land in integer columns, so SQLite stores them as the
	 * integer 1.
	 */
	public Boolean insert_audiosource() {
		try {
			SQLiteDatabase dab = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(AUDIO_SOURCE, 0);
			values.put(AUTO_CLEANING, 0);
			values.put(UN_NAMED, 0);
			values.put(COLUMN_ID_SETTINGS, "1");
			values.put(EXCLUSION_LIST_SETTINGS, "1");
			values.put(NOTIFICATION_SETTINGS, "1");
			values.put(REVIEW_SETTINGS, "1");
			values.put(RECORDERONOFF_SETTINGS, "1");
			values.put(REMOVEDURATION_SETTINGS, "0");
			values.put(REMOVEADS_SETTINGS, "0");
			StringBuffer destinationpath = new StringBuffer();
			// If external storage is /sdcard, the stored path becomes /sdcard/ALLCallRecorded/.
			destinationpath.append(Environment.getExternalStorageDirectory().getAbsolutePath() );
			destinationpath.append("/ALLCallRecorded/");
			values.put(DESTINATIONPATH_SETTINGS, destinationpath.toString());
			dab.insert(TABLE_NAME_SETTINGS, null, values);
			dab.close();
		}catch (Exception e){
		}
		return true;	
	}

	/**
	 * A repeated or null number breaks the table's constraint, so nothing is added, yet the method
	 * still returns true.
	 */
	public boolean insert_db_exclusion(String number) {
		
		try {
			SQLiteDatabase dab = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(EXCLUDED_NUMBER, number);
			dab.insert(TABLE_NAME_EXCLUSION, null, values);
			dab.close();
		}catch (Exception e){
		}
		return true;	
	}
	
	/**
	 * Matches the number exactly as stored, with no normalisation of the number's format. The
	 * column is unique, so the count is 0 or 1.
	 */
	public boolean check_numberexist(String number) {
		
		Boolean numberexist = false;
		// a null number can never match the "not null" column
		if (number == null)
			return numberexist;
		String selectQuery = "SELECT  * FROM " + TABLE_NAME_EXCLUSION + " WHERE "
						+ EXCLUDED_NUMBER + " = ?";
		
		SQLiteDatabase data_base = this.getWritableDatabase();
		Cursor cursor = data_base.rawQuery(selectQuery, new String[] { number });
		cursor.moveToFirst();
		data_base.close();
		if ( cursor.getCount() != 0)
			numberexist = true;
		cursor.close();
		return numberexist;	
	}

	/**
	 * The parameter order is not the column order; calldate comes last. Every call adds a new row
	 * without checking for duplicates, and the method always returns true.
	 */
	public boolean insert_db(String number, String name, String recordsnum, String callduration,
			String contactimage, String contactid, String uplink, String downlink,
			String updown, String recloc, String calltime, String incoming, String outgoing, String calldate) {

		try {

			SQLiteDatabase dab = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(CONTACT_NUMBER, number);
			values.put(CONTACT_NAME, name);
			values.put(NUMOF_RECORDS, recordsnum);
			values.put(CALL_DURATION, callduration);
			values.put(CONTACT_IMAGE, contactimage);
			values.put(CONTACT_ID, contactid);
			values.put(UPLINK, uplink);
			values.put(DOWNLINK, downlink);
			values.put(UPDOWN, updown);
			values.put(RECORD_LOC, recloc);
			values.put(CALL_TIME, calltime);
			values.put(CALL_INCOMING, incoming);
			values.put(CALL_OUTGOING, outgoing);
			values.put(CALL_DATE, calldate);
			dab.insert(TABLE_NAME, null, values);
			dab.close();

		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Integer version of update_db_settings_dstpath. It also targets row "1" only and also always
	 * returns true.
	 */
	public boolean update_db_settings(String columnname, int which) {
		try {

			SQLiteDatabase dab = this.getWritableDatabase();

			ContentValues args = new ContentValues();

			args.put(columnname, which);

			dab.update(TABLE_NAME_SETTINGS, args,
					"_id =?",
					new String[] { "1" });
			dab.close();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Removes every recording row whose location equals recloc. If several rows share one path,
	 * all of them go; if none match, nothing is removed.
	 */
	public void delete(String recloc) { 
		
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(TABLE_NAME, RECORD_LOC + " = ?", new String[] {recloc});
		database.close();

	}
	
	/**
	 * Removes the number from the exclusion list. Because the column is unique, at most one row is
	 * affected.
	 */
	public void delete_exclusion(String number) { 
		
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(TABLE_NAME_EXCLUSION, EXCLUDED_NUMBER + " = ?", new String[] {number});
		database.close();

	}

	/**
	 * Newest recordings come first. The cursor is already at row 0, so on an empty table the
	 * caller must check getCount before reading. Closing the cursor is the caller's job.
	 */
	public Cursor display() {

		String selectQuery = "SELECT  * FROM " + TABLE_NAME +" ORDER BY "+ COLUMN_ID + " DESC";
		SQLiteDatabase data_base = this.getWritableDatabase();
		Cursor cursor = data_base.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		data_base.close();
		return cursor;
	}
	
	/**
	 * Excluded numbers come back with the most recently added one first.
	 */
	public Cursor display_exclusion() {

		String selectQuery = "SELECT  * FROM " + TABLE_NAME_EXCLUSION +" ORDER BY "+ COLUMN_ID_EXCLUSION + " DESC";
		SQLiteDatabase data_base = this.getWritableDatabase();
		Cursor cursor = data_base.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		data_base.close();
		return cursor;

	}

/**
 * No ordering is needed, because the only row the code inserts is "1" and _id is unique. The
 * cursor is empty until insert_audiosource has run.
 */
public Cursor display_settings() {
		
		String selectQuery = "SELECT  * FROM " + TABLE_NAME_SETTINGS;
		
		SQLiteDatabase data_base = this.getWritableDatabase();
		Cursor cursor = data_base.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		data_base.close();

		return cursor;	
	}
}
