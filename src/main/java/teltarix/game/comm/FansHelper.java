/*
 * Sends fan actions to the server through APIHelper and copies successful changes into the local
 * memberFans table. Each server call reads the status "code", and the local delete or memo update
 * runs only when that code is "1". The shared db is created from the first Context given and then
 * reused. downloadFaceImage reads the current member's status=2 fans from the local table and
 * passes the cursor to FaceImageHelper.download, with the member id as skipId.
 */
package teltarix.game.comm;

import android.content.Context;
import android.database.Cursor;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

public class FansHelper {
	private static XDataRow xdr;
	private static XDataTable xdt;
	private static DBHelper db;
	
	public static String sendInvite(String fansId,String memo){
		xdr = APIHelper.getDataRow("memberFans","invite",
				"fansId="+ fansId+
				"&memo="+ StringHelper.urlEncoder(memo));
		// Returns the raw status code; callers decide what each value means.
		return xdr.getStatus("code");
	}
	
	public static String delete(Context context,String fansId){
		xdr = APIHelper.getDataRow("memberFans","delete","fansId="+ fansId);
		String code = xdr.getStatus("code");
		if(code.equals("1")){
			if(db == null){
				db = new DBHelper(context);
			}
			db.execSQL("delete from memberFans where fansId="+fansId);
		}
		return code;
	}
	
	public static String sendMemo(Context context,String fansId,String memo){
		xdr = APIHelper.getDataRow("memberFans","setmemo",
				"fansId="+ fansId+
				"&memo="+ StringHelper.urlEncoder(memo));
		String code = xdr.getStatus("code");
		if(code.equals("1")){
			DBHelper db = new DBHelper(context);
			// escape quotes so the memo stays inside the SQL string literal
			String safeMemo = String.valueOf(memo).replace("'", "''");
			db.execSQL("update memberFans set memo='"+ safeMemo +"' where memberId="+ MemberInfo.memberId() +" and fansId="+ fansId);
		}
		return code;
	}
	
	public static int updateMyFans(Context context){
		if(db == null){
			db = new DBHelper(context);
		}
		// Returns whatever count DBHelper.updateData reports for the memberFans table.
		return db.updateData("memberFans");
	}

	public static XDataTable getInviteMyPlayer(){
		xdt = APIHelper.getDataTable("memberFans","invitemy","");
		return xdt;
	}
	
	public static Cursor getMyFans(Context context){
		if(db == null){
			db = new DBHelper(context);
		}
		// Only rows with status=2 for the current member, ordered by memo and then nickname, so
		// fans with the same memo come together.
		return db.getCursor("select fansId,nickname,grade,title,sex,faceimage,memo from memberFans where memberid="+ MemberInfo.memberId() +" and status=2 order by memo,nickName");
	}
	
	public static void downloadFaceImage(Context context){
		if(db == null){
			db = new DBHelper(context);
		}
		Cursor cdt = db.getCursor("select dbId,fansId,sex,faceimage from memberFans where memberid="+ MemberInfo.memberId() +" and status=2 order by memo,nickName");
		FaceImageHelper.download(context,cdt,MemberInfo.memberId());
	}
}
