package teltarix.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.robolectric.RuntimeEnvironment;

import teltarix.game.ccanim.CCAnimComm;
import teltarix.game.member.MemberInfo;
import teltarix.game.war.AwardLog;

/** The battle scene's engine for the scene tests: a member, an empty award log and a running director. */
public class BattleStage {

	public static Application start() {
		Application app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		MemberInfo.setStatus(100, 100, 100, 100, 1, 0, 0, 0);
		AwardLog.clear();
		CCDirector.sharedDirector().attachInView(new CCGLSurfaceView(app), 1.0F);
		CCDirector.sharedDirector().resume();
		CCAnimComm.init(app);
		return app;
	}

	/** Plays the engine's frames until the condition holds, for at most the given seconds. */
	public static void playUntil(BooleanSupplier condition, int seconds) {
		for (int i = 0; i < seconds * 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(condition.getAsBoolean());
	}
}
