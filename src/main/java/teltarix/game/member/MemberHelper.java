/*
 * Wraps the member server calls. Each method sends a request through APIHelper under the "member"
 * function and parses the status code into an int. On status 1, it copies the returned row or
 * settings into the static MemberInfo store. Login and the periodic login check also save the
 * custom face image to local storage when MemberInfo says the member uses one; this needs the
 * Context given to the constructor. CheckLoginStatus initialises APIHelper from the stored
 * credentials before it makes any request.
 */
package teltarix.game.member;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.comm.FileHelper;
import teltarix.comm.ImageHelper;
import teltarix.comm.StringHelper;
import teltarix.setting.Basic;

public class MemberHelper {
    private String _func = "member";
    /**
     * Only downloadDiyFaceImage uses this; the no-argument constructor leaves it null.
     */
    Context context = null;

    public MemberHelper() {
    }

    public MemberHelper(Context cxt) {
        context = cxt;
    }

    public int Reg(String userName, String password) {
        XDataRow dr = APIHelper.getDataRow(_func, "reg", "&UserName=" + StringHelper.urlEncoder(userName) + "&Password=" + StringHelper.urlEncoder(password));
        String statusCode = dr.getStatus("code");
        // Status 1 means success; any other code is returned unchanged and MemberInfo is left
        // untouched.
        int re = Integer.parseInt(statusCode);

        if (re == 1) {
            MemberInfo.set(dr);
        }
        return re;
    }

    public int Login(String userName, String password) {
        return Login(userName, password, "", "");
    }

    public int Login(String userName, String password, String nickName, String type) {
        // A null nickname is concatenated as the text "null".
        nickName = nickName != null && nickName.length() > 0 ? StringHelper.urlEncoder(nickName) : nickName;
        XDataRow dr = APIHelper.getDataRow(_func, "login", "&UserName=" + StringHelper.urlEncoder(userName) + "&Password=" + StringHelper.urlEncoder(password) + "&nickName=" + nickName + "&lt=" + type);
        int re = Integer.parseInt(dr.getStatus("code"));

        if (re == 1) {
            MemberInfo.set(dr);

            if(MemberInfo.isDiyFace()){
                downloadDiyFaceImage();
            }
        } else {
            Log.e("MemberHelper", "Login:re=" + re);
        }

        return re;
    }

    public int SaveSPSetting(long sp, long life, long energy, long attack, long agility, long defense, long hitratio, long magic, long cure, long tech) {
        // The parameters are sent in a different order than declared, but each one is named.
        // MemberInfo is updated only after the server returns 1.
        String statusCode = APIHelper.getDataRow(_func, "saveSPSetting", "&sp=" + sp + "&life=" + life + "&energy=" + energy + "&attack=" + attack + "&agility=" + agility + "&magic=" + magic + "&cure=" + cure + "&defense=" + defense + "&hitratio=" + hitratio + "&tech=" + tech).getStatus("code");
        int re = Integer.parseInt(statusCode);

        if (re == 1) {
            MemberInfo.setSP(sp, life, energy, attack, agility, defense, hitratio, magic, cure, tech);
        }

        return re;
    }

    public int SaveShortcutKeySetting(int shortcutKeyCode, String type, String dbId) {
        String statusCode, sk = "";

        // The chosen slot is stored with the given type. The loop clears any other slot holding the
        // same dbId with that type.
        MemberInfo.set("shortcutKey" + shortcutKeyCode + "_type", type);
        MemberInfo.set("shortcutKey" + shortcutKeyCode + "_dbId", dbId);

        // Builds the five-slot list as type|dbId pairs joined by "|". For example, type "g" and
        // dbId "7" in slot 1, with the other slots empty, gives "g|7||||||||".
        for (int i = 1; i < 6; i++) {
            if (i != shortcutKeyCode && MemberInfo.get("shortcutKey" + i + "_dbId").equals(dbId) && MemberInfo.get("shortcutKey" + i + "_type").equals(type)) {
                MemberInfo.set("shortcutKey" + i + "_type", "");
                MemberInfo.set("shortcutKey" + i + "_dbId", "");
            }
            if (i > 1)
                sk += "|";

            sk += MemberInfo.get("shortcutKey" + i + "_type") + "|";
            sk += MemberInfo.get("shortcutKey" + i + "_dbId");
        }

        sk = StringHelper.urlEncoder(sk);
        // The local slots are already changed at this point and stay changed whatever code the
        // server returns.
        statusCode = APIHelper.getDataRow(_func, "saveShortcutKeySetting", "&sk=" + sk).getStatus("code");

        return Integer.parseInt(statusCode);
    }

    public int CheckLoginStatus() {
        int re;

        String loginCode = MemberInfo.get("loginCode");
        String memberId = MemberInfo.get("id");
        String loginCount = MemberInfo.get("loginCount");

        // -4 means there is no stored login code or member id, and no request is made.
        if (loginCode.length() == 0 || memberId.length() == 0) {
            re = -4;
        } else {
            APIHelper.Init(loginCode, loginCount, memberId);

            long ltm = MemberInfo.getLong("loginTimeMillis");
            long ctm = System.currentTimeMillis();

            // The server is asked again only when more than six hours (21,600,000 ms) have passed
            // since loginTimeMillis. Within that window the stored login counts as valid and 1 is
            // returned.
            if ((ctm - ltm) > 60 * 60 * 6 * 1000) {
                XDataRow dr = APIHelper.getDataRow(_func, "checkLogin", "");
                String statusCode = dr.getStatus("code");

                // An empty status maps to -1, so Integer.parseInt is not called on an empty
                // string.
                if (statusCode.length() == 0) {
                    re = -1;
                } else {
                    re = Integer.parseInt(statusCode);
                }

                if (re == 1) {
                    MemberInfo.set(dr);

                    if(MemberInfo.isDiyFace()){
                        downloadDiyFaceImage();
                    }
                }
            } else {
                re = 1;
            }
        }

        return re;
    }

    public void downloadDiyFaceImage(){
        // The faceImage value plus ".png" names both the file under Basic.getDiyFaceUrl() and the
        // local file.
        Bitmap bitmap = ImageHelper.getUrlBitmap(Basic.getDiyFaceUrl()+MemberInfo.get("faceImage")+".png");
        FileHelper.writePNGFile(context, bitmap, MemberInfo.get("faceImage") + ".png");
    }

    public int Logout() {
        // Clears only local member data and makes no server call, so this always returns 1.
        MemberInfo.clear();

        return 1;
    }
}
