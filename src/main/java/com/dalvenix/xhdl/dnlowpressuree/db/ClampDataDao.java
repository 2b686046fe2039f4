/*
 * Stores clamp-meter data groups in the clampdatanew table through DBxhdlHelper. Each group is one
 * row keyed by a time value, with a name, three text data columns and a current flag. One shared
 * instance comes from getInstance. Every method opens the helper's writable database and closes it
 * before returning. The current flag marks the selected group: add and updateUse clear it on all
 * rows and set it on one, getGroupId reads it back, and getAll turns each row into a ClampData.
 */
package com.dalvenix.xhdl.dnlowpressuree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvenix.xhdl.dnlowpressuree.assistant.bean.ClampData;

import java.util.ArrayList;
import java.util.List;

public class ClampDataDao {
	private String                TAG    = "ClampDataDao";
	private static Context        context;
	private static ClampDataDao   instance;
	private DBxhdlHelper          helper;
	private ClampDataDao(Context context) {
		helper = new DBxhdlHelper(context);

	}
	/**
	 * The first call's context builds the helper; later calls only replace the static context and
	 * return the same instance.
	 */
	public static ClampDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new ClampDataDao(context);
		}
		ClampDataDao.context = context;
		return instance;
	}

	/**
	 * Inserts a new group with empty data columns and then makes it the only current group;
	 * returns the insert's row id.
	 */
	public long add(long time, String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBxhdlHelper.COLUMN_ID, time);
		values.put(DBxhdlHelper.COLUMN_NAME, name);
		values.put(DBxhdlHelper.COLUMN_DATA_A, "");
		values.put(DBxhdlHelper.COLUMN_DATA_B, "");
		values.put(DBxhdlHelper.COLUMN_DATA_C, "");
		values.put(DBxhdlHelper.COLUMN_CURRENT, 1);
		// SQLiteDatabase.insert returns -1 on failure, for example when another row already has
		// this id because id is the primary key.
		long row = db.insert(DBxhdlHelper.TABLE_DATA_NEW, null, values);
		db.close();
		// Runs after close because updateUse opens its own connection. It still runs when the
		// insert failed, so a row that already has this id becomes current.
		updateUse(time);
		return row;

	}

	public int delete(long time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns the number of rows removed, 0 when no row has this id.
		int number = db.delete(DBxhdlHelper.TABLE_DATA_NEW, DBxhdlHelper.COLUMN_ID
				+ " = ?", new String[] { String.valueOf(time) });
		db.close();
		return number;
	}

	public void delete(List<Long> timeList) {//使用事务删除数组数据
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Builds the IN list by hand, e.g. [10, 20] gives "(10,20)"; an empty list gives "()",
			// which SQLite accepts and which matches nothing.
			String timeArr = "(";
			for (int i = 0; i < timeList.size(); i++) {
				timeArr = timeArr + String.valueOf(timeList.get(i));
				if (i != timeList.size() - 1) {
					timeArr = timeArr + ",";
				}
			}
			timeArr = timeArr + ")";
			String sql = "delete from " + DBxhdlHelper.TABLE_DATA_NEW + " where "+ DBxhdlHelper.COLUMN_ID + " in " +timeArr;
			Log.d(TAG, "delete array sql:"+ sql);
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "delete array Exception:"+ e.toString());
		} finally {
			try {
				db.endTransaction();
				db.close();
			} catch (Exception e){}
		}
	}

	public boolean isHas(String name){
		SQLiteDatabase db = helper.getWritableDatabase();
		//检查是否存在name
		String sql = "select * from "+ DBxhdlHelper.TABLE_DATA_NEW;
		Cursor cursor = db.rawQuery(sql, null);
		// Scans every row and compares names exactly, returning true at the first match.
		while (cursor.moveToNext()) {
			if (cursor.getString(cursor.getColumnIndex(DBxhdlHelper.COLUMN_NAME))
					.equals(name))
			{
				cursor.close();
				db.close();
				return true;
			}
		}
		cursor.close();
		db.close();
		return false;
	}
	public long getGroupId(){
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select * from "+ DBxhdlHelper.TABLE_DATA_NEW + " where "+ DBxhdlHelper.COLUMN_CURRENT + " = 1";
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first row with current = 1 is read; returns 0 when no row is current.
        if(cursor.moveToNext()){
            long ret = cursor.getLong(cursor.getColumnIndex(DBxhdlHelper.COLUMN_ID));
            cursor.close();
            db.close();
           	return ret; 
        } 
        cursor.close();
        db.close();
        return 0;
    }

	public void updateUse(long time){
		updateUse(String.valueOf(time));
	}
	public void updateUse(String time){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Clearing every flag must come before setting the chosen one; in the other order the
		// target's flag would be cleared too.
		db.execSQL("update "+DBxhdlHelper.TABLE_DATA_NEW+" set "+ DBxhdlHelper.COLUMN_CURRENT +" = 0");
		db.execSQL("update "+DBxhdlHelper.TABLE_DATA_NEW+" set "+ DBxhdlHelper.COLUMN_CURRENT +" = 1 where "+ DBxhdlHelper.COLUMN_ID +" = ?", new String[]{time});
		db.close();
	}
	/**
	 * 已经是选中的组:--->编辑/查看/点击历史趋势图
	 * @param time
	 */
	public void updateDeleteUse(long time){
		updateDeleteUse(String.valueOf(time));
	}
	public void updateDeleteUse(String time){
		SQLiteDatabase db = helper.getWritableDatabase();
			// When no row has this id, the method only closes the cursor and database.
			Cursor cursor = db.rawQuery("select * from " + DBxhdlHelper.TABLE_DATA_NEW + " where " + DBxhdlHelper.COLUMN_ID + "= ?",new String[]{time});
			if(cursor.moveToNext()){
				int current = cursor.getInt(cursor.getColumnIndex(DBxhdlHelper.COLUMN_CURRENT));
				String[] arg=null;
				if (current==0)
					arg =new String[]{"1"};
				else if(current==1)
					arg =new String[]{"0"};
				db.execSQL("update "+DBxhdlHelper.TABLE_DATA_NEW+" set "+ DBxhdlHelper.COLUMN_CURRENT +" = 1 where "+ DBxhdlHelper.COLUMN_ID +" = ?", arg);
			}
				cursor.close();
			db.close();
	}

	public void updateValue(long time,String column,String value){
		updateValue(String.valueOf(time), column, value);
	}
	/**
	 * column should be one of the three data column names; only those are mapped to an update
	 * statement.
	 */
	public void updateValue(String time,String column,String value){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql="";
		if(DBxhdlHelper.COLUMN_DATA_A.equals(column))
 			sql = "update "+DBxhdlHelper.TABLE_DATA_NEW+" set "+DBxhdlHelper.COLUMN_DATA_A+" = ? where "+ DBxhdlHelper.COLUMN_ID +" = ?";
		else if(DBxhdlHelper.COLUMN_DATA_B.equals(column))
			sql = "update "+DBxhdlHelper.TABLE_DATA_NEW+" set "+DBxhdlHelper.COLUMN_DATA_B+" = ? where "+ DBxhdlHelper.COLUMN_ID +" = ?";
		else if(DBxhdlHelper.COLUMN_DATA_C.equals(column))
			sql = "update "+DBxhdlHelper.TABLE_DATA_NEW+" set "+DBxhdlHelper.COLUMN_DATA_C+" = ? where "+ DBxhdlHelper.COLUMN_ID +" = ?";
		// Bind order matches the placeholders: value fills the column, time fills the id test.
		db.execSQL(sql, new String[]{value,time});
		db.close();
	}

	public List<ClampData> getAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from "+ DBxhdlHelper.TABLE_DATA_NEW;
		Cursor cursor = db.rawQuery(sql, null);
		List<ClampData> list = new ArrayList<ClampData>();
			while (cursor.moveToNext()) {
				String ids = cursor.getString(cursor.getColumnIndex(DBxhdlHelper.COLUMN_ID));
				long id = 0;
				try {
					// The id is read as text and parsed; a parse failure is logged and the group
					// gets id 0.
					id = Long.parseLong(ids);
				} catch (Exception e) {
					Log.d(TAG, "Exception :"+ e.toString());
				}
				String name = cursor.getString(cursor
						.getColumnIndex(DBxhdlHelper.COLUMN_NAME));
				String dataa = cursor.getString(cursor
						.getColumnIndex(DBxhdlHelper.COLUMN_DATA_A));
				String datab = cursor.getString(cursor
						.getColumnIndex(DBxhdlHelper.COLUMN_DATA_B));
				String datac = cursor.getString(cursor
						.getColumnIndex(DBxhdlHelper.COLUMN_DATA_C));
			int current = cursor.getInt(cursor
					.getColumnIndex(DBxhdlHelper.COLUMN_CURRENT));
			// One ClampData per row in cursor order; an empty table yields an empty list.
			list.add(new ClampData(id, name, dataa, datab, datac, current));
		}
			cursor.close();
		db.close();
		return list;
	}
	public boolean isHaveData(){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from "+ DBxhdlHelper.TABLE_DATA_NEW;
		Cursor cursor = db.rawQuery(sql, null);
		List<ClampData> list = new ArrayList<ClampData>();
		// Returns true as soon as a first row exists, false for an empty table.
		while (cursor.moveToNext()) {
			cursor.close();
			db.close();
			return true;
		}
		cursor.close();
		db.close();
		return false;
	}

}
