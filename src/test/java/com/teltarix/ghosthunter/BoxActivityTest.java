/*
 * Opens the box screen for a new member the way the map does and checks its two outcomes. Without
 * the key (goods 30), a message is shown and a tap leaves the box shut. With the key, a tap plays
 * the opening, shows the award and its icon, and stores the award. The cocos2d layer's private
 * fields are read through WarSupport.field, and WarSupport.play advances the scene until a
 * condition holds. Each test ends with close, which checks the OK result and its "status" extra.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.WarSupport.field;
import static com.teltarix.ghosthunter.WarSupport.play;
import static com.teltarix.ghosthunter.WarSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.Store;
import teltarix.game.ccanim.CCAnimGoods;
import teltarix.game.comm.NPCHelper;
import teltarix.game.member.MemberInfo;
import teltarix.game.npc.BoxHelper;
import teltarix.tss.database.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class BoxActivityTest {

	private Application app;
	private BoxActivity box;

	@Before
	public void setUp() throws Exception {
		app = WarSupport.newMember();
	}

	/** Opens the nearby box as the map does on a tap on its marker (the marker's extras). */
	private void openBoxScreen() {
		// update fills NPCHelper's bundles for that position; the loop takes the first bundle
		// whose type is "box" and has no bound, so it depends on update producing one.
		NPCHelper.update(116.404, 39.915, "", "", "");
		int i = 0;
		while (!"box".equals(NPCHelper.getBundle(i).getString("type"))) {
			i++;
		}
		Bundle extras = NPCHelper.getBundle(i);
		extras.putInt("overlayIndex", 3);
		box = Robolectric.buildActivity(BoxActivity.class, new Intent(app, BoxActivity.class).putExtras(extras)).setup().get();
	}

	private View glView() {
		return (View) field(box, "view");
	}

	/** A tap in the middle of the screen, where the box stands. */
	private void tapBox() {
		// The midpoint of the display, where the box stands.
		touch(glView(), app.getResources().getDisplayMetrics().widthPixels / 2f,
				app.getResources().getDisplayMetrics().heightPixels / 2f);
	}

	private void close() {
		touch(box.findViewById(R.id.ibClose), 1, 1);
		assertTrue(box.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
		assertTrue(shadowOf(box).getResultIntent().hasExtra("status"));
	}

	@Test
	public void withoutTheKeyTheBoxStaysShut() throws Exception {
		// The key is removed only from the local database; the server-side Store still has its
		// row, and the count of one below shows that a refused open takes nothing there.
		new DBHelper(app).execSQL("delete from memberGoods where gId=30");
		openBoxScreen();
		assertEquals(View.VISIBLE, box.findViewById(R.id.lyMessage).getVisibility());
		assertEquals(app.getString(R.string.error_245), ((TextView) box.findViewById(R.id.tvMessage)).getText().toString());
		tapBox();
		// Twelve seconds of main-looper time give any opening animation the chance to run before
		// the open sprite is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertFalse(((CCSprite) field(field(box, "boxLayer"), "boxOpen")).getVisible());
		assertEquals(1, Store.find("memberGoods", "memberId", MemberInfo.memberId()).stream().filter(g -> g.get("gId").equals("30")).count());
		close();
	}

	@Test
	public void withTheKeyATapOpensItAndTheAwardIsStoredAndCounted() throws Exception {
		long sc = MemberInfo.getSC();
		long gc = MemberInfo.getGC();
		openBoxScreen();
		assertEquals(View.GONE, box.findViewById(R.id.lyMessage).getVisibility());
		BoxLayer layer = (BoxLayer) field(box, "boxLayer");
		tapBox();
		play(() -> ((CCSprite) field(layer, "boxOpen")).getVisible(), 30);
		String num = BoxHelper.getAwardNum();
		CCLabelAtlas count = (CCLabelAtlas) field(layer, "lbAwardNum");
		// The award label's string must become ";" followed by the award number before the award
		// is checked.
		play(() -> field(count, "string").equals(";" + num), 30);
		assertFalse(((CCSprite) field(layer, "box")).getVisible());

		String gId = BoxHelper.award[1];
		DBHelper db = new DBHelper(app);
		CCTexture2D icon = CCAnimGoods.getTexture2D(BoxHelper.getAwardCode());
		// award[1] is the goods id. "18" adds the number to the star coins and "19" adds it to the
		// gold. An id whose magicCube icoCode equals the award code adds a cube, giving 3 memberMC
		// rows, with its icon from the mc texture. Any other id must leave at least that many
		// goods, or more if some were already owned.
		if (gId.equals("18")) {
			assertEquals(sc + Long.parseLong(num), MemberInfo.getSC());
		} else if (gId.equals("19")) {
			assertEquals(gc + Long.parseLong(num), MemberInfo.getGC());
		} else if (BoxHelper.getAwardCode().equals(db.getStr("select icoCode from magicCube where dbId=" + gId))) {
			assertEquals(3, Store.find("memberMC", "memberId", MemberInfo.memberId()).size());
			icon = CCTextureCache.sharedTextureCache().addImage("mc/mc_ico_" + BoxHelper.getAwardCode() + ".png");
		} else {
			assertTrue(db.getInt("select num from memberGoods where gId=" + gId) >= Integer.parseInt(num));
		}
		// the award's icon stands in the open box
		final CCTexture2D shown = icon;
		// Texture identity links a child sprite of the open box to the icon that the award branch
		// chose.
		assertTrue(shown != null && ((CCSprite) field(layer, "boxOpen")).getChildren().stream()
				.anyMatch(n -> n instanceof CCSprite && ((CCSprite) n).getTexture() == shown));
		close();
	}
}
