/*
 * Follows a custom face from the profile screen through DiyFaceActivity and back, handing results
 * between activities by hand through Robolectric's shadows. The camera path must start image
 * capture and then a crop to 168 px. The album path turns the returned picture into a round copy,
 * and OK saves it, uploads it to the test server's member row and upload folder, and hands it back
 * to the profile. A second profile then fetches the face from the server once the local file is
 * gone. The other tests check that a cancelled shot starts neither a crop nor an upload, and that
 * an upload with no reply shows the network error.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.SocialState.await;
import static com.teltarix.ghosthunter.SocialState.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.withoutServer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import gameserver.Store;
import teltarix.comm.FileHelper;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
// the start's graphics mode, in which the saved face is decoded for real
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyFaceActivityTest {

	@Test
	public void pictureFromTheHostIsCroppedRoundSavedUploadedAndShown() throws Exception {
		String id = SocialState.newMember();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity info = Robolectric.buildActivity(MyInfomationActivity.class,
				new Intent().putExtras(new Bundle())).setup().get();
		touch(info.findViewById(R.id.btFaceSetting));
		GridView grid = info.findViewById(R.id.gridView1);

		// the camera tile: a picture is taken, then cropped to 168 px
		grid.performItemClick(null, 0, 0);
		IntentForResult diy = shadowOf(info).getNextStartedActivityForResult();
		// The profile asks with request code 1; the result is later delivered back against this
		// same intent.
		assertEquals(1, diy.requestCode);
		Activity camera = Robolectric.buildActivity(DiyFaceActivity.class, diy.intent).setup().get();
		IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// A RESULT_OK with null data is enough to move on to the crop request.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(168, crop.intent.getIntExtra("outputX", 0));

		// the album tile: the picture the host hands back is made round and shown
		grid.performItemClick(null, 1, 0);
		diy = shadowOf(info).getNextStartedActivityForResult();
		DiyFaceActivity d = Robolectric.buildActivity(DiyFaceActivity.class, diy.intent).setup().get();
		IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("image/*", pick.intent.getType());
		Bitmap picture = Bitmap.createBitmap(168, 168, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// A 168 px red square comes back under "data". The face shown must be a different bitmap
		// of the same width: a round copy, not the picture itself.
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(d.getString(R.string.message_myinfomation_face_diy_finish), ShadowToast.getTextOfLatestToast());
		Bitmap round = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.ivFace)).getDrawable()).getBitmap();
		assertNotSame(picture, round);
		assertEquals(168, round.getWidth());

		// saved, uploaded, and the profile shows it
		touch(d.findViewById(R.id.btOK));
		await(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// The server's member row names the face "diyface" plus the member id, and a PNG of that
		// name lies in the upload folder's face directory.
		assertEquals("diyface" + id, Store.first("member", "dbId", id).get("faceImage"));
		assertTrue(new File(GameServer.uploadDir, "face/diyface" + id + ".png").isFile());
		shadowOf(info).receiveResult(diy.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		Bitmap shown = ((BitmapDrawable) info.findViewById(R.id.ibFace).getBackground()).getBitmap();
		// The profile must not be left holding a recycled bitmap once the result is delivered.
		assertFalse(shown.isRecycled());
		assertEquals("diyface" + id, MemberInfo.get("faceImage"));

		// on a phone without the picture, the profile fetches it from the server
		File local = new File(FileHelper.getPhotoPath(info) + "diyface" + id + ".png");
		// The delete succeeding shows that the save wrote the file at the photo path.
		assertTrue(local.delete());
		// (the server's copy as a real PNG: the upload above carries Robolectric's stand-in bytes)
		ImageIO.write(new BufferedImage(168, 168, BufferedImage.TYPE_INT_ARGB), "png",
				new File(GameServer.uploadDir, "face/diyface" + id + ".png"));
		// A fresh profile with no local file must fetch the PNG; the await holds until its face
		// bitmap is 168 wide, and the file is then back on disk.
		Activity other = Robolectric.buildActivity(MyInfomationActivity.class,
				new Intent().putExtras(new Bundle())).setup().get();
		await(() -> ((BitmapDrawable) other.findViewById(R.id.ibFace).getBackground()).getBitmap().getWidth() == 168);
		assertTrue(local.isFile());
	}

	@Test
	public void aCancelledCameraIsNotCroppedAndNothingIsUploaded() throws Exception {
		SocialState.newMember();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DiyFaceActivity camera = Robolectric.buildActivity(DiyFaceActivity.class,
				new Intent().putExtra("code", "camera")).setup().get();
		IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		// A cancelled shot leads to no crop request.
		assertNull(shadowOf(camera).getNextStartedActivityForResult());

		// OK with no picture: no upload is started
		touch(camera.findViewById(R.id.btOK));
		// With no picture, OK opens no wait dialog and keeps the screen open.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(camera.isFinishing());
	}

	@Test
	public void anUploadWithoutReplyShowsTheNetworkError() throws Exception {
		SocialState.newMember();
		DiyFaceActivity d = Robolectric.buildActivity(DiyFaceActivity.class,
				new Intent().putExtra("code", "album")).setup().get();
		IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		Bitmap picture = Bitmap.createBitmap(168, 168, Bitmap.Config.ARGB_8888);
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		withoutServer(() -> {
			// Toasts are cleared first, so an older toast cannot satisfy the await.
			ShadowToast.reset();
			touch(d.findViewById(R.id.btOK));
			await(() -> d.getString(R.string.error_network_lost).equals(ShadowToast.getTextOfLatestToast()));
		});
		// After the error, the wait dialog is closed and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(d.isFinishing());
	}
}
