/*
 * Robolectric tests for the student login, register and reset-password screens. Static helpers
 * type into fields, click buttons, set the server reply for a request path and then check the form
 * the screen sent, the toast it showed and the next activity it started. The helpers take view ids
 * and paths as arguments, so TeacherAccountTest reuses them through a static import. chain walks a
 * screen's checks in order, ready builds a filled form after a successful code request, and
 * submits, failures and codeButton cover the success, error and countdown paths.
 */
package calvovio.com.ch.activity;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Spinner;
import android.widget.TextView;

import calvovio.com.ch.AppTest;
import calvovio.com.ch.R;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentAccountTest extends AppTest {
    /**
     * PHONE has 11 digits starting with 1, ID has 18 characters ending in X, and P16 has exactly
     * 16 characters, so P16 + "7" is 17, one over the limit.
     */
    static final String PHONE = "13812345678", ID = "11010120000101123X", P16 = "abcdefghij123456";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void fill(Activity a, Object... idText) {
        // Arguments alternate view id and text; an odd count throws on the missing text, and a
        // wrong type throws ClassCastException.
        for (int i = 0; i < idText.length; i += 2) {
            type(a, (Integer) idText[i], (String) idText[i + 1]);
        }
    }

    /** Clicks and returns the toast this brings. */
    static String says(Activity a, int id) {
        // The count is taken before the click, so the wait ends only on a toast brought by this
        // click, not an earlier one.
        int n = ShadowToast.shownToastCount();
        click(a, id);
        await(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    static Map<String, String> form(String path) {
        try {
            return sent(path);
        } catch (Exception e) {
            // Checked exceptions from sent become AssertionError, so this can be called inside the
            // lambdas given to await and from chain.
            throw new AssertionError(e);
        }
    }

    /** Waits for a request and compares all its fields. */
    static void sends(String path, String... kv) {
        // kv alternates key and value; map equality means the sent form must hold exactly these
        // fields, no more and no fewer.
        Map<String, String> want = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            want.put(kv[i], kv[i + 1]);
        }
        // Waits until the screen has sent the request before comparing.
        await(() -> form(path) != null);
        assertEquals(want, form(path));
    }

    /** A successful code request: the countdown runs. */
    static void code(Activity a, int button) {
        // The message m1 from this reply comes back later as msgId in the submitted forms.
        reply("sendMSM", "{\"success\":true,\"message\":\"m1\"}");
        click(a, button);
        // After success the button text turns into a countdown such as "60s", and the button stops
        // taking clicks.
        await(() -> text(a, button).matches("\\d+s"));
        assertFalse(a.findViewById(button).isClickable());
    }

    /** A form with phone, code and the fields. */
    static <T extends Activity> T ready(Class<T> c, int phone, int button, Object... fields) {
        T a = start(c);
        // The phone must be typed before the code request, and the other fields only afterwards.
        type(a, phone, PHONE);
        code(a, button);
        fill(a, fields);
        return a;
    }

    /** Steps: a toast expected from submit with no request, id and text to type, or a Runnable. */
    static void chain(Activity a, int submit, String path, Object... steps) {
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] instanceof String) {
                // A String means submit must be refused with exactly this toast and no request
                // sent on the path.
                assertEquals(steps[i], says(a, submit));
                assertNull(form(path));
            } else if (steps[i] instanceof Runnable) {
                ((Runnable) steps[i]).run();
            } else {
                // Otherwise the entry is a view id and the next entry its text, so i moves past
                // both.
                type(a, (Integer) steps[i], (String) steps[++i]);
            }
        }
    }

    static void submits(Activity a, int submit, String path, String to, String... kv) {
        // Code 0 is answered as success.
        reply(path, "{\"code\":0,\"message\":\"ok\"}");
        click(a, submit);
        sends(path, kv);
        assertEquals(to, next(a));
    }

    static void failures(Activity a, int submit, String path, String error) {
        // A code 1 reply shows the server's message; a failed request then shows the screen's own
        // error text, and neither case opens another screen.
        reply(path, "{\"code\":1,\"message\":\"密码错误\"}");
        assertEquals("密码错误", says(a, submit));
        drop(path);
        assertEquals(error, says(a, submit));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    static void codeButton(Activity a, int phone, int button) {
        type(a, phone, PHONE);
        // A refused code request shows the server's message and leaves the button usable; so does
        // a failed request, with the network error.
        reply("sendMSM", "{\"success\":false,\"message\":\"太频繁\"}");
        assertEquals("太频繁", says(a, button));
        assertTrue(a.findViewById(button).isClickable());
        drop("sendMSM");
        assertEquals("网络错误", says(a, button));
        assertTrue(a.findViewById(button).isClickable());
        code(a, button);
        // A successful request locks the phone field.
        assertFalse(a.findViewById(phone).isFocusable());
        // After 60 s the countdown is over: the button shows its retry text and takes clicks
        // again.
        later(60000);
        assertEquals("重新获取", text(a, button));
        assertTrue(a.findViewById(button).isClickable());
    }

    static void nameFilter(Class<? extends Activity> c, int name) {
        Activity a = start(c);
        // Letters and digits are dropped and only the two Han characters stay; typing four Han
        // characters brings the limit toast.
        type(a, name, "张a三1");
        assertEquals("张三", text(a, name));
        type(a, name, "张三李四");
        assertEquals("您最多可以输入4位汉字", toast());
    }

    static void login(Class<? extends Activity> c, int submit, String path, String home, String who, String buf) {
        SPUtils.put(UiUtils.getContext(), who + "Number", PHONE);
        SPUtils.put(UiUtils.getContext(), who + "Pwd", "secret1");
        TokenUtils.put(UiUtils.getContext(), "token", "t1");
        // The push alias is reset first, so reading the phone back at the end proves login set it.
        JPushInterface.setAlias(UiUtils.getContext(), null, null);
        // buf is a JSON string inside the JSON reply; it is stored as the inner text, as checked
        // below.
        reply(path, "{\"code\":0,\"message\":\"登录成功\",\"buf\":\"{\\\"name\\\":\\\"张三\\\"}\"}");
        Activity a = start(c);
        // Preferences are cleared after the screen has read the cached account, so the checks
        // below prove that the login stores them again rather than finding the old values.
        SPUtils.clear(UiUtils.getContext());
        click(a, submit);
        assertEquals(home, next(a));
        sends(path, "access_token", "t1", "phoneNum", PHONE, "password", "secret1");
        assertEquals(PHONE, SPUtils.get(UiUtils.getContext(), who + "Number", ""));
        assertEquals("secret1", SPUtils.get(UiUtils.getContext(), who + "Pwd", ""));
        assertEquals("{\"name\":\"张三\"}", SPUtils.get(UiUtils.getContext(), buf, ""));
        assertEquals(PHONE, JPushInterface.getAlias());
    }

    static void boxAndLinks(Class<? extends Activity> c, int box, int pwd, int reg, String regTo, int forgot, String forgotTo) {
        Activity a = start(c);
        TextView p = a.findViewById(pwd);
        // Each click on the box switches the password between shown and hidden.
        a.findViewById(box).performClick();
        assertTrue(p.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.findViewById(box).performClick();
        assertTrue(p.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each link opens its screen and finishes this one, so the screen is started again for the
        // second link.
        click(a, reg);
        assertEquals(regTo, next(a));
        assertTrue(a.isFinishing());
        a = start(c);
        click(a, forgot);
        assertEquals(forgotTo, next(a));
        assertTrue(a.isFinishing());
    }

    private static RegisterActivity register() {
        // The register form uses iv_showCode for the code request; every other field gets a valid
        // value.
        return ready(RegisterActivity.class, R.id.et_register_number, R.id.iv_showCode,
                R.id.et_register_name, "张三", R.id.et_register_id_number, ID, R.id.et_register_password, "secret1",
                R.id.et_register_password_two, "secret1", R.id.et_validata_ma, "1234");
    }

    private static ModifyPasswordActivity reset() {
        // The reset form uses but_get_message for the code request and fills code and both
        // passwords.
        return ready(ModifyPasswordActivity.class, R.id.et_modify_number, R.id.but_get_message,
                R.id.et_message, "1234", R.id.et_modify_uer_password, "secret1", R.id.et_modify_user_password_two, "secret1");
    }

    @Test
    public void loginWithCachedAccountOpensHome() {
        login(LoginActivity.class, R.id.ib_login, "loginStudent", "MainActivity", "student", "stuBuf");
    }

    @Test
    public void loginChecksInOrderAndOnlyWarnsOnPhoneFormat() {
        LoginActivity a = start(LoginActivity.class);
        // Each toast describes the state before the typing that follows it: empty fields, then a
        // phone without a password, then a 5-character password.
        chain(a, R.id.ib_login, "loginStudent", "账号或密码为空", R.id.et_phone_number, "123",
                "账号或密码为空", R.id.et_password, "12345", "密码少于6位！");
        // A bad phone format only warns: with a 6-character password the request still goes out
        // with phone "123" and an empty token.
        assertTrue(ShadowToast.showedToast("手机号格式有误！"));
        type(a, R.id.et_password, "123456");
        click(a, R.id.ib_login);
        sends("loginStudent", "access_token", "", "phoneNum", "123", "password", "123456");
    }

    @Test
    public void loginFailuresShowMessage() {
        LoginActivity a = start(LoginActivity.class);
        fill(a, R.id.et_phone_number, PHONE, R.id.et_password, "secret1");
        failures(a, R.id.ib_login, "loginStudent", "网络错误");
    }

    @Test
    public void loginShowPasswordAndLinks() {
        boxAndLinks(LoginActivity.class, R.id.cb, R.id.et_password, R.id.tv_register, "RegisterActivity",
                R.id.tv_forget_password, "ModifyPasswordActivity");
    }

    @Test
    public void registerSendsCodeThenStudentAndOpensLogin() {
        RegisterActivity a = register();
        // Registration asks for its code with type 1; the teacher screens send 0.
        sends("sendMSMForStuRegist", "access_token", "", "phoneNum", PHONE, "type", "1");
        assertFalse(a.findViewById(R.id.et_register_number).isFocusable());
        // Without a studentEducation reply, graduate is sent with the value expected here.
        submits(a, R.id.student_register, "jsonpAddStudent", "LoginActivity", "access_token", "", "phoneNum", PHONE,
                "name", "张三", "password", "secret1", "graduate", "本科", "card", ID, "msgId", "m1", "validateCode", "1234");
    }

    @Test
    public void registerOffersTheServersGraduatesAskedWithTheCurrentToken() {
        // The list request must carry the token that is current when the screen opens.
        TokenUtils.put(UiUtils.getContext(), "token", "t2");
        reply("studentEducation", "{\"list\":[{\"graduate\":\"博士\"},{\"graduate\":\"本科\"}]}");
        RegisterActivity a = register();
        assertEquals("t2", form("studentEducation").get("access_token"));
        Spinner s = a.findViewById(R.id.spinner_graduate);
        await(() -> s.getAdapter().getCount() == 2);
        // Once the two server entries arrive, the first is selected and is what registration
        // sends.
        later(100);
        assertEquals("博士", s.getSelectedItem());
        reply("jsonpAddStudent", "{\"code\":0,\"message\":\"ok\"}");
        click(a, R.id.student_register);
        await(() -> form("jsonpAddStudent") != null);
        assertEquals("博士", form("jsonpAddStudent").get("graduate"));
    }

    @Test
    public void registerChecksInOrder() {
        RegisterActivity a = start(RegisterActivity.class);
        int p1 = R.id.et_register_password, p2 = R.id.et_register_password_two;
        // Each toast is the reply to the state before the typing after it. Both passwords must be
        // non-empty, then each must be 6 to 16 characters, then equal: 123456 against 1234567
        // gives the mismatch, and only then is the empty verification code reported.
        chain(a, R.id.student_register, "jsonpAddStudent",
                "姓名不能为空！", R.id.et_register_name, "张三",
                "身份证号不能为空！", R.id.et_register_id_number, "1234",
                "身份证格式不正确！", R.id.et_register_id_number, ID,
                "手机号不能为空！", R.id.et_register_number, PHONE,
                "请先获取验证码！", (Runnable) () -> code(a, R.id.iv_showCode),
                "密码不能为空！", p1, "12345",
                "密码不能为空！", p2, "123456",
                "密码不能少于6位！", p1, "123456", p2, "12345",
                "密码不能少于6位！", p2, P16 + "7",
                "密码不能超过16位！", p2, "1234567",
                "两次密码不一致！", p1, P16, p2, P16,
                "验证码不能为空！");
    }

    @Test
    public void registerFailuresShowMessage() {
        failures(register(), R.id.student_register, "jsonpAddStudent", "网络错误");
    }

    @Test
    public void registerCodeButtonComesBack() {
        codeButton(start(RegisterActivity.class), R.id.et_register_number, R.id.iv_showCode);
    }

    @Test
    public void registerNameKeepsHanzi() {
        nameFilter(RegisterActivity.class, R.id.et_register_name);
    }

    @Test
    public void resetSendsCodeThenPasswordAndOpensLogin() {
        ModifyPasswordActivity a = reset();
        // The reset code request also uses type 1.
        sends("sendMSMForPassWord", "access_token", "", "phoneNum", PHONE, "type", "1");
        submits(a, R.id.but_modify, "proveStudent", "LoginActivity", "access_token", "", "phoneNum", PHONE,
                "msgId", "m1", "validateCode", "1234", "password", "secret1");
    }

    @Test
    public void resetChecksInOrder() {
        ModifyPasswordActivity a = start(ModifyPasswordActivity.class);
        int p1 = R.id.et_modify_uer_password, p2 = R.id.et_modify_user_password_two;
        // The 10-digit phone fails the format check. The code field is checked before the
        // passwords, and a 17-character first password is too long before the mismatch of P16
        // against 123456.
        chain(a, R.id.but_modify, "proveStudent",
                "请输入手机号", R.id.et_modify_number, "1381234567",
                "手机号格式有误", R.id.et_modify_number, PHONE,
                "请先获取验证码！", (Runnable) () -> code(a, R.id.but_get_message),
                "请输入验证码", R.id.et_message, "1234",
                "密码不能为空！", p1, "12345",
                "密码不能为空！", p2, "123456",
                "密码不能少于6位！", p1, P16 + "7",
                "密码不能超过16位！", p1, P16,
                "两次密码不一致！");
    }

    @Test
    public void resetFailuresShowMessage() {
        // For a failed reset request the screen shows its own failure text instead of the network
        // error.
        failures(reset(), R.id.but_modify, "proveStudent", "修改失败");
    }

    @Test
    public void resetCodeButtonComesBack() {
        codeButton(start(ModifyPasswordActivity.class), R.id.et_modify_number, R.id.but_get_message);
    }
}
