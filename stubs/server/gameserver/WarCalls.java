package gameserver;

/**
 * Part of the game server stand-in: the calls of the war area's jobs.
 */
public class WarCalls {

	static void register() {
	}
}
