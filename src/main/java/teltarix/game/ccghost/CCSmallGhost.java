/*
 * Keeps a fixed pool of ghost sprites that fly along Bezier curves, can be hit by a point, and
 * then break and drift upward. The constructor loads textures and animations, builds up to 20
 * hidden sprites and attaches them to the parent. show() reuses a hidden sprite from the first
 * showNum slots, collision() bruises the first sprite under a point, and the action callbacks hide
 * sprites again. nowNum is shared by show(), hidden() and both callbacks. Each break raises
 * showNum by one, and each finished flight adds _defense to a total that getAddLife() drains.
 */
package teltarix.game.ccghost;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCBezierTo;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCSmallGhost {
	// 音符(人頭)之最大値
	private int maxNum;
	// 現れることのできる匹数
	private int showNum;
	// 現れている匹数
	private int nowNum;
	// テクスチャ
	private CCTexture2D[] monsterFace = new CCTexture2D[2];
	/**
	 * First shine frame, used as the base texture of each pool sprite and of its tag -1 shine
	 * child.
	 */
	private CCTexture2D shine;
	// 音符(人頭)全体(コンテナー)
	private ArrayList<SoftReference<CCSprite>> monsters = new ArrayList<SoftReference<CCSprite>>();
	// 音符の花
	private ArrayList<SoftReference<CCParticleSystem>> bruiseFlowers = new ArrayList<SoftReference<CCParticleSystem>>();
	// 音符(人頭)のサイズ
	private CGSize spriteSize;
	// アニメーション（音符のみ・人頭の変化・光）
	private CCAnimation animation = null;
	/**
	 * Plays face frames 0, 1, 2 and then 1 again.
	 */
	private CCAnimation faceAnimation = null;
	/**
	 * Built like the body loop: frames 0 to 4, then 3 down to 1, eight frames in all.
	 */
	private CCAnimation shineAnimation = null;
	// 配置のクリアーフラグ
	public boolean isClearup = false;
	// 人魂の加算残機
	private float _addLife = 0;
	// 攻撃力
	private float _defense = 0;

	public CCSmallGhost(CCSprite parent, int max, float defense) {
		_defense = defense;
		this.maxNum = max;
		// A larger max is lowered to 20, so the pool never holds more than 20 sprites.
		if ( this.maxNum > 20 ) {
			this.maxNum = 20;
		}
		// Only the first pool slot may be shown at first; bruiseActionFinish widens this.
		this.showNum = 1;
		this.nowNum = 0;
		// initFace must run before init, because ghost() reads the shine and face textures that
		// initFace sets.
		initFace();
		this.init();
		// Each pool sprite joins the parent at z order 3 with tag 3.
		int c = monsters.size();
		for (int i = 0; i < c; i++) {
			parent.addChild(monsters.get(i).get(), 3, 3);
		}
	}
	
	/**
	 * 人頭と入力値の衝突
	 *
	 */
	public CGPoint collision( CGPoint p )
	{
		// Sprites are tested in pool order and only the first hit is bruised; null means no sprite
		// counted as hit.
		CGPoint re = null;
		int c = this.getCount();
		for (int i = 0; i < c; i++) {
			if (isCollision(i, p)) {
				re = monsters.get(i).get().getPosition();
				bruise(i);
				break;
			}
		}
		return re;
	}
	
	/**
	 * 音符を取得
	 *
	 */
	public CCSprite getMonster( int index )
	{
		// The index must be below getCount(), which is 0 after overWar.
		return monsters.get(index).get();
	}
	
	// 各種の顔のセット
	private void initFace() {
		// 人頭
		ArrayList<SoftReference<CCTexture2D>> body = new ArrayList<SoftReference<CCTexture2D>>();
		// アニメーションの作成
		animation = CCAnimation.animation("body");
		// Body frames 00 to 04 are played 0-1-2-3-4-3-2-1, so the loop swings back and forth
		// without doubling an end frame.
		for (int i = 0; i < 5; i++) {
			body.add(new SoftReference<CCTexture2D>(CCTextureCache.sharedTextureCache().addImage("ghost/body/0" + i + ".png")));
		}
		for (int i = 0; i < 5; i++) {
			animation.addFrame(body.get(i).get());
		}
		for (int i = 3; i > 0; i--) {
			animation.addFrame(body.get(i).get());
		}
		// isCollision sizes its hit box from body frame 0, not from each sprite's own content
		// size.
		spriteSize = (body.get(0).get()).getContentSize();
		// 顔
		ArrayList<SoftReference<CCTexture2D>> faceFrames = new ArrayList<SoftReference<CCTexture2D>>();
		faceAnimation = CCAnimation.animation("face");
		for (int i = 0; i < 3; i++) {
			faceFrames.add(new SoftReference<CCTexture2D>(CCTextureCache.sharedTextureCache().addImage("ghost/face/7/" + i + ".png")));
		}
		for (int i = 0; i < 3; i++) {
			faceAnimation.addFrame(faceFrames.get(i).get());
		}
		// Slot 1 is the normal face and slot 0 the bruised face.
		monsterFace[1] = faceFrames.get(0).get();
		faceAnimation.addFrame(faceFrames.get(1).get());

		monsterFace[0] = CCTextureCache.sharedTextureCache().addImage("ghost/face/bruise.png");

		// 光
		shineAnimation = CCAnimation.animation("shine");
		ArrayList<SoftReference<CCTexture2D>> shineFrames = new ArrayList<SoftReference<CCTexture2D>>();
		for (int i = 0; i < 5; i++) {
			shineFrames.add(new SoftReference<CCTexture2D>(CCTextureCache.sharedTextureCache().addImage("ghost/shine/0" + i + ".png")));
		}
		for (int i = 0; i < 5; i++) {
			shineAnimation.addFrame(shineFrames.get(i).get());
		}
		for (int i = 3; i > 0; i--) {
			shineAnimation.addFrame(shineFrames.get(i).get());
		}
		shine = shineFrames.get(0).get();
	}
	
	private void init() {
		CCParticleGhostHelper particleHelper = new CCParticleGhostHelper();
		for( int i = 0 ; i < maxNum ; i ++ )
		{
			// Each sprite gets a hidden bruise particle system, centered in it at z -1 with tag
			// -2.
			CCSprite monster = this.ghost();
			monster.setVisible( false );
			CGSize size = monster.getContentSize();
			CCParticleSystem bruiseFlower = particleHelper.bruise( CGPoint.ccp( size.width / 2 , size.height / 2 ) , 0 );
			bruiseFlower.setVisible( false );
			this.bruiseFlowers.add(new SoftReference<CCParticleSystem>(bruiseFlower));
			monster.addChild( bruiseFlowers.get(i).get() , -1 , -2 );
			// hidden() leaves nowNum at 0 here, because it clamps the decrement.
			this.hidden(monster);
			monsters.add(new SoftReference<CCSprite>(monster));
		}
	}
	
	// 人頭のセット
	private CCSprite ghost() {

		// Child tags: -1 is the shine layer behind the body, -4 the bruised face and -3 the normal
		// face; bruise() and show() find children by these tags.
		CCSprite shineSprite = new CCSprite();
		// 音符（人頭）
		CCSprite monster = CCSprite.sprite(shine);
		// タグ1
		monster.setTag(1);
		// サイズ
		@SuppressWarnings("unused")
        CGSize size = shineSprite.getContentSize();
		shineSprite = CCSprite.sprite(shine);
		shineSprite.setAnchorPoint(0, 0);
		monster.addChild(shineSprite, -1, -1);
		// 顔
		CCSprite faceSprite = CCSprite.sprite(monsterFace[0]);
		monster.addChild(faceSprite, 1, -4);
		faceSprite.setAnchorPoint(0, 0);
		faceSprite.setVisible(false);
		faceSprite = CCSprite.sprite(monsterFace[1]);
		faceSprite.setAnchorPoint(0, 0);
		monster.addChild(faceSprite, 1, -3);
		return monster;
	}
	
	/**
	 * 音符アクション
	 */
	private void ghostAction(CCSprite monster, CGPoint[] p , float speed ) {
		monster.setPosition(p[0]);
		// ベジエの設定
		CCBezierConfig bezier = new CCBezierConfig();
		bezier.controlPoint_1 = p[1];
		bezier.controlPoint_2 = p[2];
		bezier.endPosition = p[3];
		// Duration is the length of the control polyline times speed; for example,
		// (0,0),(100,0),(100,100),(200,100) give 300, and speed 0.01 gives 3 seconds.
		float t = (CGPoint.ccpDistance(p[0], p[1]) + CGPoint.ccpDistance(p[1], p[2]) + CGPoint.ccpDistance(p[2], p[3])) * speed ;
		// Fade-in, rotate and fade-out sum to t (0.5 + t - 0.7 + 0.2), so the fade-out ends as the
		// curve ends.
		CCBezierTo bezierto = CCBezierTo.action(t, bezier);
		// ベジエアニメーションの最後の処理フェードイン、回転、フェードアウト
		// フェードインの時間指定
		CCIntervalAction fadeIn = CCFadeIn.action(0.5f);
		// 回転の時間指定
		CCRotateTo rotateTo = CCRotateTo.action(t - 0.7f, 0);
		// フェードアウトの時間指定
		CCIntervalAction fadeOut = CCFadeOut.action(0.2f);
		// フェードイン、回転、フェードアウトのアクションを合体
		CCIntervalAction seq1 = CCSequence.actions(fadeIn, rotateTo, fadeOut);
		// ベジエアニメーションとフェードイン、回転、フェードアウトを同時に実行
		CCSpawn spawn = CCSpawn.actions(bezierto, seq1);
		// CCCallFuncN finds actionFinish by this name string, so renaming that method breaks the
		// callback.
		CCCallFuncN func = CCCallFuncN.action(this, "actionFinish");
		// 音符アニメーション実行(フェードアウト自スプライト(this)の残像管理
		CCIntervalAction seq = CCSequence.actions(spawn, func);
		monster.runAction(seq);
		// 体のアニメーション実行
		CCAnimate bodyAnim = CCAnimate.action(2, animation, false);
		CCRepeatForever repeatForever = CCRepeatForever.action(bodyAnim);
		monster.runAction(repeatForever);
	}

	// 光
	private void shineAction(CCSprite sprite) {
		CCAnimate anim = CCAnimate.action(2, shineAnimation, false);
		CCRepeatForever repeatForever = CCRepeatForever.action(anim);
		sprite.runAction(repeatForever);
	}

	// 顔
	private void faceAction(CCSprite sprite) {
		CCAnimate anim = CCAnimate.action(1, faceAnimation, false);
		CCRepeatForever repeatForever = CCRepeatForever.action(anim);
		sprite.runAction(repeatForever);
	}
	
	/**
	 * 人頭のヒビ割れ
	 *
	 */
	private void bruiseShake(CCSprite monster) {

		// フェードインの時間指定
		CCFadeIn fadeIn4 = CCFadeIn.action(0.001f);
		// 点滅の時間指定(秒、回)
		CCBlink blink4 = CCBlink.action(0.4f, 5);
		// フェードアウトの時間指定
		CCFadeOut fadeOut4 = CCFadeOut.action(0.01f);
		// 点滅、退場のアクションを合体
		CCIntervalAction seq4 = CCSequence.actions(fadeIn4,blink4, fadeOut4);
		// The bruised face blinks five times in 0.4 seconds and then fades out.
		CCSprite s = (CCSprite)monster.getChildByTag( -4 );
		s.runAction(seq4);

		// 点滅の時間指定(秒、回)
		CCBlink blink = CCBlink.action(0.4f, 5);
		// フェードアウトの時間指定
		CCFadeOut fadeOut = CCFadeOut.action(0.01f);
		// 画面上へ移動
		// 移動の設定(現在値→ヒビワレ移動量→画面外)
		CGPoint nowPos = monster.getPosition();
		// The sprite climbs 100 units in one second; time uses the full 500-unit distance, giving
		// 0.5 seconds for the last 400 units.
		CGPoint midPos = CGPoint.ccp( nowPos.x , nowPos.y + 100 );
		CGPoint lastPos = CGPoint.ccp( nowPos.x , nowPos.y + 500 );
		float time = CGPoint.ccpDistance(nowPos, lastPos ) / 1000;
		CCMoveTo gotoMid = CCMoveTo.action( 1 , midPos);
		CCMoveTo gotoLast = CCMoveTo.action( time , lastPos);
		// 実行終了時に処理→this.bruiseActionFinish
		CCCallFuncN func2 = CCCallFuncN.action(this, "bruiseActionFinish");
		// 点滅、退場のアクションを合体
		CCIntervalAction seq = CCSequence.actions(blink, fadeOut,gotoMid,gotoLast, func2);
		// The blink, the fade, both moves and then bruiseActionFinish run one after another.
		monster.runAction(seq);
	}
	
	public int getCount()
	{
		return this.monsters.size();
	}
	
	/**
	 * Returns the middle of the sprite in its own local coordinates, from content size alone; for
	 * example, 80 by 60 gives (40, 30), whatever the position or scale.
	 */
	public CGPoint getCenterPoint( int index )
	{
		CCSprite monster = this.monsters.get(index).get();
		CGSize s = monster.getContentSize();
		float w = s.width / 2;
		float h = s.height /2;
		return CGPoint.ccp( w , h);	
	}
	
	private boolean isCollision( int index , CGPoint point )
	{
		boolean re = false;
		CCSprite monster = this.monsters.get(index).get();
		// Hidden sprites, and sprites with opacity 20 or less, cannot be hit.
		if ( monster.getVisible() && monster.getOpacity() > 20 )
		{
			CGPoint p = monster.getPosition();
			// The box is centered on the position with a scaled half size; at (100,100), size
			// 80x80 and scale 0.5, the bounds are exclusive 80 to 120, so a point on an edge
			// misses.
			float w = (spriteSize.width * monster.getScale()) / 2;
			float h = (spriteSize.height * monster.getScale()) / 2;		
			float x = p.x ;
			float y = p.y ;
			float x1 = x - w; 
			float y1 = y - h;
			float x2 = x + w;
			float y2 = y + h;
			float cx = point.x;
			float cy = point.y;
			if( cx > x1 && cx < x2 )
			{
				if( cy > y1 && cy < y2 )
				{
					re = true;
				}
			}
		}
		return re;
	}
	
	private void bruise( int index )
	{
		CCSprite monster = this.monsters.get(index).get();
        CCSprite s = (CCSprite)monster.getChildByTag(-1);
        s.stopAllActions();	
        s.setVisible( false );
        monster.getChildByTag( -3 ).setVisible( false );
        monster.getChildByTag( -4 ).setVisible( true );
        // This cancels the flight before actionFinish runs, so a hit ghost adds no life and is
        // hidden by bruiseActionFinish instead.
        monster.stopAllActions();
        CCParticleSystem bruiseFlower = this.bruiseFlowers.get( index ).get();
        // A nonzero rate starts the particle burst; show() sets it back to 0.
        bruiseFlower.setEmissionRate( 10 );
        bruiseFlower.setVisible( true );
		bruiseShake(monster);	
	}

	public void show(CGPoint[] ps , float moveSpeed ) {
		if (this.maxNum != this.nowNum) {
			// 一度に出る最大数
			int show = 1;
			int c = monsters.size();
			// Because show is 1, a sprite is revealed only while nowNum is 0, so one call brings
			// out at most one ghost.
			for( int i = 0 ; i < c && i < this.showNum ; i ++ )
			{
				CCSprite monster = this.monsters.get(i).get();
				if( this.nowNum < show && !monster.getVisible() )
				{
					// The shine and face loops of an earlier showing are stopped before new ones start.
					monster.getChildByTag(-1).stopAllActions();
					this.shineAction(((CCSprite) monster.getChildByTag(-1)));  
					CCParticleSystem bruiseFlower = this.bruiseFlowers.get(i).get();
					bruiseFlower.setVisible( false );
					bruiseFlower.setEmissionRate( 0 );
					monster.getChildByTag(-3).setVisible( true );
					monster.getChildByTag(-1).setVisible( true );
					monster.getChildByTag(-4).setVisible( false );
					// Opacity and scale are reset because the last run faded the sprite out; scale
					// 0.5 also halves the hit box.
					monster.setOpacity(255);
					monster.setScale( 0.5f );
					monster.setVisible(true);
					// This must come before ghostAction, or it would cancel the new flight and
					// body loop.
					monster.stopAllActions();
					this.ghostAction(monster, ps , moveSpeed );
					monster.getChildByTag(-3).stopAllActions();
					this.faceAction(((CCSprite) monster.getChildByTag(-3)));
					this.nowNum ++;
				}
			}
		}
	}
	
	public int getNowNum()
	{
		return this.nowNum;
	}
	
	/**
	 * Detaches every pool sprite and empties the list, after which show and collision find
	 * nothing.
	 */
	public void overWar()
	{
		int c = this.monsters.size();
		for( int i = 0 ; i < c ; i ++ )
		{
			this.monsters.get(i).get().stopAllActions();
			this.monsters.get(i).get().removeAllChildren(true);
			this.monsters.get(i).get().removeFromParentAndCleanup(true);
		}
		this.monsters.clear();
	}
	/**
	 * 人魂加算
	 *
	 */
	public void putAddLife()
	{
		// Fractions add up: with defense 0.5, two ghosts give 1.
		_addLife += _defense;
	}
	/**
	 * 人魂取得
	 *
	 */
	public float getAddLife()
	{
		// Reading resets the total, so a second call returns 0 until another flight completes.
		float re = _addLife ;
		_addLife = 0;
		return re;
	}
	
	/**
	 * 自分のアクション後に呼び出される
	 * @param sender
	 */
	public void actionFinish(Object sender) {
		// Runs only when a flight finishes uninterrupted; the sender is the sprite that ran it.
		putAddLife();
		this.hidden((CCSprite)sender);
	}
	/**
	 * 割れた後に復活
	 *
	 */
	public void bruiseActionFinish(Object sender) {
		// Each break lets show() scan one more pool slot, up to maxNum.
		this.showNum ++;
		if( this.showNum > this.maxNum )
		{
			this.showNum = this.maxNum;
		}
		this.hidden((CCSprite)sender);
	}
	
	public void hidden( CCSprite sprite )
	{
		sprite.setVisible( false );
		// The decrement is clamped at 0 because init hides sprites that were never counted as
		// shown.
		this.nowNum --;
		if( this.nowNum < 0 ) 
			this.nowNum = 0;
	}
}
