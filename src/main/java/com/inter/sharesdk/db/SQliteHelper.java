/*
 * SQLiteOpenHelper for the database named in Constants. It creates the single t_app table on first
 * open; when DATABASE_VERSION changes, it drops and recreates the table, discarding all rows. The
 * nested MESSAGE.SQL strings hold the schema and the statement prefixes that AppService completes
 * by appending numbers.
 */
package com.inter.sharesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQliteHelper extends SQLiteOpenHelper {

	private static final int VERSION = com.inter.sharesdk.config.Constants.DATABASE_VERSION;
	private static final String NAME = com.inter.sharesdk.config.Constants.DATABASE_NAME;
	
	public SQliteHelper(Context context) {
		super(context, NAME, null, VERSION);		
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		 CreateMessage(db);
		  
	}

	private void CreateMessage(SQLiteDatabase db){
		 String sql = MESSAGE.SQL.CREATE;
		  db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop has to come first because CREATE uses "if not exists" and would otherwise keep
		// the old schema.
		DropDatabase(db);
		onCreate(db);
	}

	public void DropDatabase(SQLiteDatabase db){
		 String sql = MESSAGE.SQL.DROP;
		  db.execSQL(sql);
	}


	public interface MESSAGE {

		public static final String TABLENAME = "t_app";

		interface SQL {

			/**
			 * appId is declared an integer column, while AppService reads it back with getString.
			 * SQLite's integer affinity stores numeric text such as "7" as the integer 7.
			 */
			String CREATE = "Create TABLE if not exists " + TABLENAME
					+ "( [_id] INTEGER PRIMARY KEY AUTOINCREMENT" + " ,["
					+ AppColum.displayOrder + "] integer" + ",[" + AppColum.appId
					+ "]  integer UNIQUE,[" + AppColum.useCount
					+ "]  integer,["
					+ AppColum.isHide + "]  integer);";

			
			String DROP = "DROP TABLE IF EXISTS " + TABLENAME;	
		
			
			String GET_APPS = "select * from " + TABLENAME + " order by "+ 
					AppColum.useCount + " DESC";
			
			String GET_HIDEAPPS = "select * from " + TABLENAME + " where "
					+ AppColum.isHide + " = 0";
		

			String GET_ORDERAPPS = "select * from " + TABLENAME + " where "+ AppColum.displayOrder+" >= 0";
			
			/**
			 * The prefixes end in "=" so callers append the value directly; for example,
			 * GET_MESSAGE plus 7 gives "select * from t_app where appId=7".
			 */
			String GET_MESSAGE ="select * from " + TABLENAME + " where " + AppColum.appId+"=";

			String UPDATA_ORDER = "update " + TABLENAME + " set " + AppColum.displayOrder+" =";
			
			String UPDATA_STATUS = "update " + TABLENAME + " set " + AppColum.isHide+" =";
			String UPDATA_COUNT = "update " + TABLENAME + " set " + AppColum.useCount+" =";

			String DELETEMESSAGE = "delete from " + TABLENAME + " where "+ AppColum.appId + " =";

			
			String DELETEALL = "delete from " + TABLENAME + " ";
		}
	}
}
