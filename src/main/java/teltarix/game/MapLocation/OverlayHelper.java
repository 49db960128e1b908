/*
 * Owns the one marker list shared by the monster, nearby-player and NPC overlays, and drives their
 * updates on a Baidu map. Marker clicks go to the OverlayOnClick callback with the marker's index,
 * overlayIndex, type and extras. refresh() reloads monsters when there are none or the player has
 * moved more than 10, and starts the player and NPC reloads. It then drops markers farther than
 * 1000 and lets each overlay add its new markers in turn. Every removal renumbers overlayIndex to
 * match list position, because click lookups rely on it.
 */
package teltarix.game.MapLocation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Random;

import teltarix.game.comm.MonsterHelper;
import teltarix.sensor.LocationData;

public class OverlayHelper {
	/**
	 * Markers of all three kinds; a marker's position in this list is its overlayIndex.
	 */
	private ArrayList<Marker> overlays = new ArrayList<Marker>(); 
	/**
	 * Set while refresh() adds markers; a refresh() that finds it set skips adding.
	 */
	private boolean _lock = false;
	private NearbyPlayerOverlay nearbyPlayerOverlay = null;
	private MonsterOverlayGroup monsterOverlayGroup = null;
	private NearbyNPCOverlay nearbyNPCOverlay = null;
	private BaiduMap _mBaiduMap = null;
	public InterfaceHelper.OverlayOnClick overlayOnClick = null;
	private Random rd = null;
	
	public OverlayHelper(Context c,BaiduMap mBaiduMap,InterfaceHelper.OverlayOnClick openViewInterface){
		_mBaiduMap = mBaiduMap;
		overlayOnClick = openViewInterface;
		_mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * @param marker 被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean re = false;
				if (overlayOnClick != null){
					Bundle b = marker.getExtraInfo();
					// The extras passed last are taken from the marker at the clicked marker's
					// overlayIndex, so that index must match its list position.
					overlayOnClick.View(b.getInt("index"), b.getInt("overlayIndex"), b.getString("type"), overlays.get(b.getInt("overlayIndex")).getExtraInfo());
					// Returning true reports the click as handled; with no callback set, false is
					// returned.
					re =true;
				}
				return re;
			}
		});
		
		nearbyPlayerOverlay = new NearbyPlayerOverlay(c);
		nearbyNPCOverlay = new NearbyNPCOverlay(c);
		monsterOverlayGroup = new MonsterOverlayGroup();
		 rd = new Random((int)System.currentTimeMillis());
		
	} 
	
public  void   refresh(){
	// Monsters reload when none are held or MonsterHelper measures more than 10 from the current
	// spot.
	if (( (MonsterHelper.monsters.size() == 0) ||
		  (MonsterHelper.getDistance(LocationData.latitude, LocationData.longitude) > 10)
		)
		
		){

						MonsterHelper.refresh(LocationData.longitude, LocationData.latitude, 1, LocationData.province, LocationData.city, LocationData.address);

						
					
	}
	nearbyPlayerOverlay.refresh();
	nearbyNPCOverlay.refresh();
	// Far markers are cleared before adding. Within one pass, monsters are appended first, then
	// players, then NPCs.
	clearFar();
	if (!_lock){
		_lock = true;
	monsterOverlayGroup.add(_mBaiduMap,overlays);
	nearbyPlayerOverlay.add(_mBaiduMap,overlays);
	nearbyNPCOverlay.add(_mBaiduMap,overlays);
	
	_lock = false;
	}
}
/**
 * Dead monsters' markers are found by their monster index in monsterOverlayGroup.
 */
public void clearDeathMonster(){
	monsterOverlayGroup.clearDeathMonster(overlays);
}
/**
 * Types 0 to 3 go to the monster group, 10 to players and 20 to NPCs; any other type gives 0.
 */
public int getCount(int type){
	int re=0;
	switch(type){
	case 0:
		re = monsterOverlayGroup.getCount(0);
		break;
	case 1:
		re = monsterOverlayGroup.getCount(1);
		break;
	case 2:
		re = monsterOverlayGroup.getCount(2);
		break;
	case 3:
		re = monsterOverlayGroup.getCount(3);
		break;
	case 10:
		re = nearbyPlayerOverlay.getCount();
		break;
	case 20:
		re = nearbyNPCOverlay.getCount();
		break;
	}
	return re;
}

/**
 * Returns 0 when nextInt(5) draws 2, 3 or 4, which is three draws in five. Otherwise it returns an
 * offset with magnitude below 0.0001 and a sign from a coin flip.
 */
private double drift(long seed){
double re=0;	
Random rd = new Random(System.currentTimeMillis() + seed);
int ndrift = rd.nextInt(5);
if (ndrift <2){
	if (rd.nextBoolean()){
		re = 0.00010 * rd.nextDouble();
	}else{
		re = -0.00010 * rd.nextDouble();
	}
}
return re;
}
	/**
	 * Removes every marker whose position is more than 1000 from the current location, as measured
	 * by LocationData.getDistance, then renumbers the rest.
	 */
	public void clearFar(){
		int count = 0;
		int distance = 1000;
													int c = overlays.size();

                    for (int i=0;i<c;i++){
                            LatLng ll = overlays.get(i).getPosition();
                            if (LocationData.getDistance(ll.latitude, ll.longitude) > distance) {
                                overlays.get(i).remove();
                                overlays.remove(i);
                                // Stepping i back and re-reading the size mean the marker that
                                // slides into slot i is checked too.
                                i--;
								c = overlays.size();
                                count++;
                            }
                    }


		// Renumbering runs only after a removal and rewrites only indices that differ. For
		// example, removing the middle of three markers changes the last one's overlayIndex from 2
		// to 1.
		if (count > 0){
			final int c_ = overlays.size();
			for(int i = 0; i < c_; i ++){
				Bundle bundle = overlays.get(i).getExtraInfo();
				if (bundle.getInt("overlayIndex") != i){
					bundle.remove("overlayIndex");
					bundle.putInt("overlayIndex", i);
					overlays.get(i).setExtraInfo(bundle);
				}
			}
					
			// MonsterHelper drops its own far entries with the same limit, but only when at least
			// one marker was removed here.
			MonsterHelper.clearFar(distance);
		}
	}
    /**
     * An overlayIndex at or past the list size does nothing; otherwise later markers are
     * renumbered as in clearFar.
     */
    public void remove(int overlayIndex) {
        if (!overlays.isEmpty()) {
            int size = overlays.size();
            if (size > overlayIndex) {
                overlays.get(overlayIndex).remove();
                overlays.remove(overlayIndex);
                size--;
                for (int i = overlayIndex; i < size; i++) {
                    Bundle bundle = overlays.get(i).getExtraInfo();
                    bundle.remove("overlayIndex");
                    bundle.putInt("overlayIndex", i);
                    overlays.get(i).setExtraInfo(bundle);
                }

                Log.d("MonsterOverlayGroup", "在地图上移除了第" + overlayIndex + "只被物品");
            }

        }
    }

public void clear(){
	// Empties the list without calling remove() on the markers themselves.
	overlays.clear();
}

}
