/*
 * Hands out one shared instance, created lazily under a synchronized getter, and produces a new
 * random four-digit code on every getCode call.
 */
package calvovio.com.ch.bean;

import java.util.Random;

//随机4位验证码
public class Code {

    private static Code instance;
    private final Random random = new Random();
    private String code;

    private Code() {
    }

    public static synchronized Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    //生成并返回新的验证码
    public String getCode() {
        // nextInt(9000) yields 0 to 8999, so adding 1000 always gives four digits: 0 becomes
        // "1000" and 8999 becomes "9999"; the value is also kept in the field.
        code = String.valueOf(1000 + random.nextInt(9000));
        return code;
    }
}
