package gameserver;

/**
 * Part of the game server stand-in: the calls of the map area's jobs.
 */
public class MapCalls {

	static void register() {
	}
}
