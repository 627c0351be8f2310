/*
 * Wraps the SQLite file TAGS.db, which holds one table, title_table. Each row pairs an
 * autoincrement id with an integer titleNameId and a text titleName. Callers list all rows, test
 * whether a titleNameId exists, delete by titleNameId, insert, and rewrite rows chosen by id. Each
 * method opens the database through the helper itself.
 */
package com.ixvovex.android.pcam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDataBase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "TAGS.db";
	private static final int DATABASE_VERSION = 1; 

	public BookmarkDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	private static final String TABLE_NAME = "title_table";
	public static final String ID = "id";
	public static final String BOOK_ID = "titleNameId";
	public static final String BOOK_NAME = "titleName";

	@Override
	public void onCreate( SQLiteDatabase db ) {
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + 
					 ID + " INTEGER primary key autoincrement, " +
					 BOOK_ID + " INTEGER ," +
					 BOOK_NAME + " text);"; //传入建表sql

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade( SQLiteDatabase db,
			int oldVersion, int newVersion ) { //数据库升级
		// Raising DATABASE_VERSION drops the table, so every stored row is lost before onCreate
		// rebuilds it empty.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME; //删除旧的数据表

		db.execSQL(sql);

		onCreate(db);
	}

	/**
	 * Returns an open cursor over every column and row, with no ordering requested; the caller has
	 * to close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	public Boolean selectBookId(String titleNameId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Boolean exists = false;
		Cursor cursor = db.query(TABLE_NAME, null, BOOK_ID+"=?", new String[] {titleNameId}, null, null, null);
		// True when at least one row matches, so duplicate titleNameIds still give true.
		exists = cursor.moveToFirst();
		cursor.close();
		return exists;
		
	}

	public int delBook(String titleNameId) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns how many rows had that titleNameId, and 0 when none did.
		int deleted = db.delete(TABLE_NAME, BOOK_ID + "=?", new String[] {titleNameId});

		return deleted;
	}

	public long insert(int titleNameId, String titleName) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(BOOK_ID, titleNameId);
		cv.put(BOOK_NAME, titleName);
		long row = db.insert(TABLE_NAME, null, cv); //执行插入操作
		return row; //返回新添记录的行号
	}

	public void update(int oldid, int newid, String titleName) { //修改操作
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are chosen by the id column, not by titleNameId; for example, oldid 4 rewrites only
		// the row whose id is 4.
		String where = ID + " = ?";//修改条件
		String[] whereValue = { Integer.toString(oldid) };//修改条件的参数
		ContentValues cv = new ContentValues();
		cv.put(BOOK_ID, newid);//修改的值
		cv.put(BOOK_NAME, titleName);//修改的值
		db.update(TABLE_NAME, cv, where, whereValue);//执行修改
	}
	
	public void updateTop(int oldid, int newid, String titleName) { //修改操作
		SQLiteDatabase db = this.getWritableDatabase();
		// Every row with an id greater than oldid gets the same titleNameId and name. For example,
		// with oldid 3, rows 4, 5 and onward all become newid.
		String where = ID + " > ?";//修改条件
		String[] whereValue = { Integer.toString(oldid) };
		ContentValues cv = new ContentValues();
		cv.put(BOOK_ID, newid);//修改的值
		cv.put(BOOK_NAME, titleName);//修改的值
		db.update(TABLE_NAME, cv, where, whereValue);//执行修改
	}
}
