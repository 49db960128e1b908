/*
 * Plain name and value pair for one column; both start null.
 */
package teltarix.tss.database;

public class DataColumn {
	public String ColumnName=null;
	public String ColumnValue=null;
}
