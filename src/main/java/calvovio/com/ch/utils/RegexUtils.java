/*
 * Validates phone and identity numbers against regular expressions that must match the whole
 * string.
 */
package calvovio.com.ch.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    //手机号：1开头的11位数字
    public static boolean checkMobile(String mobile) {
        // Pattern.matches requires the entire input to match, and a null argument throws
        // NullPointerException instead of returning false.
        return Pattern.matches("^1\\d{10}$", mobile);
    }

    //身份证号：15位数字，或17位数字加一位数字或X
    public static boolean checkIdCard(String idCard) {
        return Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", idCard);
    }
}
