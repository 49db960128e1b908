/*
 * Data holder for one city map entry: its name, sizes, download progress and status.
 */
package teltarix.game.MapLocation;

/**
 * 城市地图结构
 */
public class CityStructure {

	public String desc;
	public int downloadPercent;
	public int id;
	public boolean isHot;
	public String name;
	public int serversize;
	public int size;
	public int sort;
	public int status;
}
