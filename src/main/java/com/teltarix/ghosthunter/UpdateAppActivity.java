/*
 * Works through the pending update steps listed in UpdateHelper.updateTable, one row at a time.
 * update(i) sets progressBar1 to overall progress across the rows and progressBar2 to progress
 * within the current row. A "data" row runs the SQL in its option column on the UI thread and
 * moves straight to the next row. An "app" row checks free space, then downloads the APK from the
 * option URL on a background thread; on success it opens the package installer and continues with
 * the next row. The exit button asks for confirmation, and exit() returns RESULT_OK.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import teltarix.comm.FileHelper;
import teltarix.comm.StringHelper;
import teltarix.setting.Basic;
import teltarix.tss.database.DBHelper;
import teltarix.update.UpdateHelper;
import teltarix.viewHelper.ButtonAnimation;

public class UpdateAppActivity extends Activity {

	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private TextView tvMessage;
	private Button btExit;

	private Context context;

	private DBHelper dbHelper = null;

	// 待完成进度
	private int maxProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_app);
		context = this;
		initData();
		initView();
		maxProgress = UpdateHelper.updateTable.getRowCount();
		update(0);
	}

	private void initData() {

	}

	private void initView() {
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

		tvMessage = (TextView) findViewById(R.id.tvMessage);
		btExit = (Button) findViewById(R.id.btExit);
		btExit.setOnTouchListener(new LongButtonTouchListener());
	}

	public class LongButtonTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.longButtonOnTouchIn(v);
			}
			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.longButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.btExit:
					exitDialog();
					break;
				}
			}
			return true;
		}
	}

	/**
	 * Calls itself for each "data" row, so a run of data rows is processed in one call chain. An
	 * "app" row ends the chain, and createThread's handler resumes it with the next index.
	 */
	private void update(int i) {
		if (i >= maxProgress) {
			progressBar1.setProgress(100);
			progressBar2.setProgress(100);
			tvMessage.setText(getString(R.string.message_update_download_finish));
		} else {
			// Example: with 4 rows, row 0 shows 25 and row 3 shows 100.
			progressBar1.setProgress((i + 1) * 100 / maxProgress);
			progressBar2.setProgress(0);
			String option = UpdateHelper.updateTable.getCol(i, "option");
			// A row named neither "data" nor "app" matches no case, so the rows after it are not
			// processed.
			switch (UpdateHelper.updateTable.getCol(i, "name")) {
			case "data":
				progressBar2.setProgress(30);
				tvMessage.setText(getString(R.string.message_update_data));
				// An empty option skips the SQL, but the chain still moves on to the next row.
				if (option.length() > 0) {
					if (dbHelper == null) {
						dbHelper = new DBHelper(context);
					}
					progressBar2.setProgress(60);
					dbHelper.execSQL(option);
					progressBar2.setProgress(100);
				}
				update(i + 1);
				break;
			case "app":
				long space = FileHelper.getFreeDiskSpace();
				// The size column must parse as a long, or Long.parseLong throws.
				long size = Long.parseLong(UpdateHelper.updateTable.getCol(i, "size"));
				// Free space must be strictly greater than the APK size. Otherwise the dialog's OK
				// leaves the activity through exit().
				if (space > size) {
					tvMessage.setText(getString(R.string.message_update_apk_wait));
					// The option column holds the download URL, and the file goes to the root of
					// external storage under Basic.apkFileName.
					createThread(option, Environment.getExternalStorageDirectory().getPath() + "/" + Basic.apkFileName, i);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(getString(R.string.error_sdcard_nospace) + getString(R.string.message_sdcard_needspace)
							+ StringHelper.formatStoreSize(size));
					builder.setTitle(getString(R.string.comm_hint));
					builder.setPositiveButton(getString(R.string.midbutton_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							exit();
						}
					});
					builder.create().show();
				}
				break;
			}
		}
	}

	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;

	public void createThread(final String downloadUrl, final String apkFileName, final int progress) {
		// Created by the calling thread, the UI thread here, so the install intent and the next
		// update step run there. progress is the table row of this app step.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK: // 下载完成，点击安装
					Log.d("UpdateAppActivity", "下载完成");
					File file = new File(apkFileName);
					Uri uri = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					// The installer is opened with a file URI and the APK MIME type. update
					// continues right away without waiting for the install result.
					startActivityForResult(intent, 0);
					update(progress + 1);
					break;
				case DOWN_ERROR: // 下载失败
					tvMessage.setText(getString(R.string.error_network_lost));
					break;

				default:
					break;
				}
			}
		};

		// This one message is sent at most once: on success, or on an exception.
		final Message message = new Message();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A download that returns 0 bytes sends nothing, so the screen stays on the
					// wait message.
					if (downloadUpdateFile(downloadUrl, apkFileName) > 0) {
						message.what = DOWN_OK;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Returns the number of bytes written to the file.
	 */
	public long downloadUpdateFile(String down_url, String file) throws Exception {
		int down_step = 5;// 提示step
		int totalSize; // 文件总大小
		int downloadCount = 0; // 已经下载好的大小
		int updateCount = 0; // 已显示的下载进度

		InputStream inputStream;
		OutputStream outputStream;

		URL url = new URL(down_url);
		Log.d("UpdateAppActivity", down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(200000);
		httpURLConnection.setReadTimeout(120000);
		// 获取下载文件的size
		totalSize = httpURLConnection.getContentLength();
		// A 404 response throws, and createThread reports that as DOWN_ERROR.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		inputStream = httpURLConnection.getInputStream();
		// Passing false truncates any existing file of the same name.
		outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
		byte buffer[] = new byte[1024];
		int readsize = 0;
		while ((readsize = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, readsize);
			downloadCount += readsize;// 时时获取下载到的大小
			// Moves in 5-point steps, at most one step per 1024-byte read. Example with totalSize
			// 10000: the first read shows 5; after the second read 2048*100/10000 is 20, and 20-5
			// >= 5 shows 10.
			if (updateCount == 0 || (downloadCount * 100 / totalSize - down_step) >= updateCount) {
				updateCount += down_step;
				progressBar2.setProgress(updateCount);
			}
		}
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
		inputStream.close();
		outputStream.close();
		return downloadCount;
	}

	/** 退出并返回结果 */
	private void exit() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 退出提示对话框
	 */
	protected void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message text depends on UpdateHelper.isMustUpdate. Cancel only dismisses the dialog,
		// and the update stays where it was.
		builder.setMessage(getString(UpdateHelper.isMustUpdate ? R.string.message_exit : R.string.message_update_exit));
		builder.setTitle(getString(R.string.title_update_exit));
		builder.setPositiveButton(getString(R.string.midbutton_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
			}
		});
		builder.setNegativeButton(getString(R.string.comm_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
