/*
 * Sends player messages to the server and reads local memberMessage rows for the current member
 * through one shared static cursor. A bind method fills the cursor and count. The readers then
 * either step with moveFirst, moveNext and isLast or take a row index that first moves the cursor.
 * Parallel tables turn a message type index into a label, price and currency index. Because all
 * state is static, a later bind replaces the cursor for every reader.
 */
package teltarix.game.comm;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.comm.StringHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;
import teltarix.tss.database.DBHelper;

public class MessageHelper {
	private static String[] _mode = {"message","voice","face","photo","video"};
	private static String[] _type = {"系统","私信","广播","市播","省播","呐喊","定点","广告","团队","公会","好友"};
	/**
	 * Indexed by the same type code as _type; all three arrays have 11 entries.
	 */
	private static Integer[] _price = {0,0,50,1,10,100,100,5,0,0,0};
	private static Integer[] _currency = {0,0,2,2,2,1,1,2,0,0,0};
	private static String[] _status = {"新","已读","已回复"};
	private static Cursor _table = null;
	private static int _newCount = 0;
	private static int _count = 0;
	private static DBHelper dbh = null;
	private static String _errorMessage = "还没有绑定数据,请先进行数据绑定.";
	
	public static String getType(int t){
		// An index past the end gives ""; a negative index still reaches the array lookup and
		// throws.
		return t < _type.length ? _type[t] : "";
	}
	
	public static int getPrice(int t){
		return t < _price.length ? _price[t] : 0;
	}
	
	public static int getCurrencyIndex(int t){
		return t < _currency.length ? _currency[t] : 0;
	}
	
	public static void update(Context context){
		if(dbh == null){
			dbh = new DBHelper(context);
		}
		// Local rows with status 0 for the current member are set to 1 before the table is synced,
		// and the sync's returned count becomes the new-message count.
		dbh.execSQL("update memberMessage set status=1 where toId="+ MemberInfo.memberId() +" and status=0");
		_newCount = dbh.updateData("memberMessage");
	}

	public static String send(String type,String message){
		String city = LocationData.city;
		String pro = LocationData.province;
		// Only non-empty place names are URL-encoded.
		if(city.length() >0){
			city = StringHelper.urlEncoder(city);
		}
		if(pro.length() >0){
			pro = StringHelper.urlEncoder(pro);
		}
		XDataRow xdr = APIHelper.getDataRow("MemberMessage","sendmessage",
				"&type="+ type +
				"&message="+ StringHelper.urlEncoder(message) +
				"&lon="+ LocationData.longitude +
				"&lat="+ LocationData.latitude +
				"&prv="+ pro +
				"&cit="+ city		
		);
		return xdr.getStatus("code");
	}
	
	public static void bindAll(Context context,String memberId){
		if(dbh == null){
			dbh = new DBHelper(context);
		}
		_table = dbh.getCursor("select * from memberMessage where toId="+ MemberInfo.memberId() +" order by addDate desc");
		_count = _table.getCount();
	}
	public static void bindFrom(Context context,String memberId){
		if(dbh == null){
			dbh = new DBHelper(context);
		}
		// Limits the bound rows to messages from the given sender, newest first.
		_table = dbh.getCursor("select * from memberMessage where toId="+ MemberInfo.memberId() +" and  fromId="+memberId+"  order by addDate desc");
		_count = _table.getCount();
	}	
	
	public static void bindType(Context context,int type){
		if(dbh == null){
			dbh = new DBHelper(context);
		}
		_table = dbh.getCursor("select * from memberMessage where toId="+ MemberInfo.memberId() +" and  type="+type+"  order by addDate desc");
		_count = _table.getCount();
	}	
	
	public static int getNewCount(){
		return _newCount;
	}
	
	public static int getCount(){
		return _count;
	}
	
	public static void moveFirst(){
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			_table.moveToFirst();
		}
	}
	public static void moveNext(){
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			_table.moveToNext();
		}
	}
	
	/**
	 * Reports true when nothing is bound, so a loop that tests isLast stops.
	 */
	public static boolean isLast(){
		boolean re = true;
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			re = _table.isLast();
		}
		return re;
	}
	/**
	 * The no-argument getters read fixed column positions from a select * row, so they depend on
	 * the table's column order and need a bound cursor already on a row.
	 */
	public static String getMessage(){
		return _table.getString(12);
	}
	public static String getMessage(int row){
		String re = "";
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			// A row at or beyond the count leaves the cursor where it was, so the current row is
			// read instead.
			if(row < _count){
				_table.moveToPosition(row);
			}
			re = getMessage();
		}
		return re;
	}
	public static String getDbId(){
		return _table.getString(1);
	}
	public static String getDbId(int row){
		String re = "";
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			if(row < _count){
				_table.moveToPosition(row);
			}
			re = getDbId();
		}
		return re;
	}
	public static String getFromNickName(){
		return _table.getString(11);
	}
	public static String getFromNickName(int row){
		String re = "";
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			if(row < _count){
				_table.moveToPosition(row);
			}
			re = getFromNickName();
		}		
		return re;
	}
	public static String getAddDate(){
		return _table.getString(4);
	}
	public static String getAddDate(int row){
		String re = "";
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			if(row < _count){
				_table.moveToPosition(row);
			}
			re = getAddDate();
		}	
		return re;
	}
	public static String getTypeName(){
		return _type[_table.getInt(6)];
	}
	public static String getTypeName(int row){
		String re = "";
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			if(row < _count){
				_table.moveToPosition(row);
			}
			re = getTypeName();
		}	
		return re;
	}
	public static String getStatusName(){
		int status = _table.getInt(8);
		// Statuses beyond the three known labels give "".
		return status < _status.length ? _status[status] : "";
	}
	public static String getStatusName(int row){
		String re = "";
		if(_table == null){
			Log.e("MessageHelper",_errorMessage);
		}else{
			if(row < _count){
				_table.moveToPosition(row);
			}
			re = getStatusName();
		}	
		return re;
	}
}
