package gameserver;

/**
 * Part of the game server stand-in: the calls of the shop area's jobs.
 */
public class ShopCalls {

	static void register() {
	}
}
