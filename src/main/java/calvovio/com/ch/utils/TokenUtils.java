/*
 * Reuses the typed put and get of SPUtils on a separate file, token_data; SPUtils.clear leaves it
 * alone because clear only opens share_data.
 */
package calvovio.com.ch.utils;

import android.content.Context;

/**
 * token 单独存放，退出登录清除 SPUtils 时不受影响
 */
public class TokenUtils {

    public static final String FILE_NAME = "token_data";

    public static void put(Context context, String key, Object value) {
        SPUtils.put(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, value);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return SPUtils.get(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
    }
}
