/*
 * Tests the choice screen for both roles: it fetches a client token, checks the version, then
 * opens the matching login screen or offers an update. choose primes the token and version
 * replies, starts the screen and taps a role. The update helpers fake the installed and downloaded
 * signatures and answer the storage permission request. Version code 1 brings up the update
 * dialog, while 0 and 2 here go straight to login.
 */
package calvovio.com.ch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import calvovio.com.ch.AppTest;
import calvovio.com.ch.R;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChoiceTest extends AppTest {
    /**
     * MIME type that the install intent must carry for an Android package archive.
     */
    private static final String APK = "application/vnd.android.package-archive";

    private ChoiceActivity choose(int button, String versionReply) {
        // The token t1 returned here is the one the later version request must send back.
        reply("oauth/token", "{\"access_token\":\"t1\"}");
        reply("findVersion", versionReply);
        ChoiceActivity choice = start(ChoiceActivity.class);
        click(choice, button);
        return choice;
    }

    private AlertDialog updateDialog() {
        // Pumps the main looper, because the dialog appears only after the version reply arrives.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void studentGetsATokenChecksTheVersionAndOpensLogin() throws Exception {
        ChoiceActivity choice = choose(R.id.ib_student, "{\"code\":0}");
        assertEquals("LoginActivity", next(choice));
        Map<String, String> token = sent("oauth/token");
        assertEquals("credentials-client", token.get("client_id"));
        assertEquals("client_credentials", token.get("grant_type"));
        // The token is stored under the key token in the file TokenUtils uses, not in the general
        // preferences.
        assertEquals("t1", TokenUtils.get(UiUtils.getContext(), "token", ""));
        Map<String, String> version = sent("findVersion");
        assertEquals("t1", version.get("access_token"));
        assertEquals("1", version.get("version"));
    }

    @Test
    public void teacherOpensTeacherLoginWhenTheVersionIsCurrent() {
        assertEquals("TeacherLoginActivity", next(choose(R.id.ib_teacher, "{\"code\":2}")));
    }

    @Test
    public void newerVersionAsksFirstAndCancelGoesOnToLogin() {
        ChoiceActivity choice = choose(R.id.ib_student, "{\"code\":1,\"message\":\"u\"}");
        // The negative button declines the update, and the flow goes on to the role's login
        // screen.
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("LoginActivity", next(choice));
        // Clears the remembered dialog so that the next updateDialog call waits for the teacher's
        // dialog instead of returning the student's.
        ShadowAlertDialog.reset();
        choice = choose(R.id.ib_teacher, "{\"code\":1,\"message\":\"u\"}");
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("TeacherLoginActivity", next(choice));
    }

    @Test
    public void networkErrorsShowAToastAndBackDoesNothing() {
        drop("oauth/token");
        ChoiceActivity choice = start(ChoiceActivity.class);
        click(choice, R.id.ib_student);
        assertEquals("网络错误", toast());
        // After a network error the screen stays open, and back does not finish it.
        choice.onBackPressed();
        assertFalse(choice.isFinishing());
        reply("oauth/token", "{\"access_token\":\"t1\"}");
        drop("findVersion");
        // Clears earlier toasts so that toast() waits for the new error instead of reading the
        // first one again.
        ShadowToast.reset();
        click(choice, R.id.ib_teacher);
        assertEquals("网络错误", toast());
        assertTrue(shadowOf(choice).peekNextStartedActivity() == null);
    }

    private ChoiceActivity update(boolean sameSignature) {
        reply("update.apk", "APK");
        ChoiceActivity choice = choose(R.id.ib_student,
                "{\"code\":1,\"message\":\"" + server.url("/ccjm/apk/update.apk") + "\"}");
        PackageManager pm = choice.getPackageManager();
        // The installed package gets signature 0a0b, and the downloaded archive gets either the
        // same one or 0c0d, which decides whether the file is kept.
        shadowOf(pm).getInternalMutablePackageInfo(choice.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.signatures = new Signature[]{new Signature(sameSignature ? "0a0b" : "0c0d")};
        shadowOf(pm).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the update first asks for write storage permission with request code 1000, the
        // code that answer passes back.
        assertEquals(1000, shadowOf(choice).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(choice).getLastRequestedPermission().requestedPermissions);
        return choice;
    }

    private static File apk() {
        // Download target in the root of external storage; the faked archive info is keyed to this
        // same path.
        return new File(Environment.getExternalStorageDirectory(), "test_manager.apk");
    }

    private static void answer(ChoiceActivity choice, int result) {
        choice.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{result});
    }

    @Test
    public void updateDownloadsTheApkAndInstallsItThroughTheFileProvider() {
        ChoiceActivity choice = update(true);
        answer(choice, PackageManager.PERMISSION_GRANTED);
        // At this point the latest dialog is the download progress, which must close once the
        // install intent has started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> shadowOf(choice).peekNextStartedActivity() != null);
        Intent install = shadowOf(choice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // The APK reaches the installer through a content URI from the app's file provider rather
        // than a file path.
        assertEquals("calvovio.com.ch.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("test_manager.apk"));
        assertTrue(apk().exists());
        assertFalse(progress.isShowing());
    }

    @Test
    public void updateWithAnotherSignatureIsDeleted() {
        ChoiceActivity choice = update(false);
        answer(choice, PackageManager.PERMISSION_GRANTED);
        // A signature mismatch deletes the file, shows a toast and restarts the choice screen.
        assertEquals("ChoiceActivity", next(choice));
        assertEquals("下载Apk失败！", toast());
        assertFalse(apk().exists());
    }

    @Test
    public void updateRefusedWithoutStoragePermission() {
        ChoiceActivity choice = update(true);
        answer(choice, PackageManager.PERMISSION_DENIED);
        // Denying the permission shows a toast and restarts the choice screen, and no file is
        // written.
        assertEquals("更新失败，请先授权！", toast());
        assertEquals("ChoiceActivity", next(choice));
        assertFalse(apk().exists());
    }
}
