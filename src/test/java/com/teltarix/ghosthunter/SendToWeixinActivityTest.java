/*
 * Robolectric test of the Weixin share screen started without extras, as the main menu starts it.
 * Two radio choices are picked and send is tapped, then the request captured in WXAPIFactory.sent
 * is checked field by field. The test then opens the introducer-code layer, copies the code,
 * closes the layer and returns.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.Social2Support.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class SendToWeixinActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Social2Support.newMember();
		// sent is static, so it is emptied here; otherwise requests left from earlier tests would
		// break the size check of 1.
		WXAPIFactory.sent.clear();
	}

	@Test
	public void inviteAndShowTheIntroducerCode() {
		// the main menu's 邀请朋友 starts it without extras
		SendToWeixinActivity a = Robolectric.buildActivity(SendToWeixinActivity.class, new Intent(app, SendToWeixinActivity.class)).setup().get();
		((RadioButton) a.findViewById(R.id.rb12)).performClick();
		((RadioButton) a.findViewById(R.id.rb02)).performClick();
		tap(a.findViewById(R.id.btSend));
		assertEquals(1, WXAPIFactory.sent.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		// The two radio choices above must send the message to the timeline scene, with the second
		// invitation title and description.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(a.getString(R.string.message_weixin_invitation_title2), req.message.title);
		assertEquals(a.getString(R.string.message_weixin_invitation_desc2), req.message.description);
		// The shared page must be an http link, and a non-empty thumbnail must be attached.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http"));
		assertTrue(req.message.thumbData.length > 0);

		tap(a.findViewById(R.id.btIntroducerCode));
		View layer = a.findViewById(R.id.lyIntroducer);
		assertEquals(View.VISIBLE, layer.getVisibility());
		// The introducer code shown is the member's own user name, and copying puts that same text
		// on the clipboard.
		assertEquals(MemberInfo.userName(), ((TextView) a.findViewById(R.id.tvIntroducerCode)).getText().toString());
		tap(a.findViewById(R.id.btCopy));
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(MemberInfo.userName(), clip.getText().toString());
		tap(a.findViewById(R.id.ibReturn));
		assertEquals(View.GONE, layer.getVisibility());
		tap(a.findViewById(R.id.btReturn));
		// tap has already run the main looper, so finish has been called by the time isFinishing
		// is read.
		assertTrue(a.isFinishing());
	}
}
