/*
 * Caches goods icon textures, loaded once from the goods table, and looks them up by code.
 */
package teltarix.game.ccanim;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

import teltarix.tss.database.DBHelper;

public class CCAnimGoods {

	private static List<CCTexture2D> cctGoods = null;

	/**
	 * Runs parallel to cctGoods: the code at each index names the texture at the same index.
	 */
	private static List<String> goodsCode = new ArrayList<String>();

	public static CCSprite get(String code) {
		return CCSprite.sprite("goods/goods_ico_" + code + ".png");
	}

	public static CCTexture2D getTexture2D(String code) {

		CCTexture2D texture = null;

		// Returns null before init has run or when no row carries the code. The first match wins.
		if (cctGoods != null) {

			int c = goodsCode.size();

			for (int i = 0; i < c; i++) {
				if (goodsCode.get(i).equals(code)) {
					texture = cctGoods.get(i);
					break;
				}
			}
		}
		return texture;
	}

	// 品物の画像を一回だけ読み込む
	public static void init(Context context) {
		// This guard turns later calls into no-ops, so the table is read only on the first call.
		if(cctGoods == null){
			cctGoods = new ArrayList<CCTexture2D>();
			DBHelper db = new DBHelper(context);
			String sql = "select name,code from goods";
			Cursor cursor = db.getCursor(sql);
			cursor.moveToFirst();
			int c = cursor.getCount();
			for (int i = 0; i < c; i++) {
				goodsCode.add(cursor.getString(1));
				cctGoods.add(CCTextureCache.sharedTextureCache().addImage(
						"goods/goods_ico_" + cursor.getString(1) + ".png"));
				cursor.moveToNext();
			}
		}
	}
}
