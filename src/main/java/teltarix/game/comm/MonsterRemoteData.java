/*
 * Runs one server request per instance. The constructor starts a thread that fetches a data table
 * through APIHelper. The result is posted to a Handler, which passes the table to
 * MonsterHelper.set when the status code is 1.
 */
package teltarix.game.comm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;

class MonsterRemoteData {
	private XDataTable xdt = null;
	private String type = "getDataTable";
	private Context context;

	private String func;
	private String action;
	private String param;

	public MonsterRemoteData(String func, String action, String param, XDataTable returnXdt) {
		Log.d("MonsterRemoteData", "Set");
		xdt = returnXdt;
		this.func = func;
		this.action = action;
		this.param = param;

		// Field initializers have already created runnable and handler, so both exist when the
		// thread starts.
		new Thread(runnable).start();
		Log.d("MonsterRemoteData", "Start");
	}

	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Stays -1 when the response carries no code.
			int status = -1;
			switch (type) {
			case "getDataTable":
				xdt = APIHelper.getDataTable(func, action, param);
				if (xdt.getStatus("code").length() > 0) {
					status = Integer.parseInt(xdt.getStatus("code"));
				}
				break;

			default:
				break;
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("status", status);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
	 * created on a thread that has one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status = msg.getData().getInt("status");

			if (status == 1) {
				MonsterHelper.set(xdt);
			}
		}
	};
}
