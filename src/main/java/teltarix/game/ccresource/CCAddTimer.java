package teltarix.game.ccresource;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import teltarix.game.war.AwardLog;

/**
 * Pool of maxNum timer sprites, placed at AwardLog points of type 1 and hidden again after being
 * touched.
 */
public class CCAddTimer {
	
	/** ステージ画像サイズ */
	private CGSize spriteSize;
	
	private CGSize _parentSize;
	
	/** スプライト */
	private ArrayList<CCSprite> sprites = new ArrayList<CCSprite>();

	/** 状態 */
	private ArrayList<Integer> awardIndexes = new ArrayList<Integer>();
	
	
	/** 衝突判定 */
	private float x1 = 24;
	private float x2 = 24;
	private float y1 = 24;
	private float y2 = 24;

	/** 最大表示数 */
	private int maxNum;
	
	/** 現在の数 */
	private int nowNum;

	public CCAddTimer(CCSprite parent, int maxCount) {
		this._parentSize = parent.getContentSize();
		//最大表示数
		maxNum = maxCount;
		nowNum = 0;
		// init calls hidden on every sprite, and the clamp there keeps nowNum at 0.
		init(parent);
	}
	
	/**
	 * 衝突判定
	 * @param p タッチポイント
	 */
	public int collision(CGPoint p) {
		// Only the first sprite hit is handled; returns the index of the award it shows, or -1 when
		// nothing is hit.
		int re = -1;
		
		int c = getCount();
		for(int i=0; i<c; i++) {
			if(isCollision(i, p)) {
				bruise(i);
				re = awardIndexes.get(i);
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
	
		//ステージ画像とパーティクル
		CCTexture2D img = CCTextureCache.sharedTextureCache().addImage("npc/time.png");
		this.spriteSize = img.getContentSize();
		
		CCParticleHelper particleHelper = new CCParticleHelper();
		
		//スプライト分処理
		for(int i=0; i<maxNum; i++) {
			// Each sprite gets a light of its own, since a node can have only one parent.
			CCParticleSystem light = particleHelper.light(CGPoint.ccp(spriteSize.width / 2,spriteSize.height /4));
			//スプライトのセット
			CCSprite sprite = CCSprite.sprite(img);
			//非表示
			sprite.setVisible(false);
			//パーティクルの追加
			sprite.addChild(light, 1);
			//表示まで待機
			hidden(sprite);

			parent.addChild(sprite, 2, 2);
			sprites.add(sprite);
			awardIndexes.add(0);

		}

		//画像メモリのクリア
		CCTextureCache.sharedTextureCache().removeTexture(img);
	}
	
	
	private void action(CCSprite sprite, float t) {
		CGPoint p = sprite.getPosition();

		CGPoint tp = CGPoint.ccp(p.x, p.y + 20);

		// Earlier actions must be stopped before the fade-in, or stopping them would cancel it;
		// the fade restores the opacity 255 that isCollision needs after clickAction faded the
		// sprite out.
		sprite.stopAllActions();
		CCFadeIn fadeIn = CCFadeIn.action(0.00001f);
		sprite.runAction(fadeIn);
		
		
		// Bobs 20 points up in t and back down over 3t; with t = 0.5 one cycle lasts 2 seconds.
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
		CCBlink blink = CCBlink.action(0.5f, 3);
		CCFadeOut fadeOut = CCFadeOut.action(0.3f);
		CCScaleTo scale = CCScaleTo.action(0.3f, 1.5f);
		CCSpawn spawn = CCSpawn.actions(fadeOut, scale);
		// Calls clickActionFinish by name with the sprite as sender, so that method must stay
		// public with this name and one Object parameter.
		CCCallFuncN func2 = CCCallFuncN.action(this, "clickActionFinish");
		// Blinks for 0.5 s, then fades out and grows to 1.5x together over 0.3 s, then hides.
		CCIntervalAction seq = CCSequence.actions(blink, spawn,	func2);
		sprite.runAction(seq);
	}
	

	/**
	 * 点灯後のアクション（使ってない）
	 * @param sprite
	 * @param dat
	 */
	private void dataAction(CCLabelAtlas sprite, int dat) {
		//ラベル初期化
		sprite.setString(";" + dat );
		//ラベルのサイズ幅
		CGSize size = sprite.getContentSize();
		//座標設定（中央基準＆位置調整) 
		sprite.setPosition(CGPoint.ccp(spriteSize.width / 2 - size.width / 2, spriteSize.height / 4));		
		//表示
		sprite.setVisible(true);
		//位置
		CGPoint p = sprite.getPosition();
		CGPoint toP = CGPoint.ccpAdd(p, CGPoint.ccp(0, 40));
		//出現
		CCIntervalAction fadeIn = CCFadeIn.action(0.01f);
		//0度にする
		CCRotateTo rotateTo = CCRotateTo.action(0.2f, 0);			
		CCMoveTo moveTo = CCMoveTo.action(0.5f, toP);			
		//消える
		CCIntervalAction fadeOut = CCFadeOut.action(0.1f);
		
		CCIntervalAction seq1 = CCSequence.actions(fadeIn, rotateTo, moveTo, fadeOut);
		sprite.runAction(seq1);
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
		// Hits only visible, fully opaque sprites inside a 48 by 48 box around the position;
		// touches exactly on the edge miss.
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
	
	public void show() {
		//数のチェック
		if(maxNum == nowNum) return;
		//追加されている範囲内で処理
		int awardCount = AwardLog.getCount();
		// Each log entry with status 1 and type 1 takes the first hidden sprite and is then marked
		// shown, even when no hidden sprite was free.
		for(int p=0; p<awardCount; p++) {
			//ステータスのチェック
			if(AwardLog.getStatus(p) != 1) continue;
			//タイプ1以外は処理しない
			if(AwardLog.getType(p) != 1) continue;
			//画像指定
			int c = sprites.size();
			for(int i=0; i<c; i++) {
				CCSprite sprite = sprites.get(i);
				//表示中は処理しない
				if(sprite.getVisible()) continue;
				sprite.setPosition(AwardLog.getPoint(p));
				sprite.stopAllActions();
				// Undoes the 1.5x scale left by clickAction.
				sprite.setScale(1f);
				sprite.setVisible(true);
				action(sprite, 0.5f);
				awardIndexes.set(i, p);
	    		nowNum++;
				break;
			}
			AwardLog.setShowFinish(p);
			
			//最大数に達した場合
			if(maxNum == nowNum) return;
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
		awardIndexes.clear();
	}
	
	/**
	 * タッチアニメーション終了処理
	 * @param sender sender description
	 */
	public void clickActionFinish(Object sender) {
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
		if(nowNum < 0) nowNum = 0;
	}
}
