package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for the Baidu map SDK (not the real library): the map view, a plain View holding one
 * BaiduMap (the same from every getMap()). It draws nothing; a tap (down and up close together)
 * goes to the map's markers or click listener, a long press to its long-click listener.
 */
public class MapView extends View {
	private final BaiduMap map;
	private float downX;
	private float downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
					map.longPress((int) event.getX(), (int) event.getY());
				} else {
					map.tap((int) event.getX(), (int) event.getY(), slop);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
