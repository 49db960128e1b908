/*
 * Plays a one-off "crush" effect on a parent node using three textures that the constructor caches
 * in a fixed order. Each action() call adds a fresh crush sprite centred on the given point,
 * scaled by the shared CCAnimComm factors, and a full-size border at the parent's origin drawn
 * above it. Each sprite runs a sequence that fades it out and then calls actionFinish, which
 * removes the sprite that ran it. So repeated calls do not pile up sprites once their effects end.
 */
package teltarix.game.ccanim;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCCrushHelper {
	
	/**
	 * Indexed to match file: 0 is crush, 1 is border, 2 is dot.
	 */
	private ArrayList<CCTexture2D> _images = new ArrayList<CCTexture2D>();
	private String[] file = { 
    	    "crush/crush.png","crush/border.png","crush/dot.png"
    	};

    private CCNode _parent = null;
    public  CCCrushHelper ( CCNode parent )
    {
    	_parent = parent;
    	
    	// The bound 3 matches the length of file; adding a path means raising it too.
    	for (int i = 0; i < 3; i++) {
    		_images.add(CCTextureCache.sharedTextureCache().addImage(file[i]));
		}
    	
    	CCLabelAtlas la = CCLabelAtlas.label("0", "fonts/jingjing_r.png", 33, 45,'0');
    	la.setVisible(false);
    }
    
    /**
     * p is in unscaled coordinates. With scale 1.5, p (100,200) and a 40x40 texture, the
     * lower-left corner lands at (150-30, 300-30) = (120,270), which centres the sprite on the
     * scaled point.
     */
    public void action(CGPoint p,int data)
    {
    	CCSprite crush = CCSprite.sprite(getCache(0));
    	crush.setScaleX(CCAnimComm.getScaleX());
    	crush.setScaleY(CCAnimComm.getScaleY());
    	
    	CGSize cs = crush.getContentSize();
    	crush.setAnchorPoint(0, 0);
    	crush.setPosition(
    			p.x*CCAnimComm.getScaleX() - cs.width*CCAnimComm.getScaleX()/2,
    			p.y*CCAnimComm.getScaleY() - cs.height*CCAnimComm.getScaleY()/2
    			);
    	// The border uses z 99, so it always draws above the crush sprite at z 1.
    	_parent.addChild(crush,1,1);
    	crushAction(crush);
    	
    	CCSprite border = CCSprite.sprite(getCache(1));
    	_parent.addChild(border,99,99);
    	borderAction(border);
    }
    
    private void labelAction(CCLabelAtlas sprite,CGPoint p)
    {
    	// Rises 20 px. The whole sequence lasts 0.01+1.2+0.5+0.2 = 1.91 s before the label is
    	// removed.
    	CGPoint toP = CGPoint.ccpAdd(p,CGPoint.ccp(0,20));
    	CCIntervalAction fi = CCFadeIn.action( 0.01f );
    	CCRotateTo rt = CCRotateTo.action(1.2f, 0);
    	CCMoveTo mt = CCMoveTo.action(0.5f, toP);
    	CCIntervalAction fo = CCFadeOut.action( 0.2f );
		CCCallFuncN callf = CCCallFuncN.action(this, "labelActionFinish");
		CCIntervalAction seq1 = CCSequence.actions( fi,rt,mt,fo,callf);
		sprite.runAction(seq1);
    }
    
    /**
     * Only indices 0 to 2 exist; any other index throws IndexOutOfBoundsException.
     */
    private CCTexture2D getCache(int i)
    {
    	return _images.get(i);
    }
    
    private void crushAction(CCSprite cs)
    {
    	CCFadeOut fo = CCFadeOut.action( 2.5f );
    	CCCallFuncN callf = CCCallFuncN.action(this, "actionFinish");
		CCIntervalAction seq1 = CCSequence.actions( fo,callf);
		cs.runAction(seq1);
    }
    private void borderAction(CCSprite cs)
    {
    	// Anchored at its lower-left corner at (0,0), so the border covers the parent from its
    	// origin, unscaled.
    	cs.setAnchorPoint(0, 0);
    	cs.setPosition(0, 0);
    	// Blinks 5 times within 0.8 s, then fades over 2 s, for 2.8 s in all.
    	CCBlink blink = CCBlink.action(0.8f, 5);
    	CCFadeOut fo = CCFadeOut.action( 2f );
    	CCCallFuncN callf = CCCallFuncN.action(this, "actionFinish");
		CCIntervalAction seq1 = CCSequence.actions( blink,fo,callf);
		cs.runAction(seq1);
    }
    
    private void dotAction(CCSprite cs)
    {
    	CCFadeOut fo = CCFadeOut.action( 3f );
    	CCCallFuncN callf = CCCallFuncN.action(this, "actionFinish");
		CCIntervalAction seq1 = CCSequence.actions( fo,callf);
		cs.runAction(seq1);
    }
    
    /**
     * Shared by the crush, border and dot sequences. CCCallFuncN passes the node that ran the
     * action, and the cast requires it to be a CCSprite.
     */
    public void actionFinish(Object sender){
		((CCSprite)sender).removeFromParentAndCleanup(true);
	}
    
    public void labelActionFinish(Object sender){
		((CCLabelAtlas)sender).removeFromParentAndCleanup(true);
	}
}
