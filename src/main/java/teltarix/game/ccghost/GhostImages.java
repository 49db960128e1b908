/*
 * Holds one static, shared list of sprite frames, initially empty.
 */
package teltarix.game.ccghost;

import java.util.ArrayList;

import org.cocos2d.nodes.CCSpriteFrame;

public class GhostImages {
    public static ArrayList<CCSpriteFrame> skillFrames = new ArrayList<CCSpriteFrame>();
}
