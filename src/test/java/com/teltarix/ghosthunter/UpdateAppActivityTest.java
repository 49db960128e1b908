package com.teltarix.ghosthunter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.tap;
import static teltarix.StartState.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import gameserver.GameServer;
import gameserver.StartCalls;
import teltarix.StartState;
import teltarix.setting.Basic;
import teltarix.tss.database.DBHelper;
import teltarix.update.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {

	@Before
	public void setUp() throws Exception {
		// The reset sets versionCode back to 1 and clears the rows queued by a previous test.
		StartState.reset();
	}

	/**
	 * LinkedHashMap keeps the keys in the order name, option, size.
	 */
	private static Map<String, String> row(String name, String option, String size) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("name", name);
		r.put("option", option);
		r.put("size", size);
		return r;
	}

	@Test
	public void runsTheDataRowsAndDownloadsTheApp() throws Exception {
		// Marker bytes at both ends make a truncated or shifted copy fail the byte comparison.
		byte[] apk = new byte[30000];
		apk[0] = 'P';
		apk[29999] = 'K';
		File dir = new File(GameServer.uploadDir, "app");
		dir.mkdirs();
		Files.write(new File(dir, "GhostHunter-2.apk").toPath(), apk);
		StartCalls.versionCode = 2;
		StartCalls.updateRows.add(row("data", "insert into monsterFace (dbId,name,code) values (9,'试炼幽灵','9')", ""));
		StartCalls.updateRows.add(row("data", "", ""));
		// The size column is the file length as text, "30000".
		StartCalls.updateRows.add(row("app", GameServer.baseUrl() + "uploadFiles/app/GhostHunter-2.apk", String.valueOf(apk.length)));
		String storage = Environment.getExternalStorageDirectory().getPath();
		// Gives the storage path 1000 total, free and available blocks through Robolectric's
		// StatFs shadow.
		ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
		assertTrue(UpdateHelper.checkNew(RuntimeEnvironment.getApplication()));

		UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
		// The data row has already run by the time setup returns, so the inserted monster face can
		// be read at once.
		assertEquals("试炼幽灵", new DBHelper(activity).getStr("select name from monsterFace where dbId=9"));
		TextView message = activity.findViewById(R.id.tvMessage);
		// The download runs on a worker thread, so until runs the looper, for at most 20 s, until
		// the finish message shows.
		until(() -> message.getText().toString().equals(activity.getString(R.string.message_update_download_finish)));
		// The downloaded file sits in external storage under Basic.apkFileName.
		assertArrayEquals(apk, Files.readAllBytes(new File(storage, Basic.apkFileName).toPath()));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getProgress());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());

		tap(activity.findViewById(R.id.btExit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_update_exit), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper lets the positive button's handler set the result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		StartCalls.versionCode = 2;
		// No file of this name exists in the upload folder, so the download fails.
		StartCalls.updateRows.add(row("app", GameServer.baseUrl() + "uploadFiles/app/GhostHunter-none.apk", "30000"));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1000, 1000, 1000);
		assertTrue(UpdateHelper.checkNew(RuntimeEnvironment.getApplication()));

		UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
		TextView message = activity.findViewById(R.id.tvMessage);
		until(() -> message.getText().toString().equals(activity.getString(R.string.error_network_lost)));
	}
}
