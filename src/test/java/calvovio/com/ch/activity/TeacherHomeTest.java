/*
 * Robolectric tests that drive TeacherMainActvity through the JavaScript bridge its WebView
 * exposes, calling bridge methods as the teacher pages would. Each test gets a freshly set-up
 * activity from open() and tears it down in close(), so no WebView history, pending load or
 * finishing state carries between tests. Results are read from the last URL the WebView loaded,
 * from SPUtils and TokenUtils storage, from the form sent to the backend, and from whether screens
 * finish. Shared helpers come in through the static import of HomeTest.
 */
package calvovio.com.ch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import calvovio.com.ch.AppTest;
import calvovio.com.ch.R;
import calvovio.com.ch.jsinterface.jsTeacherInterface;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.TokenUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

import static calvovio.com.ch.activity.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TeacherHomeTest extends AppTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so close() can destroy the same activity that open() built.
     */
    ActivityController<TeacherMainActvity> ctl;
    TeacherMainActvity home;
    WebView web;
    jsTeacherInterface js;

    @Before
    public void open() {
        ctl = Robolectric.buildActivity(TeacherMainActvity.class).setup();
        home = ctl.get();
        // The WebView is taken as child 0 of the container, so if the layout puts another view
        // first, this cast throws ClassCastException.
        web = (WebView) ((ViewGroup) home.findViewById(R.id.web_teacher_view)).getChildAt(0);
        // The bridge is looked up under "android", the name the pages call it by, and is cast to
        // the teacher interface.
        js = (jsTeacherInterface) shadowOf(web).getJavascriptInterface("android");
    }

    @After
    public void close() {
        ctl.destroy();
    }

    /**
     * Only the most recent load is visible, so each check must directly follow the step that
     * loads.
     */
    String last() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void loadsTheTeacherIndexAndGivesThePageTheLogin() {
        assertEquals(PAGES + "T_block.html", last());
        // The login is stored after setup has finished, so the passing check shows
        // TeacherLoginMessage reads teacherBuf when it is called rather than at startup.
        SPUtils.put(app, "teacherBuf", "{\"id\":2}");
        assertEquals("{\"id\":2}", js.TeacherLoginMessage());
    }

    @Test
    public void cameraAsksForStorageThenReturnsSeveralPickedPaths() throws Exception {
        File a = img(1), b = img(2);
        js.startCamera();
        grantAsked(home, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picker request must allow multiple selection, and the page receives both paths in
        // pick order, comma-joined inside one cameraResult argument.
        assertTrue(pick(home, a, b).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals("javascript: cameraResult('" + a + "," + b + "')", last());
    }

    @Test
    public void dreamWordUploadSendsBase64AndReportsEachReply() throws Exception {
        // This stored token is expected to come back as access_token in the upload form.
        TokenUtils.put(app, "token", "tok");
        File f = img(3);
        String json = "{\"aukey\":\"ewJO\",\"aUrl\":\"t.html\",\"imgName\":\"d\",\"isType\":\"1\",\"modularId\":\"7\","
                + "\"targetUrl\":\"" + f + "\",\"name\":\"梦\"}";
        // Each round sets the backend's answer before the call. A code 0 reply must give process
        // status 4 for the aUrl "t.html", a code 1 reply status 1, and a dropped request status 3.
        reply("addDwModular", "{\"code\":0}");
        js.tDreamWordUpLoadPic(json);
        loads(web, "javascript: process('t.html',4)");
        Map<String, String> form = sent("addDwModular");
        assertEquals("tok", form.get("access_token"));
        JSONObject pic = new JSONArray(form.get("DwModular")).getJSONObject(0);
        // The image behind targetUrl must arrive Base64-encoded as imgbase in the first entry of
        // the DwModular array.
        assertEquals(b64(f), pic.getString("imgbase"));
        assertEquals(7, pic.getInt("modularId"));

        reply("addDwModular", "{\"code\":1}");
        js.tDreamWordUpLoadPic(json);
        loads(web, "javascript: process('t.html',1)");

        drop("addDwModular");
        js.tDreamWordUpLoadPic(json);
        loads(web, "javascript: process('t.html',3)");
    }

    @Test
    public void outsideLinksOpenOutsideThePage() {
        linksStayLocal(home, web, "T_block.html");
    }

    @Test
    public void backAsksTheNewsPageAndGoesBackElsewhere() {
        // With history available, a plain back is expected to step the WebView back once.
        shadowOf(web).setCanGoBack(true);
        back(home);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Once the news page is reported, back is consumed and AndroidSend() runs on the page
        // instead. The goBack count staying at 1 shows no second history step was taken.
        js.obtainUrl("tools_t_activity_neves.html");
        assertTrue(back(home));
        assertEquals("javascript:AndroidSend()", last());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void quitPageExitsOnAQuickSecondBack() {
        // Starting another screen first lets the test check that quitting also finishes earlier
        // screens, not only the home screen.
        TeacherLoginActivity earlier = start(TeacherLoginActivity.class);
        shadowOf(web).setCanGoBack(true);
        js.obtainUrl("quit");
        assertTrue(back(home));
        assertEquals("再按一次退出应用程序", toast());
        assertFalse(home.isFinishing());
        assertTrue(back(home));
        assertTrue(home.isFinishing());
        assertTrue(earlier.isFinishing());
    }

    @Test
    public void shockAndVoiceSwitchesAreStoredForTheTeacher() {
        notificationSound();
        // Per these checks, 0 turns vibration on and 1 turns it off. Each change returns the new
        // state and stores it under tShock or tVoice.
        assertEquals(0, js.changeShockState(0));
        assertTrue(vibrating());
        // The default of 2 matches neither state, so a missing key would fail this check instead
        // of passing by default.
        assertEquals(0, SPUtils.get(app, "tShock", 2));
        assertEquals(1, js.changeShockState(1));
        assertFalse(vibrating());
        assertEquals(1, js.getShockState());
        assertEquals(0, js.changeVoiceState(0));
        assertEquals(0, SPUtils.get(app, "tVoice", 2));
        assertEquals(1, js.changeVoiceState(1));
        assertEquals(1, js.getVoiceState());
    }

    @Test
    public void exitClearsTheLoginAndOpensTheTeacherLogin() {
        SPUtils.put(app, "teacherBuf", "x");
        // Exiting must empty teacherBuf, start TeacherLoginActivity and finish the teacher home.
        js.exitAccountNumber();
        assertEquals("", SPUtils.get(app, "teacherBuf", ""));
        assertEquals("TeacherLoginActivity", next(home));
        assertTrue(home.isFinishing());
    }
}
