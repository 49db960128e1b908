package teltarix.game.comm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.game.member.MemberInfo;

public class NearbyPlayerHelper {
	private static XDataTable table = null;
	/**
	 * -1 means the row count has not been read yet; it stays -1 while no table is loaded.
	 */
	private static int count = -1;
	public static boolean hasNew = false;

	public static void update(double lon, double lat, String prv, String cit, String ad) {
		if(ad != null && ad.length() > 0) {
			StringHelper.urlEncoder(ad);
		}
		if(cit == null) {
			cit = "";
		}
		else if(cit.length() > 0) {
			cit = StringHelper.urlEncoder(cit);
		}
		if(prv == null) {
			prv = "";
		}
		else if(prv.length() > 0) {
			prv = StringHelper.urlEncoder(prv);
		}
		// Null province or city is sent as an empty value, so the query always carries both keys,
		// e.g. "...&prv=&cit=".
		table = APIHelper.getDataTable("list", "nearby", "lon=" + lon + "&lat=" + lat + "&prv=" + prv + "&cit=" + cit );
		count = -1;
		// Set after every request, whatever status code the server returns.
		hasNew = true;
	}

	/**
	 * 下载头像
	 * 从服务器下载没有的头像
	 */
	public static void downloadFaceImage(Context context){

		if(table==null){
			Log.e("NearbyPlayerHelper","请先用update读取服务数据后再下载图片");
		}else{
			FaceImageHelper.downloadOfMap( context,table, MemberInfo.memberId());
			FaceImageHelper.download( context,table, MemberInfo.memberId());
		}
	}


	public static String getStatusCode() {
		if(table == null) {
			// Fixed code returned when update has not been called yet, so callers can tell it
			// apart from a server status.
			return "-221";
		}
		return table.getStatus("code");
	}

	public static int getCount() {
		// The row count is read from the table only the first time after an update; later calls
		// return the stored value.
		if(count == -1) {
			if(table == null) {
				Log.e("NearbyPlayerHelper", "数据没有读取到.");
			}
			else {
				count = table.getRowCount();
			}
		}
		return count;
	}
	public static XDataTable getTable(){
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
		}
		return table;
	}

	/**
	 * 获取昵称
	 * @param index 列表序号
	 * @return 昵称nickName
	 */
	public static String getNickName(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(index, "nickName");
	}

	/**
	 * 获取dbId
	 * @param index 列表序号
	 * @return 返回dbId
	 */
	public static String getDbId(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(index, "dbId");
	}

	/**
	 * 获取 用户的经度
	 * @param index 列表序号
	 * @return 经度lon
	 */
	public static double getLon(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			// With no table, 0.0 is returned rather than throwing, so the caller cannot tell it
			// apart from a real coordinate of 0.
			return 0.0;
		}
		return Double.parseDouble(table.getCol(index, "lon"));
	}

	/**
	 * 获取 用户的纬度
	 * @param index 列表序号
	 * @return 纬度lat
	 */
	public static double getLat(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return 0.0;
		}
		return Double.parseDouble(table.getCol(index, "lat"));
	}

	/**
	 * 获取 两个玩家之间的距离
	 * @param index 列表序号
	 * @return distance
	 */
	public static int getDistance(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			// -1 marks "no data"; a non-numeric "dis" value throws NumberFormatException.
			return -1;
		}
		return Integer.parseInt(table.getCol(index, "dis"));
	}
	/**
	 * 获取 用户等级
	 * @param index 列表序号
	 * @return 等级grade
	 */
	public static String getGrade(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(index, "grade");
	}
	/**
	 * 获取 用户性别
	 * @param index 列表序号
	 * @return 性别sex
	 */
	public static String getSex(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(index, "sex");
	}
	/**
	 * 获取 用户reputation
	 * @param index 列表序号
	 * @return reputation
	 */
	public static String getReputation(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(index, "reputation");
	}

	/**
	 * 获取 用户title
	 * @param index 列表序号
	 * @return title
	 */
	public static String getTitle(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(index, "title");
	}
	/**
	 * 判断玩家使用的是不是自定义头像
	 * @param index 列表序号
	 * @return 若是自定义头像就true 使用系统默认头像就false
	 */
	public static boolean getIsDiyFace(int index) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
		}else{
			// Only a faceImage value longer than 4 characters counts as a custom face; a
			// 4-character value gives false.
			if(table.getCol(index, "faceImage").length()>4){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	/**
	 * 查看玩家头像图片文件
	 * @param index 列表序号
	 * @param picSize 图片尺寸类型
	 * @return 头像文件, 数据未读取时为空串
	 */
	public static String getFaceFile(Context context, int index, String picSize) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return "";
		}
		return FaceImageHelper.getFile(context, table.getCol(index, "faceImage"),table.getCol(index, "sex") ,picSize);
	}

	/**
	 * 获取玩家系统默认头像ID
	 * @param index 列表序号
	 * @param picSize 图片尺寸类型
	 * @return 头像ID, 数据未读取时为0
	 */
	public static int getFaceICOId(Context context, int index, String picSize) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return 0;
		}
		return ICOHelper.getMemberFaceId(context, table.getCol(index, "faceImage"), picSize);
	}

	/**
	 * 获取玩家的头像
	 * @param index 列表序号
	 * @param picSize 图片尺寸类型
	 * @return 头像, 数据未读取时为null
	 */
	public static Drawable getFaceDrawable(Context context, int index, String picSize) {
		if(table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return null;
		}
		Log.d("NPH=============", table.getCol(index, "faceImage"));
		return FaceImageHelper.getDrawable(context, table.getCol(index, "faceImage"), table.getCol(index, "sex"), picSize);
	}
	public static Bundle getBundle(int index){
		Bundle b=new Bundle();
		b.putInt("index",index);
		b.putString("type","player");
		b.putString("faceImage", table.getCol(index,"faceImage"));
		// grade, lon and lat must be numeric strings, or parsing throws.
		b.putInt("grade",Integer.parseInt(table.getCol(index,"grade")));
		b.putString("dbId",table.getCol(index,"dbId"));
		b.putDouble("lon",Double.parseDouble(table.getCol(index,"lon")));
		b.putDouble("lat",Double.parseDouble(table.getCol(index,"lat")));
		return b;
	}

}
