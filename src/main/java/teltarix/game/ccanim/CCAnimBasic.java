/*
 * Design resolution constants that CCAnimComm divides screen size by.
 */
package teltarix.game.ccanim;

public class CCAnimBasic {

	// 720 * 1280 Resolution
	public static final float DesignWidth = 720;
	public static final float DesignHeight = 1280;
}
