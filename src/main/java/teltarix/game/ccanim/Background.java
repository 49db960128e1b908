/*
 * Builds a wide battle backdrop by tiling one background texture side by side inside an empty
 * container sprite, and exposes that container for positioning and child management. The
 * constructor runs init and then attaches the container to the parent at z 0, tag 0. All accessors
 * reach the sprite through the soft reference.
 */
package teltarix.game.ccanim;

import java.lang.ref.SoftReference;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Background {

	private SoftReference<CCSprite> _background = null;
	private CGSize _size ;

	public Background(CCNode parent,int monsterGrade) {
		init(monsterGrade);
		parent.addChild(_background.get(),0,0);
	}
	
	public CCSprite get(){
		return _background.get();
	}
	
	public CGSize getSize(){
		return _size ;
	}
	
	public CGPoint getPosition(){
		 return _background.get().getPosition();
	}
	
	public void addChild(CCSprite child, int z, int aTag){
		_background.get().addChild(child , z , aTag);
	}
	
	public void setPosition(CGPoint pos){
		_background.get().setPosition(pos);
	}
	
	public void removeAllChildren(boolean doCleanup){
		_background.get().removeAllChildren(doCleanup);
	}
	
	public void cleanup(){
		
	}

	private void init(int monsterGrade) {
		String imagePath = CCAnimComm.getBackgroundPath() + "/war_bg_";
		imagePath += "11x.jpg";
		// The tile count grows by one every five grades: grade 12 gives 12/5 + 1 = 3 tiles. Any
		// count above 10, meaning grade 50 and up, falls back to 5.
		int num = (monsterGrade / 5) + 1;
		if (num > 10)
			num = 5;
		SoftReference<CCTexture2D> texture = new SoftReference<CCTexture2D>(
				CCTextureCache.sharedTextureCache().addImage(imagePath));

		CGSize textureSize = texture.get().getContentSize();
		_background = new SoftReference<CCSprite>(
				CCSprite.sprite("guide.png"));
		// The container spans num tiles at double size, so its bounds match the row of tiles laid
		// out below.
		_background.get().setContentSize(textureSize.width * 2 * num,
				textureSize.height * 2);
		_background.get().setScaleX(CCAnimComm.getScaleX());
		_background.get().setScaleY(CCAnimComm.getScaleY());
		_background.get().setAnchorPoint(0, 0);
		_size = _background.get().getContentSize();
		// Centres the scaled container horizontally in the window, with its bottom edge at y 0.
		_background.get().setPosition(
				(CCAnimComm.getWinWidth() - _size.width)
						* CCAnimComm.getScaleX() / 2, 0);

		// tile the texture horizontally, mirroring every second copy
		for (int i = 0; i < num; i++) {
			CCSprite bgSprite = CCSprite.sprite(texture.get());
			bgSprite.setScaleX(2f);
			bgSprite.setScaleY(2f);
			bgSprite.setAnchorPoint(0, 0);
			bgSprite.setPosition(textureSize.width * 2 * i + 1, 0);
			if (i % 2 > 0) {
				bgSprite.setFlipX(true);
			}
			_background.get().addChild(bgSprite, 0, 0);
		}
	}
}
