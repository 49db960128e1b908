/*
 * Reads column names and values from whatever row the bound cursor is on; dataBind must come
 * first, and the cursor is never moved or closed here.
 */
package teltarix.tss.database;

import android.database.Cursor;

public class DataRow {
	private Cursor cursor=null;
	public void dataBind(Cursor c){
		cursor=c;
	}
	
	public int getCount(){
		return cursor.getColumnCount();
	}
	
	public String getKey(int index){
		return cursor.getColumnName(index);
	}
	
	public String getString(int index){
		return cursor.getString(index);
	}
	
	public String getString(String name){
		return cursor.getString(cursor.getColumnIndex(name));

	}

}
