/*
 * Holds one enemy attack: position, damage, and whether it is still active.
 */
package teltarix.game.war;

import org.cocos2d.types.CGPoint;

/**
 * 定义怪物攻击类
 *
 */
class Attack {

    public CGPoint point;
    public float damage;
    public boolean status;
}
