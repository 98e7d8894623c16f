// Stand-in written for this project: a plain console host that runs the app in Robolectric, the
// Android host used here. It launches SpalshActivity, follows each screen the app starts, prints it
// with its views, toasts, dialogs and page loads, and takes typed commands (see HELP).
package calvovio.stub.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final String HELP = "commands: type <id> <text> | click <id> | ok | cancel | back"
            + " | js <method> [argument] | wait <seconds> | views | quit";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toasts;
    private Dialog lastDialog;
    private String lastUrl;

    @Test
    public void run() throws Exception {
        System.out.println("app host: backend at " + System.getProperty("calvovio.server"));
        System.out.println(HELP);
        open(new Intent(Intent.ACTION_MAIN).setClassName("calvovio.com.ch",
                "calvovio.com.ch.activity.SpalshActivity"));
        pump(2500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("quit")) {
                break;
            }
            try {
                command(w);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            pump(w[0].equals("wait") ? 1000 * Long.parseLong(w[1]) : 1500);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void command(String[] w) throws Exception {
        Activity a = top();
        switch (w[0]) {
            case "type":
                ((TextView) view(a, w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "click":
                view(a, w[1]).performClick();
                break;
            case "ok":
            case "cancel":
                ((AlertDialog) lastDialog).getButton(w[0].equals("ok")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "js":
                Object bridge = shadowOf(webView(a)).getJavascriptInterface("android");
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(w[1]) && m.getDeclaringClass() != Object.class) {
                        m.setAccessible(true);
                        Class<?>[] p = m.getParameterTypes();
                        Object arg = p.length == 0 ? null : p[0] == int.class ? Integer.valueOf(w[2]) : w[2];
                        Object result = p.length == 0 ? m.invoke(bridge) : m.invoke(bridge, arg);
                        System.out.println("  returned: " + result);
                    }
                }
                break;
            case "views":
                views(a.findViewById(android.R.id.content));
                break;
            case "wait":
                break;
            default:
                System.out.println(HELP);
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("== screen: " + type.getSimpleName());
        views(top().findViewById(android.R.id.content));
    }

    /** Runs the app's clock and messages for a while, then reports what changed. */
    private void pump(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != lastDialog && d.isShowing()) {
            lastDialog = d;
            System.out.println("  dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle()
                    + " / " + shadowOf((AlertDialog) d).getMessage() + "  (ok | cancel)" : "shown"));
        }
        Activity a = top();
        WebView web = webView(a);
        if (web != null && shadowOf(web).getLastLoadedUrl() != null
                && !shadowOf(web).getLastLoadedUrl().equals(lastUrl)) {
            lastUrl = shadowOf(web).getLastLoadedUrl();
            System.out.println("  page: " + lastUrl);
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                System.out.println("  finished: " + stack.remove(i).get().getClass().getSimpleName());
            }
        }
        if (next != null && next.getComponent() != null) {
            open(next);
            pump(300);
        } else if (next != null) {
            System.out.println("  intent: " + next);
        }
        if (stack.isEmpty()) {
            System.out.println("== every screen finished");
        }
    }

    private View view(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        View v = id == 0 ? null : a.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return v;
    }

    private WebView webView(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    private WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private void views(View v) {
        if (v.getId() > 0 && v.getId() >>> 24 == 0x7f) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println("  [" + v.getResources().getResourceEntryName(v.getId()) + "] "
                    + v.getClass().getSimpleName() + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
