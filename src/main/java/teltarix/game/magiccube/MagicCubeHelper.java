/*
 * Static helpers that turn numeric cube codes into display labels from the lookup arrays, and
 * check whether a member holds enough materials to upgrade or make a cube. Material lists arrive
 * as pipe-separated id|amount pairs. isUpgradeMTC and isMakeMTC return one pass flag, while
 * upgradeCriteria and makeCriteria build one line of text per pair for display. Ids "18" and "19"
 * read balances from MemberInfo under keys "sc" and "gc". Every other id sums status-1 rows of
 * memberGoods through a DBHelper opened on the given Context. Upgrade amounts scale with grade and
 * use count; make amounts do not.
 */
package teltarix.game.magiccube;

import android.content.Context;

import com.teltarix.ghosthunter.R;

import java.util.ArrayList;

import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

public class MagicCubeHelper {
    public static String[] seriesName = {"怪", "普", "战", "猎", "箭", "工", "异"};//各系标题 
    public static String[] typeName = {"通用", "防具", "兵器", "枪械", "弹", "异器", "工具", "技能", "弓弩", "箭"};//类型标题
    public static String[] scopeName = {"对手生命", "自己", "对手能量", "团队", "炼制", "摩方"};//目标标题
    public static String[] actionName = {"除", "减", "增加", "加乘", "反射", "迷惑", "机关", "转移", "麻醉"};//动作标题
    public static String[] dataName = {"生命", "能量", "攻击", "防卸", "敏捷", "命中"};//属性标题
    /**
     * Same order as dataName and as the MagicCubeStucture.data indexes 0 to 5, so one index
     * selects a label, a key and a value.
     */
    public static String[] dataItem = {"life", "energy", "attack", "defense", "agility", "hitRatio"};//属性项
    /**
     * attributeName and attributeItem are parallel, and each attributeItem entry matches the name
     * of a MagicCubeStucture field.
     */
    public static String[] attributeName = {"等级", "击发", "耗能"};
    public static String[] attributeItem = {"grade", "maxUseCount", "ce"};

    public MagicCubeHelper() {

    }

    public static String getScopeName(int scope) {
        // Codes 0 to 5 index scopeName directly. Codes 1001 to 1999 index typeName after
        // subtracting 1000, so 1003 gives typeName[3]. Codes 100000 to 199999 give the
        // specific-cube label, and any other code above 5 falls back to scopeName[5].
        return scope > 5 ? (scope > 1000 && scope < 2000 ? MagicCubeHelper.typeName[scope - 1000] : (scope >= 100000 && scope < 200000 ? "特定摩方" : MagicCubeHelper.scopeName[5])) : MagicCubeHelper.scopeName[scope];
    }

    public static String getSeriesName(int series) {
        return MagicCubeHelper.seriesName[series];
    }

    /**
     * Builds a short effect label. A value of zero or below, or an action code outside 2 to 6,
     * gives an empty string.
     */
    public static String getActionData(int action, int dataType, int dataValue) {
        String re = "";
        if (dataValue > 0) {
            switch (action) {
                case 2:
                    re = dataName[dataType] + "+" + dataValue;
                    break;
                case 3:
                    // Action 3 is shown as a percentage: dataType 2 with value 15 gives
                    // dataName[2] followed by "+15%".
                    re = dataName[dataType] + "+" + dataValue + "%";
                    break;
                case 4:
                    // For actions 4 to 6, one data type shows the action's own label followed by
                    // the value instead of the attribute label; action 5 with dataType 4 gives
                    // actionName[5] plus the value.
                    if (dataType == 3) {
                        re = actionName[action] + dataValue;
                    } else {
                        re = dataName[dataType] + "+" + dataValue;
                    }
                    break;
                case 5:
                    if (dataType == 4) {
                        re = actionName[action] + dataValue;
                    } else {
                        re = dataName[dataType] + "+" + dataValue;
                    }
                    break;
                case 6:
                    if (dataType == 4) {
                        re = actionName[action] + dataValue;
                    } else {
                        re = dataName[dataType] + "+" + dataValue;
                    }
                    break;
            }
        }
        return re;
    }

    /**
     * Returns false at the first material whose stock is below its scaled amount, or when the
     * member's grade is below mcGrade. An empty material list passes on materials alone.
     */
    public static boolean isUpgradeMTC(String upgradeGoods, int mcGrade, int maxUseCount, Context context) {
        boolean re = true;

        String[] ug = upgradeGoods.split("\\|");

        DBHelper dbh = new DBHelper(context);

        //各类需要的物品


        String dbId;
        // ug alternates id and amount, so c counts pairs and a trailing odd entry is ignored;
        // "5|2|18|100" gives the pairs (5,2) and (18,100).
        int c = ug.length / 2;
        long count, now;
        for (int i = 0; i < c; i++) {
            dbId = ug[i * 2];
            // The required amount is base × (mcGrade+1) × (maxUseCount+1): base 2, grade 1 and use
            // count 2 give 2×2×3 = 12.
            count = Long.parseLong(ug[i * 2 + 1]) * (mcGrade + 1) * (maxUseCount + 1);//所需要材料数

            switch (dbId) {
                case "18":
                    now = MemberInfo.getLong("sc");
                    break;
                case "19":
                    now = MemberInfo.getLong("gc");
                    break;
                default:
                    // Stock is the sum of num over memberGoods rows with status 1 for that goods
                    // id.
                    now = dbh.getInt("select sum(num) from memberGoods where status=1 and gId=" + dbId);//现有数量
                    break;
            }

            if (now < count) {
                re = false;
                break;
            }
        }

        //判断等级
        if (MemberInfo.grade() < mcGrade) {
            // The grade test runs after the material loop, so a member grade below the cube grade
            // gives false even when every material is sufficient.
            re = false;
        }

        return re;
    }

    /**
     * Produces one line per material with its name, scaled required amount, current amount, unit,
     * and a (√) or (×) mark. It uses the same scaling and stock sources as isUpgradeMTC, but it
     * adds no line for the grade requirement.
     */
    public static ArrayList<String> upgradeCriteria(String upgradeGoods, int mcGrade, int maxUseCount, Context context) {
        String[] ug = upgradeGoods.split("\\|");
        ArrayList<String> re = new ArrayList<String>();

        DBHelper dbh = new DBHelper(context);


        String dbId;
        int c = ug.length / 2;
        int count;
        long now;
        String[] goods;
        if (c > 0) {
            //所需物资清单
            for (int i = 0; i < c; i++) {
                dbId = ug[i * 2];

                count = Integer.parseInt(ug[i * 2 + 1]) * (mcGrade + 1) * (maxUseCount + 1);//所需要材料数

                switch (dbId) {
                    case "18":
                        now = MemberInfo.getLong("sc");
                        break;
                    case "19":
                        now = MemberInfo.getLong("gc");
                        break;
                    default:
                        now = dbh.getInt("select sum(num) from memberGoods where status=1 and gId=" + dbId);//现有数量
                        break;
                }

                // goods holds the name, then the unit, for this id from the goods table; both go
                // into the line text.
                goods = dbh.getColumnArray("select name,unit from goods where dbId=" + dbId);

                // A negative stock is shown as 0, and the pass mark then compares this clamped
                // value.
                if (now < 0)
                    now = 0;

                String isPass = now >= count ? "(√)" : "(×)";

                // The labels here come from string resources, while makeCriteria writes its labels
                // as literal text.
                re.add(goods[0] + context.getResources().getString(R.string.comm_need)+ count + goods[1] + "," + context.getResources().getString(R.string.comm_nowcount)+ now + goods[1] + isPass + ";");
            }
        }

        return re;
    }


    /**
     * Runs the same material check as isUpgradeMTC with unscaled amounts and no grade requirement,
     * stopping at the first shortfall.
     */
    public static boolean isMakeMTC(String makeGoods, Context context) {
        boolean re = true;

        String[] ug = makeGoods.split("\\|");

        DBHelper dbh = new DBHelper(context);

        //各类需要的物品


        String dbId;
        int c = ug.length / 2;
        long count, now;
        for (int i = 0; i < c; i++) {
            dbId = ug[i * 2];
            count = Long.parseLong(ug[i * 2 + 1]);//所需要材料数

            switch (dbId) {
                case "18":
                    now = MemberInfo.getLong("sc");
                    break;
                case "19":
                    now = MemberInfo.getLong("gc");
                    break;
                default:
                    now = dbh.getInt("select sum(num) from memberGoods where status=1 and gId=" + dbId);//现有数量
                    break;
            }

            if (now < count) {
                re = false;
                break;
            }
        }


        return re;
    }

    /**
     * Builds the per-material list for making, with unscaled amounts, so its marks agree with
     * isMakeMTC.
     */
    public static ArrayList<String> makeCriteria(String makeGoods, Context context) {
        String[] ug = makeGoods.split("\\|");
        ArrayList<String> re = new ArrayList<String>();

        DBHelper dbh = new DBHelper(context);

        String dbId;
        int c = ug.length / 2;
        int count;
        long now;
        String[] goods;
        if (c > 0) {
            //所需物资清单
            for (int i = 0; i < c; i++) {
                dbId = ug[i * 2];

                count = Integer.parseInt(ug[i * 2 + 1]);//所需要材料数

                switch (dbId) {
                    case "18":
                        now = MemberInfo.getLong("sc");
                        break;
                    case "19":
                        now = MemberInfo.getLong("gc");
                        break;
                    default:
                        now = dbh.getInt("select sum(num) from memberGoods where status=1 and gId=" + dbId);//现有数量
                        break;
                }

                goods = dbh.getColumnArray("select name,unit from goods where dbId=" + dbId);

                if (now < 0)
                    now = 0;

                String isPass = now >= count ? "(√)" : "(×)";

                re.add(goods[0] + "需要" + count + goods[1] + ",现有" + now + goods[1] + isPass + ";");
            }
        }

        return re;
    }
}
