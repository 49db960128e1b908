// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * Keeps every running action with its node and advances them all when the director's main loop
 * ticks (on the main thread). Actions run whether their node is visible or in a scene or not; a
 * node runs several actions at once. Stopping an action cancels its steps not yet reached.
 */
public class CCActionManager {
	private static CCActionManager shared;
	private final ArrayList<CCAction> running = new ArrayList<CCAction>();

	public static synchronized CCActionManager sharedManager() {
		if (shared == null) {
			shared = new CCActionManager();
		}
		return shared;
	}

	/** Runs a copy of the action on the node, so one action object may be run on several nodes. */
	public CCAction addAction(CCAction action, CCNode node) {
		CCAction a = action.copy();
		a.startWithTarget(node);
		running.add(a);
		return a;
	}

	public void removeAllActions(CCNode node) {
		for (int i = running.size() - 1; i >= 0; i--) {
			CCAction a = running.get(i);
			if (a.getTarget() == node) {
				a.cancel();
				running.remove(i);
			}
		}
	}

	public void removeActionByTag(int tag, CCNode node) {
		for (int i = running.size() - 1; i >= 0; i--) {
			CCAction a = running.get(i);
			if (a.getTarget() == node && a.getTag() == tag) {
				a.cancel();
				running.remove(i);
				return;
			}
		}
	}

	/** Advances all running actions by dt seconds; finished ones are dropped. */
	public void update(float dt) {
		for (CCAction a : new ArrayList<CCAction>(running)) {
			if (a.isCancelled()) {
				continue;
			}
			if (a.step(dt) >= 0) {
				running.remove(a);
			}
		}
	}
}
