// Stand-in for the JPush client SDK, written for this project: keeps the alias and answers success.
// Push messages themselves reach the app as the broadcasts its receiver is registered for.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;

public final class JPushInterface {

    private static String alias;

    private JPushInterface() {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, new HashSet<String>());
        }
    }

    public static String getAlias() {
        return alias;
    }
}
