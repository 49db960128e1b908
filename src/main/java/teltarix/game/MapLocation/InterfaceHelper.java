/*
 * Callback interfaces through which map taps, long presses and overlay selections reach the
 * caller; taps and long presses arrive as latitude and longitude.
 */
package teltarix.game.MapLocation;

import android.os.Bundle;

/**
 * 接口助手
 */
public class InterfaceHelper {
	public interface MapOnClick
	{
		void action(double latitude, double longitude);
	}

	public interface MapOnLongClick
	{
		void action(double latitude, double longitude);
	}

	public interface OverlayOnClick
	{
		void View(int type, int index, String name,Bundle bundle);
	}

}
