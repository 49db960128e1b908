/*
 * Records the awards dropped by defeated monsters in a fight and tracks their display state. put
 * rolls each award's kind and amount from the monster's type and grade and the member's grade,
 * adding most score awards to a running total; display code then moves each award by index from
 * new (1) to shown (2) or finished (0). All fields are static, so every caller shares one log
 * until clear resets it.
 */
package teltarix.game.war;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.types.CGPoint;

import teltarix.game.member.MemberInfo;

/**
 * 管理怪物死掉后放出的奖品
 *
 */
public class AwardLog {

    /**
     * All state is static and shared by every caller; clear resets the list, score, new count and
     * the extra-time count.
     */
    private static ArrayList<Award> awards = new ArrayList<Award>();
    /**
     * Seeded from the clock at class load, so drops differ between runs.
     */
    private static Random rd = new Random(System.currentTimeMillis());
    private static int _scores = 0;
    /**
     * Kept in step by put and setStatus; getNewTimerCount recounts status-1 entries instead, and
     * the two differ after setFinish on a new award or after remove.
     */
    private static int _newCount = 0;
    /**
     * Timer awards dropped and not yet shown; getAward stops choosing timers once this reaches
     * addTimerMaxCount.
     */
    private static int _addTimerCount = 0;
    public static int addTimerMaxCount = 5; //5个上限

    /**
     * 记录奖品位置
     *
     * @param p
     */
    public static void put(CGPoint p, int ghostType, int ghostGrade) {
        Award a = new Award();
        a.point = p;
        // The drop time is taken in the GMT+8 zone.
        Time time = new Time("GMT+8");
        time.setToNow();
        a.time = time;
        int[] award = getAward(ghostType, ghostGrade, MemberInfo.grade());
        a.type = award[0];
        a.num = award[1];
        a.status = 1;
        AwardLog.awards.add(a);
        AwardLog._newCount++;
    }

    public static void setShowFinish(int index) {
        AwardLog.setStatus(index, 2);
    }

    public static void setFinish(int index) {
        AwardLog.setStatus(index, 0);
    }

    /**
     * 设置奖品的状态
     *
     * @param index
     */
    public static void setStatus(int index, int status) {
        AwardLog.awards.get(index).status = status;
        // Moving to 2 lowers the new count and, for a timer award, frees a timer slot, both
        // clamped at zero; status 1 raises the new count and status 0 changes neither. An
        // out-of-range index throws.
        if (status == 2) {
            AwardLog._newCount--;
            if (AwardLog._newCount < 0) {
                AwardLog._newCount = 0;
            }
            if (AwardLog.awards.get(index).type == 1) {
                AwardLog._addTimerCount--;
                if (AwardLog._addTimerCount < 0) {
                    AwardLog._addTimerCount = 0;
                }
            }
        }
        if (status == 1) {
            AwardLog._newCount++;
        }
    }

    public static boolean isNew(int index) {
        return AwardLog.awards.get(index).status == 1;
    }

    /**
     * 获取奖品位置
     *
     * @param index
     * @return
     */
    public static CGPoint getPoint(int index) {
        return index < awards.size() ? awards.get(index).point : null;
    }

    /**
     * 获取奖品的数值
     *
     * @param index
     * @return
     */
    public static int getNum(int index) {
        return index < awards.size() ? awards.get(index).num : 0;
    }

    /**
     * 获取奖品的数量
     *
     * @return
     */
    public static int getCount() {
        return AwardLog.awards.size();
    }

    /**
     * 获取状态为new的奖品数量
     *
     * @return
     */
    public static int getNewTimerCount() {
        int re = 0;
        int c = awards.size();
        for (int i = 0; i < c; i++) {
            if (awards.get(i).status == 1) {
                re++;
            }
        }
        return re;
    }

    /**
     * 获取奖品分数
     *
     * @return
     */
    public static int getTotalScores() {
        return AwardLog._scores;
    }

    /**
     * 返回new奖品的数量
     *
     * @return
     */
    public static int getNewCount() {
        return AwardLog._newCount;
    }

    /**
     * 获取状态
     *
     * @param index
     * @return
     */
    public static int getStatus(int index) {
        return AwardLog.awards.get(index).status;
    }

    /**
     * 获取奖品类型
     *
     * @param index
     * @return
     */
    public static int getType(int index) {
        return AwardLog.awards.get(index).type;
    }

    /**
     * 清除awardlog的记录
     *
     */
    public static void clear() {
        AwardLog.awards.clear();
        AwardLog._scores = 0;
        AwardLog._newCount = 0;
        AwardLog._addTimerCount = 0;
    }

    /**
     * 删除某个记录
     *
     * @param index
     */
    public void remove(int index) {
        // Later entries shift down one index and the counters stay unchanged; a negative index
        // throws.
        if (index < AwardLog.awards.size()) {
            AwardLog.awards.remove(index);
        }
    }

    /**
     * 获取奖品
     *
     * @param ghostType 怪物类型
     * @param ghostGrade 怪物等级
     * @param myGrade 捕手等级
     * @return
     */
    private static int[] getAward(int ghostType, int ghostGrade, int myGrade) {
        // Fifteen zeros and two ones, so a drawn award is a timer with chance 2 in 17.
        int[] type = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1};
        int[] re = new int[2];
        int dg = myGrade - ghostGrade;
        // When the member is at most one grade above the monster, only type 0 monsters can drop
        // timers, and only below the timer cap.
        if (dg <= 1) {
            if (ghostType == 0 && AwardLog._addTimerCount < AwardLog.addTimerMaxCount) {
                re[0] = type[rd.nextInt(type.length)]; //0:score;1:addTimer;2:goods
            } else {
                re[0] = 0;
            }
            switch (re[0]) {
                case 0:
                    // Example: type 0, grade 2 gives nextInt(30) + 10, so 10 to 39 points; the
                    // bound must be positive or nextInt throws IllegalArgumentException.
                    re[1] = rd.nextInt((ghostType + 1) * (ghostGrade + 1) * 10) + ghostGrade * 5; //分数
                    AwardLog._scores += re[1];
                    break;
                case 1: //addtimer
                    AwardLog._addTimerCount++;
                    // Yields 5000 to 119999.
                    re[1] = rd.nextInt(115000) + 5000; //5-120秒
                    break;
                case 2: //奖品
                    re[1] = 1;
                    break;
            }
        } else {
            // Members more than one grade above get 1 to (ghostType+1)*(ghostGrade+1) points, e.g.
            // 1 to 6 for type 1 grade 2; this is not added to _scores, so getTotalScores leaves it
            // out.
            re[0] = 0; //分数
            re[1] = rd.nextInt((ghostType + 1) * (ghostGrade + 1)) + 1;
        }
        return re;
    }
}
