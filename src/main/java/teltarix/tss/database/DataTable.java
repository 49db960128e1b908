/*
 * Copies a cursor's rows into memory as strings, so values can be read by row index and column
 * name once the cursor is gone. dataBind records the column names and every row. add appends more
 * rows and raises rowCount but keeps the column names and columnCount from dataBind, which
 * getColumn still uses to find a value.
 */
package teltarix.tss.database;

import android.database.Cursor;

import java.util.ArrayList;

public class DataTable {

	private ArrayList<String> columnNames=new ArrayList<String>();
	private ArrayList<Object> rowValues=new ArrayList<Object>();
	private ArrayList<ArrayList<Object>> rows=new ArrayList<ArrayList<Object>>();
	public int rowCount=0;
	public int columnCount=0;
	
	public void dataBind(Cursor cursor){
		int i=0;
		int j=0;
		// An empty cursor leaves both counts at 0 and records no column names.
		if(cursor.moveToFirst()){
			rowCount=cursor.getCount();
			columnCount=cursor.getColumnCount();
			for(i=0;i<columnCount;i++){
				columnNames.add(cursor.getColumnName(i));
			}
			for(i=0;i<rowCount;i++){
				cursor.moveToPosition(i);
				// each row keeps its own list of values
				rowValues=new ArrayList<Object>();
				for(j=0;j<columnCount;j++){
					rowValues.add(cursor.getString(j));
				}
				rows.add(rowValues);
			}
		}
	}
	
	public void add(Cursor cursor){
		int i=0;
		int j=0;
		if(cursor.moveToFirst()){
			for(i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				rowCount++;
				rowValues=new ArrayList<Object>();
				for(j=0;j<cursor.getColumnCount();j++){
					rowValues.add(cursor.getString(j));
				}
				rows.add(rowValues);
			}
		}
	}
	
	public String getColumn(int rowIndex,String key){
		String re="";
		int index=getColumnIndex(key);
		// A NULL value or an unknown column gives "".
		if(rowIndex<rowCount && index>=0 && rows.get(rowIndex).get(index)!=null){
			re=rows.get(rowIndex).get(index).toString();
		}
		return re;
	}
	
	public int getColumnIndex(String key){
		int index=-1;
		// Linear, case-sensitive scan over the dataBind column names; no match returns -1.
		for(int i=0;i<columnCount;i++){
			if(columnNames.get(i).equals(key)){
				index=i;
				break;
			}
		}
		return index;
	}
}
