/*
 * Builds and serves monster images from static state. init lists the small face resource ids
 * through ICOHelper, then composes a 3-by-21 frame table per grade by overlaying bottom images
 * onto ghost frames. add keeps parallel face, name and dbid lists, and their shared position is
 * the face index the getters take. The animation lookups pick one of three grades from the gap
 * between the player's grade and a monster's.
 */
package teltarix.game.comm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teltarix.ghosthunter.R;

import java.util.ArrayList;

import teltarix.game.member.MemberInfo;

public class MonsterFace {

	/**
	 * faces, names and dbids are appended together by add, so one position names the same face in
	 * all three; drawableIds holds init's ids followed by any that add appends.
	 */
	private static ArrayList<Drawable> faces = new ArrayList<Drawable>();
	private static ArrayList<String> names = new ArrayList<String>();
	private static ArrayList<Integer> dbids = new ArrayList<Integer>();
	private static ArrayList<Integer> drawableIds = new ArrayList<Integer>();
	/**
	 * For each grade 0 to 2, frame 0 is the null image and 20 frames are built from ten ghost
	 * images, which fills all 21 slots.
	 */
	private static Bitmap[][] ani = new Bitmap[3][21];

	public static void init(Context context) {
		Bitmap[][] bottomAni = new Bitmap[3][4];
		int num = 0;
		// each init (every map screen) lists the face ids afresh
		drawableIds.clear();
		while (true) {
			// Caps the scan at ids 0 to 100; the first non-positive id ends it earlier.
			if (num > 100)
				break;
			if (ICOHelper.getMonsterMinFaceId(context, num) > 0)
				drawableIds.add(ICOHelper
						.getMonsterMinFaceId(context, num));
			else
				break;
			num++;
		}

		Resources res = context.getResources();

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				bottomAni[i][j] = ((BitmapDrawable) res.getDrawable(res
						.getIdentifier("monster_min_bottom_" + i + j,
								"drawable", context.getPackageName())))
						.getBitmap();
			}
		}
		Bitmap nul = ((BitmapDrawable) res.getDrawable(context.getResources()
				.getIdentifier("monster_min_null", "drawable",
						context.getPackageName()))).getBitmap();
		for (int i = 0; i < 3; i++) {
			int aniIndex = 0;
			int bottomIndex = 0;
			ani[i][aniIndex] = nul;
			aniIndex++;

			// Ghost images j 0 to 2 give one merged frame each, j 3 to 7 give three each, and j 8
			// and 9 are used unmerged, so 1 + 3 + 15 + 2 = 21. The bottom index cycles 0 to 3
			// across merges; for example, j=3 takes overlays 3, 0 and 1.
			for (int j = 0; j < 10; j++) {
				Bitmap ghost = ((BitmapDrawable) res.getDrawable(context
						.getResources().getIdentifier(
								"monster_" + i + "_min_ani_" + j, "drawable",
								context.getPackageName()))).getBitmap();
				if (j >= 3 && j <= 7) {
					for (int k = 0; k < 3; k++) {
						ani[i][aniIndex] = merge(ghost,
								bottomAni[i][bottomIndex]);
						aniIndex++;
						bottomIndex++;
						if (bottomIndex >= 4) {
							bottomIndex = 0;
						}
					}
				} else {
					if (j <= 7) {
						ani[i][aniIndex] = merge(ghost,
								bottomAni[i][bottomIndex]);
						aniIndex++;
						bottomIndex++;
						if (bottomIndex >= 4) {
							bottomIndex = 0;
						}
					} else {
						ani[i][aniIndex] = ghost;
						aniIndex++;
					}
				}

			}
		}
	}

	/**
	 * Draws mask at the top-left of src with a default Paint. An immutable src is first copied to
	 * a mutable ARGB_8888 bitmap, so the result is a new bitmap; a mutable src is drawn on in
	 * place and returned.
	 */
	private static Bitmap merge(Bitmap src, Bitmap mask) {
		if (!src.isMutable()) {
			src = src.copy(Bitmap.Config.ARGB_8888, true);
		}
		Paint paint = new Paint();
		Canvas canvas = new Canvas(src);

		canvas.drawBitmap(mask, 0, 0, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return src;
	}

	/**
	 * 取得face的资源id
	 */
	public static int getDrawableId(int faceId) {
		return drawableIds.get(faceId);
	}

	public static int add(int dbid, String name, int drawable, View view) {
		// Uses a default alpha of 9 on Drawable's 0 to 255 scale.
		return add(dbid, name, drawable, 9, view);
	}

	public static int add(int dbid, String name, int drawable, int alpha,
			View view) {
		Resources res = view.getResources();
		Drawable mf = res.getDrawable(drawable);
		mf.setAlpha(alpha);
		faces.add(mf);
		drawableIds.add(drawable);
		names.add(name);
		dbids.add(dbid);
		// Returns the new face's position, which get, getName and getID accept.
		return faces.size() - 1;
	}

	public static Drawable get(int id) {
		return faces.get(id);
	}

	public static Drawable getById(int dbid) {
		Drawable mf = null;
		int len = faces.size();
		for (int i = 0; i < len; i++) {
			if (dbids.get(i) == dbid) {
				mf = get(i);
				break;
			}
		}
		return mf;
	}

	public static int getIndexIdById(int dbid) {
		// Returns 0 both for a match at position 0 and for no match.
		int _id = 0;
		int len = dbids.size();
		for (int i = 0; i < len; i++) {
			if (dbids.get(i) == dbid) {
				_id = i;
				break;
			}
		}

		return _id;
	}

	public static String getName(int id) {
		return names.get(id);
	}

	public static int getID(int id) {
		return dbids.get(id);
	}

	public static int count() {
		return faces.size();
	}

	public static int getAnimationCount(int id) {
		return ani[id].length;
	}

	public static Bitmap getAnimationBitmap(int grade, int id) {
		return ani[grade][id];
	}

	public static int getAnimationDrawableID(int grade) {
		int animId = 0;
		// Any grade other than 0, 1 or 2 yields 0.
		switch (grade) {
		case 0:
			animId = R.anim.monster_0;
			break;
		case 1:
			animId = R.anim.monster_1;
			break;
		case 2:
			animId = R.anim.monster_2;
			break;
		}
		return animId;
	}

	public static int getAnimationDrawableID(int monsterGrade, int mode) {
		// With player grade 5, monster grade 7 gives -2, so grade 2; monster grade 4 gives 1, so
		// grade 0; monster grade 5 or 6 gives grade 1.
		int gradeDiff = MemberInfo.grade() - monsterGrade;
		int grade = 0;

		if (gradeDiff >= 1) {
			grade = 0;
		}
		if (gradeDiff < 1 && gradeDiff >= -1) {
			grade = 1;
		}
		if (gradeDiff < -1) {
			grade = 2;
		}

		return getAnimationDrawableID(grade);
	}
}
