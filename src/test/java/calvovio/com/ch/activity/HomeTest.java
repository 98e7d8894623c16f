/*
 * Robolectric tests for MainActivity, a screen whose WebView shows local pages and exposes a
 * bridge object under the name "android". Before each test the activity is built and resumed, and
 * the WebView and bridge are looked up. After each test the activity is destroyed unless the test
 * already did so. Tests call bridge methods the way page script would, answer the image picker,
 * permission prompts and upload requests through the static helpers, and then check the last URL
 * handed to the WebView. That URL is usually a javascript: call carrying the result; tests also
 * check started intents, toasts and stored preferences.
 */
package calvovio.com.ch.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import calvovio.com.ch.AppTest;
import calvovio.com.ch.R;
import calvovio.com.ch.bean.MessageEvent;
import calvovio.com.ch.jsinterface.jsInterface;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.TokenUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    /**
     * Base address of the bundled pages; every loaded-URL assertion builds on it, e.g. PAGES +
     * "block.html" is the index expected right after setup.
     */
    static final String PAGES = "file:///android_asset/chuangchong/ccjm/";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that close() and aClosedScreenIgnoresLateResults destroy the very activity that
     * setup created.
     */
    ActivityController<MainActivity> ctl;
    MainActivity home;
    WebView web;
    jsInterface js;

    @Before
    public void open() {
        // setup() runs create, start and resume, so the WebView and its bridge exist before any
        // test body runs.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        home = ctl.get();
        // The web_view id names a container, not the WebView; its child at index 0 is cast to
        // WebView, so the layout must keep the WebView first in that group or this cast fails.
        web = (WebView) ((ViewGroup) home.findViewById(R.id.web_view)).getChildAt(0);
        // Looked up by the name the activity registered it under; tests then call its methods
        // directly instead of running page script.
        js = (jsInterface) shadowOf(web).getJavascriptInterface("android");
    }

    @After
    public void close() {
        // Some tests destroy the activity themselves, so teardown only destroys a screen that is
        // still alive.
        if (!home.isDestroyed()) {
            ctl.destroy();
        }
    }

    /** A temporary picture of 100 bytes (long enough that wrapped Base64 would break lines). */
    static File img(int seed) throws Exception {
        byte[] b = new byte[100];
        // Content depends on the seed so each test file differs, e.g. seed 1 gives bytes 31, 32,
        // 33 and seed 2 gives 62, 63, 64; the cast wraps values past 127, so seed 4 turns negative
        // from byte 4 on.
        for (int i = 0; i < b.length; i++) b[i] = (byte) (seed * 31 + i);
        File f = File.createTempFile("img", ".png");
        f.deleteOnExit();
        Files.write(f.toPath(), b);
        return f;
    }

    static String b64(File f) throws Exception {
        // The basic encoder adds no line breaks; img's 100 bytes become 136 characters (34 groups
        // of 4), more than the 76 at which MIME encoding would wrap, so the exact-string
        // comparisons catch wrapped output.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
    }

    /** The screen opened the image picker; it replies with these files. Returns the picker intent. */
    static Intent pick(Activity a, File... files) {
        // Consumes the recorded launch, so each pick call answers exactly one picker; a second
        // call with no new launch gets null and fails on the next line.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("picker not opened", r);
        assertEquals(188, r.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        assertEquals("image/*", r.intent.getType());
        // The first file is always the data URI, and files must not be empty; with several files a
        // ClipData lists all of them, the first again as its first item.
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            data.setClipData(clip);
        }
        // Delivers RESULT_OK to the activity's result handler as if the picker had returned the
        // data intent.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        // Lets work started by the result run before callers read the WebView's last URL, which
        // they do right after pick returns.
        later(500);
        return r.intent;
    }

    /** The screen asked for this permission only and started nothing else; the user grants it. */
    static void grantAsked(Activity a, int code, String perm) {
        // The latest request must carry this code and exactly this one permission.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        assertArrayEquals(new String[]{perm}, r.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action;
        // consuming it and then peeking null proves nothing else was launched before the user
        // answers.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).peekNextStartedActivity());
        // The grant is fed straight to the activity's callback, which is then expected to carry
        // on, e.g. by opening the picker or placing a call.
        a.onRequestPermissionsResult(code, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    static void grant(String perm) {
        // Granted at application level beforehand, so the activity's check passes and no request
        // is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
    }

    /** The device has a playable notification sound (Robolectric's media player knows none by default). */
    static void notificationSound() {
        // An empty MediaInfo for the default notification URI lets a media player prepare that
        // sound under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
    }

    public static boolean vibrating() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE))
                .isVibrating();
    }

    static boolean back(Activity a) {
        // The back key goes straight to onKeyDown, and its boolean result is handed back to the
        // test.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Waits for the page to be given this URL. */
    static void loads(WebView w, String url) {
        try {
            // Polls until the WebView reports this URL.
            await(() -> url.equals(shadowOf(w).getLastLoadedUrl()));
        } catch (AssertionError e) {
            // On timeout, repeats the check as an equality assertion, so the failure shows the
            // expected and actual URLs instead of a bare timeout.
            assertEquals(url, shadowOf(w).getLastLoadedUrl());
        }
    }

    String last() {
        // Last URL given to the WebView, javascript: calls included.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void loadsTheIndexAndGivesThePageTheLogin() {
        assertEquals(PAGES + "block.html", last());
        // The login data is read from preferences when the page asks, so a value stored after the
        // screen opened is still returned.
        SPUtils.put(app, "stuBuf", "{\"id\":1}");
        assertEquals("{\"id\":1}", js.LoginMessage());
    }

    @Test
    public void cameraWithStorageGrantedReturnsThePickedPath() throws Exception {
        // With storage already granted, startCamera opens the picker without asking.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File f = img(1);
        js.startCamera();
        pick(home, f);
        assertEquals("javascript: cameraResult('" + f.getPath() + "')", last());
    }

    @Test
    public void cameraAsksForStorageThenOpensThePicker() {
        // Without the grant the screen first asks with request code 1; only after the grant does
        // the picker appear.
        js.startCamera();
        grantAsked(home, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void dreamWordCameraSendsThePictureAsBase64() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File f = img(2);
        js.dreamWordOpenCamera();
        pick(home, f);
        // In this mode the picture goes back as Base64 through dreamWordUpLoadPic.
        assertEquals("javascript: dreamWordUpLoadPic('" + b64(f) + "')", last());
        File g = img(6);
        // A later startCamera returns the plain path again, so the Base64 mode does not stick to
        // following picks.
        js.startCamera();
        pick(home, g);
        assertEquals("javascript: cameraResult('" + g.getPath() + "')", last());
    }

    @Test
    public void aClosedScreenIgnoresLateResults() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File f = img(7);
        js.dreamWordOpenCamera();
        // The picker result arrives without the wait that pick adds, so its handling is still
        // pending when the screen is destroyed.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
        // The upload request is made to fail.
        drop("uploadPictureBase64");
        js.upLoadPic("{\"isData\":[{\"number\":1,\"targetUrl\":\"" + f + "\",\"type\":\"1\",\"userId\":\"1\"}]}");
        // Destroyed before the 500 ms pass; the pending result and the failing upload then finish
        // against a destroyed screen, and the test only requires that this throws nothing and the
        // failure toast still shows.
        ctl.destroy();
        later(500);
        assertEquals("上传失败！", toast());
    }

    @Test
    public void headImageSendsThePictureAsBase64() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File f = img(3);
        // The head-image call takes a JSON argument; "{}" is enough to open the picker.
        js.startCameraChooseHeadImage("{}");
        pick(home, f);
        assertEquals("javascript: UpLoadUserHeadPic('" + b64(f) + "')", last());
    }

    @Test
    public void uploadSendsTheImagesAsBase64AndReportsEachReply() throws Exception {
        // The stored token is expected as access_token in the upload form.
        TokenUtils.put(app, "token", "tok");
        File a = img(4), b = img(5);
        // targetUrl holds two paths joined by a comma; number, userId and type become subjectId,
        // studentId and type in the form, while aUrl, isType1 and isType2 reappear in the process
        // call.
        String json = "{\"isData\":[{\"number\":188,\"targetUrl\":\"" + a + "," + b + "\",\"aukey\":\"ewJO\","
                + "\"type\":\"1\",\"userId\":\"1\",\"aUrl\":\"a.html\",\"isType1\":\"1\",\"isType2\":\"2\"}]}";
        reply("uploadPictureBase64", "{\"code\":0}");
        js.upLoadPic(json);
        // On code 0 the page gets process with aUrl, status 0 and both type values:
        // 'a.html',0,1,2.
        loads(web, "javascript: process('a.html',0,1,2)");
        Map<String, String> form = sent("uploadPictureBase64");
        assertEquals("tok", form.get("access_token"));
        JSONObject pic = new org.json.JSONArray(form.get("StudentSubject")).getJSONObject(0);
        // Each file is read and encoded, and the Base64 strings are joined by a comma in targetUrl
        // order.
        assertEquals(b64(a) + "," + b64(b), pic.getString("imgStr"));
        assertEquals(188, pic.getInt("subjectId"));
        assertEquals(1, pic.getInt("studentId"));
        assertEquals(1, pic.getInt("type"));

        // A nonzero code gives status 1, and the type values are left out of the process call.
        reply("uploadPictureBase64", "{\"code\":1}");
        js.upLoadPic(json);
        loads(web, "javascript: process('a.html',1)");

        // A failed request gives status 3 and the failure toast.
        drop("uploadPictureBase64");
        js.upLoadPic(json);
        loads(web, "javascript: process('a.html',3)");
        assertEquals("上传失败！", toast());
    }

    /** Outside addresses go to the system, not into the page that holds the bridge; local pages load. */
    static void linksStayLocal(Activity a, WebView w, String index) {
        // For an outside https address the client returns true, the page keeps its current URL and
        // an ACTION_VIEW intent hands the address to the system; a page under PAGES also returns
        // true but loads into the same WebView.
        WebViewClient client = shadowOf(w).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(w, "https://example.com/"));
        assertEquals(PAGES + index, shadowOf(w).getLastLoadedUrl());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/", view.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(w, PAGES + "list.html"));
        assertEquals(PAGES + "list.html", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void outsideLinksOpenOutsideThePage() {
        linksStayLocal(home, web, "block.html");
    }

    @Test
    public void cacheSizeGrowsAndIsCleaned() throws Exception {
        // Baseline for whatever the cache already holds; sizes are compared as the strings the
        // bridge returns.
        String empty = js.getCacheSize();
        // A 5000-byte file in the cache directory must change the reported size.
        Files.write(new File(home.getCacheDir(), "c.bin").toPath(), new byte[5000]);
        assertNotEquals(empty, js.getCacheSize());
        js.cleanGetCache();
        assertEquals(empty, js.getCacheSize());
        // Cleaning empties the cache directory completely, not just back to an equal size string.
        assertEquals(0, home.getCacheDir().list().length);
    }

    @Test
    public void exitClearsTheLoginKeepsTheTokenAndClosesEveryScreen() {
        // An earlier screen is opened so the test can show that exit finishes it as well.
        LoginActivity earlier = start(LoginActivity.class);
        SPUtils.put(app, "stuBuf", "x");
        TokenUtils.put(app, "token", "tok");
        js.exitAccountNumber();
        // The stored login becomes an empty string while the token survives.
        assertEquals("", SPUtils.get(app, "stuBuf", ""));
        assertEquals("tok", TokenUtils.get(app, "token", ""));
        assertEquals("LoginActivity", next(home));
        assertTrue(earlier.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void callPhoneAsksForThePermissionThenCalls() {
        // Without the permission the screen asks with code 2; after the grant it places the call.
        js.callPhone("10086");
        grantAsked(home, 2, Manifest.permission.CALL_PHONE);
        assertCalls(home, "10086");
        // Once granted, the next call is placed without asking.
        grant(Manifest.permission.CALL_PHONE);
        js.callPhone("10010");
        assertCalls(home, "10010");
    }

    static void assertCalls(Activity a, String n) {
        // Consumes the started intent, which must call directly rather than dial, using a tel:
        // URI.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + n, call.getDataString());
    }

    @Test
    public void shockAndVoiceSwitchesAreStored() {
        // Registered first so that any notification sound the switches play can be prepared under
        // Robolectric.
        notificationSound();
        // Each change returns the new state; state 0 starts vibration and 1 stops it, and reading
        // the state back shows the value is stored.
        assertEquals(0, js.changeShockState(0));
        assertTrue(vibrating());
        assertEquals(0, js.getShockState());
        assertEquals(1, js.changeShockState(1));
        assertFalse(vibrating());
        assertEquals(1, js.getShockState());
        assertEquals(0, js.changeVoiceState(0));
        assertEquals(0, js.getVoiceState());
        assertEquals(1, js.changeVoiceState(1));
        assertEquals(1, js.getVoiceState());
    }

    @Test
    public void backGoesBackInThePageOrToTheNamedPage() {
        // With history available, back goes back inside the WebView.
        shadowOf(web).setCanGoBack(true);
        back(home);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // A named page makes the next back load PAGES + name instead of going back, so the goBack
        // count stays 1; the press after that goes back again, bringing the count to 2.
        js.obtainUrl("list.html");
        back(home);
        assertEquals(PAGES + "list.html", last());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        back(home);
        assertEquals(2, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void quitPageExitsOnAQuickSecondBack() {
        LoginActivity earlier = start(LoginActivity.class);
        shadowOf(web).setCanGoBack(true);
        // The "quit" name turns back into a two-press exit: the first press only shows a toast,
        // and the second, with no time passing in between, finishes this screen and the earlier
        // one without ever calling goBack.
        js.obtainUrl("quit");
        assertTrue(back(home));
        assertEquals("再按一次退出应用程序", toast());
        assertFalse(home.isFinishing());
        assertTrue(back(home));
        assertTrue(home.isFinishing());
        assertTrue(earlier.isFinishing());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void disabledPageDoesNotGoBack() {
        shadowOf(web).setCanGoBack(true);
        // The "disable" name blocks back: a toast is shown, goBack is not called and the index
        // stays loaded.
        js.obtainUrl("disable");
        back(home);
        assertEquals("当前页面不能返回", toast());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertEquals(PAGES + "block.html", last());
    }

    @Test
    public void pushMessageGoesToThePage() {
        // Posted on the default bus; idle() then lets the screen's handler run, and the text ends
        // up inside an isAndroidFn call.
        EventBus.getDefault().post(new MessageEvent("hi"));
        idle();
        assertEquals("javascript: isAndroidFn('hi')", last());
    }
}
