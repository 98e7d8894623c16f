/*
 * Keeps the application context in a static field as soon as the process starts, for code that has
 * no context of its own.
 */
package calvovio.com.ch.application;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        //全局上下文
        context = getApplicationContext();
    }
}
