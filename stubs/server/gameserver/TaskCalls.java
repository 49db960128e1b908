package gameserver;

import java.util.Map;

/**
 * Part of the game server stand-in: the calls of the task, ranking, sharing and shortcut jobs.
 * A new member gets a memberTask row for each task (nothing cleared yet).
 */
public class TaskCalls {

	static void register() {
		GameServer.newMember.add(TaskCalls::giveTasks);
	}

	/** One memberTask row per task for a new member: no level cleared, the first level next. */
	static void giveTasks(String memberId) {
		for (Map<String, String> task : Store.rows("task")) {
			String tId = task.get("dbId");
			int levels = Store.find("taskLevel", "tId", tId).size();
			Map<String, String> first = Store.first("taskLevel", "tId", tId);
			Store.insert("memberTask", "tId", tId, "gId", "0", "memberId", memberId, "isMaster", "1",
					"maxLevelCount", String.valueOf(levels), "finishLevelCount", "0", "finishLevelIds", "",
					"nowLId", first == null ? "0" : first.get("dbId"), "status", "0");
		}
	}
}
