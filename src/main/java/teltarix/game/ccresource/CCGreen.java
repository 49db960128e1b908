package teltarix.game.ccresource;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * CocosのgreenSpriteを扱う
 */
class CCGreen {
	
	/** ステージ画像サイズ */
	private CGSize spriteSize;
	
	/** スプライト */
	private ArrayList<CCSprite> sprites = new ArrayList<CCSprite>();
	
	/** 衝突判定 */
	private float x1 = 24;
	private float x2 = 24;
	private float y1 = 24;
	private float y2 = 24;

	/** 親ウィンドウのサイズ */
	private CGSize parentSize = CGSize.getZero();	
	
	/** 最大表示数 */
	private int maxNum;
	
	/** 現在の数 */
	private int nowNum;
	
	/** 現在の表示開始数
	 *  リミットのみ
	 */
	private int showNum;	
	

	/** コンストラクタ
	 * @param parent 親
	 */
	public CCGreen(CCSprite parent, int max) {
		parentSize = parent.getContentSize();
		//最大表示数
		maxNum = max;
		//最大は20までにする
		if(maxNum > 20) {
			// Caps the pool at 20 sprites.
			maxNum = 20;
		}
		showNum = 1;
		nowNum = 0;
		init(parent);
	}
	
	/**
	 * 衝突判定
	 * @param p タッチポイント
	 */
	public int collision(CGPoint p) {
		int re = -1;
		
		int c = getCount();
		for(int i=0; i<c; i++) {
			if(isCollision(i, p)) {
				bruise(i);
				// A hit returns the fixed code 4 rather than the sprite index; -1 means no hit.
				re = 4;
				break;
			}
		}
		return re;
	}
	
	/**
	 * スプライトの取得
	 * @param index インデックス
	 * @return CCSprite スプライト
	 */
	public CCSprite getSprite(int index) {
		return sprites.get(index);
	}
	
	/** 初期処理
	 * @param parent 親
	 */
	private void init(CCSprite parent) {
		CCParticleHelper particleHelper = new CCParticleHelper();
		//ステージ画像とパーティクル
		CCTexture2D img = CCTextureCache.sharedTextureCache().addImage("npc/green_stone.png");
		this.spriteSize = img.getContentSize();
		
		//スプライト分処理
		for(int i=0; i<maxNum; i++) {
			//エネルギー獲得のメモリ
			// Each sprite gets emitters of its own, since a node can have only one parent.
			CCParticleSystem particle = particleHelper.green(CGPoint.ccp(spriteSize.width / 2.0F, spriteSize.height / 2.0F));
			CCParticleSystem light = particleHelper.light(CGPoint.ccp(spriteSize.width / 2,spriteSize.height /4));
			//スプライトのセット
			CCSprite sprite = CCSprite.sprite(img);
			//非表示
			sprite.setVisible(false);
			
			//パーティクルの追加
			sprite.addChild(particle, 3, -9);  
			sprite.addChild(light, 1);
			//表示まで待機
			hidden(sprite);

			parent.addChild(sprite, 2, 2);
			sprites.add(sprite);
			
		}

		//画像メモリのクリア
		CCTextureCache.sharedTextureCache().removeTexture(img);
	}
	
	
	private void action(CCSprite sprite, float t) {
		CGPoint p = sprite.getPosition();

		CGPoint tp = CGPoint.ccp(p.x, p.y + 20);

		// Stops the previous float loop so repeated calls do not stack movement.
		sprite.stopAllActions();
		
		CCMoveTo up = CCMoveTo.action(t, tp);
		CCMoveTo down = CCMoveTo.action(t * 3, p);
		CCIntervalAction seq = CCSequence.actions(up, down);
		CCRepeatForever repeatForever = CCRepeatForever.action(seq);
		sprite.runAction(repeatForever);
	}
	
	
	/**
	 * タッチ後のアクション
	 * @param sprite
	 */
	private void clickAction(CCSprite sprite) {
		// Blinks 3 times over 0.8 s, then fades out while growing to 1.5x over 0.3 s.
		CCBlink blink = CCBlink.action(0.8f, 3);
		CCFadeOut fadeOut = CCFadeOut.action(0.3f);
		CCScaleTo scale = CCScaleTo.action(0.3f, 1.5f);
		CCSpawn spawn = CCSpawn.actions(fadeOut, scale);
		// Called by name, so clickActionFinish must stay public and take one Object parameter.
		CCCallFuncN func2 = CCCallFuncN.action(this, "clickActionFinish");
		CCIntervalAction seq = CCSequence.actions(blink, spawn,	func2);
		sprite.runAction(seq);
	}
	
	/**
	 * スプライトの数を返す
	 * @return int　スプライトの数
	 */
	public int getCount() {
		return sprites.size();
	}
	
	/**
	 * スプライトの衝突判定
	 * @param index スプライトのindex
	 * @param point チェック座標（touch）
	 * @return 衝突した場合はTrue
	 */
	private boolean isCollision(int index, CGPoint point) {
		boolean re = false;
		//スプライトの指定
		CCSprite sprite = sprites.get(index);
		//表示中の場合
		if(sprite.getVisible() && sprite.getOpacity() == 255) {
			//スプライトの座標
			CGPoint p = sprite.getPosition();
			//TouchPointの取得
			float cx = point.x;
			float cy = point.y;

			//判定
			if(cx > p.x - x1
			&& cx < p.x + x2
			&& cy > p.y - y1
			&& cy < p.y + y2) {
				re = true;
			}
		}
		return re;
	}

	
	/**
	 * タッチ後の処理をさせる
	 * @param index スプライトのindex
	 */
	private void bruise(int index) {
		//スプライトの指定
		CCSprite sprite = sprites.get(index);
		//クリックアニメーション
		sprite.stopAllActions();
		// Just under full opacity the hit sprite takes no second hit while it blinks out.
		sprite.setOpacity(254);
		clickAction(sprite);
	}
	
	public void show(float x, float y) {
		
		// Returns early once all maxNum sprites are counted as shown; otherwise takes the first
		// hidden sprite, or does nothing if none is hidden.
		if(maxNum == nowNum) {return;}
		
		int c = sprites.size();
		for(int i=0; i<c; i++) {
			CCSprite sprite = sprites.get(i);
			//表示中は処理しない
			if(!sprite.getVisible()) {
				// Scale shrinks as y grows: with a parent height of 480, y = 0 gives 1.0 and y =
				// 480 gives 0.5.
				float far = 1.5f - ((parentSize.height + y) / 2 / parentSize.height);
				sprite.setPosition(CGPoint.ccp(x, y));
				sprite.stopAllActions();
				// Scale and opacity are both reset because clickAction left the sprite at 1.5x and
				// faded out; isCollision needs opacity 255.
				sprite.setScale(far);
				sprite.setOpacity(255);
				sprite.setVisible(true);
				action(sprite, 0.5f);
				nowNum++;
				break;
			}
		}
	}
	
	
	/**
	 * 終了処理
	 */
	public void close() {
		//スプライトの処理
		int c = sprites.size();
		for(int i=0; i<c; i++) {
			sprites.get(i).stopAllActions();
			sprites.get(i).removeAllChildren(true);
			sprites.get(i).removeFromParentAndCleanup(true);
		}
		sprites.clear();
	}
		
	/**
	 * タッチアニメーション終了処理
	 * @param sender sender description
	 */
	public void clickActionFinish(Object sender) {
		//個数の処理
		showNum++;
		// showNum stays at most maxNum.
		if(showNum > maxNum) showNum = maxNum;
		
		hidden((CCSprite)sender);
	}
	
	/**
	 * 一旦非表示にする
	 * @param sprite 画像
	 */
	public void hidden(CCSprite sprite) {
		sprite.setVisible(false);
		//nowNumのダウン	処理上のズレが生じた場合に備えての対応
		nowNum--;
		// Clamped at 0 because init hides sprites that were never counted.
		if(nowNum < 0) nowNum = 0;
	}
}
