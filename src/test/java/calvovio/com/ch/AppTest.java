/*
 * Base for Robolectric tests that run against a mock HTTP backend on the loopback address. A
 * static block starts the server on a free port and publishes its address in a system property. A
 * dispatcher records each request and answers it from a table of path fragments that reply and
 * drop fill and that is cleared before every test. Helpers drive screens and pump the main looper,
 * and await polls for up to ten seconds.
 */
package calvovio.com.ch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: a local backend reached through the address setting, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the server starts once when the class loads and every test in the run shares its
     * port.
     */
    protected static final MockWebServer server = new MockWebServer();
    /**
     * Concurrent, because the dispatcher reads it on server threads while tests write it on the
     * test thread.
     */
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static final String DROP = "drop";

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The first entry whose key appears anywhere in the path wins. Map order is
                // undefined, so overlapping fragments such as token and oauth/token registered
                // together give unpredictable answers.
                for (Map.Entry<String, String> e : replies.entrySet()) {
                    if (request.getPath().contains(e.getKey())) {
                        return e.getValue() == DROP
                                ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                                : new MockResponse().setBody(e.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        try {
            // Port 0 lets the system pick a free port; if startup fails, class loading aborts with
            // IllegalStateException.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("calvovio.server", "http://127.0.0.1:" + server.getPort());
    }

    @Before
    public void clearServer() {
        // Runs before each test so that replies and recorded requests from an earlier test cannot
        // affect the next one.
        replies.clear();
        requests.clear();
    }

    /** The backend answers requests whose path holds {@code path} with {@code body}. */
    protected static void reply(String path, String body) {
        replies.put(path, body);
    }

    /** The backend drops the connection of requests whose path holds {@code path}. */
    protected static void drop(String path) {
        replies.put(path, DROP);
    }

    /** Form fields of the latest request whose path holds {@code path}, or null when none came. */
    protected static Map<String, String> sent(String path) throws Exception {
        // Idles first, so that queued main-thread work which sends requests has run before the
        // list is scanned; the scan runs newest first.
        idle();
        for (int i = requests.size() - 1; i >= 0; i--) {
            RecordedRequest r = requests.get(i);
            if (r.getPath().contains(path)) {
                Map<String, String> form = new HashMap<>();
                // clone reads a copy of the buffer, so sent can be called again for the same
                // request. Each pair splits only at its first "=", both parts are URL-decoded, and
                // a missing value becomes "". For example, a=1&b gives a→1 and b→"".
                for (String pair : r.getBody().clone().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                return form;
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected static void await(BooleanSupplier done) {
        // Each round idles the looper, tests the condition, and sleeps 10 ms so that server
        // threads can deliver replies, which are then posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void later(long millis) {
        // Advances the paused main looper's clock by the given time and runs the tasks that were
        // delayed up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a toast and returns its text. */
    protected static String toast() {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the screen to start another one and returns the started class's simple name. */
    protected static String next(Activity a) {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Explicit intents give the class name after its last dot, so .activity.LoginActivity
        // becomes LoginActivity; implicit intents give their action string instead.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName()
                .replaceFirst(".*\\.", "");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails the test when the view has no click listener, because performClick then returns
        // false.
        assertTrue(v.performClick());
    }
}
