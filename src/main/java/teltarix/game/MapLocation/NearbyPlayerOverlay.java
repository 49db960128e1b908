/*
 * Keeps markers for nearby players on a Baidu map. refresh() starts a two-step reload once the
 * player has moved more than 100 from the last reload point. First a worker thread calls
 * NearbyPlayerHelper.update. On status "1", the Handler starts a second worker that downloads face
 * images; when that ends, the Handler clears isUpdating and calls refresh() again. add() draws one
 * marker per loaded player not already in the caller's shared marker list. remove() drops one
 * marker and renumbers overlayIndex for the rest.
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
import com.teltarix.ghosthunter.R;

import java.util.ArrayList;

import teltarix.comm.FileHelper;
import teltarix.game.comm.NearbyPlayerHelper;
import teltarix.sensor.LocationData;

public class NearbyPlayerOverlay {
	private double remoteUpdateLat;
	private double remoteUpdateLon;
	/**
	 * Set from the start of a reload until either the image step finishes or the data step returns
	 * a status other than "1".
	 */
	private boolean isUpdating=false;
	private Context _context = null;
	/**
	 * Number of players in the table last drawn by add(); remove() leaves it unchanged.
	 */
	private int _count=0;
//如果不在更新且当前位置与更新的位置距离大于100米，那么就立刻更新
		public  NearbyPlayerOverlay(Context context){
			_context = context;
		}
		
		
		
		/**
		 * Reloads only when no reload is running and the current spot is more than 100 from the
		 * last reload point, which is set as the reload starts.
		 */
		public void refresh(){
			if ((isUpdating == false) &&
							(getDistance(LocationData.latitude,LocationData.longitude) > 100)
							
							){
					isUpdating = true;
					remoteUpdateLat = LocationData.latitude;
					remoteUpdateLon = LocationData.longitude;
					// The table not yet drawn is not drawn now: the reload replaces it while add would read it.
					NearbyPlayerHelper.hasNew = false;
					  new UpdateNearbyPlayerData(_context);
			}
		}
		/**
		 * Runs only while NearbyPlayerHelper.hasNew is set and clears it at the end. _count counts
		 * the players of this reload.
		 */
		public void add(BaiduMap mBaiduMap,ArrayList<Marker> overlays) {
			if (NearbyPlayerHelper.hasNew){
				BitmapDescriptor faceBitmap = null;
				_count = 0;
				int c = NearbyPlayerHelper.getCount();
				for (int j=0;j< c;j++){
						// A player counts as shown only when a marker with the same dbId and type
						// "player" is already in the list.
						if (!isExist(NearbyPlayerHelper.getDbId(j), overlays)){
                            // A player with their own face uses the downloaded map image when the
                            // file exists, and the default map face when it does not. Other
                            // players use a face icon resource.
                            if (NearbyPlayerHelper.getIsDiyFace(j)){
                                String file = NearbyPlayerHelper.getFaceFile(_context,j,"map");
                                if (FileHelper.checkExists(file)){
                                    faceBitmap = BitmapDescriptorFactory.fromPath(file);
                                }else {
                                    faceBitmap = BitmapDescriptorFactory
                                            .fromResource(R.drawable.face_map_);
                                }
                            }else {
                                faceBitmap = BitmapDescriptorFactory
                                        .fromResource(NearbyPlayerHelper.getFaceICOId(_context,j,"map"));
                            }

                            double lat = NearbyPlayerHelper.getLat(j);
                            double lon = NearbyPlayerHelper.getLon(j);
                            LatLng ll = new LatLng(lat, lon);
                            Bundle bundle = NearbyPlayerHelper.getBundle(j);
                            // The marker is appended, so its overlayIndex is the current list
                            // size. For example, the first marker in an empty list gets
                            // overlayIndex 0 and zIndex 3.
                            int index = overlays.size();
                            bundle.putInt("overlayIndex", index);
                            OverlayOptions oo = new MarkerOptions().position(ll).icon(faceBitmap)
                                    .zIndex(index + 3).draggable(true).extraInfo(bundle);
                            overlays.add((Marker) mBaiduMap.addOverlay(oo));

                            Log.d("MapViewActivity","type=" + bundle.getString("type") +";overlayIndex=" + bundle.getInt("overlayIndex") +";index=" + bundle.getInt("index") +";dbId=" + bundle.getString("dbId") );
                        }
						// every player of the reload counts, shown before or not
						_count ++;

					
				}
				if (faceBitmap != null){
						faceBitmap.recycle();
				}
				Log.d("NearbyPlayerOverlay","共有" + NearbyPlayerHelper.getCount() + "附近的玩家更新");
				NearbyPlayerHelper.hasNew = false;
				
				
				}
				
				
		}
//判断某dbId是否已经存在overlays中
		private boolean isExist(String playerDbId,ArrayList<Marker> overlays){
				boolean re = false;
				if (!overlays.isEmpty()){
							int c = overlays.size();

                    for (int i=0;i<c;i++){
                            Bundle b = overlays.get(i).getExtraInfo();
                            String dbId = b.getString("dbId");
                            if (dbId.equals(playerDbId) && b.getString("type").equals("player")){
                                return true;
                            }
                    }
				}
				return re;
		}
        /**
         * Same removal and renumbering as the NPC overlay: each later marker's overlayIndex is set
         * to its new position. An index at or past the size does nothing.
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
                Log.d("NearbyPlayerOverlay", "在地图上移除了第" + index + "远离的玩家");
                }

            }
        }
		public int getCount(){
			 return _count;
		}
		public double getDistance(double lat,double lon){
			return LocationData.getDistance(lat,lon,remoteUpdateLat,remoteUpdateLon);
		}
		
		
		/**
		 * Runs a reload as "readdata" and then, on success, "loadimage". Each step runs on a new
		 * worker thread and posts back to this object's Handler. The Handler is bound to the
		 * thread that built the object.
		 */
		class UpdateNearbyPlayerData{
			private Context context = null;
			public UpdateNearbyPlayerData(Context context){
				this.context = context;
				readDBThread readThread = new readDBThread("readdata");
				new Thread(readThread).start(); 
			}
			
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler(){

				@SuppressLint("NewApi") @Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					
					
					String action = msg.getData().getString("action");
					// Finishing "loadimage" clears isUpdating and re-checks without looking at any
					// status. Any other status after "readdata" clears isUpdating too, so the next
					// refresh away from the reload point tries again.
					if (action.equals("loadimage")){
						isUpdating = false;
						refresh();
					}else {
						String statusCode = NearbyPlayerHelper.getStatusCode();

						switch(statusCode){
						case "1":
							// 数据读取成功后再下载头像
							readDBThread readThread = new readDBThread("loadimage");
							// This worker's "loadimage" message is what finally ends the reload
							// and re-checks the distance.
							new Thread(readThread).start();
							break;
						case "-1":
						case "-220":
						case "-221":
						default:
							isUpdating = false;
							Log.e("UpdateNearbyPlayerData","error:" + statusCode);
							break;
						
						}
					}
					
					
				}
				
			};
			
			/**
			 * Runs the step named by action on the worker thread, then posts a message carrying
			 * that name so the Handler can tell the two steps apart.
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
							NearbyPlayerHelper.update(LocationData.longitude, LocationData.latitude, LocationData.province, LocationData.city, LocationData.address);
		                    break;
						case "loadimage":
							// Uses the context stored when UpdateNearbyPlayerData was built.
							NearbyPlayerHelper.downloadFaceImage(context);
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
