/*
 * Manages a fixed pool of three collectable power-stone sprites on a parent node. The constructor
 * builds each sprite once, hidden, with its own power and light emitters. show places the first
 * hidden sprite at a point and starts a bobbing loop. collision tests a touch point against
 * visible stones and plays a blink-and-fade on the first one hit, and that animation's callback
 * hides the sprite again so show can reuse it. nowNum counts the stones on screen and caps show at
 * maxNum. close tears the pool down and must come last, because the other methods index into the
 * list it clears.
 */
package teltarix.game.ccresource;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCFadeIn;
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

class CCPower{
	private CGSize _parentSize = CGSize.zero();//父节点大小
	private CGSize spriteSize;//图片大小
	private ArrayList<CCSprite> sprites = new ArrayList<CCSprite>();
	/**
	 * These are the half-sizes of the hit box: a touch counts when it lies strictly within 24
	 * units of the stone's position on each axis, a 48x48 box centred on it.
	 */
	private float x1 = 24f,x2 = 24f;
	private float y1 = 24f,y2 = 24f;
	private int maxNum,showNum,nowNum;	
	
	
	public CCPower(CCSprite parent) {		
		_parentSize = parent.getContentSize();
		// The pool size sets both how many sprites init builds and how many show may put on screen
		// at once.
		maxNum = 3;
		if(maxNum>20) maxNum = 20;
		showNum = 1;
		nowNum = 0;
		init(parent);
	}	
	
	//碰撞检测
	public int collision(CGPoint p){
		// Returns 2 on a hit and -1 otherwise. The loop stops at the first stone hit, so one touch
		// collects at most one stone.
		int re = -1;
		int c = getCount();
		for(int i=0;i<c;i++){		
			if(isCollision(i, p)){
				bruise(i);			
				re = 2;
				break;
			}
		}
		return re;
	}	

	public CCSprite getSprite(int index){
		return sprites.get(index);
	}
	
	private void init(CCSprite parent){

		CCSprite sprite;
		CCParticleHelper particleHelper = new CCParticleHelper();
		CCTexture2D img = CCTextureCache.sharedTextureCache().addImage("npc/power_stone.png");
		// The emitter positions are in the stone's local space: the power glow sits at the stone's
		// centre, and the light sits lower, at a quarter of its height.
		spriteSize = img.getContentSize();
		
		for(int i=0;i<maxNum;i++){
			// Each stone gets emitters of its own, since a node can have only one parent.
			CCParticleSystem particle = particleHelper.power(CGPoint.ccp(spriteSize.width/2f, spriteSize.height/2f));
			CCParticleSystem light = particleHelper.light(CGPoint.ccp(spriteSize.width/2f, spriteSize.height/4f));
			sprite = CCSprite.sprite(img);
			sprite.setVisible(false);
	
			// The power glow is drawn above the light (z 3 against 1).
			sprite.addChild(particle,3,-9);
			sprite.addChild(light,1);
			
			// nowNum is still 0 here, and hidden's clamp keeps it at 0, so building the pool
			// leaves the on-screen count at zero.
			hidden(sprite);

			parent.addChild(sprite,2,2);
			sprites.add(sprite);
		}
		
		CCTextureCache.sharedTextureCache().removeTexture(img);
	}
	
	
	
	//起始动画
	private void action(CCSprite sprite,float t) {
		
		CGPoint p = sprite.getPosition();
		CGPoint tp = CGPoint.ccp(p.x, p.y+20);		

		
		sprite.stopAllActions();
		
		// This restores opacity to 255 almost at once. A reused stone was left at 254 by bruise
		// and then faded out, and isCollision accepts only 255.
		CCFadeIn fadeIn = CCFadeIn.action(0.00001f);
		sprite.runAction(fadeIn);
 		
		CCMoveTo up = CCMoveTo.action(t, tp);//上浮
		// The sink takes three times as long as the rise: with t = 0.5 the stone rises for 0.5 s
		// and sinks for 1.5 s, a 2 s cycle.
		CCMoveTo down = CCMoveTo.action(t*3f, p);//下浮		

		CCIntervalAction  seq = CCSequence.actions(up, down);//动画形式	
		CCRepeatForever repeatForever = CCRepeatForever.action(seq);
		sprite.runAction(repeatForever);
		
	}
	
	
	//点击动画
	private void clickAction(CCSprite sprite){
		CCBlink blink = CCBlink.action(0.5f, 3);//闪烁
		CCFadeOut fadeOut = CCFadeOut.action(0.3f);//淡出
		CCScaleTo scale = CCScaleTo.action(0.3f, 1.5f);
		CCSpawn spawn = CCSpawn.actions(fadeOut,scale);
		// The callback is found by method name, so clickActionFinish must stay public and take one
		// Object.
		CCCallFuncN func2 = CCCallFuncN.action(this,"clickActionFinish");
		
		// Blink 0.5 s, then fade and grow together for 0.3 s, so the sprite is hidden 0.8 s after
		// the hit.
		CCIntervalAction action = CCSequence.actions(blink,spawn,func2);
		sprite.runAction(action);
		
	}
	


	
	public int getCount(){
		return sprites.size();
	}
	
	//位置检测
	private boolean isCollision(int index,CGPoint point){
		boolean re = false;
		CGPoint p;
		CCSprite sprite = sprites.get(index);
		// A stone that was hit is below 255 opacity from then on, so it cannot be collected
		// twice.
		if(sprite.getVisible() && sprite.getOpacity() == 255){
			p = sprite.getPosition();
			float cx = point.x;
			float cy = point.y;
			if(cx > p.x-x1 && cx < p.x + x2 && cy > p.y-y1 && cy < p.y+y2){
				re = true;
			}
		}
		return re;
	}
	
	
	//碰到电力石
	private void bruise(int index){
		CCSprite sprite = sprites.get(index);
		sprite.stopAllActions();
		// Just under full opacity the hit stone takes no second hit while it blinks out.
		sprite.setOpacity(254);
		clickAction(sprite);
	}
	
	

	public void show(float x,float y){		
		
		// When every stone is already shown, the call does nothing.
		if(maxNum == nowNum) return;
		int c = sprites.size();
		
		for(int i=0;i<c;i++){
			CCSprite sprite = sprites.get(i);
			if(!sprite.getVisible()){
				// Stones placed higher are drawn smaller. far = 1.5 - (H + y) / (2H): with H =
				// 480, y = 0 gives 1.0, y = 240 gives 0.75, and y = 480 gives 0.5.
				float far = 1.5f - ((_parentSize.height+y)/2f)/_parentSize.height;
				sprite.setPosition(CGPoint.ccp(x, y));
				sprite.stopAllActions();				
				sprite.setScale(far);
				sprite.setVisible(true);
				
				action(sprite,0.5f);
				nowNum++;
				break;
			}
		}
	}
	
	
	public void close() {		
		int c = sprites.size();
		for(int i=0;i<c;i++){
			sprites.get(i).stopAllActions();
			// The emitters are removed with cleanup before the sprite itself is detached.
			sprites.get(i).removeAllChildren(true);
			sprites.get(i).removeFromParentAndCleanup(true);
		}
		sprites.clear();
	}

	
	
	//电力吸收动画结束回调
	public void clickActionFinish(Object sender){
		showNum++;
		if(showNum > maxNum) showNum = maxNum;
		// Hiding the sprite returns it to the pool and frees one place for show.
		hidden((CCSprite)sender);
	}
	

	
	
	public void hidden(CCSprite sprite){
		sprite.setVisible(false);
		nowNum--;
		// The clamp keeps the count from going negative when init hides sprites that were never
		// counted.
		if(nowNum<0) nowNum = 0;
	}
}
