package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/**
 * The start of the game on this machine (not part of the game): starts the game server stand-in,
 * launches the manifest's launcher activity (WelcomeActivity) under Robolectric, lets the splash run its
 * update check, table syncs and session check, follows the screens it opens, then prints the
 * screen in front with the texts it shows and saves a screenshot (target/start.png). Run by
 * `mvn -q test-compile exec:exec@start` (JUnitCore); not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		System.out.println("Game server stand-in: " + GameServer.start());
		// the manifest's MAIN/LAUNCHER activity, as the phone's launcher finds it
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
		Host host = new Host(launcher, intent -> true);
		// the splash is done once another screen is in front (or the game closed); then a second more
		host.run(() -> host.top() == null || host.top().getClass() != launcher, 120000);
		host.run(() -> false, 1000);
		Activity top = host.top();
		if (top == null) {
			System.out.println("The game has closed.");
			return;
		}
		System.out.println("Screen: " + top.getClass().getSimpleName());
		View decor = top.getWindow().getDecorView();
		print(decor, top);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView(), top);
		}
		File png = new File("target/start.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png);
	}

	/** Every shown TextView (buttons and fields included) under view: its kind, id and text. */
	static void print(View view, Activity activity) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			String id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "-";
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), activity);
			}
		}
	}
}
