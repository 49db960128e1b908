package gameserver;

/**
 * Part of the game server stand-in: the calls of the social area's jobs.
 */
public class SocialCalls {

	static void register() {
	}
}
