/*
 * Robolectric tests for the teacher login, register and reset-password screens, built on
 * StudentAccountTest's static helpers and constants. They differ from the student screens in
 * request paths, screen names, type 0 on code requests, which phone numbers count as well formed,
 * the order of checks and a 13-character password limit on register. After the code countdown
 * ends, the register screen also makes the phone field editable again.
 */
package calvovio.com.ch.activity;

import calvovio.com.ch.AppTest;
import calvovio.com.ch.R;

import org.junit.Test;

import static calvovio.com.ch.activity.StudentAccountTest.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TeacherAccountTest extends AppTest {

    private static TeacherRegisterActivity register() {
        // The teacher register form with valid values in every field, built after a successful
        // code request.
        return ready(TeacherRegisterActivity.class, R.id.et_teacher_register_number, R.id.iv_teacher_showCode,
                R.id.et_teacher_register_name, "李四", R.id.et_teacher_register_id_number, ID,
                R.id.et_teacher_register_password, "secret1", R.id.et_teacher_register_password_two, "secret1",
                R.id.et_teacher_validata_ma, "1234");
    }

    private static TeacherModifyPasswordActivity reset() {
        // The teacher reset form, built after a successful code request on but_t_get_message.
        return ready(TeacherModifyPasswordActivity.class, R.id.et_teacher_modify_number, R.id.but_t_get_message,
                R.id.et_t_message, "1234", R.id.et_teacher_modify_uer_password, "secret1",
                R.id.et_teacher_modify_user_password_two, "secret1");
    }

    @Test
    public void loginWithCachedAccountOpensHome() {
        // Stores under teacherNumber, teacherPwd and teacherBuf, and opens TeacherMainActvity.
        login(TeacherLoginActivity.class, R.id.ib_teacher_login, "teacherLogin", "TeacherMainActvity", "teacher", "teacherBuf");
    }

    @Test
    public void loginChecksInOrder() {
        TeacherLoginActivity a = start(TeacherLoginActivity.class);
        // Unlike the student login, a bad phone format blocks submit and is checked before the
        // password length: "123" with "12345" gives the format toast, and a valid phone then gives
        // the too-short toast.
        chain(a, R.id.ib_teacher_login, "teacherLogin", "账号或密码为空", R.id.et_teacher_phone_number, "123",
                "账号或密码为空", R.id.et_teacher_password, "12345",
                "手机号格式不正确！", R.id.et_teacher_phone_number, PHONE,
                "密码少于6位！");
    }

    @Test
    public void loginFailuresShowMessage() {
        TeacherLoginActivity a = start(TeacherLoginActivity.class);
        fill(a, R.id.et_teacher_phone_number, PHONE, R.id.et_teacher_password, "secret1");
        failures(a, R.id.ib_teacher_login, "teacherLogin", "网络错误");
    }

    @Test
    public void loginShowPasswordAndLinks() {
        boxAndLinks(TeacherLoginActivity.class, R.id.tc_cb, R.id.et_teacher_password, R.id.tv_teacher_register,
                "TeacherRegisterActivity", R.id.tv_teacher_forget_password, "TeacherModifyPasswordActivity");
    }

    @Test
    public void registerSendsCodeThenTeacherAndOpensLogin() {
        TeacherRegisterActivity a = register();
        // The same code path as student registration, but with type 0.
        sends("sendMSMForStuRegist", "access_token", "", "phoneNum", PHONE, "type", "0");
        assertFalse(a.findViewById(R.id.et_teacher_register_number).isFocusable());
        submits(a, R.id.teacher_register, "teacherRegist", "TeacherLoginActivity", "access_token", "",
                "phoneNum", PHONE, "name", "李四", "password", "secret1", "card", ID, "msgId", "m1", "validateCode", "1234");
    }

    @Test
    public void registerChecksInOrder() {
        TeacherRegisterActivity a = start(TeacherRegisterActivity.class);
        int p1 = R.id.et_teacher_register_password, p2 = R.id.et_teacher_register_password_two;
        // "23812345678" has 11 digits but does not start with 1, so it fails the format check. The
        // code is checked before the passwords. Password length is checked on the first field and
        // then the second, with a 13-character maximum: 14 characters are too long, 13 pass. The
        // two 13-character values then differ only in their last characters.
        chain(a, R.id.teacher_register, "teacherRegist",
                "姓名不能为空！", R.id.et_teacher_register_name, "李四",
                "身份证号不能为空！", R.id.et_teacher_register_id_number, "1234",
                "身份证格式不正确！", R.id.et_teacher_register_id_number, ID,
                "手机号不能为空！", R.id.et_teacher_register_number, "23812345678",
                "手机号格式不正确！", R.id.et_teacher_register_number, PHONE,
                "请先获取验证码！", (Runnable) () -> code(a, R.id.iv_teacher_showCode),
                "验证码不能为空！", R.id.et_teacher_validata_ma, "1234",
                "密码不能为空！", p1, "12345",
                "密码不能为空！", p2, "12345",
                "密码不能少于6位！", p1, "abcdefghij1234",
                "密码不能超过13位！", p1, "abcdefghij123",
                "密码不能少于6位！", p2, "abcdefghij124",
                "两次密码不一致！");
    }

    @Test
    public void registerFailuresShowMessage() {
        failures(register(), R.id.teacher_register, "teacherRegist", "网络错误");
    }

    @Test
    public void registerCodeButtonComesBackAndUnlocksPhone() {
        TeacherRegisterActivity a = start(TeacherRegisterActivity.class);
        codeButton(a, R.id.et_teacher_register_number, R.id.iv_teacher_showCode);
        // After the countdown the phone field can be edited again.
        assertTrue(a.findViewById(R.id.et_teacher_register_number).isFocusable());
    }

    @Test
    public void registerNameKeepsHanzi() {
        nameFilter(TeacherRegisterActivity.class, R.id.et_teacher_register_name);
    }

    @Test
    public void resetSendsCodeThenPasswordAndOpensLogin() {
        TeacherModifyPasswordActivity a = reset();
        sends("sendMSMForPassWord", "access_token", "", "phoneNum", PHONE, "type", "0");
        // Field order does not matter, since sends compares maps.
        submits(a, R.id.but_teacher_modify, "updateTeacherPassWord", "TeacherLoginActivity", "access_token", "",
                "phoneNum", PHONE, "validateCode", "1234", "msgId", "m1", "password", "secret1");
    }

    @Test
    public void resetChecksInOrder() {
        TeacherModifyPasswordActivity a = start(TeacherModifyPasswordActivity.class);
        int p1 = R.id.et_teacher_modify_uer_password, p2 = R.id.et_teacher_modify_user_password_two;
        // Here a valid phone goes straight to the code check, and the empty-code toast uses its
        // own wording.
        chain(a, R.id.but_teacher_modify, "updateTeacherPassWord",
                "请输入手机号", R.id.et_teacher_modify_number, PHONE,
                "请先获取验证码！", (Runnable) () -> code(a, R.id.but_t_get_message),
                "请输入短信验证码", R.id.et_t_message, "1234",
                "密码不能为空！", p1, "12345",
                "密码不能为空！", p2, "123456",
                "密码不能少于6位！", p1, P16 + "7",
                "密码不能超过16位！", p1, P16,
                "两次密码不一致！");
    }

    @Test
    public void resetFailuresShowMessage() {
        // A failed teacher reset also shows the screen's own failure text.
        failures(reset(), R.id.but_teacher_modify, "updateTeacherPassWord", "修改失败");
    }

    @Test
    public void resetCodeButtonComesBack() {
        codeButton(start(TeacherModifyPasswordActivity.class), R.id.et_teacher_modify_number, R.id.but_t_get_message);
    }
}
