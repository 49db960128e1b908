/*
 * Reports a finished task level to the server's MemberTask/finishlevel call and, on code 1,
 * applies the returned rows to local tables and member state before counting the level in
 * memberTask. finishLevel creates the shared DBHelper that finishUpdate uses along with the static
 * xdt reply, so finishUpdate only works inside finishLevel. award is reset at each call's start
 * and ends holding the num of the last type 0 row.
 */
package teltarix.game.task;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

public class TaskHelper {

    /**
     * Built at the start of each finishLevel call and dropped at its end, so no helper is held
     * between calls.
     */
    private static DBHelper dbh = null;
    public static String award = "";
    public static XDataTable xdt;

    /**
     * 完成关卡
     *
     * @param context
     * @param tid
     * @param tlId
     * @param dbId memberTask dbId
     * @return
     */
    public static String finishLevel(Context context, int tid, int tlId, int dbId) {
        if (TaskHelper.dbh == null) {
            TaskHelper.dbh = new DBHelper(context);
        }
        TaskHelper.award = "";
        // Only tid and tlid are sent; the memberTask dbId is used only for the local update.
        StringBuilder url = new StringBuilder("&tid=" + tid);
        url.append("&tlid=" + tlId);
        TaskHelper.xdt = APIHelper.getDataTable("MemberTask", "finishlevel", url.toString());
        String re = TaskHelper.xdt.getStatus("code");
        if (re.equals("1")) {
            if (TaskHelper.xdt != null) {
                // Server rows are applied first; then the task row gains one finished level and
                // tlId is appended with SQLite's || operator, e.g. ",3" becomes ",3,7" for tlId 7.
                TaskHelper.finishUpdate();
                String sql = "update memberTask set finishLevelCount=finishLevelCount+1,finishLevelIds=finishLevelIds||',"
                        + tlId + "',updateDate='" + StringHelper.nowDateTime() + "' where dbId=" + dbId;
                TaskHelper.dbh.execSQL(sql);
            }
        } else {
            Log.e("WarHelper", "Finish War Error:" + re);
        }
        // Cleared on failure too, so the next call builds a helper from its own context.
        TaskHelper.dbh = null;
        return re;
    }

    private static void finishUpdate() {
        if (TaskHelper.xdt != null) {
            String sql;
            int c = TaskHelper.xdt.getRowCount();
            for (int i = 0; i < c; i++) {
                // Type 0 carries the award amount, type 1 a memberGoods row to sync, type 3 the
                // member's status as a comma list; other types are ignored.
                switch (TaskHelper.xdt.getCol(i, "type")) {
                    case "0":
                        TaskHelper.award = xdt.getCol(i, "num");
                        break;
                    case "1":
                        // An updateDate equal to this fixed string marks the row for deletion;
                        // otherwise equal dates mean a new row to insert and differing dates an
                        // existing row to update.
                        if (TaskHelper.xdt.getCol(i, "updateDate").equals("0001-1-1 0:00:00")) {
                            sql = "delete from memberGoods where dbId=" + TaskHelper.number(TaskHelper.xdt.getCol(i, "dbId"));
                        } else if (TaskHelper.xdt.getCol(i, "addDate").equals(TaskHelper.xdt.getCol(i, "updateDate"))) {
                            sql = "insert into memberGoods (dbId,gId,memberId,num,addDate,updateDate,status)values(";
                            sql += TaskHelper.number(TaskHelper.xdt.getCol(i, "dbId")) + ",";
                            sql += TaskHelper.number(TaskHelper.xdt.getCol(i, "pId")) + ",";
                            sql += MemberInfo.memberId() + ",";
                            sql += TaskHelper.number(TaskHelper.xdt.getCol(i, "num")) + ",";
                            // sqlEscapeString wraps the date in single quotes and doubles any
                            // quote inside; numeric columns go through number instead.
                            sql += DatabaseUtils.sqlEscapeString(TaskHelper.xdt.getCol(i, "addDate")) + ",";
                            sql += DatabaseUtils.sqlEscapeString(TaskHelper.xdt.getCol(i, "updateDate")) + ",";
                            sql += TaskHelper.number(TaskHelper.xdt.getCol(i, "status"));
                            sql += ")";
                        } else {
                            sql = "update memberGoods set ";
                            sql += "gId=" + TaskHelper.number(TaskHelper.xdt.getCol(i, "pId")) + ",";
                            sql += "num=" + TaskHelper.number(TaskHelper.xdt.getCol(i, "num")) + ",";
                            sql += "addDate=" + DatabaseUtils.sqlEscapeString(TaskHelper.xdt.getCol(i, "addDate")) + ",";
                            sql += "updateDate=" + DatabaseUtils.sqlEscapeString(TaskHelper.xdt.getCol(i, "updateDate")) + ",";
                            sql += "status=" + TaskHelper.number(TaskHelper.xdt.getCol(i, "status"));
                            sql += " where dbId=" + TaskHelper.number(TaskHelper.xdt.getCol(i, "dbId"));
                        }
                        TaskHelper.dbh.execSQL(sql);
                        break;
                    case "3":
                        // Needs at least six parts. In the argument positions where WarHelper
                        // passes maxLife, maxLife, maxEnergy, maxEnergy, grade, exp, sc and gc,
                        // this passes parts 2, 2, 3, 3, 1, 0, 4 and 5.
                        String[] myStatus = TaskHelper.xdt.getCol(i, "num").split(",");
                        MemberInfo.setStatus(Long.parseLong(myStatus[2]), Long.parseLong(myStatus[2]), Long.parseLong(myStatus[3]), Long.parseLong(myStatus[3]), Integer.parseInt(myStatus[1]), Long.parseLong(myStatus[0]), Long.parseLong(myStatus[4]), Long.parseLong(myStatus[5]));
                        break;
                }
            }
        }
    }

    /**
     * Reparses as a long: " 12 " becomes "12", non-numeric input throws NumberFormatException.
     */
    private static String number(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }
}
