/*
 * Opens a box through the server's npc/openbox call, sending the box id with the current location.
 * On code 1, updateGoods rewrites the local memberGoods rows from the reply and fills the static
 * award array that getAwardNum and getAwardCode read. xdt holds the latest reply and updateGoods
 * reads it, so get must run first.
 */
package teltarix.game.npc;

import android.content.Context;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;
import teltarix.tss.database.DBHelper;
import teltarix.tss.database.DataTable;

public class BoxHelper {

    /**
     * Slots 2 and 3 hold the amount and the looked-up code from the last -1 or -2 row processed;
     * they are not cleared between calls.
     */
    public static String[] award = new String[4];
    private static XDataTable xdt;
    private DataTable dt;

    /**
     * 开箱子，成功或失败
     *
     * @param context
     * @param dbId
     * @return
     */
    public static int get(Context context, String dbId) {
        String prv = StringHelper.urlEncoder(LocationData.province);
        String city = StringHelper.urlEncoder(LocationData.city);
        xdt = APIHelper.getDataTable("npc", "openbox", "dbId=" + dbId + "&lon=" + LocationData.longitude + "&lat=" + LocationData.latitude + "&prv=" + prv + "&cit=" + city);
        // parseInt throws NumberFormatException on a non-numeric code; any code other than 1 is
        // returned without touching local tables.
        int re = Integer.parseInt(xdt.getStatus("code"));
        if (re == 1) {
            BoxHelper.updateGoods(context);
        }
        return re;
    }

    public static String getAwardCode() {
        return BoxHelper.award[3];
    }

    public static String getAwardNum() {
        return BoxHelper.award[2];
    }

    /**
     * 更新物品表，删除后重新写入返回的道具
     *
     * @param context
     */
    private static void updateGoods(Context context) {
        DBHelper db = new DBHelper(context);
        int c = BoxHelper.xdt.getRowCount();
        // First pass deletes the member's rows for every returned item with a positive dbId, so
        // the second pass's inserts replace those rows rather than adding beside them.
        for (int i = 0; i < c; i++) {
            if (Integer.parseInt(BoxHelper.xdt.getCol(i, "dbId")) > 0) {
                db.execSQL("delete from memberGoods where memberId=" + MemberInfo.memberId() + " and gid=" + BoxHelper.number(BoxHelper.xdt.getCol(i, "gId")));
            }
        }
        String nowdt = StringHelper.nowDateTime();
        c = BoxHelper.xdt.getRowCount();
        for (int i = 0; i < c; i++) {
            // Rows with dbId -1 or -2 describe the award to show, not an inventory row; every
            // other dbId is inserted.
            switch (BoxHelper.xdt.getCol(i, "dbId")) {
                case "-1":
                    // gId 18 and 19 also credit the member by num through addSC and addGC; if
                    // several -1 or -2 rows arrive, the last one sets the award.
                    switch (BoxHelper.xdt.getCol(i, "gId")) {
                        case "18":
                            MemberInfo.addSC(Long.parseLong(BoxHelper.xdt.getCol(i, "num")));
                            break;
                        case "19":
                            MemberInfo.addGC(Long.parseLong(BoxHelper.xdt.getCol(i, "num")));
                            break;
                    }
                    BoxHelper.award[0] = BoxHelper.xdt.getCol(i, "1");
                    BoxHelper.award[1] = BoxHelper.xdt.getCol(i, "gId");
                    BoxHelper.award[2] = BoxHelper.xdt.getCol(i, "num");
                    BoxHelper.award[3] = db.getStr("select code from goods where dbId=" + BoxHelper.number(BoxHelper.xdt.getCol(i, "gId")));
                    break;
                case "-2":
                    BoxHelper.award[0] = BoxHelper.xdt.getCol(i, "2");
                    BoxHelper.award[1] = BoxHelper.xdt.getCol(i, "gId");
                    BoxHelper.award[2] = BoxHelper.xdt.getCol(i, "num");
                    BoxHelper.award[3] = db.getStr("select icoCode from magicCube where dbId=" + BoxHelper.number(BoxHelper.xdt.getCol(i, "gId")));
                    break;
                default:
                    db.execSQL("insert into memberGoods (dbId,memberId,gid,num,addDate,updateDate) "
                            + "values (" + BoxHelper.number(BoxHelper.xdt.getCol(i, "dbId")) + "," + MemberInfo.memberId() + "," + BoxHelper.number(BoxHelper.xdt.getCol(i, "gId")) + "," + BoxHelper.number(BoxHelper.xdt.getCol(i, "num")) + ",'" + nowdt + "','" + nowdt + "') ");
                    break;
            }
        }
    }

    /**
     * Reparses as a long so only digits reach the SQL: " 007 " becomes "7", and non-numeric input
     * throws NumberFormatException.
     */
    private static String number(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }
}
