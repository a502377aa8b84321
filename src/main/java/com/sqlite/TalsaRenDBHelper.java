/*
 * Opens one SQLite database for the whole process and runs small queries over its four tables.
 * getInsatnce builds the helper once. The database file and its tables are made on the first
 * getWritableDatabase call through onCreate, and tableIsExist can add missing tables later.
 * Callers test with the no...Row methods and then insert or update. The select methods return open
 * cursors, and the static unionconfig lookup needs getInsatnce to have run first.
 */
package com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The SDK's local store, one helper for the whole process. lemonaccount keeps every account that
 * logged in on this device, lemonaccountTwice the last one (a single row), unionconfig per-channel
 * settings (number1..3) keyed by segment and channel; account is only counted.
 */
public class TalsaRenDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "talsaren.db";
	/**
	 * onUpgrade does nothing, so raising this version alone changes no table; new tables come from
	 * the IF NOT EXISTS statements in createTables.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_NAME_ACCOUNT = "account";
	public static final String TABLE_NAME_LEMON_ACCOUNT = "lemonaccount";
	public static final String TABLE_NAME_LEMON_ACCOUNTTWICE = "lemonaccountTwice";
	public static final String TABLE_NAME_UNIONCONFIG = "unionconfig";

	private static TalsaRenDBHelper instance;

	private TalsaRenDBHelper(Context context) {
		// The application context keeps the process-wide helper from holding on to an Activity.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads calling first still share one helper; contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized TalsaRenDBHelper getInsatnce(Context context) {
		if (instance == null) {
			instance = new TalsaRenDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static void createTables(SQLiteDatabase db) {
		// lemonaccount and lemonaccountTwice share this column list, which is why accountValues
		// fits both tables.
		String accountColumns = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, nick TEXT, account TEXT, pwd TEXT, user_id TEXT)";
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACCOUNT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, pwd TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LEMON_ACCOUNT + " " + accountColumns);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LEMON_ACCOUNTTWICE + " " + accountColumns);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_UNIONCONFIG
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, segment TEXT, channel TEXT, number1 TEXT, number2 TEXT, number3 TEXT)");
	}

	private Cursor selectAll(String table) {
		// The cursor is left open for the caller to close.
		return getWritableDatabase().query(table, null, null, null, null, null, null);
	}

	private boolean noRow(String table, String selection, String[] selectionArgs) {
		Cursor c = getWritableDatabase().query(table, null, selection, selectionArgs, null, null, null);
		try {
			// The cursor is only counted and then closed here; zero matches give true.
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	private static ContentValues accountValues(String type, String nick, String account, String pwd, String user_id) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("user_id", user_id);
		return values;
	}

	public Cursor select_lemonaccount() {
		return selectAll(TABLE_NAME_LEMON_ACCOUNT);
	}

	public Cursor select_lemonaccount_Cursor() {
		return selectAll(TABLE_NAME_LEMON_ACCOUNT);
	}

	public Cursor select_account_Cursor() {
		return selectAll(TABLE_NAME_ACCOUNT);
	}

	public Cursor select_lemonaccountTwice() {
		return selectAll(TABLE_NAME_LEMON_ACCOUNTTWICE);
	}

	public Cursor select_lemonaccountTwice_Cursor() {
		return selectAll(TABLE_NAME_LEMON_ACCOUNTTWICE);
	}

	// Callers insert on true, update on false.
	public boolean noLemonAccountRow(String user_id) {
		return noRow(TABLE_NAME_LEMON_ACCOUNT, "user_id = ?", new String[] { user_id });
	}

	public boolean noLemonAccountRowOfType(String type) {
		return noRow(TABLE_NAME_LEMON_ACCOUNT, "type = ?", new String[] { type });
	}

	public boolean noUnionConfigRow(String segment, String channel) {
		return noRow(TABLE_NAME_UNIONCONFIG, "segment = ? AND channel = ?", new String[] { segment, channel });
	}

	public void insert_lemonaccount_pwd(String type, String nick, String account, String pwd, String user_id) {
		getWritableDatabase().insert(TABLE_NAME_LEMON_ACCOUNT, null, accountValues(type, nick, account, pwd, user_id));
	}

	public void updateLemonData(String type, String nick, String account, String pwd, String user_id) {
		getWritableDatabase().update(TABLE_NAME_LEMON_ACCOUNT, accountValues(type, nick, account, pwd, user_id),
				"user_id = ?", new String[] { user_id });
	}

	// Turns the guest row into this account.
	public void updateLemonDataGuest(String type, String nick, String account, String pwd, String user_id) {
		// Changes every row whose type is guest; with no guest row nothing is written and no row
		// is added.
		getWritableDatabase().update(TABLE_NAME_LEMON_ACCOUNT, accountValues(type, nick, account, pwd, user_id),
				"type = ?", new String[] { "guest" });
	}

	public void insert_lemonaccount_pwdTwice(String type, String nick, String account, String pwd, String user_id) {
		getWritableDatabase().insert(TABLE_NAME_LEMON_ACCOUNTTWICE, null, accountValues(type, nick, account, pwd, user_id));
	}

	// Overwrites the last-account row whoever it belonged to.
	public void updateLemonDataTwice(String type, String nick, String account, String pwd, String user_id) {
		// On an empty table nothing is written, so the row must first exist through
		// insert_lemonaccount_pwdTwice.
		getWritableDatabase().update(TABLE_NAME_LEMON_ACCOUNTTWICE, accountValues(type, nick, account, pwd, user_id), null, null);
	}

	public void delete_lemonaccount() {
		getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNT, null, null);
	}

	public void delete_lemonaccountTwice() {
		getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null);
	}

	// number1..3 of the unionconfig row for (segment, channel); "" for a null column, an empty
	// map when there is no row. Static: uses the helper made by getInsatnce.
	public static HashMap<String, Object> select_defaultunionConfig_allvalue(String segment, String channel) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Reads through the static instance; only the first matching row is used.
		Cursor c = instance.getWritableDatabase().query(TABLE_NAME_UNIONCONFIG, new String[] { "number1", "number2", "number3" },
				"segment = ? AND channel = ?", new String[] { segment, channel }, null, null, null);
		try {
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Keys are the column names: a row with number1 "5", number2 NULL and number3
					// "7" gives {number1="5", number2="", number3="7"}.
					map.put(c.getColumnName(i), c.isNull(i) ? "" : c.getString(i));
				}
			}
		} finally {
			c.close();
		}
		return map;
	}

	// Creates this helper's tables that are missing, then tells whether tableName exists.
	public boolean tableIsExist(String tableName) {
		// Running createTables first makes the answer true for any of this helper's four table
		// names.
		createTables(getWritableDatabase());
		return tableIsExistNotCreateTable(tableName);
	}

	public boolean tableIsExistNotCreateTable(String tableName) {
		// sqlite_master lists the schema, so a table row with that name means the table exists.
		return !noRow("sqlite_master", "type = 'table' AND name = ?", new String[] { tableName });
	}

}
