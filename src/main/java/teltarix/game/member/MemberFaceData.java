package teltarix.game.member;

public class MemberFaceData {
    private static String[] maleName = {"000", "001", "002", "003"};
    private static String[] femaleName = new String[0];
    public static int maleCount = 4;
    public static int femaleCount = 0;

    public static String getMaleCode(int index) {
        // Male codes are index plus 1000, so index 2 gives "1002".
        return (index + 1000) + "";
    }

    public static String getFemaleCode(int index) {
        // Adds 10000 and drops the first digit, so index 7 gives "10007" and then "0007".
        return ((index + 10000) + "").substring(1, 5);
    }

    public static String getMaleName(int index) {
        return maleName == null ? "" : (index >= maleName.length ? "" : maleName[index]);
    }

    public static String getFemaleName(int index) {
        return femaleName == null ? "" : (index >= femaleName.length ? "" : femaleName[index]);
    }

    public static String getName(int code) {
        // Codes from 1000 up are male (getMaleCode(0) is 1000). Any other code is a female index,
        // and an index past the names gives "".
        return code >= 1000 ? getMaleName(code - 1000) : getFemaleName(code);
    }
}
