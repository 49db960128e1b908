/*
 * Keeps NPC markers on a Baidu map in step with NPC data loaded near the player. refresh() starts
 * a reload on a worker thread once the player has moved more than 100 from the last reload point.
 * The worker calls NPCHelper.update and posts back to a Handler, which clears isUpdating and calls
 * refresh() again. add() turns the loaded table into animated markers, skipping NPCs whose marker
 * is already in the caller's list. remove() drops one marker and renumbers the rest, because each
 * marker's stored overlayIndex must equal its position in that list.
 */
package teltarix.game.MapLocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

import teltarix.game.comm.NPCHelper;
import teltarix.sensor.LocationData;

public class NearbyNPCOverlay {
	/**
	 * Where the last reload started; set by refresh() and read by getDistance.
	 */
	private double remoteUpdateLat;
	private double remoteUpdateLon;
	/**
	 * True from the start of a reload until the Handler has handled its result; refresh() starts
	 * nothing while it is set.
	 */
	private boolean isUpdating=false;
	private Context _context = null;
	/**
	 * Number of NPCs in the table last drawn by add(); remove() lowers it for every marker it
	 * removes.
	 */
	private int _count=0;
//如果不在更新且当前位置与更新的位置距离大于100米，那么就立刻更新
		public  NearbyNPCOverlay(Context context){
			_context = context;
		}
		
		
		
		/**
		 * Starts a background reload only when no reload is running and the current spot is more
		 * than 100 from the last reload point, which is set as the reload starts. isUpdating
		 * stops a second reload until the handler clears it.
		 */
		public void refresh(){
			if ((isUpdating == false) &&
							(getDistance(LocationData.latitude,LocationData.longitude) > 100)
							
							){
					isUpdating = true;
					remoteUpdateLat = LocationData.latitude;
					remoteUpdateLon = LocationData.longitude;
					// The table not yet drawn is not drawn now: the reload replaces it while add would read it.
					NPCHelper.hasNew = false;
					  new UpdateNPCData();
			}
		}
		/**
		 * Does nothing unless NPCHelper.hasNew is set, and clears the flag at the end, so repeated
		 * calls add nothing until the next reload. _count restarts at 0 and counts the NPCs of this
		 * reload.
		 */
		public void add(BaiduMap mBaiduMap,ArrayList<Marker> overlays) {
			if (NPCHelper.hasNew){
				BitmapDescriptor faceBitmap = null;
				ArrayList<BitmapDescriptor> fb=null;
				_count = 0;
				int c = NPCHelper.getCount();
				for (int j=0;j< c;j++){

						// NPCs are matched by dbId, so one whose marker is already in the list is
						// not drawn twice.
						if (!isExist(NPCHelper.getDbId(j), overlays)){
							 fb = new ArrayList<BitmapDescriptor>();
                            int i=0;
                            // Loads frames 0 to 3 of NPC j's icon from resources.
                            for (;i<4;i++){
                                    faceBitmap = BitmapDescriptorFactory
                                            .fromResource(NPCHelper.getICOId(_context,j,i));
                                    fb.add(faceBitmap);
                            }
                            // 倒序追加前4帧，形成往返动画
                            for (i=0;i<4;i++){
                                    // fb.get(3-i) takes frames 3, 2, 1, 0 in turn, so the list
                                    // becomes 0,1,2,3,3,2,1,0: eight frames that the marker cycles
                                    // through.
                                    fb.add(fb.get(3-i));
                            }
                            double lat = NPCHelper.getLat(j);
                            double lon = NPCHelper.getLon(j);
                            LatLng ll = new LatLng(lat, lon);
                            Bundle bundle = NPCHelper.getBundle(j);
                            // A new marker is appended, so its list position is the current size.
                            // Storing that as overlayIndex lets a click find the marker. With five
                            // markers already shown, index is 5 and zIndex is 8.
                            int index = overlays.size();
                            bundle.putInt("overlayIndex", index);
                            OverlayOptions oo = new MarkerOptions().position(ll).icons(fb).period(3)
                                    .zIndex(index + 3).draggable(true).title(index + "")
                                    .extraInfo(bundle);
                            overlays.add((Marker) mBaiduMap.addOverlay(oo));

                            Log.d("MapViewActivity","type=" + bundle.getString("type") +";overlayIndex=" + bundle.getInt("overlayIndex") +";index=" + bundle.getInt("index") +";dbId=" + bundle.getString("dbId") );
							faceBitmap.recycle();
                        }
						// every NPC of the reload counts, shown before or not
						_count ++;

					
				}
				if (faceBitmap != null){
						faceBitmap.recycle();
				}
				if (fb != null){
                    int i=0,c2 =fb.size();
                    for (;i<c2;i++){
                            fb.get(i).recycle();
                    }
					fb.clear();
				}
				Log.d("NearbyNPCOverlay","共有" + NPCHelper.getCount() + "NPC更新");
				NPCHelper.hasNew = false;
				
				
				}
				
				
		}
//判断某dbId是否已经存在overlays中
		private boolean isExist(String dbId,ArrayList<Marker> overlays){
				boolean re = false;
				if (!overlays.isEmpty()){
							int c = overlays.size();

                    for (int i=0;i<c;i++){
                           Bundle b = overlays.get(i).getExtraInfo();

                            if (!b.getString("type").equals("monster") &&
                                    !b.getString("type").equals("player")
                                    ){
                                String markerDbId = b.getString("dbId");
                                if (markerDbId.equals(dbId)){
                                    return true;
                                }
                            }

                    }
				}
				return re;
		}
        /**
         * Removes the marker at index from the map and the list, then rewrites overlayIndex for
         * each later marker to match its new position. For example, removing index 2 from five
         * markers turns the old 3 and 4 into 2 and 3. An index at or past the size does nothing.
         */
        public void remove(int index,ArrayList<Marker> overlays) {
            if (!overlays.isEmpty()) {
                int size = overlays.size();
                if (size > index) {
                    overlays.get(index).remove();
                    overlays.remove(index);
                    size--;
                    for (int i = index; i < size; i++) {
                        Bundle bundle = overlays.get(i).getExtraInfo();
                        bundle.remove("overlayIndex");
                        bundle.putInt("overlayIndex",i);
                        overlays.get(i).setExtraInfo(bundle);
                    }
                // _count goes down for any removed marker, whatever its type.
                _count--;
                Log.d("NearbyPlayerOverlay", "在地图上移除了第" + index + "远离的玩家");
                }

            }
        }
		public int getCount(){
			 return _count;
		}
		/**
		 * Distance from the given point to the last reload point, as computed by
		 * LocationData.getDistance.
		 */
		public double getDistance(double lat,double lon){
			return LocationData.getDistance(lat,lon,remoteUpdateLat,remoteUpdateLon);
		}
		
		
		/**
		 * Each instance starts one worker thread when it is built. The handler field is set before
		 * the constructor body runs, so it already exists when the worker posts its message.
		 */
		class UpdateNPCData{
			
			public UpdateNPCData(){
				
				readDBThread readThread = new readDBThread("readdata");
				new Thread(readThread).start();
				
			}
			
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler(){

				@SuppressLint("NewApi") @Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					
					
					String action = msg.getData().getString("action");
				
						// The outcome comes from NPCHelper's status code. "1" clears isUpdating
						// and calls refresh() again. Any other code logs and clears isUpdating,
						// so the next refresh away from the reload point tries again.
						String statusCode = NPCHelper.getStatusCode();

						switch(statusCode){
						case "1":
							isUpdating = false;
							refresh();
							break;
						case "-1":
						case "-220":
						case "-221":
						default:
							isUpdating = false;
							Log.e("UpdateNPCData","error:" + statusCode);
							break;
						
						}
						
					
					
				}
				
			};
			
			/**
			 * Runs the step named by action on the worker thread. After the step returns, it posts
			 * a message carrying that name to the Handler; an unknown name runs nothing and still
			 * posts.
			 */
			class readDBThread implements Runnable{
				private String action = null;
				
				public readDBThread(String name){
					action = name;
				}
				
				@Override
				public void run() {
					
					switch(action)
					{
						case "readdata":
							// Longitude is passed before latitude. The Handler later reads the
							// outcome of this call from NPCHelper.getStatusCode().
							NPCHelper.update(LocationData.longitude, LocationData.latitude, LocationData.province, LocationData.city, LocationData.address);
		                    break;
					}		
					
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("action", action);
					msg.setData(data);
					handler.sendMessage(msg);
				}
				
			}
			
		}
		
}
