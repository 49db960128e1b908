/*
 * Lets the player send a game invitation to Weixin, either to a chat or to the timeline, and view
 * or copy their introducer code. The two radio groups only set invitationType and sendType.
 * Releasing the send button runs sendUrl, which calls reg() to set up the SDK handle on first use.
 * It then builds a webpage message whose title and description come from invitationType and sends
 * it to the scene chosen by sendType. The introducer-code panel is bound the first time it is
 * opened, and onResp turns the SDK result code into a toast before closing the activity.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import teltarix.comm.ImageHelper;
import teltarix.game.member.MemberInfo;
import teltarix.viewHelper.ButtonAnimation;

public class SendToWeixinActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Kept only if reading the weixin.AppID meta-data in reg() throws; otherwise reg() replaces it
	 * before the SDK handle is created.
	 */
	private String apiId = "YOUR_WEIXIN_APP_ID"; // 微信AppID，注册时会被清单中的 weixin.AppID 覆盖
	/**
	 * Stays null until the first send, and is never reset after that, so reg() does its work once.
	 */
	private IWXAPI api = null;

	private RadioGroup rgInvitation;
	private RadioGroup rgType;
	private Button btSend;
	private Button btReturn;
	private Button btIntroducerCode;

	/**
	 * 2 selects the timeline in sendUrl; 1, the default, selects a chat session. A send made
	 * before the radio group is touched therefore goes to a chat.
	 */
	private int sendType = 1; // 发送方式
	/**
	 * Selects which of the three title and description string pairs sendUrl puts into the message;
	 * the range is 1..3.
	 */
	private int invitationType = 1; // 邀请类型

	/**
	 * Null marks that the introducer panel's views are not yet bound; introducerCodeView binds
	 * them and sets this field.
	 */
	private FrameLayout lyIntroducer = null;
	private ImageButton ibReturn;
	private Button btCopy;
	private TextView tvIntroducerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_to_weixin);
		initView();
	}

	private void initView() {
		rgInvitation = (RadioGroup) findViewById(R.id.rgInvitation);
		rgInvitation.setOnCheckedChangeListener(new InvitationOnCheckedChangeListener());
		rgType = (RadioGroup) findViewById(R.id.rgType);
		rgType.setOnCheckedChangeListener(new TypeOnCheckedChangeListener());
		btSend = (Button) findViewById(R.id.btSend);
		// All of this activity's buttons share LongButtonTouchListener, which tells them apart by
		// view id when the finger lifts.
		btSend.setOnTouchListener(new LongButtonTouchListener());
		btReturn = (Button) findViewById(R.id.btReturn);
		btReturn.setOnTouchListener(new LongButtonTouchListener());

		btIntroducerCode = (Button) findViewById(R.id.btIntroducerCode);
		btIntroducerCode.setOnTouchListener(new LongButtonTouchListener());
	}

	private void introducerCodeView() {
		// Lookup, listener setup and the code text happen only on the first call, so userName is
		// read once. A later change would not show until the activity is recreated, and later
		// calls only make the panel visible again.
		if (lyIntroducer == null) {
			lyIntroducer = (FrameLayout) findViewById(R.id.lyIntroducer);
			ibReturn = (ImageButton) findViewById(R.id.ibReturn);
			btCopy = (Button) findViewById(R.id.btCopy);
			tvIntroducerCode = (TextView) findViewById(R.id.tvIntroducerCode);
			ibReturn.setOnTouchListener(new LongButtonTouchListener());
			btCopy.setOnTouchListener(new LongButtonTouchListener());
			tvIntroducerCode.setText(MemberInfo.get("userName"));
		}
		lyIntroducer.setVisibility(View.VISIBLE);
	}

	public class InvitationOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An id other than rb11..rb13 leaves the previous invitationType in place.
			switch (checkedId) {
			case R.id.rb11:
				invitationType = 1;
				break;
			case R.id.rb12:
				invitationType = 2;
				break;
			case R.id.rb13:
				invitationType = 3;
				break;
			}
		}
	}

	public class TypeOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids other than rb01 and rb02 leave sendType unchanged.
			switch (checkedId) {
			case R.id.rb01:
				sendType = 1;
				break;
			case R.id.rb02:
				sendType = 2;
				break;
			}
		}
	}

	/**
	 * Runs only while api is null. If registerApp fails, the failure is only logged and api stays
	 * set, so later sends reuse the same handle without trying to register again.
	 */
	private void reg() {
		if (api == null) {
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				// Reads the app id from the application's manifest meta-data under the key
				// weixin.AppID.
				this.apiId = appInfo.metaData.getString("weixin.AppID");
				Log.d("SendToWeixinActivity", "apiId=" + apiId);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			api = WXAPIFactory.createWXAPI(this, apiId, true);
			if (!api.registerApp(apiId))
				Log.e("SendToWeixin", "微信API注册失败");
			else
				Log.d("SendToWeixin", "注册成功");
		}
	}

	private void sendText() {
		reg();
		String text = "test www.app.example";
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
	}

	private void sendUrl() {
		reg();
		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://mp.weixin.qq.com/s?__biz=MjM5NTg0NDM4MQ==&mid=202678196&idx=2&sn=f36d842ca0dcb7a9e11261965c8d0f2e#rd";

		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// If invitationType were outside 1..3, no case would match and title and description would
		// stay unset.
		switch (invitationType) {
		case 1:
			msg.title = getString(R.string.message_weixin_invitation_title1);
			msg.description = getString(R.string.message_weixin_invitation_desc1);
			break;
		case 2:
			msg.title = getString(R.string.message_weixin_invitation_title2);
			msg.description = getString(R.string.message_weixin_invitation_desc2);
			break;
		case 3:
			msg.title = getString(R.string.message_weixin_invitation_title3);
			msg.description = getString(R.string.message_weixin_invitation_desc3);
			break;
		}

		// 缩略图使用应用图标
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The thumbnail is the launcher icon turned into bytes by ImageHelper.
		msg.thumbData = ImageHelper.bmpToByteArray(bmp, true);

		// 发送给微信：会话或朋友圈
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond clock gives each request its own transaction id, for example "webpage" +
		// 123456 gives "webpage123456".
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only sendType 2 maps to the timeline; any other value, including the default 1, maps to
		// a chat session.
		req.scene = sendType == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	public class LongButtonTouchListener implements View.OnTouchListener {

		@Override
		@SuppressLint("NewApi")
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true below consumes the whole gesture, so ACTION_UP is delivered here.
			// Actions fire on release, after the press animation is undone.
			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_DOWN)
				ButtonAnimation.longButtonOnTouchIn(v);
			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.longButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.btSend:
					sendUrl();
					break;
				case R.id.btIntroducerCode:
					introducerCodeView();
					break;
				case R.id.ibReturn:
					// lyIntroducer is non-null here, because ibReturn only gets this listener
					// inside introducerCodeView after the panel has been bound.
					lyIntroducer.setVisibility(View.GONE);
					break;
				case R.id.btCopy:
					// The clipboard gets userName as it is at copy time, which can differ from the
					// text bound once in the panel.
					ClipboardManager clipboard = (ClipboardManager) SendToWeixinActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(MemberInfo.get("userName")); 
					break;
				case R.id.btReturn:
					finish();
					break;
				}
			}
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("weixin", requestCode + "");
		switch (requestCode) {
		case 0:
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Any errCode other than success or user cancel is shown as a lost operation. Every
		// outcome ends by finishing the activity.
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.message_fans_invite_message_sendok;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.comm_cancel;
			break;
		default:
			result = R.string.error_operation_lost;
			break;
		}

		Log.d("SendToWeixinActivity", getString(result));
		Toast.makeText(this, getString(result), Toast.LENGTH_LONG).show();
		this.finish();
	}

}
