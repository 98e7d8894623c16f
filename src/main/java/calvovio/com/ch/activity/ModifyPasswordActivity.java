/*
 * Lets a user reset a password by phone. One button asks the server to send a verification code,
 * and a second validates the form and posts the new password. A successful code request fills
 * message, which checkData requires and modifyNumberAndId sends back, so a code must be requested
 * before a submit can reach the server. That success also starts a 60-second MyCountDownTimer that
 * relabels the request button each second, and it locks the phone field. A progress dialog created
 * in checkData is dismissed by either callback of the submit request.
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
import calvovio.com.ch.utils.RegexUtils;
import calvovio.com.ch.utils.ToastUtil;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import okhttp3.Call;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText etModifyNumber;
    private Button butGetMessage;
    private Button butModify;
    private EditText etMessage;
    private EditText etModifyUerPassword;
    private EditText etModifyUserPasswordTwo;
    /**
     * Copies of the trimmed form values made by checkData. modifyNumberAndId reads mModifyMessage
     * and mModifyUerPassword from these fields rather than from the views, so it must run after
     * checkData has filled them.
     */
    private String mModifyNumber;
    private String mModifyMessage;
    private String mModifyUerPassword;
    private String mModifyUserPasswordTwo;
    private String message;
    /**
     * Created anew on each submit that passes validation, and dismissed in both callbacks of
     * modifyNumberAndId.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        init();
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms, so it locks the code button for 60 seconds. As a
     * field initializer it exists before onCreate, and every successful code request restarts this
     * one instance.
     */
    MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    private void init() {
        //初始化View
        initView();
        //初始化点击事件
        initClick();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        butGetMessage = findViewById(R.id.but_get_message);
        etModifyNumber = findViewById(R.id.et_modify_number);
        etMessage = findViewById(R.id.et_message);
        etModifyUerPassword = findViewById(R.id.et_modify_uer_password);
        etModifyUserPasswordTwo = findViewById(R.id.et_modify_user_password_two);
        butModify = findViewById(R.id.but_modify);
    }

    /**
     * 处理点击事件
     */
    private void initClick() {
        butGetMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot send several code requests.
                // Both failure paths re-enable it; on success the timer's onFinish does.
                butGetMessage.setClickable(false);
                // Reads the stored token, with "" as the default when none is saved, and sends it
                // as access_token.
                String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
                String mModifyPhone = etModifyNumber.getText().toString().trim();

                // The phone is sent trimmed but otherwise as typed; its format is checked only
                // later, in checkData.
                OkHttpUtils.post()
                        .url(Constant.MODIFY_PASSWORD_GET_MESSAGE)
                        .addParams("phoneNum", mModifyPhone)
                        .addParams("type", "1")
                        .addParams("access_token",token)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                                butGetMessage.setClickable(true);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Gson gson = new Gson();

                                GetMessage getMessage = gson.fromJson(response, GetMessage.class);
                                // Stored only from a successful reply. checkData treats a
                                // non-empty value as proof a code was requested, and
                                // modifyNumberAndId sends it as msgId.
                                boolean isSuccess = getMessage.isSuccess();
                                if (isSuccess) {
                                    message = getMessage.getMessage();
                                    // Starts the countdown, which keeps the button disabled and
                                    // shows the seconds left.
                                    myCountDownTimer.start();
                                    // Locking the phone field keeps the number that checkData
                                    // reads later equal to the one the code was sent to.
                                    etModifyNumber.setFocusable(false);//不可编辑
                                    etModifyNumber.setFocusableInTouchMode(false);//不可编辑
                                    etModifyNumber.setCursorVisible(false);
                                } else if (!isSuccess) {
                                    // On failure the server text is only shown, not stored, so
                                    // message keeps any earlier value.
                                    ToastUtil.showToast(UiUtils.getContext(), getMessage.getMessage());
                                    butGetMessage.setClickable(true);
                                }
                            }
                        });
            }
        });
        butModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation and, if it passes, the network submit both start from checkData.
                checkData();
            }
        });
    }

    /**
     * 进行验证
     */
    private void checkData() {
        // Stored in fields rather than locals because the request built in modifyNumberAndId reads
        // them.
        mModifyNumber = etModifyNumber.getText().toString().trim();
        mModifyMessage = etMessage.getText().toString().trim();
        mModifyUerPassword = etModifyUerPassword.getText().toString().trim();
        mModifyUserPasswordTwo = etModifyUserPasswordTwo.getText().toString().trim();
        //手机号判空
        if (TextUtils.isEmpty(mModifyNumber)) {
            ToastUtil.showToast(UiUtils.getContext(), "请输入手机号");
            //判断手机号格式
        } else if (!RegexUtils.checkMobile(mModifyNumber)) {
            ToastUtil.showToast(UiUtils.getContext(), "手机号格式有误");
            //判断有没有获取验证码
        } else if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(ModifyPasswordActivity.this, "请先获取验证码！");
            //判断验证码是否有输入
        } else if (TextUtils.isEmpty(mModifyMessage)) {
            ToastUtil.showToast(UiUtils.getContext(), "请输入验证码");
            //判断密码是否输入
        } else if (TextUtils.isEmpty(mModifyUerPassword) || TextUtils.isEmpty(mModifyUserPasswordTwo)) {
            ToastUtil.showToast(UiUtils.getContext(), "密码不能为空！");
            //判断密码是否少于6位
        } else if (mModifyUerPassword.length() < 6) {
            ToastUtil.showToast(UiUtils.getContext(), "密码不能少于6位！");
            //判断密码最高长度
        } else if (mModifyUerPassword.length() > 16) {
            ToastUtil.showToast(UiUtils.getContext(), "密码不能超过16位！");
            //判断两次密码是否一致
        } else if (!mModifyUserPasswordTwo.equals(mModifyUerPassword)) {
            ToastUtil.showToast(UiUtils.getContext(), "两次密码不一致！");
        } else {//验证全部成功，可以开始请求修改
            /**
             * 提交修改信息到服务器
             */
            // 进度条dialog
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog.setCancelable(true);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msg = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);
            msg.setText("修改中...");
            progressDialog.show();
            // Only the phone is passed as an argument; the code and password reach the request
            // through fields.
            modifyNumberAndId(mModifyNumber);

        }
    }

    /**
     * Posts the token, phone, msgId, entered code and new password. The server reply counts as
     * success only when its code is 0.
     */
    private void modifyNumberAndId(String mModifyNumber) {
        String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
        //提交信息到服务器
        OkHttpUtils.post()
                .url(Constant.STUDENT_MODIFY)
                .addParams("access_token",token)
                .addParams("phoneNum", mModifyNumber)
                .addParams("msgId", message)
                .addParams("validateCode", mModifyMessage)
                .addParams("password", mModifyUerPassword)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        StudentRegister studentRegister = gson.fromJson(response, StudentRegister.class);
                        int code = studentRegister.getCode();
                        // This local message shadows the activity's message field, so the stored
                        // code id is left unchanged.
                        String message = studentRegister.getMessage();
                        if (code == 0) {//修改成功
                            ToastUtil.showToast(UiUtils.getContext(), message);
                            progressDialog.dismiss();
                            // Opens LoginActivity on success; this activity is not finished here.
                            startActivity(new Intent(UiUtils.getContext(), LoginActivity.class));
                        } else {//修改失败
                            ToastUtil.showToast(UiUtils.getContext(), message);
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any transport failure shows one fixed text; the exception is not shown.
                        ToastUtil.showToast(UiUtils.getContext(), "修改失败");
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
     * 验证码计时器
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * l is the milliseconds left, and integer division gives whole seconds: 59400 ms shows
         * "59s".
         */
        @Override
        public void onTick(long l) {
            butGetMessage.setClickable(false);
            butGetMessage.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores a re-request label and the button background, then re-enables the button.
            // The phone field stays locked.
            butGetMessage.setText("重新获取");
            butGetMessage.setBackgroundColor(getResources().getColor(R.color.messageColor));
            butGetMessage.setBackground(getResources().getDrawable(R.drawable.message_input_frame));
            butGetMessage.setClickable(true);
        }
    }
}
