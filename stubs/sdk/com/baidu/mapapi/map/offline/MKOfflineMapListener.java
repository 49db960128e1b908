package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK (not the real library): told of offline-map events; for
 * MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state is the city's id.
 */
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
