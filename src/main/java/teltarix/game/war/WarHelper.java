/*
 * Starts and ends monster fights through the server's MonsterWar calls and copies replies into
 * local state. newMonsterWar stores the monster's current life in MonsterHelper; finishMonsterWar
 * sends the result with AwardLog's total score and, on a win, reloads the member's stats. dr is
 * static and holds the latest reply.
 */
package teltarix.game.war;

import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.game.comm.MonsterHelper;
import teltarix.game.member.MemberInfo;

public class WarHelper {

    public static XDataRow dr;

    /**
     * 发起一场新的战斗
     *
     * @param monsterId
     * @param monsterIndex
     * @return
     */
    public static String newMonsterWar(String monsterId, int monsterIndex) {
        String url = "&mid=" + monsterId;
        WarHelper.dr = APIHelper.getDataRow("MonsterWar", "newwar", url);
        // Any code other than 1 is logged and replaced by "-1", so callers see only "1" or "-1".
        String re = WarHelper.dr.getStatus("code");
        if (re.equals("1")) {
            if (WarHelper.dr != null) {
                MonsterHelper.setMonsterNowLife(monsterIndex, Integer.parseInt(WarHelper.dr.getColumn("nowLife")));
            }
        } else {
            Log.e("WarHelper", "New War Error:" + re);
            re = "-1";
        }
        return re;
    }

    /**
     * 结束怪物战斗
     *
     * @param warResult
     * @param fromType
     * @param monsterId
     * @param monsterGrade
     * @return
     */
    public static String finishMonsterWar(int warResult, int fromType, int monsterId, int monsterGrade) {
        StringBuilder url = new StringBuilder("&mid=" + monsterId);
        url.append("&wr=" + warResult);
        // wts is AwardLog's running total, so the fight's awards must be logged and the log not
        // yet cleared when this runs.
        url.append("&wts=" + AwardLog.getTotalScores());
        url.append("&mg=" + monsterGrade);
        WarHelper.dr = APIHelper.getDataRow("MonsterWar", "finishwar", url.toString());
        String re = WarHelper.dr.getStatus("code");
        if (re.equals("1")) {
            // Only a won fight (warResult 1) reloads stats, with maxLife and maxEnergy each
            // filling two arguments; unlike newMonsterWar, a failing code is returned unchanged.
            if (WarHelper.dr != null && warResult == 1) {
                MemberInfo.setStatus(Long.parseLong(dr.getColumn("maxLife")), Long.parseLong(dr.getColumn("maxLife")), Long.parseLong(dr.getColumn("maxEnergy")), Long.parseLong(dr.getColumn("maxEnergy")), Integer.parseInt(dr.getColumn("grade")), Long.parseLong(dr.getColumn("exp")), Long.parseLong(dr.getColumn("sc")), Long.parseLong(dr.getColumn("gc")));
            }
        } else {
            Log.e("WarHelper", "Finish War Error:" + re);
        }
        return re;
    }
}
