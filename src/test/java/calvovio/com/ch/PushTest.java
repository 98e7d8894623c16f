/*
 * Checks that JPush broadcasts reach the home screens. push builds a broadcast from the library's
 * action and extra prefixes, asserts that some receiver is registered for it, sends it and idles
 * the looper. messageVibrates stores a vibration switch and opens a home screen, then sends a
 * message. It checks that the screen's web view loaded a javascript call carrying the text, then
 * reports whether the device vibrated.
 */
package calvovio.com.ch;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import calvovio.com.ch.activity.HomeTest;
import calvovio.com.ch.activity.MainActivity;
import calvovio.com.ch.activity.TeacherMainActvity;
import calvovio.com.ch.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /** Sends a JPush broadcast, which the manifest's receiver must be registered for. */
    static void push(String action, String key, String value) {
        Intent intent = new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android." + key, value);
        // Fails early when no receiver matches, so an unregistered receiver shows up here rather
        // than as a later assertion about missing effects.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).isEmpty());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /** With the switch stored, a message broadcast reaches the open home screen; returns whether it vibrated. */
    static boolean messageVibrates(Class<? extends Activity> type, int webId, String key, int state) {
        // The stored value 0 means vibrate and 1 means stay silent, as the tests below assert.
        SPUtils.put(RuntimeEnvironment.getApplication(), key, state);
        ActivityController<? extends Activity> home = Robolectric.buildActivity(type).setup();
        push("MESSAGE_RECEIVED", "MESSAGE", "hi");
        // The web view is the first child of the container with the given id, not the view with
        // that id itself.
        WebView web = (WebView) ((ViewGroup) home.get().findViewById(webId)).getChildAt(0);
        assertEquals("javascript: isAndroidFn('hi')", shadowOf(web).getLastLoadedUrl());
        boolean vibrating = HomeTest.vibrating();
        home.destroy();
        return vibrating;
    }

    @Test
    public void messageReachesTheStudentHomeAndVibratesWhenShockIsOn() {
        assertTrue(messageVibrates(MainActivity.class, R.id.web_view, "shock", 0));
    }

    @Test
    public void messageDoesNotVibrateWhenShockIsOff() {
        assertFalse(messageVibrates(MainActivity.class, R.id.web_view, "shock", 1));
    }

    @Test
    public void messageReachesTheTeacherHomeAndVibratesWhenTeacherShockIsOn() {
        assertTrue(messageVibrates(TeacherMainActvity.class, R.id.web_teacher_view, "tShock", 0));
    }

    @Test
    public void otherActionsAreOnlyLogged() {
        // Vibration is switched on first, so a false result shows that these three actions do not
        // trigger it.
        SPUtils.put(RuntimeEnvironment.getApplication(), "shock", 0);
        push("REGISTRATION", "REGISTRATION_ID", "id1");
        push("NOTIFICATION_RECEIVED", "ALERT", "a");
        push("NOTIFICATION_OPENED", "ALERT", "a");
        assertFalse(HomeTest.vibrating());
    }
}
