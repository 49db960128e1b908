// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * A scene-graph node that keeps its children (with z order and tag), position, anchor, scale,
 * rotation, visibility and content size as plain state. Nothing is drawn.
 */
public class CCNode {
	public static final int kCCNodeTagInvalid = -1;

	private final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private CCNode parent;
	private int tag = kCCNodeTagInvalid;
	private int zOrder;
	private final CGPoint position = new CGPoint();
	private final CGPoint anchorPoint = new CGPoint(0.5f, 0.5f);
	private final CGSize contentSize = new CGSize();
	private float scaleX = 1, scaleY = 1;
	private float rotation;
	private boolean visible = true;

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder, child.tag);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag);
	}

	/**
	 * As the engine asserts, a child that already has a parent may not be added again. Children
	 * stay ordered by z, then by arrival.
	 */
	public CCNode addChild(CCNode child, int z, int aTag) {
		// Unlike the engine, no onEnter is sent to the child, even when this node is in the
		// running scene.
		if (child.parent != null) {
			throw new IllegalStateException("child already added. It can't be added again");
		}
		child.zOrder = z;
		child.tag = aTag;
		child.parent = this;
		int i = children.size();
		while (i > 0 && children.get(i - 1).zOrder > z) {
			i--;
		}
		children.add(i, child);
		return this;
	}

	/**
	 * A tag of kCCNodeTagInvalid is looked up like any other, so it finds the first untagged
	 * child; the engine asserts against that tag.
	 */
	public CCNode getChildByTag(int aTag) {
		for (CCNode c : children) {
			if (c.tag == aTag) {
				return c;
			}
		}
		return null;
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public CCNode getParent() {
		return parent;
	}

	public void removeChild(CCNode child, boolean doCleanup) {
		if (child != null && children.remove(child)) {
			child.parent = null;
			if (doCleanup) {
				child.cleanup();
			}
		}
	}

	public void removeChildByTag(int aTag, boolean doCleanup) {
		removeChild(getChildByTag(aTag), doCleanup);
	}

	public void removeAllChildren(boolean doCleanup) {
		ArrayList<CCNode> old = new ArrayList<CCNode>(children);
		children.clear();
		for (CCNode c : old) {
			c.parent = null;
			if (doCleanup) {
				c.cleanup();
			}
		}
	}

	public void removeFromParentAndCleanup(boolean doCleanup) {
		if (parent != null) {
			parent.removeChild(this, doCleanup);
		} else if (doCleanup) {
			cleanup();
		}
	}

	/** Stops the actions of this node and of its whole subtree. */
	public void cleanup() {
		// The engine's cleanup also unschedules the node's selectors; here only actions are
		// stopped.
		stopAllActions();
		for (CCNode c : new ArrayList<CCNode>(children)) {
			c.cleanup();
		}
	}

	public CCAction runAction(CCAction action) {
		return CCActionManager.sharedManager().addAction(action, this);
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActions(this);
	}

	public void stopAction(int aTag) {
		CCActionManager.sharedManager().removeActionByTag(aTag, this);
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int aTag) {
		tag = aTag;
	}

	/** Returns a copy: callers may change it freely. */
	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint.x = x;
		anchorPoint.y = y;
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public void setContentSize(CGSize size) {
		setContentSize(size.width, size.height);
	}

	public void setContentSize(float w, float h) {
		contentSize.width = w;
		contentSize.height = h;
	}

	/**
	 * Returns scaleX even when scaleX and scaleY differ, where the engine asserts that they are
	 * equal.
	 */
	public float getScale() {
		return scaleX;
	}

	public void setScale(float s) {
		scaleX = s;
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float r) {
		rotation = r;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}
}
