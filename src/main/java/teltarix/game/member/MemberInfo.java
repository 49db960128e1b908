/*
 * Keeps the logged-in member's profile and game stats in one private SharedPreferences store and
 * exposes them through static getters and setters. init must run first with a Context; before that
 * the setters only log an error and the plain getters return 0 or an empty string. set(XDataRow)
 * copies a whole server row at login and passes the login code, count and id to APIHelper. The
 * other setters adjust single values or groups of stats. The face helpers use the stored faceImage
 * value to pick either a PNG in the photo folder or a drawable resource.
 */
package teltarix.game.member;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.comm.FileHelper;
import teltarix.comm.StringHelper;
import teltarix.game.comm.ICOHelper;
import teltarix.setting.Basic;

public class MemberInfo {
	/**
	 * Shared by every method; null means init has not run yet, which is what isNull reports.
	 */
	private static SharedPreferences TSS = null;

	/**
	 * Kept from the first init call; the face helpers need it for the photo path and for
	 * resources.
	 */
	private static Context context;

	public static boolean isNull() {
		return TSS == null;
	}

	public static void init(Context c) {
		// Only the first call with a null store takes effect, so later calls keep the first
		// Context.
		if (isNull()) {
			context = c;
			TSS = context.getSharedPreferences(Basic.sharePreferencesName,
					Context.MODE_PRIVATE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static void set(XDataRow dr) {
		// A null row is ignored silently; an uninitialized store only logs.
		if (dr != null) {
			if (TSS != null) {
				SharedPreferences.Editor editor = TSS.edit();
				editor.putString("id", dr.getColumn("id"));
				editor.putString("loginCode", dr.getColumn("loginCode"));
				editor.putString("userName", dr.getColumn("userName"));
				// parseInt/parseLong throw NumberFormatException on non-numeric column text; that
				// happens before commit, so none of the row is saved and APIHelper is not
				// initialized.
				editor.putInt("grade",
						Integer.parseInt(dr.getColumn("grade")));
				editor.putString("nickName", dr.getColumn("nickName"));
				editor.putString("title", dr.getColumn("title"));
				editor.putString("faceImage", dr.getColumn("faceImage"));
				editor.putString("loginCount", dr.getColumn("loginCount"));
				editor.putInt("introducerId",
						Integer.parseInt(dr.getColumn("introducerId")));

				editor.putLong("reputation",
						Long.parseLong(dr.getColumn("reputation")));

				editor.putLong("exp", Long.parseLong(dr.getColumn("exp")));
				editor.putLong("sp", Long.parseLong(dr.getColumn("sp")));
				editor.putLong("sc", Long.parseLong(dr.getColumn("sc")));
				editor.putLong("gc", Long.parseLong(dr.getColumn("gc")));
				editor.putLong("defense",
						Long.parseLong(dr.getColumn("defense")));
				editor.putLong("agility",
						Long.parseLong(dr.getColumn("agility")));
				editor.putLong("magic", Long.parseLong(dr.getColumn("magic")));
				editor.putLong("hitRatio",
						Long.parseLong(dr.getColumn("hitRatio")));
				editor.putLong("cure", Long.parseLong(dr.getColumn("cure")));
				editor.putLong("attack",
						Long.parseLong(dr.getColumn("attack")));
				editor.putLong("tech", Long.parseLong(dr.getColumn("tech")));
				editor.putLong("nowLife",
						Long.parseLong(dr.getColumn("nowLife")));
				editor.putLong("maxLife",
						Long.parseLong(dr.getColumn("maxLife")));
				editor.putLong("nowEnergy",
						Long.parseLong(dr.getColumn("nowEnergy")));
				editor.putLong("maxEnergy",
						Long.parseLong(dr.getColumn("maxEnergy")));
				editor.putInt("sex", Integer.parseInt(dr.getColumn("sex")));
				// The login moment is stored twice: as epoch milliseconds and as a formatted
				// string.
				long ctm = System.currentTimeMillis();
				editor.putLong("loginTimeMillis", ctm);
				String date = StringHelper.nowDateTime();
				editor.putString("loginDate", date);
				// commit writes synchronously, so the values are stored before APIHelper.Init
				// runs.
				editor.commit();
				APIHelper.Init(dr.getColumn("loginCode"), dr.getColumn("loginCount"), dr.getColumn("id"));
				Log.d("MemberInfo", "记录用户信息");
			} else {
				Log.e("MemberInfo", "TSS没有初始化");
			}
		}

	}

	/**
	 * sp is replaced, while each stat argument is added to its stored value. Life and energy set
	 * both the current and the max to old max plus the increase, which also refills them. Example:
	 * maxLife 100, nowLife 40, life 10 gives nowLife 110 and maxLife 110.
	 */
	public static void setSP(long sp, long life, long energy, long attack,
			long agility, long defense, long hitratio, long magic, long cure,
			long tech) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();

			editor.putLong("sp", sp);

			// getLong reads the committed store, not this editor's pending puts, so each sum uses
			// the value from before this call.
			editor.putLong("defense", MemberInfo.getLong("defense") + defense);
			editor.putLong("agility", MemberInfo.getLong("agility") + agility);
			editor.putLong("magic", MemberInfo.getLong("magic") + magic);
			editor.putLong("hitRatio", MemberInfo.getLong("hitRatio") + hitratio);
			editor.putLong("cure", MemberInfo.getLong("cure") + cure);
			editor.putLong("attack", MemberInfo.getLong("attack") + attack);
			editor.putLong("tech", MemberInfo.getLong("tech") + tech);

			editor.putLong("nowLife", MemberInfo.getLong("maxLife") + life);
			editor.putLong("maxLife", MemberInfo.getLong("maxLife") + life);

			editor.putLong("nowEnergy",
					MemberInfo.getLong("maxEnergy") + energy);
			editor.putLong("maxEnergy",
					MemberInfo.getLong("maxEnergy") + energy);

			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	/**
	 * A negative argument means leave that value unchanged. nowLife and nowEnergy are clamped to
	 * the passed max, e.g. nowLife 150 with maxLife 120 stores 120. A max is written only when its
	 * matching current value is not negative.
	 */
	public static void setStatus(long maxLife, long nowLife, long maxEnergy,
			long nowEnergy, int grade, long exp, long sc, long gc) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();

			if (nowLife >= 0) {
				if (nowLife <= maxLife) {
					editor.putLong("nowLife", nowLife);
				} else {
					editor.putLong("nowLife", maxLife);
				}
				editor.putLong("maxLife", maxLife);
			}
			if (nowEnergy >= 0) {
				if (nowEnergy <= maxEnergy) {
					editor.putLong("nowEnergy", nowEnergy);
				} else {
					editor.putLong("nowEnergy", maxEnergy);
				}
				editor.putLong("maxEnergy", maxEnergy);
			}
			if (exp >= 0) {
				editor.putLong("exp", exp);
			}
			if (sc >= 0) {
				editor.putLong("sc", sc);				}
			if (gc >= 0) {
				editor.putLong("gc", gc);
			}
			if (grade >= 0) {
				editor.putInt("grade", grade);
			}
			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	/**
	 * Unlike the other overload, this one applies no clamping against the max values.
	 */
	public static void setStatus(long nowLife, long nowEnergy) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();

			if (nowLife >= 0) {
				editor.putLong("nowLife", nowLife);
			}
			if (nowEnergy >= 0) {
				editor.putLong("nowEnergy", nowEnergy);
			}
			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	/**
	 * The coordinates are narrowed to float, which keeps only about seven significant digits.
	 */
	public static void setHistoryLatLon(double lat, double lon) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();
			editor.putFloat("lat", (float) lat);
			editor.putFloat("lon", (float) lon);
			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	public static void set(String key, String value) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();
			editor.putString(key, value);
			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	public static void setLong(String key, long value) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();
			editor.putLong(key, value);
			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	public static void setFloat(String key, float value) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();
			editor.putFloat(key, value);
			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	public static void setInt(String key, int value) {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();
			editor.putInt(key, value);
			editor.commit();
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
	}

	public static void setSex(int sex) {
		setInt("sex", sex);
	}

	public static void setGC(long num) {
		setLong("gc", num);
	}

	public static void setSC(long num) {
		setLong("sc", num);
	}

	/**
	 * Adds value to nowLife and stores the result. A positive change is capped at maxLife; zero or
	 * a negative change is floored at 0. Example: 90 + 25 with max 100 gives 100; 10 - 30 gives 0.
	 */
	public static long addNowLife(int value) {
		long life = MemberInfo.getLong("nowLife");
		life += value;
		if (value > 0) {
			if (life > MemberInfo.getLong("maxLife")) {
				life = MemberInfo.getLong("maxLife");
			}
		} else {
			if (life < 0) {
				life = 0;
			}
		}
		MemberInfo.setLong("nowLife", life);
		return life;
	}
	
	/**
	 * Same rule as addNowLife, applied to nowEnergy against maxEnergy.
	 */
	public static long addNowEnergy(int value) {
		long energy = MemberInfo.getLong("nowEnergy");
		energy += value;
		if (value > 0) {
			if (energy > MemberInfo.getLong("maxEnergy")) {
				energy = MemberInfo.getLong("maxEnergy");
			}
		} else {
			if (energy < 0) {
				energy = 0;
			}
		}
		MemberInfo.setLong("nowEnergy", energy);
		return energy;
	}

	/**
	 * Missing keys and an uninitialized store both give 0. SharedPreferences throws
	 * ClassCastException if the key holds another type.
	 */
	public static int getInt(String key) {
		int re = 0;
		if (TSS != null) {
			re = TSS.getInt(key, 0);
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
		return re;
	}

	public static long getLong(String key) {
		long re = 0;
		if (TSS != null) {
			re = TSS.getLong(key, 0);
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
		return re;
	}

	public static float getFloat(String key) {
		float re = 0;
		if (TSS != null) {
			re = TSS.getFloat(key, 0);
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
		return re;
	}

	/**
	 * Returns an empty string when the key is missing or the store is not initialized.
	 */
	public static String get(String key) {
		String re = "";
		if (TSS != null) {
			re = TSS.getString(key, "");
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
		return re;
	}

	/**
	 * The values come back from float storage widened to double; the result is {0, 0} when nothing
	 * was saved.
	 */
	public static double[] getHistoryLatLon() {
		double[] re = { 0, 0 };
		if (TSS != null) {
			re[0] = TSS.getFloat("lat", 0);
			re[1] = TSS.getFloat("lon", 0);
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
		return re;
	}

	public static String loginCode() {
		return get("loginCode");
	}

	public static String memberId() {
		return get("id");
	}

	public static int getSex() {
		return getInt("sex");
	}

	public static String userName() {
		return get("userName");
	}

	public static int grade() {
		return getInt("grade");
	}

	public static long getNowLife() {
		return getLong("nowLife");
	}

	public static long getMaxLife() {
		return getLong("maxLife");
	}

	public static long getNowEnergy() {
		return getLong("nowEnergy");
	}

	public static long getMaxEnergy() {
		return getLong("maxEnergy");
	}

	public static long getSC() {
		return getLong("sc");
	}

	public static long getGC() {
		return getLong("gc");
	}
	
	/**
	 * Reads, adds and writes in separate steps with no bounds check; a negative amount subtracts.
	 */
	public static void addSC(long amount)
	{
		long now = getLong("sc");
		now += amount;
		setLong("sc", now);
	}
	
	public static void addGC(long amount)
	{
		long now = getLong("gc");
		now += amount;
		setLong("gc", now);
	}

	/**
	 * Builds keys such as "shortcutKey3_type" and "shortcutKey3_dbId" and returns {type, dbId}.
	 * Each entry is empty when that slot was never saved.
	 */
	public static String[] getShortcutKey(int code) {
		String[] sk = null;
		String typeKey = "shortcutKey" + code + "_type";
		String dbIdKey = "shortcutKey" + code + "_dbId";
		if (typeKey.length() > 0) {
			sk = new String[] { MemberInfo.get(typeKey),
					MemberInfo.get(dbIdKey) };
		}
		return sk;
	}

	/**
	 * Missing keys both default to 0, so a store with no life values counts as full. An
	 * uninitialized store gives false.
	 */
	public static boolean lifeIsFull() {
		boolean re = false;
		if (TSS != null) {
			if (TSS.getLong("maxLife", 0) == TSS.getLong("nowLife", 0)) {
				re = true;
			}
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
		return re;
	}

	/**
	 * Same comparison as lifeIsFull, for maxEnergy and nowEnergy.
	 */
	public static boolean energyIsFull() {
		boolean re = false;
		if (TSS != null) {
			if (TSS.getLong("maxEnergy", 0) == TSS.getLong("nowEnergy", 0)) {
				re = true;
			}
		} else {
			Log.e("MemberInfo", "TSS没有初始化");
		}
		return re;
	}

	/**
	 * A faceImage value longer than four characters is taken as a custom face. Shorter values go
	 * through the resource lookup in getFaceDrawable.
	 */
	public static boolean isDiyFace() {
		boolean re = false;
		if (MemberInfo.get("faceImage").length() > 4) {
			re = true;
		}
		return re;
	}

	/**
	 * Example: member id 42 gives "diyface42.png".
	 */
	public static String getDiyFaceFileName() {
		return getDiyFaceName() + ".png";
	}

	public static String getDiyFaceName() {
		return "diyface" + MemberInfo.memberId();
	}

	/**
	 * Returns null when the file is missing or cannot be decoded. ARGB_4444 uses half the memory
	 * of ARGB_8888. BitmapFactory treats inSampleSize 0 as 1, so no downscaling happens.
	 */
	public static Bitmap getDiyFaceBitmap() {
		String facePath = FileHelper.getPhotoPath(context)
				+ MemberInfo.getDiyFaceFileName();
		Bitmap bm = null;
		if (FileHelper.checkExists(facePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inSampleSize = 0;
			bm = BitmapFactory.decodeFile(facePath, options);
		}
		return bm;
	}

	/**
	 * Returns null when getDiyFaceBitmap finds no bitmap.
	 */
	public static Drawable getDiyFaceDrawable() {
		Bitmap bm = getDiyFaceBitmap();
		Drawable drawable = null;
		if (bm != null) {
			drawable = new BitmapDrawable(bm);
		}
		return drawable;
	}

	/**
	 * Resolves the member's face: a custom face from the photo file, otherwise a resource id from
	 * ICOHelper. The result is null when faceImage is empty or the id is not positive.
	 */
	public static Drawable getFaceDrawable() {
		Drawable drawable = null;
		if (MemberInfo.isDiyFace()) {
			drawable = MemberInfo.getDiyFaceDrawable();
		} else {
			String faceImage = MemberInfo.get("faceImage");
			if (faceImage.length() > 0) {
				int id = ICOHelper.getMemberFaceId(context, faceImage,"");
				if (id > 0) {
					Resources res = context.getResources();
					drawable = res.getDrawable(id);
				}
			}
		}
		return drawable;
	}

	/**
	 * Removes only the listed keys. Stats such as exp, sp, attack, faceImage, sex, lat and lon
	 * stay stored. An uninitialized store is skipped without logging.
	 */
	public static void clear() {
		if (TSS != null) {
			SharedPreferences.Editor editor = TSS.edit();
			editor.remove("id");
			editor.remove("loginCode");
			editor.remove("userName");
			editor.remove("nickName");
			editor.remove("grade");
			editor.remove("name");
			editor.remove("gc");
			editor.remove("sc");
			editor.remove("maxLife");
			editor.remove("nowLife");
			editor.remove("maxEnergy");
			editor.remove("nowEnergy");
			editor.remove("company");
			editor.remove("e-mail");
			editor.remove("mood");
			editor.remove("loginTimeMillis");
			editor.remove("loginDate");
			editor.commit();
		}
	}
}
