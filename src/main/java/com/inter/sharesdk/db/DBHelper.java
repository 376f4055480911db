/*
 * Wraps one SQliteHelper. Each write method opens the writable database, runs one operation,
 * prints any SQLException and closes the database. rawQuery instead leaves the database open and
 * returns a live cursor, which the caller has to read and close before calling close(), as
 * AppService does. execSQL(List) runs several statements in one transaction.
 */
package com.inter.sharesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBHelper {
	private SQliteHelper helper = null;
	
	public DBHelper(Context context){
		helper  = new SQliteHelper(context);
	}
	
	public void execSQL(String sql){
		SQLiteDatabase db = null;
		
		try {
			db = helper.getWritableDatabase();
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public void insert(String tableName, ContentValues values){
		SQLiteDatabase db = null;
		
		try {
			db = helper.getWritableDatabase();
			db.insert(tableName, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public void update(String tableName, ContentValues values, String whereClause, String[] whereArgs){
		SQLiteDatabase db = null;
		
		try {
			db = helper.getWritableDatabase();
			db.update(tableName, values, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public void delete(String tableName, String whereClause, String[] whereArgs){
		SQLiteDatabase db = null;
		
		try {
			db = helper.getWritableDatabase();
			db.delete(tableName, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Unlike the write methods, this neither closes the database nor catches the error: an
	 * SQLException propagates to the caller.
	 */
	public Cursor rawQuery(String sql){
		Cursor c = null;
		
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.rawQuery(sql, null);			
		} catch (SQLException e) {
			throw e;
		}
		
		return c;
	}
	
	/**
	 * 获取查询结果第一行第一列的整数值
	 * @param sql
	 * @return
	 */
	public int rawQuerySingle(String sql){
		Cursor cursor = rawQuery(sql);
		// Stays -1 when the query returns no rows or reading the first column fails; for a "select
		// count(*)" query it becomes the count.
		int i = -1; 
		try {
			while(cursor.moveToNext()){
				i = cursor.getInt(0);
				break;
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return i;
	}
	/**
	 * 执行SQL 事务
	 * @param sqls
	 * @return
	 */
	public boolean execSQL(List<String> sqls){
		SQLiteDatabase db = null;  
		try{    //创建/打开 数据库  
		    db = helper.getWritableDatabase();
    
		    db.beginTransaction(); //开始事务  

		    // If a statement throws SQLException, the loop stops and setTransactionSuccessful is
		    // skipped. endTransaction then rolls back every earlier statement, and the method
		    // returns false. On success, the return true still passes through finally, which
		    // commits. An empty list commits nothing and returns true.
		    for(String str:sqls){
		    	db.execSQL(str); //执行操作数据库的sql语句  	
		    }

		    db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交  
		    return true;
		}catch (SQLException e) {
		} finally{  
			if (db != null) {
			    db.endTransaction(); //结束事务  
			    //最后完成整个流程后关闭数据库  
			    db.close();  
			}
		}
		return false;
	} 
	public void close(){
		helper.close();
	}
}
