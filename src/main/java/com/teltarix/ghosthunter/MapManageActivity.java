/*
 * Manages Baidu offline map downloads: it lists the cities already stored on the device, lets the
 * user pick new provinces or cities to download, and starts, pauses or deletes the selected one.
 * onCreate creates and initialises an MKOfflineMap, builds cityList from its stored update
 * records, and binds that list to lvCity. A row click sets selectedCity and opens the option
 * panel; the add button opens the selection panel, whose spinner choice fills a second list.
 * Progress reaches the activity through onGetOfflineMapState, which updates the matching
 * CityStructure and its row. Row positions, cityList indexes and each city's sort field are kept
 * equal so that one index addresses all three.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.comm.StringHelper;
import teltarix.game.MapLocation.CityStructure;
import teltarix.viewHelper.ButtonAnimation;

/**
 * 离线地图页面
 */
public class MapManageActivity extends Activity implements MKOfflineMapListener {

	private Context context;
	private TextView tvNum;
	private Button btAdd, btReturn;
	private ListView lvCity;

	private FrameLayout lyOption = null;
	private TextView tvCityName;
	private Button btDownload, btStop, btDelete;
	private ImageButton ibReturn;

	private ImageButton ibReturn2;
	private ListView lvSelect;
	private Spinner spProvince;
	private FrameLayout lySelect = null;

	private SimpleAdapter adapter;
	private SimpleAdapter adapter2;
	/**
	 * Each entry's sort must equal its index here, because start, stop, onPause and setCity go
	 * from sort straight to cityList.get(sort) and the adapter row; remove and the add path
	 * renumber every entry after changing the list.
	 */
	private ArrayList<CityStructure> cityList = null;
	/**
	 * Set by a row click or by choosing a new city; start, stop, remove and onPause all act on it.
	 */
	private CityStructure selectedCity = null;

	private MKOfflineMap mOffline = null;

	/**
	 * Top-level offline records; province[i] holds the name of provinceList.get(i), so a spinner
	 * position indexes this list directly.
	 */
	private ArrayList<MKOLSearchRecord> provinceList = null;
	private String[] province = null;
	/**
	 * The cities shown below the header row of lvSelect; a click at position p > 0 maps to element
	 * p - 1.
	 */
	private ArrayList<MKOLSearchRecord> selectCityList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_manage);

		context = this;

		// The offline engine has to be initialised before initCityData, which reads its stored
		// update records.
		this.mOffline = new MKOfflineMap();
		mOffline.init(this);

		// initView must run before initData, which writes to tvNum and lvCity.
		initView();
		initCityData();
		initData();
	}

	private void initView() {
		tvNum = (TextView) findViewById(R.id.tvNum);
		btAdd = (Button) findViewById(R.id.btAdd);
		btReturn = (Button) findViewById(R.id.btReturn);

		lvCity = (ListView) findViewById(R.id.lvCity);

		btAdd.setOnTouchListener(new MidButtonTouchListener());
		btReturn.setOnTouchListener(new MidButtonTouchListener());
	}

	private void initCityData() {
		cityList = new ArrayList<CityStructure>();
		ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		// 添加离线地图城市
		int sort = 0;
		for (MKOLUpdateElement r : localMapList) {
			CityStructure city = new CityStructure();

			city.id = r.cityID;
			city.name = r.cityName;
			city.size = r.size;

			city.isHot = false;

			city.size = r.size;
			city.serversize = r.serversize;
			// A partial download is shown as paused (status 3) and a complete one as downloaded
			// (status 1).
			if (r.size < r.serversize) {
				city.status = 3;
				// Integer percent, truncated: size 30 of serversize 120 gives 3000 / 120 = 25. The
				// else branch covers equal sizes, so the divisor is nonzero whenever serversize is
				// positive.
				city.downloadPercent = city.size * 100 / city.serversize;
			} else {
				city.downloadPercent = 100;
				city.status = 1;
			}

			city.sort = sort++;
			cityList.add(city);
		}
	}

	private void showOption() {
		// The option panel's views are looked up and wired only on first use; later calls only set
		// the city name and show the panel.
		if (lyOption == null) {
			lyOption = (FrameLayout) findViewById(R.id.lyOption);

			tvCityName = (TextView) findViewById(R.id.tvCityName);
			btDownload = (Button) findViewById(R.id.btDownload);
			btStop = (Button) findViewById(R.id.btStop);
			btDelete = (Button) findViewById(R.id.btDelete);
			ibReturn = (ImageButton) findViewById(R.id.ibReturn);

			btDownload.setOnTouchListener(new MidButtonTouchListener());
			btStop.setOnTouchListener(new MidButtonTouchListener());
			btDelete.setOnTouchListener(new MidButtonTouchListener());
			ibReturn.setOnTouchListener(new MidButtonTouchListener());
		}

		tvCityName.setText(selectedCity.name);
		lyOption.setVisibility(View.VISIBLE);
	}

	private void showSelect() {
		if (lySelect == null) {
			lySelect = (FrameLayout) findViewById(R.id.lySelect);

			ibReturn2 = (ImageButton) findViewById(R.id.ibReturn2);
			lvSelect = (ListView) findViewById(R.id.lvSelect);
			spProvince = (Spinner) findViewById(R.id.spProvince);
			spProvince.setOnItemSelectedListener(new SpinnerListener());

			ibReturn2.setOnTouchListener(new MidButtonTouchListener());

			// The province data and spinner are loaded once, on first opening. Setting the adapter
			// lets the spinner select an item, and SpinnerListener then fills lvSelect.
			initProvinceData();
			refreshProvinceSpinner();
		}
		lySelect.setVisibility(View.VISIBLE);
	}

	private void initProvinceData() {
		provinceList = this.mOffline.getOfflineCityList();
		// getOfflineCityList is used without a null check, so the engine must return a list here.
		this.province = new String[provinceList.size()];
		int i = 0;
		for (MKOLSearchRecord p : provinceList) {
			this.province[i++] = p.cityName;
		}
	}

	/**
	 * 刷新省份下拉列表
	 */
	private void refreshProvinceSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, province);
		adapter.setDropDownViewResource(R.layout.spinner_list);
		spProvince.setAdapter(adapter);
	}

	private void initData() {
		// every change of the list (start, add, delete) passes here, so the count follows it
		tvNum.setText(cityList.size() + "");
		// The keys map each row's fields onto the TextViews of the row layout in the same order.
		adapter = new SimpleAdapter(this, getData(), R.layout.view_city_map_row, new String[] { "tvId", "tvName",
				"tvSize", "tvDesc", "tvPercent" }, new int[] { R.id.tvId, R.id.tvName, R.id.tvSize, R.id.tvDesc,
				R.id.tvPercent });
		lvCity.setAdapter(adapter);
		lvCity.setItemsCanFocus(false);
		lvCity.setOnItemClickListener(new OnItemClickListenerImp(0));
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (CityStructure city : cityList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tvName", city.name);
			map.put("tvId", city.id + "");
			map.put("tvSize", StringHelper.formatStoreSize(city.serversize));

			// Status codes: 0 not downloaded, 1 downloaded, 2 downloading, 3 paused. Only 2 and 3
			// get a percent, and any other value leaves the description empty.
			switch (city.status) {
			case 0:
				map.put("tvDesc", "未下载");
				break;
			case 1:
				map.put("tvDesc", "已下载");
				break;
			case 2:
				map.put("tvDesc", "下载中");
				map.put("tvPercent", city.downloadPercent + "%");
				break;
			case 3:
				map.put("tvDesc", "暂停下载");
				map.put("tvPercent", city.downloadPercent + "%");
				break;
			}

			list.add(map);
		}

		return list;
	}

	/**
	 * 刷新数据
	 */
	public void updateListView(int index) {
		CityStructure ct = cityList.get(index);
		// The update is made in place: the map backing the row is edited, then
		// notifyDataSetChanged redraws it. The description comes from ct.desc and not from status.
		if (index < lvCity.getCount()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (HashMap<String, Object>) adapter.getItem(index);

			map.put("tvPercent", ct.downloadPercent + "%");
			map.put("tvDesc", ct.desc);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新选择城市列表
	 */
	private void refreshSelectCityData() {
		adapter2 = new SimpleAdapter(this, getSelectCityData(), R.layout.view_city_map_row, new String[] { "tvId",
				"tvName", "tvSize", "tvDesc", "tvPercent" }, new int[] { R.id.tvId, R.id.tvName, R.id.tvSize,
				R.id.tvDesc, R.id.tvPercent });
		lvSelect.setAdapter(adapter2);
		lvSelect.setItemsCanFocus(false);
		lvSelect.setOnItemClickListener(new OnItemClickListenerImp(1));
	}

	/**
	 * 获取选择城市列表数据
	 */
	private List<Map<String, Object>> getSelectCityData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		MKOLSearchRecord p = null;
		// Row 0 is always the chosen province or group itself, so it can be downloaded as a whole.
		// The rows after it are its cities.
		p = provinceList.get(spProvince.getSelectedItemPosition());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tvName", p.cityName);
		map.put("tvId", p.cityID + "");
		map.put("tvSize", StringHelper.formatStoreSize(p.size));
		list.add(map);

		// cityType 0 shows the hot city list and 1 shows the record's child cities; any other type
		// leaves only the header row.
		switch (provinceList.get(spProvince.getSelectedItemPosition()).cityType) {
		case 0:
			selectCityList = mOffline.getHotCityList();
			if (selectCityList != null) {
				for (MKOLSearchRecord r : selectCityList) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("tvName", r.cityName);
					item.put("tvId", r.cityID + "");
					item.put("tvSize", StringHelper.formatStoreSize(r.size));
					list.add(item);
				}
			}
			break;
		case 1:
			selectCityList = provinceList.get(spProvince.getSelectedItemPosition()).childCities;
			for (MKOLSearchRecord city : selectCityList) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("tvName", city.cityName);
				item.put("tvId", city.cityID + "");
				item.put("tvSize", StringHelper.formatStoreSize(city.size));
				list.add(item);
			}
			break;
		}

		return list;
	}

	/**
	 * 开始下载
	 */
	public void start() {
		// selectedCity.sort must already match its index in cityList and in the adapter, or the
		// wrong row is relabelled.
		mOffline.start(selectedCity.id);
		cityList.get(selectedCity.sort).desc = "下载中";
		updateListView(selectedCity.sort);
		Toast.makeText(this, "开始下载 [ " + selectedCity.name + " ] 离线地图.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		mOffline.pause(selectedCity.id);
		cityList.get(selectedCity.sort).desc = "暂停下载";
		updateListView(selectedCity.sort);
		Toast.makeText(this, "暂停下载 [ " + selectedCity.name + " ] 离线地图.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 删除
	 */
	public void remove() {
		mOffline.remove(selectedCity.id);
		// Removing by sort shifts later entries down by one, so their sort values are renumbered
		// to their new indexes before initData rebuilds the list.
		cityList.remove(selectedCity.sort);
		int i = 0;
		for (CityStructure city : cityList) {
			city.sort = i++;
		}
		initData();
		Toast.makeText(this, "删除 [ " + selectedCity.name + " ] 地图. ", Toast.LENGTH_SHORT).show();
		// The deleted city is no longer selected, so onPause has nothing to pause.
		selectedCity = null;
	}

	/**
	 * 设置城市状态
	 */
	private int setCity(int cityid, int ratio) {
		// Finds the city by id, stores the progress, and at ratio 100 marks it downloaded. Returns
		// its sort index, or -1 when no entry has that id.
		int index = -1;
		for (CityStructure ct : cityList) {
			if (ct.id == cityid) {
				ct.downloadPercent = ratio;
				if (ratio == 100) {
					ct.desc = "已下载";
					ct.status = 1;
				}
				index = ct.sort;
				break;
			}
		}
		return index;
	}

	/**
	 * 处理离线地图事件
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// For download updates, state carries the city id whose progress record is fetched.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				int index = setCity(update.cityID, update.ratio);
				// -1: the city is no longer in the list (deleted), so there is no row to refresh.
				if (index >= 0) {
					updateListView(index);
				}
			}
		}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen pauses the selected city's download and marks its row as paused.
		if (mOffline != null && selectedCity != null) {
			mOffline.pause(selectedCity.id);
			cityList.get(selectedCity.sort).desc = "暂停下载";
			updateListView(selectedCity.sort);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the offline engine created in onCreate.
		mOffline.destroy();
		super.onDestroy();
	}

	public class MidButtonTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			// ACTION_DOWN only plays the press animation; every action is triggered on ACTION_UP.
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.midButtonOnTouchIn(v);
			}

			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.midButtonOnTouchOut(v);

				switch (v.getId()) {
				case R.id.ibReturn:
					lyOption.setVisibility(View.GONE);
					break;
				case R.id.ibReturn2:
					lySelect.setVisibility(View.GONE);
					break;
				case R.id.btReturn:
					finish();
					break;
				case R.id.btAdd:
					showSelect();
					break;
				case R.id.btDelete:
					remove();
					lyOption.setVisibility(View.GONE);
					break;
				case R.id.btDownload:
					start();
					lyOption.setVisibility(View.GONE);
					break;
				case R.id.btStop:
					stop();
					lyOption.setVisibility(View.GONE);
					break;
				}
			}

			// Returning true consumes the touch, so these buttons react only through this
			// listener.
			return true;
		}
	}

	/**
	 * 下拉列表监听对象
	 */
	public class SpinnerListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			refreshSelectCityData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 列行点击事件监听对象
	 */
	public class OnItemClickListenerImp implements AdapterView.OnItemClickListener {

		private int type = 0;

		public OnItemClickListenerImp(int t) {
			type = t;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("===", new StringBuilder(String.valueOf(id)).append(",").append(type).append(",")
					.append(view.getId()).toString());
			switch (type) {
			case 0:// 当前城市列表
				selectedCity = new CityStructure();
				selectedCity = cityList.get(position);
				showOption();
				break;
			case 1:// 选择城市列表
					// 城市
				MKOLSearchRecord r;
				// Position 0 is the header row built from the selected province record.
				if (position == 0) {
					r = provinceList.get(spProvince.getSelectedItemPosition());
				} else {
					r = selectCityList.get(position - 1);
				}
				// A city already in cityList is not added twice; the user only gets a notice.
				boolean isExist = false;
				for (CityStructure cs : cityList) {
					if (cs.id == r.cityID) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					selectedCity = new CityStructure();
					selectedCity.id = r.cityID;
					selectedCity.name = r.cityName;
					selectedCity.size = r.size;

					selectedCity.isHot = false;

					selectedCity.size = 0;
					selectedCity.serversize = r.size;

					selectedCity.downloadPercent = 0;
					selectedCity.status = 2;

					selectedCity.sort = 0;
					// The new city goes first in the list, so after renumbering its sort is 0 and
					// every other entry moves down by one.
					cityList.add(0, selectedCity);
					int i = 0;
					for (CityStructure cs : cityList) {
						cs.sort = i++;
					}

					lySelect.setVisibility(View.GONE);
					Toast.makeText(context, "选择下载 [ " + r.cityName + " ] 离线地图.", Toast.LENGTH_SHORT).show();
					// initData must rebuild the adapter before start, because start's
					// updateListView edits adapter row 0, which exists only after the rebuild.
					initData();
					start();
				} else {
					Toast.makeText(context, " [ " + r.cityName + " ] 离线地图已选择.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
