package gameserver;

/**
 * Part of the game server stand-in: the calls of the task, ranking, sharing and shortcut jobs.
 */
public class TaskCalls {

	static void register() {
	}
}
