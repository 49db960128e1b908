// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.protocols;

/** Nodes that have an opacity (0..255), which the fades change. */
public interface CCRGBAProtocol {
	int getOpacity();

	void setOpacity(int opacity);
}
