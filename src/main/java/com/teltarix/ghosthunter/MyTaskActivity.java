/*
 * Shows the task screen, with a return button and three tab buttons. Each tab remembers its
 * position and, on release, moves the selected background from the previous tab to itself.
 * Selecting a tab changes only the highlight.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;

import teltarix.viewHelper.ButtonAnimation;

public class MyTaskActivity extends Activity {
	private Context _context;
	public ImageButton ibReturn;
	private ArrayList<Button> tabs = new ArrayList<Button>();
	/**
	 * Index into tabs of the highlighted tab; it starts at 0, and this code does not set any
	 * background at start-up.
	 */
	private int _selectedTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		this._context = this;
		init();
	}

	private void init() {
		ibReturn = (ImageButton) findViewById(R.id.ibReturn);
		ibReturn.setOnTouchListener(new ButtonTouchListener());

		// The order of these ids gives each tab its index.
		int btIds[] = new int[] { R.id.btTab0, R.id.btTab1, R.id.btTab2 };

		for (int i = 0, count = btIds.length; i < count; i++) {
			Button bt = (Button) findViewById(btIds[i]);
			bt.setOnTouchListener(new TabTouchListener(i));
			tabs.add(bt);
		}
	}

	private void close(int type) {
		Intent intent = new Intent();
		// Finishes with RESULT_OK and an empty intent; the argument is not read.
		setResult(RESULT_OK, intent);
		this.finish();
	}

	public class ButtonTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_DOWN) {
				// 改变图片
				ButtonAnimation.longButtonOnTouchIn(v);
			}
			if (eventaction == MotionEvent.ACTION_UP) {
				// 改变图片
				ButtonAnimation.longButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.ibReturn:// 返回
					close(1);
					break;

				}
			}
			// Returning true consumes all touch events on the button.
			return true;
		}

	}

	public class TabTouchListener implements View.OnTouchListener {
		private int _index;

		public TabTouchListener(int index) {
			_index = index;
		}

		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_UP) {

				// Resetting the old tab before highlighting the new one keeps a re-tapped tab
				// selected, because the same button is set back to tab_selected.
				tabs.get(_selectedTabIndex).setBackgroundResource(
						R.drawable.tab_key);

				_selectedTabIndex = _index;

				tabs.get(_index).setBackgroundResource(R.drawable.tab_selected);

				// Has no per-tab action, so every index falls to default.
				switch (_index) {
				default:
					break;
				}
			}
			return true;
		}

	}
}
