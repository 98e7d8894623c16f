/*
 * Registers a teacher account. A text watcher strips everything but Chinese characters from the
 * name field as it is typed. The code button posts the phone number for an SMS code; on a
 * successful reply it keeps the reply's message, starts a 60-second countdown and locks the phone
 * field until the countdown ends. The register button checks name, ID card, phone, code and
 * passwords in a fixed order. If all pass, it posts them with the stored message as msgId and
 * opens the teacher login screen on success. One onClick dispatches the three clickable views by
 * id.
 */
package calvovio.com.ch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import calvovio.com.ch.R;
import calvovio.com.ch.bean.Code;
import calvovio.com.ch.bean.GetMessage;
import calvovio.com.ch.bean.TeacherRegister;
import calvovio.com.ch.constant.Constant;
import calvovio.com.ch.utils.RegexUtils;
import calvovio.com.ch.utils.ToastUtil;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import okhttp3.Call;

/**
 * The activity is its own click listener, so each registered view is routed through the switch in
 * onClick.
 */
public class TeacherRegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTeacherLogin;
    private EditText etTeacherRegisterNumber;
    private EditText etTeacherRegisterName;
    private EditText etTeacherRegisterPassword;
    private EditText etTeacherRegisterPasswordTwo;
    private EditText etTeacherRegisterIdNumber;
    private Button teacherRegister;
    private EditText etTeacherValidataMa;
    private Button ivTeacherShowCode;
    private String realCode;
    /**
     * A 60000 ms countdown with 1000 ms ticks. It is started after a successful code request and
     * cancelled in onDestroy.
     */
    MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
    /**
     * Holds the message of the latest successful reply to the code request. It is sent as msgId,
     * and while it is empty registration is refused as "code not requested".
     */
    private String message;
    /**
     * Created anew whenever validation passes, and dismissed by both callbacks of the register
     * request.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teacher_register);
        init();
    }

    private void init() {
        // initView must run first, since initClick attaches listeners to the views it looks up.
        initView();
        initClick();
        initData();
    }

    private void initClick() {
        // Filters the name field after every edit.
        etTeacherRegisterName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each char is compared with 0x4e00..0x9FFF, the CJK Unified Ideographs block.
                // Deleting from the Editable inside afterTextChanged makes Android call
                // afterTextChanged again on the shorter text. Example: typing "a" after one
                // Chinese character deletes the "a", leaving one character.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        //将Editable中的每个字符取出来并判断
                        char c = s.charAt(i);
                        if (c < 0x4e00 || c > 0x9FFF) {
                            //不是汉字则将此字删除
                            //索引从i开始，到i+1结束
                            s.delete(i, i + 1);
                        }
                    }
                }
                // Fires whenever the filtered name ends up exactly 4 characters long, including on
                // later edits that leave it at 4.
                if (s.length() == 4) {
                    ToastUtil.showToast(UiUtils.getContext(), "您最多可以输入4位汉字");
                }
            }
        });
        tvTeacherLogin.setOnClickListener(this);
        teacherRegister.setOnClickListener(this);
        ivTeacherShowCode.setOnClickListener(this);
    }

    private void initData() {
       // Copies the value held by the Code singleton once, at creation.
       realCode = Code.getInstance().getCode();
    }

    private void initView() {
        tvTeacherLogin = findViewById(R.id.tv_teacher_login);
        etTeacherRegisterNumber = findViewById(R.id.et_teacher_register_number);
        etTeacherRegisterName = findViewById(R.id.et_teacher_register_name);
        etTeacherRegisterPassword = findViewById(R.id.et_teacher_register_password);
        etTeacherRegisterPasswordTwo = findViewById(R.id.et_teacher_register_password_two);
        etTeacherRegisterIdNumber = findViewById(R.id.et_teacher_register_id_number);
        etTeacherValidataMa = findViewById(R.id.et_teacher_validata_ma);
        ivTeacherShowCode = findViewById(R.id.iv_teacher_showCode);
        teacherRegister = findViewById(R.id.teacher_register);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_teacher_login:
                // finish removes the register screen, so Back from login does not return here.
                startActivity(new Intent(UiUtils.getContext(), TeacherLoginActivity.class));
                finish();
                break;
            case R.id.iv_teacher_showCode:
                // Disabled so repeated taps cannot send another request while one is pending. Only
                // failure re-enables it; on success the countdown re-enables it in onFinish.
                ivTeacherShowCode.setClickable(false);
                String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
                String mTeacherRegisterPhone = etTeacherRegisterNumber.getText().toString().trim();

                // Sends the trimmed phone as typed, with type "0" and the stored token, which is
                // empty if none is saved. Format is checked only at registration.
                OkHttpUtils.post().url(Constant.S_GET_MESSAGE).addParams("phoneNum", mTeacherRegisterPhone)
                        .addParams("type", "0").addParams("access_token", token).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                        ivTeacherShowCode.setClickable(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // The reply's success flag picks the branch; on failure the server's
                        // message is shown as a toast.
                        GetMessage getMessage = gson.fromJson(response, GetMessage.class);
                        boolean isSuccess = getMessage.isSuccess();
                        if (isSuccess) {
                            message = getMessage.getMessage();
                            myCountDownTimer.start();
                            // Locks the phone so the registered number matches the one the code
                            // was sent to. onFinish unlocks it.
                            etTeacherRegisterNumber.setFocusable(false);
                            etTeacherRegisterNumber.setFocusableInTouchMode(false);
                            etTeacherRegisterNumber.setCursorVisible(false);
                        } else if (!isSuccess) {
                            ToastUtil.showToast(UiUtils.getContext(), getMessage.getMessage());
                            ivTeacherShowCode.setClickable(true);
                        }
                    }
                });
                break;
            case R.id.teacher_register:
                chechTeacherRegisterData();
                break;
        }
    }

    /**
     * Runs the checks in order, and the first failure shows a toast and stops. Example: with valid
     * name, ID, phone and requested code, "abcdefghijklmn" (14 characters) as the first password
     * gives the over-13 toast. Then "abc123" and "abc124" pass the length checks but give the
     * mismatch toast. The second password's minimum length is checked on its own before the
     * equality test. Trimming drops leading and trailing spaces from every field.
     */
    private void chechTeacherRegisterData() {
        String mTeacherRegisterNumber = etTeacherRegisterNumber.getText().toString().trim();
        String mTeacherRegisterName = etTeacherRegisterName.getText().toString().trim();
        String mTeacherRegisterPwd1 = etTeacherRegisterPassword.getText().toString().trim();
        String mTeacherRegisterPwd2 = etTeacherRegisterPasswordTwo.getText().toString().trim();
        String mTeacherRegisterIdNumber = etTeacherRegisterIdNumber.getText().toString().trim();
        String mTeacherRegisterValidataMa = etTeacherValidataMa.getText().toString().trim();
        if (TextUtils.isEmpty(mTeacherRegisterName)) {
            ToastUtil.showToast(this, "姓名不能为空！");
        } else if (TextUtils.isEmpty(mTeacherRegisterIdNumber)) {
            ToastUtil.showToast(this, "身份证号不能为空！");
        } else if (!RegexUtils.checkIdCard(mTeacherRegisterIdNumber)) {
            ToastUtil.showToast(this, "身份证格式不正确！");
        } else if (TextUtils.isEmpty(mTeacherRegisterNumber)) {
            ToastUtil.showToast(this, "手机号不能为空！");
        } else if (!RegexUtils.checkMobile(mTeacherRegisterNumber)) {
            ToastUtil.showToast(this, "手机号格式不正确！");
        } else if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, "请先获取验证码！");
        } else if (TextUtils.isEmpty(mTeacherRegisterValidataMa)) {
            ToastUtil.showToast(this, "验证码不能为空！");
        } else if (TextUtils.isEmpty(mTeacherRegisterPwd1)||TextUtils.isEmpty(mTeacherRegisterPwd2)) {
            ToastUtil.showToast(this, "密码不能为空！");
        }else if (mTeacherRegisterPwd1.length()<6) {
            ToastUtil.showToast(this, "密码不能少于6位！");
        }else if (mTeacherRegisterPwd1.length()>13) {
            ToastUtil.showToast(this, "密码不能超过13位！");
        }else if (mTeacherRegisterPwd2.length()<6) {
            ToastUtil.showToast(this, "密码不能少于6位！");
        }else if (!mTeacherRegisterPwd1.equals(mTeacherRegisterPwd2)) {
            ToastUtil.showToast(this, "两次密码不一致！");
        } else {
            // The dialog is cancelable, so Back closes it while the request continues.
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog
                    .setCancelable(true);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msg = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);
            msg.setText("注册中...");
            progressDialog.show();
            String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
          // Posts the token, phone, name, first password, ID card, stored msgId and typed code.
          OkHttpUtils.post().url(Constant.TEACHER_REGISTER).addParams("access_token",token)
                    .addParams("phoneNum",mTeacherRegisterNumber)
                    .addParams("name",mTeacherRegisterName)
                    .addParams("password",mTeacherRegisterPwd1)
                    .addParams("card",mTeacherRegisterIdNumber)
                    .addParams("msgId",message)
                    .addParams("validateCode",mTeacherRegisterValidataMa)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            TeacherRegister teacherRegister = gson.fromJson(response, TeacherRegister.class);
                            // This local variable shadows the field, so the stored msgId is not
                            // overwritten by the reply.
                            String message = teacherRegister.getMessage();
                            int code = teacherRegister.getCode();
                            if (code==0) {
                                ToastUtil.showToast(UiUtils.getContext(),message);
                                progressDialog.dismiss();
                                // Opens login without calling finish, so this screen stays on the
                                // back stack.
                                startActivity(new Intent(UiUtils.getContext(),TeacherLoginActivity.class));
                            }else {
                                ToastUtil.showToast(UiUtils.getContext(),message);
                                progressDialog.dismiss();
                            }
                        }@Override
                        public void onError(Call call, Exception e, int id) {
                            // Network failure: shows a toast and closes the dialog, leaving the
                            // form filled for another try.
                            ToastUtil.showToast(UiUtils.getContext(),"网络错误");
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //界面关闭时停止倒计时
        myCountDownTimer.cancel();
    }

    /**
     * Updates the code button's label each second and restores the button and phone field when
     * time runs out.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ivTeacherShowCode.setClickable(false);
            // Shows whole seconds left. For example, 12300 ms remaining shows "12s".
            ivTeacherShowCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            ivTeacherShowCode.setText("重新获取");
            // The drawable set on the next line replaces this colour as the background.
            ivTeacherShowCode.setBackgroundColor(getResources().getColor(R.color.messageColor));
            ivTeacherShowCode.setBackground(getResources().getDrawable(R.drawable.message_input_frame));
            ivTeacherShowCode.setClickable(true);
            // Makes the phone field editable again, so a different number can be used for the next
            // code request.
            etTeacherRegisterNumber.setFocusable(true);
            etTeacherRegisterNumber.setFocusableInTouchMode(true);
            etTeacherRegisterNumber.setCursorVisible(true);
        }
    }
}
