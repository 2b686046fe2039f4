/*
 * Opens the dalvenix.db SQLite database at schema version 3 and defines its three tables: a user
 * table, an app device-id table and the clampdatanew table, whose column names ClampDataDao uses.
 * onCreate builds all three on a fresh install, and onUpgrade adds the tables that older versions
 * lack. The remaining methods read and write the user and device-id tables directly. The user and
 * device-id queries keep only the last row the cursor returns.
 */
package com.dalvenix.xhdl.dnlowpressuree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvenix.xhdl.dnlowpressuree.model.User;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBxhdlHelper extends SQLiteOpenHelper {
	private static final String TABLE_APP_NAME = "DALVENIX_APP_MESSAGE";
	private static final String USER_TABLE_NAME = "DALVENIX_APP_USER";
	private static final String DB_NAME = "earthing.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 */
	private static final int     DATABASE_VERSION = 3;
	private static final String  DATABASE_NAME = "dalvenix.db";//db
	private static final String  TAG = "DBxhdlHelper";

	String userTabsql = "CREATE TABLE "+" " + USER_TABLE_NAME + "(" + "id INTEGER PRIMARY KEY, "
			+ "UsertName VARCHAR(30)\tNOT NULL, " + "UserPhone VARCHAR(50) NOT NULL)";

	String appDeviceTabsql = "CREATE TABLE "+" " + TABLE_APP_NAME + "(" + "id INTEGER PRIMARY KEY, "
			+ "appDeviceID VARCHAR(100) NOT NULL "+ ")"; // 存储app设备号

	// 数据库中接地电阻数据的表格
	public static final String TABLE_DATA = "clampdata";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DATA_A = "dataa";
	public static final String COLUMN_DATA_B = "datab";
	public static final String COLUMN_DATA_C = "datac";

	/**
	 * 新版的钳表数据库：可以新增数据组
	 */
	public static final String TABLE_DATA_NEW = "clampdatanew";
	public static final String COLUMN_CURRENT = "current";

	/**
	 * id is the integer primary key, so ClampDataDao's time values must be unique; varchar lengths
	 * are not enforced by SQLite.
	 */
	String sqlClampDataNew = "create table " + TABLE_DATA_NEW
			+ "(" + COLUMN_ID + " integer primary key,"
			+ COLUMN_NAME + " varchar(24)," + COLUMN_DATA_A
			+ " varchar(20)," + COLUMN_DATA_B + " varchar(20)," + COLUMN_DATA_C
			+ " varchar(20)," + COLUMN_CURRENT + " integer)";

	public DBxhdlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Passes the fixed name and version, so this opens the same database as the one-argument
	 * constructor.
	 */
	public DBxhdlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
						int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, userTabsql); // 创建用户信息表
		createTable(db, appDeviceTabsql);
		createTable(db, sqlClampDataNew);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 		// Both checks can apply: from version 1 the device and clamp tables are both created, and
 		// from version 2 only the clamp table is created.
 		if (oldVersion == 1) { //1版本
			createTable(db, appDeviceTabsql);
		}
		if (oldVersion <= 2) {
			createTable(db, sqlClampDataNew);
		}
	}

	private void createTable(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	@SuppressWarnings("unused")
	private void upgradeTable(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}
	
	/**
	 * Checks sqlite_master for a table of the trimmed name; returns false for null, when no table
	 * matches, or when the query throws.
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = " select count(*) as c from sqlite_master where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	// 添加用户信息
	public void insertUserMessage(User user) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues messageValues = new ContentValues();
		messageValues.put("UsertName", user.getUserName());
		messageValues.put("UserPhone", user.getUserPhone());

		db.insert(USER_TABLE_NAME, null, messageValues);
	}

	// 查询用户信息表
	public List<User> queryUserDescMessage() {

		List<User> userList = new ArrayList<User>();
		SQLiteDatabase db = getReadableDatabase();
		String queryString = "select *  from  " + USER_TABLE_NAME;
		Cursor cursor = db.rawQuery(queryString, null);
		while (cursor.moveToNext()) {
			// Only the cursor's last row is turned into a User, so the list holds at most one
			// entry.
			if (cursor.isLast()) {
				String userName = cursor.getString(cursor
						.getColumnIndex("UsertName"));
				String userPhone = cursor.getString(cursor
						.getColumnIndex("UserPhone"));
				User user = new User();
				user.setUserName(userName);
				user.setUserPhone(userPhone);
				userList.add(user);
			}
		}
		cursor.close();
		db.close();
		return userList;
	}

	// 判断用户信息是否存在
	public boolean judgeUserMessage(String userName) {
		boolean judge = false;

		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		// Trims the name before matching; a null name throws from trim before any query runs.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT UsertName FROM "
				+ USER_TABLE_NAME + " where  " + "UsertName" + "=?",
				new String[] { userName.trim() });
		// Counts every matching row, though one match is enough to return true.
		int i = 0;
		while (cursor.moveToNext()) {
			i++;
		}
		if (i > 0) {
			judge = true;
		}
		cursor.close();
		return judge;
	}

	// 删除用户信息
	public void deleteUserMessage(String userName) {
		SQLiteDatabase db = getReadableDatabase();
		db.delete(USER_TABLE_NAME, "UsertName" + "=?",
				new String[] { userName.trim() });
		db.close();
	}
	//删除表里的数据
	public void deleteTableData(String tableName) {
		LogUtils.i("deleteTableData",tableName);
		SQLiteDatabase db = getReadableDatabase();
		// A null where clause deletes every row of the named table.
		db.delete(tableName, null, null);
		db.close();
	}
	
	

	// 查询app设备信息表
	public String queryAPPDeviceDescMessage() {
		String appDeviceid = "";
		SQLiteDatabase db = getReadableDatabase();
		String queryString = "select *  from  " + TABLE_APP_NAME;
		Cursor cursor = db.rawQuery(queryString, null);
		// Each row overwrites nothing until the last one, whose appDeviceID is returned; the
		// initial value is returned when the table has no rows.
		while (cursor.moveToNext()) {
			if (cursor.isLast()) {
				appDeviceid = cursor.getString(cursor
						.getColumnIndex("appDeviceID"));

			}
		}
		cursor.close();
		db.close();
		return appDeviceid;
	}

	public void insertAPPDeviceMessage(String appDevId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues messageValues = new ContentValues();
		messageValues.put("appDeviceID", appDevId);
		// Adds a new row each time rather than replacing, so queryAPPDeviceDescMessage sees the
		// most recently inserted id as the last row.
		db.insert(TABLE_APP_NAME, null, messageValues);
	}

}
