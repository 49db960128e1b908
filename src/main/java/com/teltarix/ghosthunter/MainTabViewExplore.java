/*
 * Binds a menu button and a text view from a parent view passed in, rather than from a layout of
 * its own, and sets the label at construction.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainTabViewExplore extends Activity {
	
	public View extendsView=null;
	public Context context;
	private Button buttonMenu;
	private TextView textView1;
	/*
	 * 参数：
	 * 第1个为父级Activity的布局View，用于使用其中定义的组件
	 * 第2个为上下文
	 * 
	 * */
	public MainTabViewExplore(View extendsView,Context context) {
		this.extendsView = extendsView;
		this.context=context;
		//获取extendsView的button
		System.out.println("开始");
		// Both lookups search only inside extendsView, so that view must contain these ids.
		buttonMenu = (Button)extendsView.findViewById(R.id.buttonMenu);
		textView1 = (TextView)extendsView.findViewById(R.id.textView1);
		textView1.setText("开发");
	}
}
