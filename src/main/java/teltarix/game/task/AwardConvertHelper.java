/*
 * Parses a task's award string into Award records and formats them for display. The constructor
 * splits on "|" into entries and each entry on commas, taking field 0 as type, field 1 as a
 * database id and field 3 as amount; goods and magic-cube names come from the local database,
 * labels from string resources. The getters only read the list built there, and count is fixed
 * once construction ends.
 */
package teltarix.game.task;

import android.content.Context;
import android.content.res.Resources;

import com.teltarix.ghosthunter.R;

import java.util.ArrayList;

import teltarix.tss.database.DBHelper;

public class AwardConvertHelper {

    private ArrayList<Award> awards = new ArrayList<Award>();
    private int count = 0;

    /**
     * 构造函数，输入的奖品参数转换成结构化数据
     *
     * @param context
     * @param awardStr
     */
    public AwardConvertHelper(Context context, String awardStr) {
        // The bar is escaped because split takes a regular expression, where a bare | matches the
        // empty string and splits between every character.
        String[] entries = awardStr.split("\\|");
        Award award;
        DBHelper db = new DBHelper(context);
        Resources res = context.getResources();
        int c = entries.length;
        for (int i = 0; i < c; i++) {
            String[] fields = entries[i].split(",");
            // Entries with fewer than four fields are skipped; field 2 is never read. Example:
            // "1,5,0,10|3,0,0,2" gives a goods award for id 5 with amount 10, then a level award
            // with amount 2.
            if (fields.length > 3) {
                award = new Award();
                // Any other type still adds an Award with default fields (type 0, null strings).
                switch (fields[0]) {
                    case "1":
                        award.type = Integer.parseInt(fields[0]);
                        award.typeName = res.getString(R.string.comm_goods);
                        // The id is parsed as a long before entering the SQL, so a non-numeric id
                        // throws and aborts construction.
                        award.name = db.getStr("select name from goods where dbId=" + Long.parseLong(fields[1].trim()));
                        award.maxNum = fields[3];
                        break;
                    case "2":
                        award.type = Integer.parseInt(fields[0]);
                        award.typeName = res.getString(R.string.comm_magiccube);
                        award.name = db.getStr("select name from MagicCube where dbId=" + Long.parseLong(fields[1].trim()));
                        award.maxNum = fields[3];
                        break;
                    case "3":
                        award.type = Integer.parseInt(fields[0]);
                        award.typeName = res.getString(R.string.comm_lv);
                        award.name = res.getString(R.string.comm_lv);
                        award.maxNum = fields[3];
                        break;
                }
                this.awards.add(award);
            }
        }
        this.count = this.awards.size();
    }

    /**
     * 获取奖品数量
     *
     * @return
     */
    public int getCount() {
        return this.count;
    }

    /**
     * 获取奖品类别名称
     *
     * @param index
     * @return
     */
    public String getTypeName(int index) {
        // An index at or past count gives an empty string; a negative index throws.
        return index < this.count ? this.awards.get(index).typeName : "";
    }

    /**
     * 获取奖品名称
     *
     * @param index
     * @return
     */
    public String getName(int index) {
        return index < this.count ? this.awards.get(index).name : "";
    }

    /**
     * 获取奖品最高数量
     *
     * @param index
     * @return
     */
    public String getMaxNum(int index) {
        return index < this.count ? this.awards.get(index).maxNum : "";
    }

    /**
     * 转换为奖品显示字符串
     *
     * @return
     */
    public String getString() {
        String re = "";
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                re += ";";
            }
            // Only type 2 gets the bracketed label; the example above yields
            // "goodsName:10;levelLabel:2".
            if (this.awards.get(i).type == 2) {
                re += "[" + this.awards.get(i).typeName + "]" + this.awards.get(i).name + ":" + this.awards.get(i).maxNum;
            } else {
                re += this.awards.get(i).name + ":" + this.awards.get(i).maxNum;
            }
        }
        return re;
    }
}
