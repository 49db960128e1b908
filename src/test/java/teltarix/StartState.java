package teltarix;

import java.lang.reflect.Field;

import gameserver.GameServer;
import gameserver.StartCalls;
import teltarix.api.data.APIHelper;
import teltarix.game.member.MemberInfo;
import teltarix.update.UpdateHelper;

/** Test support: starts the game server stand-in and clears the static state the start jobs keep. */
public class StartState {

	public static void reset() throws Exception {
		GameServer.start();
		for (String name : new String[] { "TSS", "context" }) {
			Field f = MemberInfo.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		APIHelper.Init("", "0", "");
		UpdateHelper.isMustUpdate = false;
		StartCalls.versionCode = 1;
		StartCalls.versionName = "1.0";
		StartCalls.updateRows.clear();
	}
}
