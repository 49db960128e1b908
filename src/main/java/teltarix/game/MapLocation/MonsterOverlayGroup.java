/*
 * Keeps a list of Baidu map markers in step with the static monster list in MonsterHelper and
 * tallies monsters by grade difference. add first removes markers of dead monsters. Only when
 * MonsterHelper.hasNewMonster is set does it drop markers for monsters gone from the list,
 * renumber the rest, add an animated marker for each monster not yet shown and then clear the
 * flag. Each marker's Bundle carries type, dbId and positions in both lists, and these positions
 * are rewritten whenever the lists change.
 */
package teltarix.game.MapLocation;

import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Random;

import teltarix.game.comm.MonsterFace;
import teltarix.game.comm.MonsterHelper;
import teltarix.game.member.MemberInfo;

public class MonsterOverlayGroup {

	private int _count = 0;
	/**
	 * Tallies from the last rebuild: grade differences 0, 1 and 2 go to low, mid and high, while
	 * any other value counts only toward _count.
	 */
	private int _lowCount;
	private int _midCount;
	private int _highCount;
	private InterfaceHelper.OverlayOnClick overlayOnClick;

	public MonsterOverlayGroup() {
		_count = 0;		
	}

	public void add(BaiduMap mBaiduMap, ArrayList<Marker> overlays) {
		ArrayList<BitmapDescriptor> fb = null;
		// Seeded from the clock cut to an int, and used only to vary how long each new marker
		// holds its first frame.
		Random rd = new Random((int) System.currentTimeMillis());
		clearDeathMonster(overlays);
		if (MonsterHelper.hasNewMonster)
		{
			BitmapDescriptor faceBitmap = null;
			_midCount = 0;
			_lowCount = 0;
			_highCount = 0;
			_count = 0;

			// markers of monsters no longer in the list leave the map, the others are renumbered
			for (int i = 0; i < overlays.size(); i++)
			{
				Bundle b = overlays.get(i).getExtraInfo();
				if ("monster".equals(b.getString("type")) && MonsterHelper.getMonsterIndex(b.getString("dbId")) < 0)
				{
					overlays.get(i).remove();
					overlays.remove(i);
					// Stepping back after a removal keeps the loop from skipping the marker that
					// shifted into slot i; markers of other types are kept and renumbered.
					i--;
				} else
				{
					b.putInt("overlayIndex", i);
				}
			}

			int c = MonsterHelper.monsters.size();
			for (int j = 0; j < c; j++)
			{
				// g chooses both the tally and the animation frames for this monster.
				int g = MonsterHelper.getGradeDifference(j, MemberInfo.grade());
				switch (g)
				{
					case 0:
						_lowCount++;
						break;
					case 1:
						_midCount++;
						break;
					case 2:
						_highCount++;
						break;
				}
				_count++;
				// Matching by dbId lets a monster already on the map keep its marker and its
				// animation.
				Marker shown = getMarker(MonsterHelper.monsters.get(j).dbId, overlays);
				if (shown != null)
				{
					// a marker already shown follows its monster's place in the list
					shown.getExtraInfo().putInt("index", j);
				} else
				{
					fb = new ArrayList<BitmapDescriptor>();
					for (int i = 0; i < MonsterFace.getAnimationCount(g); i++)
					{
						faceBitmap = BitmapDescriptorFactory.fromBitmap(MonsterFace
								.getAnimationBitmap(g, i));
						fb.add(faceBitmap);
						if (i == 0)
						{
							// nextInt(18) + 3 lies between 3 and 20, so the first frame appears 4
							// to 21 times in all. Markers created together therefore start their
							// animations out of step.
							int same = rd.nextInt(18) + 3;
							for (int p = 0; p < same; p++)
							{
								fb.add(faceBitmap);
							}
						}
					}
					double lat = MonsterHelper.monsters.get(j).lat;
					double lon = MonsterHelper.monsters.get(j).lon;
					LatLng ll = new LatLng(lat, lon);
					Bundle bundle = MonsterHelper.monsters.get(j).getBundle();
					// The list size before the add equals the new marker's position after it, and
					// zIndex index + 3 draws later markers above earlier ones.
					int index = overlays.size();
					bundle.putInt("overlayIndex", index);
					OverlayOptions oo = new MarkerOptions().position(ll).icons(fb).period(5)
							.zIndex(index + 3).draggable(true).extraInfo(bundle);
					overlays.add((Marker) mBaiduMap.addOverlay(oo));
					faceBitmap.recycle();
				}
			}
			if (fb != null)
			{
				fb.clear();
			}
			_count = MonsterHelper.monsters.size();
			Log.d("MonsterOverlayGroup", "共有" + MonsterHelper.monsters.size() + "只怪物更新");
			MonsterHelper.hasNewMonster = false;
		}

	}

	public static boolean isExist(String monstersId, ArrayList<Marker> overlays) {
		return getMarker(monstersId, overlays) != null;
	}

	/**
	 * Linear scan returning the first monster marker with the given dbId. Every marker's bundle
	 * must hold dbId and type strings.
	 */
	private static Marker getMarker(String monstersId, ArrayList<Marker> overlays) {
		Marker re = null;
		if (!overlays.isEmpty())
		{
			int c = overlays.size();
			for (int i = 0; i < c; i++)
			{
				Bundle b = overlays.get(i).getExtraInfo();
				String dbId = b.getString("dbId");
				String type = b.getString("type");
				if (dbId.equals(monstersId) && type.equals("monster"))
				{
					return overlays.get(i);
				}
			}
		}
		return re;
	}

	public void clearDeathMonster(ArrayList<Marker> overlays) {
		if (MonsterHelper.hasDeathMonster)
		{
			// a copy: MonsterHelper.clearDeath still needs the recorded deaths
			ArrayList<Integer> deathIndex = new ArrayList<Integer>(MonsterHelper.deathIndex);
			int i = 0;
			Bundle bundle = null;

			for (i = 0; i < overlays.size(); i++)
			{
				bundle = overlays.get(i).getExtraInfo();
				// Monster markers are matched to deaths by the "index" key, not by overlayIndex.
				int monsterIndex = bundle.getInt("index");
				for (int j = 0; j < deathIndex.size(); j++)
				{
					if (monsterIndex == deathIndex.get(j).intValue() && "monster".equals(bundle.getString("type")))
					{
						overlays.get(i).remove();
						overlays.remove(i);
						i--;
						// Each recorded death removes at most one marker and is then used up, so a
						// duplicated index removes one marker for each occurrence.
						deathIndex.remove(j);
						break;
					}
				}
			}
			// After removals, every remaining marker, monster or not, gets its new position in the
			// list as overlayIndex.
			for (i = 0; i < overlays.size(); i++)
			{
				bundle = overlays.get(i).getExtraInfo();
				bundle.remove("overlayIndex");
				bundle.putInt("overlayIndex", i);
				overlays.get(i).setExtraInfo(bundle);
			}
			MonsterHelper.clearDeath();
		}
	}

	/**
	 * Type 0 gives the total and types 1 to 3 give the low, mid and high tallies; any other value
	 * gives 0.
	 */
	public int getCount(int type) {
		int re = 0;
		switch (type)
		{
			case 0:
				re = _count;
				break;
			case 1:
				re = _lowCount;
				break;
			case 2:
				re = _midCount;
				break;
			case 3:
				re = _highCount;
				break;
		}
		return re;
	}

	/**
	 * nextInt(5) < 2 holds two times in five, and then the offset is a random value of up to
	 * 0.0001 with a random sign; otherwise it is 0.
	 */
	private static double drift(long seed) {
		double re = 0;
		Random rd = new Random(System.currentTimeMillis() + seed);
		if (rd.nextInt(5) < 2)
		{
			double d = rd.nextBoolean() ? 1.0 : -1.0;
			re = rd.nextDouble() * 0.0001 * d;
		}
		return re;

	}

}
