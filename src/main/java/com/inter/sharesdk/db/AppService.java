/*
 * Maps App objects to rows of t_app and back. Inserts go through DBHelper.insert with
 * ContentValues. Updates and deletes append the numeric argument to a prefix string from
 * SQliteHelper.MESSAGE.SQL and run it with DBHelper.execSQL. Reads run a fixed query through
 * DBHelper.rawQuery and copy each cursor row into a new App, then close the cursor and the whole
 * helper, so the next call reopens the database.
 */
package com.inter.sharesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.inter.sharesdk.model.App;

import java.util.ArrayList;

public class AppService {
	private DBHelper dbHelper = null;
	
	public AppService(Context context){
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 添加app
	 * @param data
	 */
	public void insert(App data){
		// appId has a UNIQUE constraint, so inserting an appId that already exists fails.
		// SQLiteDatabase.insert reports that by returning -1 rather than throwing, and
		// DBHelper.insert does not pass that result back.
		ContentValues values = new ContentValues();
		
		values.put(AppColum.appId, data.getAppId());
		values.put(AppColum.isHide, data.getIsHide());
		values.put(AppColum.displayOrder, data.getOrder());
		values.put(AppColum.useCount, data.getUseCount());
		dbHelper.insert(AppColum.TABLE_NAME, values);
	}
	/**
	 * 更新hide状态
	 * @param id
	 * @param isHide
	 */
	public void updateHideStatus(long id, int isHide){
		// For isHide 1 and id 7 this builds "update t_app set isHide =1 where appId=7". If no row
		// has that appId, nothing changes and no error is raised.
		String sql = SQliteHelper.MESSAGE.SQL.UPDATA_STATUS ;
		sql += isHide;
		sql += " where " + AppColum.appId + "=";
		sql += id;
		dbHelper.execSQL(sql);
	}

	/**
	 * 更新排序
	 * @param appid
	 * @param no
	 */
	public void updateOrder(long appid, int no){
		String sql = SQliteHelper.MESSAGE.SQL.UPDATA_ORDER;
		sql += no;
		sql += " where " + AppColum.appId + "=";
		sql += appid;
		dbHelper.execSQL(sql);
		
	}
	/*
	 * 更新分享次数
	 */
	public void updateUseCount(long appid, int count){
		String sql = SQliteHelper.MESSAGE.SQL.UPDATA_COUNT;
		sql+= count;
		sql += " where " + AppColum.appId + "=";
		sql += appid;
		dbHelper.execSQL(sql);
	}
	
	public void deleteApp(long appId){
     String sql = SQliteHelper.MESSAGE.SQL.DELETEMESSAGE;
		
		// For appId 7 the statement becomes "delete from t_app where appId =7".
		sql += appId;
		dbHelper.execSQL(sql);
	}
	
	/**
	 * 取得所有App
	 * @return
	 */
	public ArrayList<App> getApps(){
		// Rows arrive ordered by useCount, highest first, and an empty table yields an empty list.
		// On an SQLException the trace is printed and the rows read so far are returned.
		ArrayList<App> list = new ArrayList<App>();
		App item = null;
		String sql = SQliteHelper.MESSAGE.SQL.GET_APPS;
		
		try {
			Cursor cursor = dbHelper.rawQuery(sql);
			
			while(cursor.moveToNext()){
				item = new App();
				item.setUseCount(cursor.getInt(cursor.getColumnIndex(AppColum.useCount)));
				item.setAppId(cursor.getString(cursor.getColumnIndex(AppColum.appId)));
				item.setIsHide(cursor.getInt(cursor.getColumnIndex(AppColum.isHide)));
				item.setOrder(cursor.getInt(cursor.getColumnIndex(AppColum.displayOrder)));
				
				list.add(item);
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closing the helper closes the shared database object, so the cursor has to be fully
			// read before this point.
			dbHelper.close();
		}
		
		return list;
	}
	
	public ArrayList<App> getHideApps(){
		// Selects rows whose isHide equals 0. There is no ORDER BY, so the order is whatever
		// SQLite yields.
		ArrayList<App> list = new ArrayList<App>();
		App item = null;
		String sql = SQliteHelper.MESSAGE.SQL.GET_HIDEAPPS;
		
		try {
			Cursor cursor = dbHelper.rawQuery(sql);
			
			while(cursor.moveToNext()){
				item = new App();
				item.setUseCount(cursor.getInt(cursor.getColumnIndex(AppColum.useCount)));
				item.setAppId(cursor.getString(cursor.getColumnIndex(AppColum.appId)));
				item.setIsHide(cursor.getInt(cursor.getColumnIndex(AppColum.isHide)));
				item.setOrder(cursor.getInt(cursor.getColumnIndex(AppColum.displayOrder)));
				
				list.add(item);
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		return list;
	}
	
	/**
	 * 顺序App list
	 * @return
	 */
	public ArrayList<App> getOrderedApps(){
		// Keeps rows whose displayOrder is 0 or more, so a negative value excludes an app. There
		// is no ORDER BY, so the list is not sorted by displayOrder.
		ArrayList<App> list = new ArrayList<App>();
		App item = null;
		String sql = SQliteHelper.MESSAGE.SQL.GET_ORDERAPPS;
		
		try {
			Cursor cursor = dbHelper.rawQuery(sql);
			
			while(cursor.moveToNext()){
				item = new App();
				item.setUseCount(cursor.getInt(cursor.getColumnIndex(AppColum.useCount)));
				item.setAppId(cursor.getString(cursor.getColumnIndex(AppColum.appId)));
				item.setIsHide(cursor.getInt(cursor.getColumnIndex(AppColum.isHide)));
				item.setOrder(cursor.getInt(cursor.getColumnIndex(AppColum.displayOrder)));
				
				list.add(item);
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		return list;
	}
	
	public App getApp(long appId){
		// An App is always returned, never null. If no row matches, or any exception is swallowed
		// below, this is the freshly constructed App with its fields left unset.
		App app = new App();
	
		String sql = SQliteHelper.MESSAGE.SQL.GET_MESSAGE;		
		sql += appId;
		
		try {
			Cursor cursor = dbHelper.rawQuery(sql);
			// appId is UNIQUE, so at most one row can match.
			if(cursor.moveToNext()){
				
				app.setAppId(cursor.getString(cursor.getColumnIndex(AppColum.appId)));
				app.setIsHide(cursor.getInt(cursor.getColumnIndex(AppColum.isHide)));
				app.setOrder(cursor.getInt(cursor.getColumnIndex(AppColum.displayOrder)));
				app.setUseCount(cursor.getInt(cursor.getColumnIndex(AppColum.useCount)));
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			dbHelper.close();
		}
		return app;
	}
	
	public void deleteAllApp(){
		// Deletes every row but keeps the table; SQLite's DELETE does not reset the AUTOINCREMENT
		// counter for _id. Any exception is swallowed.
		String deletAll = SQliteHelper.MESSAGE.SQL.DELETEALL;
		try {
			dbHelper.execSQL(deletAll);
		} catch (Exception e) {
		} finally {
			dbHelper.close();
		}

	}
		
}
