/*
 * Shows the player's backpack as a grid of goods and lets the player use, discard or set a
 * shortcut for one item. It builds the grid from the local memberGoods and goods tables and pads
 * it with empty cells up to a capacity that depends on the member's grade. Tapping a filled cell
 * copies that cell's data into the static selectItem fields and opens a single-choice dialog. For
 * use and discard, a waiting dialog is shown and a SelectThread calls the remote API off the UI
 * thread. That thread posts the status to handler, which updates the local table, the grid cell
 * and the capacity text, then shows a toast.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.game.comm.GameHelper;
import teltarix.game.comm.ICOHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class MyGoodsBackpackActivity extends Activity {
	private Context context;
	private GridView gvGoods;
	private SimpleAdapter saImageItems;
	private TextView tvNum;
	private Button btWarehouse;
	private Button btShopping;// 跳转至到商店
	private Button btReturn;
	/**
	 * Capacity of the grid and count of filled cells; both are shown by backpackSizeInit as
	 * occupied/size.
	 */
	private int backpackSize;
	private int occupiedNum;
	private DBHelper dbh;
	private Cursor cursor;
	/**
	 * Written by the worker thread and read by handler after the message arrives, for the new life
	 * and energy values.
	 */
	private XDataRow xdr;
	private DialogButtonOnClick dialogButtonOnClick;
	private Dialog dialog;
	/**
	 * Item order must match the index cases 0, 1 and 2 in DialogButtonOnClick.
	 */
	private String[] singleChoiceItem = { "使用", "丢弃", "快捷设置" };

	private CustomProgressWaittingDialog progressDialog;

	/**
	 * Static selection shared by the click listener, the dialog listener, the worker thread and
	 * handler; each tap on a filled cell overwrites it, so only one selection exists at a time.
	 */
	public static class selectItem {
		public static int index;
		public static String gId;
		public static String dbId;
		public static String name;
		public static String count;
		/**
		 * Quantity acted on, as a string; it is set to "1" before each use or discard thread
		 * starts.
		 */
		public static String optionNum;
		/**
		 * Life and energy gains read from the goods row; used for the full-stat checks and the
		 * success message.
		 */
		public static int life;
		public static int energy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_goods_backpack);
		this.context = this;
		viewInit();
		gridViewInit();
	}

	/*
	 * 初始化组件
	 */
	private void viewInit() {
		tvNum = (TextView) findViewById(R.id.tvNum);
		gvGoods = (GridView) findViewById(R.id.gvGoods);
		btWarehouse = (Button) findViewById(R.id.btWarehouse);

		btShopping = (Button) findViewById(R.id.btShopping);
		btShopping.setOnTouchListener(new MidButtonTouchListener());

		btReturn = (Button) findViewById(R.id.btReturn);
		btReturn.setOnTouchListener(new MidButtonTouchListener());
	}

	/*
	 * 根据背包中道具数量初始化
	 */
	private void gridViewInit() {
		List<Map<String, Object>> lstImageItem = new ArrayList<Map<String, Object>>();

		backpackSize = GameHelper.getBackpackSize(MemberInfo.grade());// 获得玩家背包的大小
		occupiedNum = 0;// 背包中已占有的位置

		if (dbh == null) {
			dbh = new DBHelper(context);
		}
		cursor = dbh
				.getCursor("select gId,dbId,num from memberGoods where num>0 and memberId="+MemberInfo.memberId());
		if (cursor.getCount() > 0) {
			// Rows beyond capacity are never shown, because the loop breaks once occupiedNum
			// reaches backpackSize instead of moving to the next row.
			while (cursor.isAfterLast() == false) {
				String sql = "select name,code from goods where dbId="
						+ cursor.getString(0);

				// goods[0] is the name and goods[1] is the icon code, in the order of the select
				// list.
				String[] goods = dbh.getColumnArray(sql);

				Map<String, Object> map = new HashMap<String, Object>();
				// tvGId holds memberGoods.gId, which is used as goods.dbId in later queries; tvId
				// holds the memberGoods row's own dbId.
				map.put("tvGId", cursor.getString(0));
				map.put("tvId", cursor.getString(1));
				int id = ICOHelper.getGoodsId(context, goods[1]);// 获得道具的图标
				// The icon key is added only for a positive resource id.
				if (id > 0) {
					map.put("ivGoods", id);
				}
				map.put("tvGoodsName", goods[0]);
				map.put("tvGoodsNum", cursor.getString(2));
				lstImageItem.add(map);

				occupiedNum++;
				if (occupiedNum >= backpackSize) {
					break;
				} else {
					cursor.moveToNext();
				}

			}
		}
		// Runs after counting and before padding, so the text shows only real items.
		backpackSizeInit();// 初始化container标签

		// 对于空余位置进行标签填充
		for (int i = occupiedNum; i < backpackSize; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tvGId", "0");
			map.put("tvId", "0");
			map.put("ivGoods", "");
			map.put("tvGoodsName", "");
			map.put("tvGoodsNum", "");
			lstImageItem.add(map);
		}

		saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.view_goods_col, new String[] { "tvGId", "tvId",
						"ivGoods", "tvGoodsName", "tvGoodsNum" }, new int[] {
						R.id.tvGId, R.id.tvId, R.id.ivGoods, R.id.tvGoodsName,
						R.id.tvGoodsNum });
		// 添加并且显示
		gvGoods.setAdapter(saImageItems);
		// 添加消息处理
		gvGoods.setOnItemClickListener(new ItemClickListener());
	}

	/*
	 * 背包空间初始化文本显示 包容量
	 */
	private void backpackSizeInit() {
		tvNum.setText("容量:" + occupiedNum + "/" + backpackSize);
	}

	/*
	 * 更新物品中部分物品的数量信息 通过选择项来获得相应的序号及选择数量号
	 * 
	 * @param index 选择项
	 */
	public void updateGridView(int index) {
		// Edits the adapter's own map in place, then notifyDataSetChanged redraws it; for example,
		// count "5" minus optionNum "1" shows 4.
		if (index < gvGoods.getCount()) {
			Map<String, Object> map = (HashMap<String, Object>) saImageItems
					.getItem(index);
			String nowNum = String.valueOf(Integer.parseInt(selectItem.count)
					- Integer.parseInt(selectItem.optionNum));
			map.put("tvGoodsNum", nowNum);
		}
		saImageItems.notifyDataSetChanged();
	}

	/*
	 * 清除用户选择的道具
	 * 
	 * @param index 选择项
	 */
	public void clearGridView(int index) {
		// Resets the cell to the same values as a padding cell, so it becomes empty and can no
		// longer be clicked.
		if (index < gvGoods.getCount()) {
			Map<String, Object> map = (HashMap<String, Object>) saImageItems
					.getItem(index);
			map.put("tvGId", "0");
			map.put("tvId", "0");
			map.put("ivGoods", "");
			map.put("tvGoodsName", "");
			map.put("tvGoodsNum", "");
		}

		saImageItems.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// Request code 0 is the shop started from btShopping; after it the whole grid and its
			// adapter are rebuilt from the database.
			case 0:
				gridViewInit();
				break;
			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	/*
	 * 按返回键
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		close();
	}

	/*
	 * 退出
	 */
	private void close() {
		Intent intent = new Intent();
		// The caller receives status 0 with RESULT_OK on both the back key and the return button.
		intent.putExtra("status", 0);

		setResult(RESULT_OK, intent);
		this.finish();
	}

	/*
	 * 增加点击在每个格子上的监听并处理
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);

			// dbId is assigned before the check, so tapping an empty cell sets it to "0" and
			// leaves the other fields unchanged.
			selectItem.dbId = (String) item.get("tvId");
			if (!selectItem.dbId.equals("0")) {
				selectItem.index = position;
				selectItem.name = (String) item.get("tvGoodsName");
				selectItem.gId = (String) item.get("tvGId");
				selectItem.count = (String) item.get("tvGoodsNum");

				// Icon is looked up from the goods code by gId; a negative id falls back to a
				// system star.
				int icoId = ICOHelper.getGoodsId(context, dbh.getStr("select code from goods where dbid="+ selectItem.gId));
				if (icoId < 0) {
					icoId = android.R.drawable.btn_star;
				}

				// The listener is reused across dialogs, and its index is reset to 0 to match the
				// item checked by default; otherwise the last choice would carry over.
				if (dialogButtonOnClick == null) {
					dialogButtonOnClick = new DialogButtonOnClick(0);
				} else {
					// 与默认选中的第一项保持一致
					dialogButtonOnClick.index = 0;
				}

				// One listener receives both the list choices and the two buttons.
				dialog = new AlertDialog.Builder(context).setIcon(icoId)
						.setTitle(selectItem.name)
						.setSingleChoiceItems(singleChoiceItem, 0, dialogButtonOnClick)
						.setPositiveButton(
								MyGoodsBackpackActivity.this
										.getString(R.string.midbutton_ok),
								dialogButtonOnClick)
						.setNegativeButton(
								MyGoodsBackpackActivity.this
										.getString(R.string.comm_no),
								dialogButtonOnClick).create();

				dialog.show();
			}
		}
	}

	/*
	 * 对话框中点击事件监听
	 * 
	 */
	private class DialogButtonOnClick implements
			DialogInterface.OnClickListener {
		private int index;

		public DialogButtonOnClick(int index) {
			this.index = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			// List positions arrive as which >= 0, while the buttons arrive as negative constants;
			// a list tap only records the choice.
			if (which >= 0) {
				index = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				switch (index) {
				case 0:// 使用
					int scope = dbh
							.getInt("select scope from goods where dbId="
									+ selectItem.gId);

					// 判断是否为允许个人使用的道具
					if (scope != 1) {
						Toast.makeText(
								context,
								MyGoodsBackpackActivity.this
										.getString(R.string.message_use_lost),
								Toast.LENGTH_LONG).show();
						break;
					}

					// 判断是否为生命力或者精力值为满的状态，如果满弹出提示
					boolean lifeFull = MemberInfo.lifeIsFull();
					boolean energyFull = MemberInfo.energyIsFull();
					String[] lifeEnergy = dbh
							.getColumnArray("select life,energy from goods where dbId="
									+ selectItem.gId);
					selectItem.life = Integer.parseInt(lifeEnergy[0]);
					selectItem.energy = Integer.parseInt(lifeEnergy[1]);
					// These branches return rather than break, so the item dialog stays open after
					// the toast.
					if (lifeFull && energyFull) {
						Toast.makeText(
								context,
								MyGoodsBackpackActivity.this
										.getString(R.string.message_use_le_full),
								Toast.LENGTH_LONG).show();
						return;
					} else if (lifeFull && energyFull) {
						Toast.makeText(
								context,
								MyGoodsBackpackActivity.this
										.getString(R.string.message_use_energy_full),
								Toast.LENGTH_LONG).show();
						return;
					} else if (lifeFull || energyFull) {
						if (selectItem.energy > 0 && energyFull) {
							Toast.makeText(
									context,
									MyGoodsBackpackActivity.this
											.getString(R.string.message_use_energy_full),
									Toast.LENGTH_LONG).show();
							return;
						} else if (selectItem.life > 0 && lifeFull) {
							Toast.makeText(
									context,
									MyGoodsBackpackActivity.this
											.getString(R.string.message_use_life_full),
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					// 显示等待
					if (progressDialog == null) {
						progressDialog = CustomProgressWaittingDialog
								.createDialog(context);
					}
					progressDialog.show();

					selectItem.optionNum = "1";
					SelectThread useThread = new SelectThread("use");
					new Thread(useThread).start();
					break;
				case 1:// 丢弃
					if (progressDialog == null) {
						progressDialog = CustomProgressWaittingDialog
								.createDialog(context);
					}
					progressDialog.show();

					selectItem.optionNum = "1";
					SelectThread discardThread = new SelectThread("discard");
					new Thread(discardThread).start();
					break;
				// Opens the shortcut screen with the goods id and type "1", without waiting for a
				// result.
				case 2:// 快捷设置
					Intent shortcutIntent = new Intent(context,
							ShortcutKeySettingActivity.class);
					Bundle shortcutBundle = new Bundle();
					shortcutBundle.putString("dbId", selectItem.gId);
					shortcutBundle.putString("type", "1");
					shortcutIntent.putExtras(shortcutBundle);
					startActivity(shortcutIntent);

					break;
				}

				dialog.dismiss();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Runs the server call off the UI thread; type "use" or "discard" picks the API method, and
	 * both send gid, dbid, the current count as nc and the quantity as num.
	 */
	class SelectThread implements Runnable {
		private String type;

		public SelectThread(String type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Stays 0 if type matches neither case, which handler then treats as an unknown error.
			int code = 0;
			Log.d("MyGoodsBackpack", type);
			switch (type) {
			case "use":
				xdr = APIHelper.getDataRow("MemberGoods", "useone",
						"&gid=" + selectItem.gId + "&dbid=" + selectItem.dbId
								+ "&nc=" + selectItem.count + "&num="
								+ selectItem.optionNum);
				code = Integer.parseInt(xdr.getStatus("code"));
				break;
			case "discard":
				xdr = APIHelper.getDataRow("MemberGoods", "discardone",
						"&gid=" + selectItem.gId + "&dbid=" + selectItem.dbId
								+ "&nc=" + selectItem.count + "&num="
								+ selectItem.optionNum);
				code = Integer.parseInt(xdr.getStatus("code"));
				break;
			}

			// 把状态保存到Bundle中
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("status", code);
			data.putString("type", type);
			msg.setData(data);
			// 通过handler对象将Message发送会UI线程
			handler.sendMessage(msg);
		}
	}

	// 线程消息处理函数
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 得到Bundle中的数据
			Bundle data = msg.getData();

			int code = data.getInt("status");
			String type = data.getString("type");

			// 1 is success; -243, -244 and -101 have their own messages with the item name; any
			// other code is shown in brackets.
			switch (code) {
			case 1:
				// 判断选择的数量是否为所有数量
				if (selectItem.count.equals(selectItem.optionNum)) {
					dbh.execSQL("delete from memberGoods where dbId="
							+ selectItem.dbId);
					clearGridView(selectItem.index);
					occupiedNum--;
					backpackSizeInit();// 更新包容量
				} else {
					dbh.execSQL("update memberGoods set num=num-"
							+ selectItem.optionNum + " where dbId="
							+ selectItem.dbId);
					updateGridView(selectItem.index);
				}

				progressDialog.cancel();

				String message = "";
				switch (type) {
				case "use":
					// 保存信息
					MemberInfo.setStatus(Long.parseLong(xdr.getColumn(0)),Long.parseLong(xdr.getColumn(1)));
					// 提示用户使用道具成功
					message = MyGoodsBackpackActivity.this
									.getString(R.string.message_use_finish)
							+ selectItem.name
							+ ":" + selectItem.optionNum;
					// Only positive gains are added to the message.
					if (selectItem.life > 0) {
						message += "\n"
								+ MyGoodsBackpackActivity.this
										.getString(R.string.message_myinfomation_life)
								+ "+" + selectItem.life;
					}
					if (selectItem.energy > 0) {
						message += "\n"
								+ MyGoodsBackpackActivity.this
										.getString(R.string.message_myinfomation_energy)
								+ "+" + selectItem.energy;
					}

					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					break;
				case "discard": // 提示用户丢弃道具成功
					message = MyGoodsBackpackActivity.this
							.getString(R.string.message_discard_finish)
							+ selectItem.name + ":" + selectItem.optionNum;
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case -243:
				progressDialog.cancel();
				message = MyGoodsBackpackActivity.this
						.getString(R.string.error_243)
						+ selectItem.name;
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				break;
			case -244:
				progressDialog.cancel();
				message = MyGoodsBackpackActivity.this
						.getString(R.string.error_244)
						+ selectItem.name;
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				break;
			case -101:
				progressDialog.cancel();
				message = MyGoodsBackpackActivity.this
						.getString(R.string.error_101)
						+ selectItem.name;
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				break;
			default:
				progressDialog.cancel();
				Toast.makeText(
						context,
						"("
								+ code
								+ ")"
								+ MyGoodsBackpackActivity.this
										.getString(R.string.error_operation_lost)
								+ ":" + selectItem.name, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	// 按键效果监听器
	public class MidButtonTouchListener implements View.OnTouchListener {

		/**
		 * Swaps the button image on press and release and acts only on ACTION_UP; returning true
		 * consumes every event.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_DOWN) {
				// 改变图片
				ButtonAnimation.midButtonOnTouchIn(v);
			}
			if (eventaction == MotionEvent.ACTION_UP) {
				// 改变图片
				ButtonAnimation.midButtonOnTouchOut(v);

				switch (v.getId()) {
				case R.id.btShopping:
					Intent shoppingIntent = new Intent(context,
							GoodsShoppingActivity.class);
					// Request code 0 makes onActivityResult rebuild the grid after a purchase.
					startActivityForResult(shoppingIntent, 0);
					break;
					
				case R.id.btReturn:// 返回
					close();
					break;
				}
			}
			return true;
		}
	}
}
