/*
 * Keeps one process-wide list of activities so they can be closed together. Callers add screens
 * and remove destroyed ones, and deleteActivity finishes every one still listed.
 */
package calvovio.com.ch.constant;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ManageActivity {

    private static ManageActivity instance;

    private List<Activity> allActivitites = new ArrayList<Activity>();

    public static synchronized ManageActivity getInstance() {
        if (instance == null) {
            instance = new ManageActivity();
        }
        return instance;
    }

    //添加
    public void addActivity(Activity activity) {
        allActivitites.add(activity);
    }

    //移除已销毁的界面
    public void removeActivity(Activity activity) {
        allActivitites.remove(activity);
    }

    //结束所有已添加的界面
    public void deleteActivity() {
        // Finishing does not remove entries; the list shrinks only through removeActivity calls.
        for (Activity activity : allActivitites) {
            if (activity != null) {
                activity.finish();
            }
        }
    }


}
