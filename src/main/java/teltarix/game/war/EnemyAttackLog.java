/*
 * Keeps the static list of enemy attack points for a fight. put records each attack as active,
 * display code reads points and damage by index and marks finished ones inactive with setStatus,
 * and clearFalse drops the inactive entries; clear empties the list.
 */
package teltarix.game.war;

import java.util.ArrayList;

import org.cocos2d.types.CGPoint;

/**
 * 管理怪物的攻击点
 *
 */
public class EnemyAttackLog {

    private static ArrayList<Attack> attacks = new ArrayList<Attack>();

    /**
     * 记录怪物攻击点位置
     *
     * @param p
     * @param damage 伤害
     */
    public static void put(CGPoint p, float damage) {
        Attack a = new Attack();
        a.point = p;
        a.damage = damage;
        a.status = true;
        EnemyAttackLog.attacks.add(a);
    }

    /**
     * 设置怪物攻击点状态，动画结束
     *
     * @param idx
     */
    public static void setStatus(int idx, boolean status) {
        EnemyAttackLog.attacks.get(idx).status = status;
    }

    /**
     * 获取怪物攻击点位置
     *
     * @param idx
     * @return
     */
    public static CGPoint getPoint(int idx) {
        // Null past the end; a negative index throws.
        return idx < EnemyAttackLog.attacks.size() ? EnemyAttackLog.attacks.get(idx).point : null;
    }

    /**
     * 获取怪物攻击点的伤害
     *
     * @param idx
     * @return
     */
    public static float getDamage(int idx) {
        return idx < EnemyAttackLog.attacks.size() ? EnemyAttackLog.attacks.get(idx).damage : 0f;
    }

    /**
     * 获取攻击数量
     *
     * @return
     */
    public static int getCount() {
        return EnemyAttackLog.attacks.size();
    }

    /**
     * 清除status为false的attack记录
     *
     */
    public static void clearFalse() {
        int c = EnemyAttackLog.attacks.size();
        for (int i = 0; i < c; i++) {
            // After a removal i and c both step back, so the entry shifted into slot i is checked
            // next and the loop stops at the new length; [false, false, true] keeps only the true
            // entry.
            if (!EnemyAttackLog.attacks.get(i).status) {
                EnemyAttackLog.attacks.remove(i);
                i--;
                c--;
            }
        }
    }

    /**
     * 删除某个攻击点记录
     *
     * @param idx
     */
    public static void remove(int idx) {
        // Later entries shift down one index.
        if (idx < EnemyAttackLog.attacks.size()) {
            EnemyAttackLog.attacks.remove(idx);
        }
    }

    /**
     * 清除attack记录
     *
     */
    public static void clear() {
        EnemyAttackLog.attacks.clear();
    }
}
