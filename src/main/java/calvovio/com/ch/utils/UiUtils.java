/*
 * Returns the static context that MyApplication sets in onCreate; it is null until that has run.
 */
package calvovio.com.ch.utils;

import android.content.Context;

import calvovio.com.ch.application.MyApplication;

public class UiUtils {

    //获取全局上下文
    public static Context getContext() {
        return MyApplication.context;
    }
}
