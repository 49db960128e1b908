package gameserver;

/**
 * Part of the game server stand-in: the calls of the start and the account jobs.
 */
public class StartCalls {

	static void register() {
	}
}
