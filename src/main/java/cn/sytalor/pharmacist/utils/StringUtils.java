/*
 * Static helpers that normalise strings for display: they treat null, blank and the literal text
 * "null" as missing, check for an eleven-digit number starting with 1, put a yuan sign in front of
 * amounts, and map gender codes to text and back.
 */
package cn.sytalor.pharmacist.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public StringUtils() {
    }

    /**
     * 判空
     */
    public static boolean isEmpty(String string) {
        if (string != null) {
            string = string.trim();
        }
        // trim() strips leading and trailing spaces, tabs and line breaks, so a whitespace-only
        // input becomes "" and counts as empty. The literal "null" also counts as empty, and any
        // other value gives false.
        if (string == null || "".equals(string) || "null".equals(string)) {
            return true;
        }
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != ' ' && string.charAt(i) != '\t' && string.charAt(i) != '\r' && string.charAt(i) != '\n') {
                return false;
            }
        }
        return false;
    }

    public static boolean checkPhoneNum(String phone) {
        if (phone == null) {
            return false;
        }
        // Matches exactly eleven digits whose first digit is 1. Letters, spaces, a leading + or a
        // twelfth digit all make it fail.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 取值
     */
    public static String getNotNullString(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str) ? "-" : str;
    }

    public static String substring(String str, String parm) {
        if (str != null) {
            try {
                // indexOf gives -1 when parm is absent, so substring(-1) throws and the catch
                // returns "". When parm is present the result starts at parm itself, e.g.
                // ("a/b/c", "/") gives "/b/c".
                return str.substring(str.indexOf(parm));
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * 处理字符串为null的情况
     */
    public static String handleNullStr(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str) ? "" : str;
    }

    /**
     * 处理金额 -
     */
    public static String handleMoney(String money) {
        // Every '-' is stripped and a single one is put before the sign, so "-12.50" becomes
        // "-¥12.50". null, "" and "null" become "¥0.00".
        if (!TextUtils.isEmpty(money) && money.startsWith("-")) {
            return String.format("-¥%s", money.replace("-", ""));
        }
        return TextUtils.isEmpty(handleNullStr(money)) ? "¥0.00" : String.format("¥%s", money);
    }

    /**
     * 处理金额 - 没有￥
     */
    public static String handleMoney2(String money) {
        if (!TextUtils.isEmpty(money) && money.startsWith("-")) {
            return String.format("-%s", money.replace("-", ""));
        }
        return TextUtils.isEmpty(handleNullStr(money)) ? "0.00" : String.format("%s", money);
    }

    /**
     * 根据性别的int值返回字符串
     */
    public static String getGender(Integer sex) {
        // null and 1 map to "男", and any other code maps to "女"; getGenderInt maps the text back
        // to 1 or 0.
        return null != sex && 1 != sex ? "女" : "男";
    }

    /**
     * 根据性别的字符串返回数字
     */
    public static int getGenderInt(String sex) {
        // null, empty and "男" give 1, and any other text gives 0.
        return !TextUtils.isEmpty(sex) && !"男".equals(sex) ? 0 : 1;
    }


    public static String replaceNull(String s) {
        if (null == s)
            return "";
        return s;

    }

}
