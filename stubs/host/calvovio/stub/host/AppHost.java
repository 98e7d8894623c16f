// Stand-in written for this project: a plain console host that runs the app in Robolectric, the
// Android host used here. It launches SpalshActivity, follows each screen the app starts, prints it
// with its views, toasts, dialogs and page loads, and takes typed commands (see HELP). It also gives the
// device's answers: permission dialogs, the picture picker, push messages, a notification sound and,
// with the environment SIGNED_BY=<apk>, the installed app's signing certificate.
package calvovio.stub.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.RingtoneManager;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a console session. launch starts the splash screen, and each
 * typed command then acts on the top screen of the stack. After each command, pump advances the
 * main looper, prints new toasts, dialogs and page loads, opens any screen the app started and
 * drops finished ones. Permission and picker requests the app sends are held in pending for their
 * screen until allow, deny or pick answers them with a result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWebView.class, HostPackageManager.class})
public class AppHost {

    private static final String HELP = "commands: type <id> <text> | click <id> | ok | cancel | back"
            + " | js <method> [argument] | allow | deny | pick <file>[,<file>...] | push <text> | launch"
            + " | wait <seconds> | views | quit";
    private static final String PACKAGE = "calvovio.com.ch";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Each screen's request that waits for the device's answer: a permission dialog or the picker. */
    private final Map<Activity, Intent> pending = new HashMap<>();
    private int toasts;
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        System.out.println("app host: backend at " + System.getProperty("calvovio.server"));
        device();
        System.out.println(HELP);
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("quit")) {
                break;
            }
            try {
                command(w, line.trim().replaceFirst("^\\S+\\s*", ""));
            } catch (Exception e) {
                System.out.println("! " + e + (e.getCause() != null ? "\n  caused by: " + e.getCause() : ""));
            }
            pump(w[0].equals("wait") ? 1000 * Long.parseLong(w[1]) : 1500);
        }
    }

    /** The device's parts a phone has: a notification sound, and the installed app's signature when SIGNED_BY names an apk. */
    private void device() {
        // Robolectric's media player rejects a data source it has no media info for, so the
        // default notification sound is registered before the app plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
        String signedBy = System.getenv("SIGNED_BY");
        if (signedBy != null && !signedBy.isEmpty()) {
            Signature[] signers = HostPackageManager.signers(signedBy);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(PACKAGE).signatures = signers;
            System.out.println("app host: installed app signed as " + signedBy + " (" + signers.length + " certificate(s))");
        }
    }

    /** Starts the app from its launcher icon and lets the splash screen's wait pass. */
    private void launch() throws Exception {
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PACKAGE,
                "calvovio.com.ch.activity.SpalshActivity"));
        pump(2500);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void command(String[] w, String rest) throws Exception {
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
            case "allow":
            case "deny":
                Intent request = answer(a, PackageManager.ACTION_REQUEST_PERMISSIONS);
                String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // Every requested permission gets the same answer, whereas a real permission
                // dialog can grant some and deny others.
                int[] results = new int[names.length];
                Arrays.fill(results, w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED
                        : PackageManager.PERMISSION_DENIED);
                if (w[0].equals("allow")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                }
                shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            case "pick":
                List<Uri> files = new ArrayList<>();
                for (String name : rest.split(",")) {
                    File file = new File(name.trim()).getAbsoluteFile();
                    if (!file.isFile()) {
                        throw new IllegalArgumentException("no file " + file);
                    }
                    files.add(Uri.fromFile(file));
                }
                Intent picked = new Intent();
                if (files.size() == 1) {
                    picked.setData(files.get(0));
                } else {
                    ClipData clip = new ClipData("pictures", new String[]{"image/*"}, new ClipData.Item(files.get(0)));
                    for (Uri file : files.subList(1, files.size())) {
                        clip.addItem(new ClipData.Item(file));
                    }
                    picked.setClipData(clip);
                }
                shadowOf(a).receiveResult(answer(a, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, picked);
                break;
            case "push":
                // The push arrives as a local broadcast carrying only the message text, not from a
                // push service.
                a.getApplicationContext().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                        .addCategory(PACKAGE).putExtra("cn.jpush.android.MESSAGE", rest));
                break;
            case "launch":
                launch();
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

    /** Takes the screen's pending request of this action, which the command answers. */
    private Intent answer(Activity a, String action) {
        Intent request = pending.get(a);
        if (request == null || !action.equals(request.getAction())) {
            throw new IllegalStateException("this screen waits for no " + action);
        }
        pending.remove(a);
        return request;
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
        // Looper time moves 100 ms per step while only 20 ms of real time passes. The default 1500
        // ms pump therefore covers 15 steps and about 0.3 s of wall time, whereas on a device time
        // passes on its own.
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
        for (String url : HostWebView.loads) {
            System.out.println("  page: " + (url.length() <= 300 ? url
                    : url.substring(0, 200) + " ... (" + url.length() + " chars) ... " + url.substring(url.length() - 40)));
        }
        HostWebView.loads.clear();
        Activity a = top();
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
            System.out.println("  intent: " + next + (next.getData() != null ? " data " + next.getData() : ""));
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                pending.put(a, next);
                System.out.println("  asks for " + Arrays.toString(next.getStringArrayExtra(
                        PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + "  (allow | deny)");
            } else if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                pending.put(a, next);
                System.out.println("  picker open  (pick <file>[,<file>...])");
            }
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
