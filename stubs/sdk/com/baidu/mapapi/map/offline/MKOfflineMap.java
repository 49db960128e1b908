package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Baidu map SDK (not the real library): offline maps. The catalogue of cities
 * comes from the data file cities.tsv beside this class (id, name, size in bytes, type, parent id,
 * hot flag). The cities on the device are kept for the process. start() downloads a city: on the
 * main looper, every half second, a tenth of its map arrives and the listener hears
 * TYPE_DOWNLOAD_UPDATE with the city's id, until the ratio reaches 100; pause() stops it where it
 * is, remove() deletes the city's map, destroy() pauses this object's downloads.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	static final long STEP_MS = 500;

	private static ArrayList<MKOLSearchRecord> catalogue;
	private static final Map<Integer, MKOLSearchRecord> cities = new LinkedHashMap<Integer, MKOLSearchRecord>();
	private static final ArrayList<MKOLSearchRecord> hot = new ArrayList<MKOLSearchRecord>();
	/** The maps on the device, in the order they were first started. */
	private static final Map<Integer, MKOLUpdateElement> stored = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private MKOfflineMapListener listener;
	private final Set<Integer> downloading = new HashSet<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			for (Integer id : new ArrayList<Integer>(downloading)) {
				MKOLUpdateElement e = stored.get(id);
				if (e == null) {
					downloading.remove(id);
					continue;
				}
				e.size = Math.min(e.serversize, e.size + Math.max(1, e.serversize / 10));
				e.ratio = e.serversize == 0 ? 100 : (int) ((long) e.size * 100 / e.serversize);
				if (e.ratio >= 100) {
					downloading.remove(id);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, id);
				}
			}
			if (!downloading.isEmpty()) {
				handler.postDelayed(this, STEP_MS);
			}
		}
	};

	public MKOfflineMap() {
		load();
	}

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	/** The countries, provinces and cities at the top of the catalogue. */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(catalogue);
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return new ArrayList<MKOLSearchRecord>(hot);
	}

	/** The cities on the device, or null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (stored) {
			return stored.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(stored.values());
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (stored) {
			return stored.get(cityID);
		}
	}

	public boolean start(int cityID) {
		MKOLSearchRecord city = cities.get(cityID);
		if (city == null) {
			return false;
		}
		synchronized (stored) {
			MKOLUpdateElement e = stored.get(cityID);
			if (e == null) {
				e = new MKOLUpdateElement();
				e.cityID = city.cityID;
				e.cityName = city.cityName;
				e.serversize = city.size;
				stored.put(cityID, e);
			}
			if (e.ratio >= 100) {
				return false;
			}
		}
		if (downloading.isEmpty()) {
			handler.postDelayed(step, STEP_MS);
		}
		downloading.add(cityID);
		return true;
	}

	public boolean pause(int cityID) {
		return downloading.remove(cityID);
	}

	public boolean remove(int cityID) {
		downloading.remove(cityID);
		synchronized (stored) {
			return stored.remove(cityID) != null;
		}
	}

	public void destroy() {
		downloading.clear();
		handler.removeCallbacks(step);
		listener = null;
	}

	private static synchronized void load() {
		if (catalogue != null) {
			return;
		}
		ArrayList<MKOLSearchRecord> top = new ArrayList<MKOLSearchRecord>();
		InputStream in = MKOfflineMap.class.getResourceAsStream("cities.tsv");
		if (in == null) {
			throw new IllegalStateException("the offline-map catalogue cities.tsv is missing");
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line = r.readLine(); // header
			while ((line = r.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				String[] v = line.split("\t");
				MKOLSearchRecord c = new MKOLSearchRecord();
				c.cityID = Integer.parseInt(v[0]);
				c.cityName = v[1];
				c.size = Integer.parseInt(v[2]);
				c.cityType = Integer.parseInt(v[3]);
				if (c.cityType == 1) {
					c.childCities = new ArrayList<MKOLSearchRecord>();
				}
				int parent = Integer.parseInt(v[4]);
				if (parent == 0) {
					top.add(c);
				} else {
					cities.get(parent).childCities.add(c);
				}
				if ("1".equals(v[5])) {
					hot.add(c);
				}
				cities.put(c.cityID, c);
			}
			r.close();
		} catch (IOException e) {
			throw new IllegalStateException("the offline-map catalogue cannot be read", e);
		}
		catalogue = top;
	}
}
