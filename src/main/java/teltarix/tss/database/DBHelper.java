/*
 * Wraps one SQLite database and runs raw SQL against it, with small readers that pull the first
 * value, one column or one row, or key and joined-value pairs out of a cursor. The writers build
 * insert and update statements from column names and pass values as bound arguments. updateData
 * syncs one local table with the server: it creates the table from DBStructure when missing, takes
 * the newest local updateDate, asks APIHelper for rows changed since then and replays each one
 * locally as a delete, insert or update. The ColumnArray insertData sends a quoted insert to the
 * server first and copies the returned row locally only on status code 1; the five-argument
 * overload then uploads two files for that new row. clearMemberData and clearAllTable walk
 * DBStructure.tableName to delete member rows or drop tables.
 */
package teltarix.tss.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.game.member.MemberInfo;
import teltarix.setting.DBStructure;

public class DBHelper {
	DatabaseOpenHelper openHelper=null;  
	SQLiteDatabase db=null;  
	/**
	 * Set to the server's reply row by the last successful ColumnArray insertData, and reset to
	 * null when that call gets a status code other than 1.
	 */
	public XDataRow xDataRow=null;
	private Context context;
	
	public DBHelper(Context ctx){
		context=ctx;
		openHelper = new DatabaseOpenHelper(context);
		// This one handle serves both the reads and the execSQL writes below; getReadableDatabase
		// normally returns a writable database and falls back to read-only only when it cannot
		// open one for writing.
		db=openHelper.getReadableDatabase();
	}
	
	/**
	 * Returns the first column of the first row as text. A query that throws, returns no rows or
	 * yields SQL NULL gives an empty string, never null.
	 */
	public String getStr(String sql){
		String re="";
		Cursor cursor=null;
		try{
			cursor=db.rawQuery(sql,new String[]{});
		}catch(Exception e){
			
		}
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			re=cursor.getString(0);
		}
		if(re==null){
			re="";
		}
		if(cursor!=null){
			cursor.close();
		}
		return re;
	}
	
	/**
	 * Returns the first column of the first row, or 0 when there are no rows; unlike getStr, a
	 * failing query throws to the caller.
	 */
	public int getInt(String sql){
		int re=0;
		Cursor cursor=db.rawQuery(sql,null);
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			re=cursor.getInt(0);
		}
		cursor.close();
		return re;
	}
	
	/**
	 * Same as getInt but reads a float, which is boxed on return, so the result is never null.
	 */
	public Float getFloat(String sql){
		float re=0;
		Cursor cursor=db.rawQuery(sql,null);
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			re=cursor.getFloat(0);
		}
		cursor.close();
		return re;
	}
	
	/**
	 * Collects the first column of every row in result order, one entry per row; no rows gives
	 * null rather than an empty array.
	 */
	public String[] getRowArray(String sql){
		String[] re=null;
		Cursor cursor=db.rawQuery(sql,new String[]{});
		if(cursor!=null){
			int num=cursor.getCount();
			if(num!=0){
				re=new String[num];
				cursor.moveToFirst();
				for(int i=0;i<num;i++){
					re[i]=cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
				return re;
			}
			cursor.close();
		}
		return re;	
	}
	
	
	/**
	 * Reads every column of the first row only, relying on getCursor having already moved there;
	 * an empty result gives null.
	 */
	public String[] getColumnArray(String sql){
		String[] re=null;
		Cursor cursor=getCursor(sql);
		if(cursor!=null){
			if(cursor.getCount()!=0){
				int num=cursor.getColumnCount();
				if(num!=0){
					re=new String[num];
					for(int i=0;i<num;i++){
						re[i]=cursor.getString(i);
					}
					cursor.close();
					return re;
				}
			}
			cursor.close();
		}
		return re;	
	}
	
	/**
	 * Integer form of getColumnArray: "select a,b" whose first row is (3,7) returns {3,7}, and no
	 * matching row returns null.
	 */
	public int[] getColumnIntArray(String sql){
		int[] re=null;
		Cursor cursor=getCursor(sql);
		if(cursor!=null){
			int num=cursor.getColumnCount();
			if(num!=0 && cursor.getCount()!=0){
				re=new int[num];
				for(int i=0;i<num;i++){
					re[i]=cursor.getInt(i);
				}
				cursor.close();
				return re;
			}
			cursor.close();
		}
		return re;	
	}
	
	public void execSQL(String sql){
		db.execSQL(sql);
	}
	
	public void execSQL(String sql,Object[] bindArgs){
		db.execSQL(sql,bindArgs);
	}
	
	/**
	 * 取得含有两列的数组
	 * @param sql 查询SQL，首列同时作为数组索引和数据，其余各列字符串拼接
	 * @param splitString 其余各列数据的拼接符号
	 * @return 返回数组[头列与数据列][头列数据]
	 */
	public String[][] getArray(String sql,String splitString){
		String[][] re=null;
		Cursor cursor=db.rawQuery(sql,new String[]{});
		if(cursor!=null){
			int num=cursor.getCount();
			if(num!=0){
				// re[0] holds the first column and re[1] the other columns joined; a row
				// (1,'a','b') with splitString "|" gives re[0][i]="1" and re[1][i]="a|b", because
				// the separator is added only from the second data column on.
				re=new String[2][num];
				int columnNum=cursor.getColumnCount();
				cursor.moveToFirst();
				for(int i=0;i<num;i++){
					re[0][i]=cursor.getString(0);
					re[1][i]="";
					for(int j=1;j<columnNum;j++){
						if(j>1){
							re[1][i]+=splitString;
						}
						re[1][i]+=cursor.getString(j);
					}
					cursor.moveToNext();
				}
				cursor.close();
				return re;
			}
			cursor.close();
		}
		return re;		
	}
	
	/**
	 * Like the two-argument getArray, but a non-null firstItem takes slot 0 (firstItem[0] as key,
	 * firstItem[1] as value) and query rows shift up by one; a missing element leaves that slot
	 * null, and no rows gives null even when firstItem is set.
	 */
	public String[][] getArray(String sql,String[] firstItem,String splitString){
		String[][] re=null;
		int firstP=0;
		Cursor cursor=db.rawQuery(sql,new String[]{});
		if(cursor!=null){
			int num=cursor.getCount();
			if(num!=0){
				if(firstItem!=null){
					re=new String[2][num+1];
					if(firstItem.length>0){
						re[0][0]=firstItem[0];
					}
					if(firstItem.length>1){
						re[1][0]=firstItem[1];
					}
					firstP=1;

				}else{
					re=new String[2][num];
				}
				cursor.moveToFirst();
				// i runs from firstP to num+firstP-1, so with firstItem and 3 rows the rows fill
				// indexes 1 to 3 of a length-4 array.
				for(int i=firstP;i<num+firstP;i++){
					re[0][i]=cursor.getString(0);
					re[1][i]="";
					for(int j=1;j<cursor.getColumnCount();j++){
						if(j>1){
							re[1][i]+=splitString;
						}
						re[1][i]+=cursor.getString(j);
					}
					cursor.moveToNext();
				}
				cursor.close();
				return re;
			}
			cursor.close();
		}
		return re;		
	}
	
	/**
	 * 取得查询结果 并将资料指标移至第一笔
	 * @param sql String
	 * @return Cursor 第一笔
	 */
	public Cursor getCursor(String sql){
		Cursor re=null;
		re=db.rawQuery(sql,new String[]{});
		if(re!=null){
			// The returned cursor is left open for the caller to close; getColumnArray and
			// getColumnIntArray read from this first row.
			re.moveToFirst();
		}
		return re;
	}
	
	/**
	 * 从服务器读取新增或修改的数据
	 * @param tableName 资料库中的数据表名称，用来判断是否需要取得部份或全部数据
	 */
	public int updateData(String tableName){
		// Returns the number of rows the server sent, or 0 when the reply is null or its status
		// code is not 1.
		int re=0;
		int isAll=0;
		
		// Creates the table from DBStructure when it is missing, because onCreate runs only once,
		// when the database file is first created.
		String sql="select count(*) as c from sqlite_master where type ='table' and name =? ";
		Cursor cursor = db.rawQuery(sql,new String[]{tableName});
        if(cursor.moveToNext()){
            int count = cursor.getInt(0);
            if(count<=0){
               String createSql=DBStructure.getString(tableName);
               System.out.println(createSql);
               db.execSQL(createSql);
            }
        }
		// Member tables are filtered to MemberInfo.memberId() when MemberInfo is set;
		// memberMessage matches either side of a message through toId or fromId.
		if(tableName.indexOf("member")>=0){
			if(MemberInfo.isNull()==false){
				if(tableName.equals("memberMessage")){
					sql="select  updateDate from "+tableName+" where toId="+MemberInfo.memberId()+" or fromId="+MemberInfo.memberId()+" order by updateDate desc";
				}else{
					sql="select  updateDate from "+tableName+" where memberId="+MemberInfo.memberId()+" order by updateDate desc";
				}
			}else{
				sql="select  updateDate from "+tableName+" order by updateDate desc";
			}
		}else{
			sql="select  updateDate from "+tableName+" order by updateDate desc";
		}
		// Only the first row is read, so with the descending order this is the newest local
		// updateDate.
		String updateDate=this.getStr(sql);
		// Fewer than five characters, including the empty string from an empty table, means no
		// usable timestamp: a fixed early timestamp is sent instead, and isAll=1 makes every
		// returned row an insert below.
		if(updateDate.length()<5){
			updateDate="2013-12-30 00:00:00";
			isAll=1;
		}
		Log.d("数据更新日期",updateDate);
		updateDate=StringHelper.urlEncoder(updateDate);
		XDataTable xdt=APIHelper.getDataTable(tableName, "update","updateDate="+updateDate+"&isAll="+isAll);
		if(xdt!=null && xdt.getStatus("code").equals("1")){
			re=xdt.getRowCount();
			Log.d("DBHelper","更新行数:"+re);
			if(re>0){
				int cc=xdt.getColumnCount();
				int c=xdt.getRowCount();
				for(int i=0;i<c;i++){
					String[] args;
					// A row whose updateDate equals this fixed sentinel is deleted locally by
					// dbId, taken from column 0 of the server row.
					if(xdt.getCol(i, "updateDate").equals("0001-1-1 0:00:00")){
						sql="delete from "+tableName+" where dbId=?";
						args=new String[]{String.valueOf(xdt.getCol(i, 0))};
						Log.d("DBHelper","删除记录:"+xdt.getCol(i, 0));
					}else{
						Log.d("DBHelper","加入日期:"+xdt.getCol(i, "addDate")+";更新日期:"+xdt.getCol(i, "updateDate"));
						// New rows (addDate equals updateDate), and every row during a full load,
						// are inserted with all server columns bound in order; for columns
						// (dbId,name,updateDate) the text is "insert into t
						// (dbId,name,updateDate)values(? ,? ,? )".
						if(xdt.getCol(i, "addDate").equals(xdt.getCol(i, "updateDate")) || isAll==1){
							args=new String[cc];
							sql="insert into "+tableName+" (";
							for(int j=0;j<cc;j++){
								if(j>0){
									sql+=",";
								}
								sql+=xdt.getColumnName(j);
							}
							sql+=")values(";
							for(int j=0;j<cc;j++){
								if(j>0){
									sql+=",";
								}
								sql+="? ";
								args[j]=String.valueOf(xdt.getCol(i, j));
							}
							sql+=")";
						}else{
							// One slot more than the column count: slots 0 to cc-1 feed the set
							// list and slot cc repeats column 0 as the dbId key, so cc=3 gives 4
							// arguments.
							args=new String[cc+1];
							sql="update "+tableName+" set ";
							for(int j=0;j<cc;j++){
								if(j>0){
									sql+=",";
								}
								sql+=xdt.getColumnName(j)+" =? ";
								args[j]=String.valueOf(xdt.getCol(i, j));
							}
							sql+=" where dbId=?";
							args[cc]=String.valueOf(xdt.getCol(i, 0));
						}
					}
					Log.d("DBHelper","更新执行:"+sql);
					// Each row runs as its own statement, so rows before one that throws stay
					// applied.
					db.execSQL(sql,args);
				}
			}
		}else{
			Log.e("DBHelper","没有数据");
		}
		return re;
	}	
	
	/**
	 * The column-list prefix is built once, and each row appends its own placeholders and bound
	 * values; returns the number of rows in xdt.
	 */
	public int insertData(String tableName,XDataTable xdt){
		int cc=xdt.getColumnCount();
		int rc=xdt.getRowCount();
		StringBuilder fieldItem=new StringBuilder();
		fieldItem.append("insert into ");
		fieldItem.append(tableName);
		fieldItem.append("(");
		for(int j=0;j<cc;j++){
			if(j>0){
				fieldItem.append(",");
			}
			fieldItem.append(xdt.getColumnName(j));
		}
		fieldItem.append(")values(");
		for(int i=0;i<rc;i++){
			StringBuilder sql=new StringBuilder();
			String[] args=new String[cc];
			sql.append(fieldItem.toString());
			for(int j=0;j<cc;j++){
				if(j>0){
					sql.append(",");
				}
				sql.append("?");
				args[j]=String.valueOf(xdt.getCol(i, j));
			}
			sql.append(")");
			db.execSQL(sql.toString(),args);
		}
		return rc;
	}
	
	/**
	 * Uses the row's own keys as column names; returns the number of columns written, not a row
	 * count.
	 */
	public int insertDataRow(String tableName,XDataRow xdr){
		StringBuilder sql=new StringBuilder();
		int cc=xdr.getCount();
		String[] args=new String[cc];
		sql.append("insert into ");
		sql.append(tableName);
		sql.append("(");
		for(int j=0;j<cc;j++){
			if(j>0){
				sql.append(",");
			}
			sql.append(xdr.getKey(j));
		}
		sql.append(")values(");
		for(int j=0;j<cc;j++){
			if(j>0){
				sql.append(",");
			}
			sql.append("?");
			args[j]=String.valueOf(xdr.getColumn(j));
		}
		sql.append(")");
		db.execSQL(sql.toString(),args);	
		return cc;
	}
	
	/**
	 * Builds a literal insert with each value quoted by quoteLiteral and sends the statement to
	 * the server through APIHelper.getDataRow with action insert.
	 */
	public int insertData(String tableName,ColumnArray columnArray){
		String sql="";
		String fields="";
		String values="";
		for(int i=0;i<columnArray.getCount();i++){
			if(i>0){
				fields+=",";
				values+=",";
			}
			fields+=columnArray.getKey(i);
			values+=quoteLiteral(columnArray.getValue(i));
		}
		sql="insert into "+tableName+" ("+fields+")values("+values+")";
		System.out.println("DBHelper insert---->"+sql);
		XDataRow xdr=APIHelper.getDataRow(tableName, "insert", "sql="+StringHelper.urlEncoder(sql));
		// Integer.parseInt throws if the status code is not numeric.
		int re=Integer.parseInt(xdr.getStatus("code"));
		fields="";
		values="";
		if(re==1){
			String[] args=new String[xdr.getCount()];
			for(int i=0;i<xdr.getCount();i++){
				if(i>0){
					fields+=",";
					values+=",";
				}
				// The server's id column is stored locally as dbid, the key that updateData and
				// the upload overload match on.
				if(xdr.getKey(i).equals("id")){
					fields+="dbid";
				}else{
					fields+=xdr.getKey(i);
				}
				values+="?";
				args[i]=String.valueOf(xdr.getColumn(i));
			}
			sql="insert into "+tableName+" ("+fields+")values("+values+")";
			System.out.println(sql);
			db.execSQL(sql,args);	
			xDataRow=xdr;
			if(xdr.getColumn("id")!=null){
				re=Integer.parseInt(xdr.getColumn("id"));
			}
		}else{
			xDataRow=null;
		}
		// Returns the id column parsed as an int when the reply has one, 1 on success without an
		// id, otherwise the status code itself.
		return re;
	}
	
	public int insertData(String tableName,ColumnArray columnArray,String file,String fileType,String indexFile){
		String sql="";
		String indexImageFileName="";
		String fileName="";
		String fileSize="";
		// The record is created first because both uploads send its id as fid; a result of 0 or
		// less skips the uploads and is returned unchanged.
		int dbid=insertData(tableName,columnArray);
		System.out.println("DBHelper insert---->"+dbid);
		int re=0;
		if(dbid>0){
			// The index image goes up with isIndex=1 and ext jpg; on code 1 the local file takes
			// the server's fileName.
			XDataRow xdr=APIHelper.uploadFile("insert", tableName, indexFile, "isIndex=1&fid="+dbid+"&ft=index&ext=jpg");
			re=Integer.parseInt(xdr.getStatus("code"));
			System.out.println("DBHelper insert---->上传索引图"+xdr.getStatus("code"));
			if(xdr.getStatus("code").equals("1")){
				indexImageFileName=xdr.getColumn("fileName");
				System.out.println("DBHelper insert---->fileName:"+indexImageFileName);
				renameFile(indexFile, indexImageFileName);
				re=1;
			}
			String exp=StringHelper.getFileExtension(file);
			// The main file goes up with its own extension and fileType; its fileName and fileSize
			// are kept for the local row.
			xdr=APIHelper.uploadFile("insert", tableName, file, "isIndex=0&fid="+dbid+"&ft="+fileType+"&ext="+exp);
			System.out.println("DBHelper insert---->上传文件"+re);
			if(xdr.getStatus("code").equals("1")){
				fileName=xdr.getColumn("fileName");
				fileSize=xdr.getColumn("fileSize");
				renameFile(file, fileName);
				re=Integer.parseInt(xdr.getStatus("code"));
			}
			// Runs whatever the upload results were, so a failed upload leaves empty strings in
			// its columns. The method returns 1 when either upload reports code 1, otherwise the
			// index upload's status code.
			sql="update "+tableName+" set indexImage=?,fileType=?,filePath='',fileName=?,fileSize=? where dbid="+dbid;
			db.execSQL(sql,new String[]{String.valueOf(indexImageFileName),String.valueOf(fileType),String.valueOf(fileName),String.valueOf(fileSize)});
		}else{
			re=dbid;
		}
		return re;
	}
	
	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so it's becomes 'it''s'; a
	 * null value becomes the quoted text null.
	 */
	private static String quoteLiteral(Object value){
		String text=String.valueOf(value);
		return "'"+text.replace("'", "''")+"'";
	}
	
	/**
	 * Swaps the file-name part of the path and keeps the directory, so "/a/tmp.jpg" with "x.jpg"
	 * becomes "/a/x.jpg"; replace changes every occurrence of the old name in the path.
	 */
	private void renameFile(String oldPathAndName,String newFileName){
		String oldFileName=StringHelper.getFileName(oldPathAndName);
		String newPathAndName=oldPathAndName.replace(oldFileName, newFileName);
		File oldFile=new File(oldPathAndName);
		File newFile=new File(newPathAndName);
		oldFile.renameTo(newFile);
	}
	
	/**
	 * 根据注册会员Id,删除所有关于该会员的数据表
	 * @param memberId 注册会员Id
	 */
	public void clearMemberData(String memberId){
		int c=DBStructure.tableName.length;
		for(int i=0;i<c;i++){
			// Same member filter as updateData: tables with member in the name, memberMessage
			// matched on fromId or toId; other tables keep their rows.
			if(DBStructure.tableName[i].indexOf("member")>=0){
				String sql="";
				if(DBStructure.tableName[i].equals("memberMessage")){
					sql="delete from "+DBStructure.tableName[i]+" where fromId="+memberId+" or toId="+memberId;
				}else{
					sql="delete from "+DBStructure.tableName[i]+" where memberId="+memberId;
				}
				db.execSQL(sql);
			}
		}
	}

	/**
	 * Drops every table DBStructure lists without recreating any; updateData builds a missing
	 * table again on its next sync.
	 */
	public void clearAllTable(){
		int c=DBStructure.tableName.length;
		for(int i=0;i<c;i++){
			String sql="DROP TABLE IF EXISTS " + DBStructure.tableName[i];
			db.execSQL(sql);
		}
	}
}
