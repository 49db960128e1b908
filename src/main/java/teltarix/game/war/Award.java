/*
 * Holds one dropped award: position, drop time, kind, amount and display status.
 */
package teltarix.game.war;

import android.text.format.Time;

import org.cocos2d.types.CGPoint;

/**
 * 定义奖品对象结构
 *
 */
class Award {

    public CGPoint point;
    public Time time;
    public int type;
    public int num;
    public int status; //状态，1值表示为new，2值表示show动画结束
}
