/*
 * Opens the database named by DBStructure.dbName at version 1 and, when the file is first created,
 * runs the create statement for each table DBStructure lists, in list order. The other
 * constructors pass a caller-chosen name, version or cursor factory straight to SQLiteOpenHelper.
 */
package teltarix.tss.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import teltarix.setting.DBStructure;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static DatabaseOpenHelper mInstance = null;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade when it opens an older database.
	 */
	private static int DatabaseVersion=1;
	
	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseOpenHelper(Context context, String name, int version) {
		this(context, name, null, version);

     }
	
	public DatabaseOpenHelper(Context context, String name) {
		super(context, name, null, DatabaseVersion);
	}
	
    public DatabaseOpenHelper(Context context) {
        this(context, DBStructure.dbName);
    }

    static synchronized DatabaseOpenHelper getInstance(Context context) {
        return mInstance;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        for(int i=0;i<DBStructure.tableName.length;i++){
        	String createSql=DBStructure.getString(i);
        	System.out.println(createSql);
        	db.execSQL(createSql);
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Deletes the DBStructure.dbName database file through the Context whatever name this helper
	 * was built with, returning false if nothing was deleted.
	 */
	public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DBStructure.dbName);
    }
	

}
