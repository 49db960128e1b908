/*
 * Holds process-wide screen metrics as static state: the view size from the cocos2d director, its
 * ratio to the 720 by 1280 design size, the window size, and the density folder used for
 * background images. One of the two init methods must run before the getters return sensible
 * values. Only getScaleX, getScaleY, getWinCenter and getViewCenter run init themselves, and only
 * while their value is still zero. The remaining helpers turn fractions, random picks and top-left
 * coordinates into window positions.
 */
package teltarix.game.ccanim;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Random;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCAnimComm {

	// 設計サイズ 720＊1280 に対する倍率
	private static float _scaleX = 0;
	private static float _scaleY = 0;
	private static String _sizeDir = "xxhdpi";
	private static float _sizeScale = 1;

	// 実めにviewを設置した画面の場所と大きさ
	private static float _viewWidth = 0;
	private static float _viewHeight = 0;

	// 画面の大きさ
	private static float _winWidth = 0;
	private static float _winHeight = 0;

	/**
	 * Seeded from the clock truncated to int, and shared by the random position helpers.
	 */
	public static Random rd = new Random(((int) System.currentTimeMillis()));

	public static void init(Context context) {
		CGSize winsize = CCDirector.sharedDirector().winSize();
		_viewWidth = winsize.width;
		_viewHeight = winsize.height;

		_scaleX = _viewWidth / CCAnimBasic.DesignWidth;
		_scaleY = _viewHeight / CCAnimBasic.DesignHeight;

		
		// 画面の解像度の取得
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		_winWidth = dm.widthPixels;
		_winHeight = dm.heightPixels;

		// The density folder follows the horizontal scale: a 1080-wide view gives 1.5 and xxhdpi,
		// while a 540-wide view gives 0.75 and hdpi.
		if (_scaleX < 1) {
			_sizeDir = "hdpi";
			_sizeScale = 0.5f;
		} else if (_scaleX == 1) {
			_sizeDir = "xhdpi";
			_sizeScale = 1f;
		} else {
			_sizeDir = "xxhdpi";
			_sizeScale = 1f;
		}
	}

	public static void init() {
		CGSize winsize = CCDirector.sharedDirector().displaySize();
		_viewWidth = winsize.width;
		_viewHeight = winsize.height;

		_scaleX = _viewWidth / CCAnimBasic.DesignWidth;
		_scaleY = _viewHeight / CCAnimBasic.DesignHeight;

		// Both window sides use the horizontal scale, so the window keeps the design's 9:16 shape
		// even when the view does not.
		_winWidth = _scaleX * CCAnimBasic.DesignWidth;
		_winHeight = _scaleX * CCAnimBasic.DesignHeight;

		if (_scaleX < 1) {
			_sizeDir = "hdpi";
			_sizeScale = 0.5f;
		} else if (_scaleX == 1) {
			_sizeDir = "xhdpi";
			_sizeScale = 1f;
		} else {
			_sizeDir = "xxhdpi";
			_sizeScale = 1f;
		}

		Log.d("===== View ==========", _viewWidth + " , " + _viewHeight + ","
				+ _scaleX + "," + _scaleY);
		Log.d("===== 窗口 ==========", _winWidth + " , " + _winHeight);
		Log.d("====== Design Size =======", "720.0 , 1280.0");
	}

	public static float getScaleX() {
		if (_scaleX == 0) {
			init();
		}
		return _scaleX;
	}

	public static float getScaleY() {
		if (_scaleY == 0) {
			init();
		}
		return _scaleY;
	}

	public static CGPoint getWinCenter() {
		if (_winWidth == 0) {
			init();
		}
		return CGPoint.ccp(_winWidth / 2, _winHeight / 2);
	}

	public static CGPoint getViewCenter() {
		if (_winWidth == 0) {
			init();
		}
		return CGPoint.ccp(_viewWidth / 2, _viewHeight / 2);
	}

	public static float getWinWidth() {
		return _winWidth;
	}

	public static float getWinHeight() {
		return _winHeight;
	}

	public static float getViewWidth() {
		return _viewWidth;
	}

	public static float getViewHeight() {
		return _viewHeight;
	}

	public static float getX(float xp) {
		return _winWidth * xp;
	}

	public static float getY(float yp) {
		return _winHeight * yp;
	}

	public static CGPoint getPoint(float xp, float yp) {
			return CGPoint.ccp(_winWidth * xp, _winHeight * yp);
	}

	 public static float getRandomX(float minPercent , float maxPercent) {

		// Bounds are truncated to int, and nextInt needs a positive span, so max must exceed min
		// after truncation. For width 720 and the range 0.1 to 0.5, the result is a whole number
		// in [72, 360).
		int min = (int) (getMaxX() * minPercent);
		int max = (int) (getMaxX() * maxPercent);
		float x = rd.nextInt(max - min) + min;
		return x;
	 }
	
	public static float getRandomX() {

		// The result lies in [10, width + 10).
		float x = rd.nextInt((int)getMaxX()) + 10;
		return x;
	}

	 public static float getRandomY(float minPercent , float maxPercent) {
	
		int min = (int) (getMaxY() * minPercent);
		int max = (int) (getMaxY() * maxPercent);
		float y = rd.nextInt(max - min) + min;
		return y;
	 }

	public static float getRandomY() {
		float y = rd.nextInt((int)getMaxY()) + 10;
		return y;
	}

	 public static float getMaxX(){
		 return getWinWidth();
	 }
	
	 public static float getMaxY(){
		 return getWinHeight();
	 }

	public static CGPoint convertToGL(float x, float y) {
		// Flips y from a top-left origin to OpenGL's bottom-left one.
		return CGPoint.ccp(x, _winHeight - y);
	}

	public static CGPoint convertToGL(CGPoint p) {
		return convertToGL(p.x, p.y);
	}

	public static String getBackgroundPath() {
		return "background/" + _sizeDir;
	}

}
