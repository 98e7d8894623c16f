/*
 * Resets a teacher's password in two steps. The first button posts the phone number to request an
 * SMS code; on a successful reply it stores the reply's message, starts a 60-second countdown on
 * the button and locks the phone field. The second button checks the form in a fixed order and, if
 * every check passes, shows a progress dialog and posts the phone, the typed code, the stored
 * message as msgId and the new password. On success it opens the teacher login screen. Both
 * requests send the token stored under "token" as access_token.
 */
package calvovio.com.ch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import calvovio.com.ch.R;
import calvovio.com.ch.bean.GetMessage;
import calvovio.com.ch.bean.StudentRegister;
import calvovio.com.ch.constant.Constant;
import calvovio.com.ch.utils.ToastUtil;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import okhttp3.Call;

/**
 * Shares the countdown timer, the stored message and the progress dialog between the two button
 * handlers and the network callbacks.
 */
public class TeacherModifyPasswordActivity extends BaseActivity {

    private EditText etTMessage;
    private Button butTGetMessage;
    private EditText etTeacherModifyNumber;
    private EditText etTeacherModifyUerPassword;
    private EditText etTeacherModifyUserPasswordTwo;
    private Button butTeacherModify;
    private String mTeacherModifyMessage;
    private String mTeacherModifyNumber;
    private String mTeacherModifyUerPassword;
    private String mTeacherModifyUserPasswordTwo;
    /**
     * A 60000 ms countdown with 1000 ms ticks. It is created with the activity, started only after
     * a successful code request, and cancelled in onDestroy.
     */
    MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
    /**
     * Holds the message of the latest successful reply to the code request. It is sent later as
     * msgId, and while it is empty the form treats the code as not yet requested.
     */
    private String message;

    /**
     * Rebuilt each time validation passes, and dismissed by both callbacks of the modify request.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teacher_modify_password);
        init();
    }

    private void init() {
        initView();
        initClick();
    }

    private void initView() {
        etTMessage = findViewById(R.id.et_t_message);
        butTGetMessage = findViewById(R.id.but_t_get_message);

        etTeacherModifyNumber = findViewById(R.id.et_teacher_modify_number);
        etTeacherModifyUerPassword = findViewById(R.id.et_teacher_modify_uer_password);
        etTeacherModifyUserPasswordTwo = findViewById(R.id.et_teacher_modify_user_password_two);

        butTeacherModify = findViewById(R.id.but_teacher_modify);
    }

    private void initClick() {
        butTGetMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot queue another request while
                // one is pending. Only the error paths re-enable it; on success the countdown
                // keeps it disabled until onFinish.
                butTGetMessage.setClickable(false);
                // Falls back to an empty token when none is stored, and the request is still sent.
                String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
                String mTeacherModifyPhone = etTeacherModifyNumber.getText().toString().trim();
                // The phone is sent as typed after trimming, with type "0". No format check
                // happens at this step.
                OkHttpUtils.post().url(Constant.MODIFY_PASSWORD_GET_MESSAGE).addParams("phoneNum", mTeacherModifyPhone)
                        .addParams("type", "0").addParams("access_token", token).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                        butTGetMessage.setClickable(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // Parses the raw reply into GetMessage, and its success flag picks the
                        // branch below.
                        GetMessage getMessage = gson.fromJson(response, GetMessage.class);
                        boolean isSuccess = getMessage.isSuccess();
                        if (isSuccess) {
                            message = getMessage.getMessage();
                            myCountDownTimer.start();
                            // Locks the phone field so the number submitted later is the one the
                            // code was sent to. Nothing in this screen unlocks it again.
                            etTeacherModifyNumber.setFocusable(false);
                            etTeacherModifyNumber.setFocusableInTouchMode(false);
                            etTeacherModifyNumber.setCursorVisible(false);
                        } else if (!isSuccess) {
                            ToastUtil.showToast(UiUtils.getContext(), getMessage.getMessage());
                            butTGetMessage.setClickable(true);
                        }
                    }
                });
            }
        });

        butTeacherModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherCheckData();
            }
        });
    }

    /**
     * Reads all four fields, then runs the checks in order, and the first failure shows a toast
     * and stops. Example: phone filled, code requested, code "1234", password "abc12" twice gives
     * the under-6 toast. A 17-character password gives the over-16 toast. Only the first
     * password's length is checked, because the second must then equal it. Trimming drops leading
     * and trailing spaces from passwords too.
     */
    private void TeacherCheckData() {
        mTeacherModifyMessage = etTMessage.getText().toString().trim();
        mTeacherModifyNumber = etTeacherModifyNumber.getText().toString().trim();
        mTeacherModifyUerPassword = etTeacherModifyUerPassword.getText().toString().trim();
        mTeacherModifyUserPasswordTwo = etTeacherModifyUserPasswordTwo.getText().toString().trim();

        if (TextUtils.isEmpty(mTeacherModifyNumber)) {
            ToastUtil.showToast(UiUtils.getContext(), "请输入手机号");
        } else if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, "请先获取验证码！");
        } else if (TextUtils.isEmpty(mTeacherModifyMessage)) {
            ToastUtil.showToast(UiUtils.getContext(), "请输入短信验证码");
        } else if (TextUtils.isEmpty(mTeacherModifyUerPassword)||TextUtils.isEmpty(mTeacherModifyUserPasswordTwo)) {
            ToastUtil.showToast(UiUtils.getContext(), "密码不能为空！");
        } else if (mTeacherModifyUerPassword.length()<6) {
            ToastUtil.showToast(UiUtils.getContext(), "密码不能少于6位！");
        } else if (mTeacherModifyUerPassword.length()>16) {
            ToastUtil.showToast(UiUtils.getContext(), "密码不能超过16位！");
        }else if (!mTeacherModifyUerPassword.equals(mTeacherModifyUserPasswordTwo)) {
            ToastUtil.showToast(UiUtils.getContext(), "两次密码不一致！");
        } else {
            // The dialog uses the shared loading layout. It is cancelable, so Back closes it while
            // the request keeps running.
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog
                    .setCancelable(true);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msg = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);
            msg.setText("修改中...");
            progressDialog.show();
            // The other values come from the fields assigned at the top of TeacherCheckData, so
            // this call must stay after them.
            modifyNumberAndId(mTeacherModifyNumber);
        }
    }

    private void modifyNumberAndId(String mTeacherModifyNumber) {
        String  token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
       // Posts the token, phone, typed code, stored msgId and new password.
       OkHttpUtils.post().url(Constant.TEACHER_MODIFY).addParams("access_token",token)
                .addParams("phoneNum",mTeacherModifyNumber)
                .addParams("validateCode",mTeacherModifyMessage)
                .addParams("msgId",message)
                .addParams("password",mTeacherModifyUerPassword)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // The reply is parsed with the StudentRegister bean. A code of 0 means
                        // success, and any other value shows the server's message.
                        StudentRegister studentRegister = gson.fromJson(response, StudentRegister.class);
                        int code = studentRegister.getCode();
                        // This local variable shadows the field message, so the stored msgId is
                        // left unchanged by the reply.
                        String message = studentRegister.getMessage();
                        if (code==0) {
                            ToastUtil.showToast(UiUtils.getContext(),message);
                            progressDialog.dismiss();
                            // Opens the login screen without calling finish, so this activity
                            // stays on the back stack.
                            startActivity(new Intent(UiUtils.getContext(),TeacherLoginActivity.class));
                        }else {
                            ToastUtil.showToast(UiUtils.getContext(),message);
                            progressDialog.dismiss();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failure: shows a fixed toast and closes the dialog, keeping the
                        // form contents for another try.
                        ToastUtil.showToast(UiUtils.getContext(),"修改失败");
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //界面关闭时停止倒计时
        myCountDownTimer.cancel();
    }

    /**
     * Drives the code button's label during the 60-second wait and restores it when the time runs
     * out.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            butTGetMessage.setClickable(false);
            // Shows whole seconds left. For example, 45500 ms remaining divided by 1000 displays
            // "45s".
            butTGetMessage.setText( millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            butTGetMessage.setText( "重新获取");
            // The drawable set on the next line replaces this colour as the button background.
            butTGetMessage.setBackgroundColor(getResources().getColor(R.color.messageColor));
            butTGetMessage.setBackground(getResources().getDrawable(R.drawable.message_input_frame));
            // Re-enables requesting a new code; the phone field stays locked from the earlier
            // success.
            butTGetMessage.setClickable(true);
        }
    }
}
