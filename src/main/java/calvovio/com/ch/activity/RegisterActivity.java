/*
 * Student registration screen. The user enters name, ID card number, phone, password twice and a
 * verification code, and picks an education level from a spinner. Requesting a code stores the
 * server's message value and starts a 60-second countdown on the code button. chechRegisterData
 * refuses to submit until that value exists, validates the fields in order, and then posts
 * everything with the stored access token. The spinner's entries come from
 * EducateAdapter.getEducation, and its selection listener keeps graduate equal to the shown item.
 * A watcher on the name field deletes characters outside 4E00–9FFF.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import calvovio.com.ch.R;
import calvovio.com.ch.bean.GetMessage;
import calvovio.com.ch.bean.StudentRegister;
import calvovio.com.ch.constant.Constant;
import calvovio.com.ch.utils.EducateAdapter;
import calvovio.com.ch.utils.RegexUtils;
import calvovio.com.ch.utils.ToastUtil;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import java.util.List;

import okhttp3.Call;

/**
 * 学生注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvLogin;
    private EditText etRegisterNumber;
    private EditText etRegisterName;
    private EditText etRegisterPassword;
    private EditText etRegisterPasswordTwo;
    private EditText etRegisterIdNumber;
    private EditText etValidataMa;
    private Button ivShowCode;
    private Spinner spinnerGraduate;
    private Button ibStudentReGister;
    /**
     * Text of the item the spinner last reported as selected; it is sent as the graduate
     * parameter.
     */
    private String graduate;
    private String message;
    /**
     * Created anew on each submit that passes validation, and dismissed by both request callbacks.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    /**
     * Runs for 60 s with 1 s ticks. A single instance is created with the activity and restarted
     * by each successful code request.
     */
    MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    /**
     * initView must run first, because initClick and initData attach listeners and adapters to the
     * views it looks up.
     */
    private void init() {
        //初始化控件
        initView();
        //初始化点击事件
        initClick();
        //初始化数据源
        initData();

    }

    /**
     * 初始化控件
     */
    private void initView() {

        tvLogin = findViewById(R.id.tv_login);
        ibStudentReGister = findViewById(R.id.student_register);
        etRegisterNumber = findViewById(R.id.et_register_number);
        etRegisterName = findViewById(R.id.et_register_name);
        etRegisterPassword = findViewById(R.id.et_register_password);
        etRegisterPasswordTwo = findViewById(R.id.et_register_password_two);
        etRegisterIdNumber = findViewById(R.id.et_register_id_number);
        etValidataMa = findViewById(R.id.et_validata_ma);
        ivShowCode = findViewById(R.id.iv_showCode);

        spinnerGraduate = findViewById(R.id.spinner_graduate);
    }

    /**
     * 处理点击事件
     */
    private void initClick() {

        // Only afterTextChanged does work. Deleting from the Editable inside it triggers
        // afterTextChanged again, so the filter runs again on the shortened text.
        etRegisterName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        //只保留汉字（Unicode范围4E00-9FFF）
                        char c = s.charAt(i);
                        // ASCII letters, digits and spaces all fall below 0x4E00, so typing "a" or
                        // "1" removes that character.
                        if (!(c >= 0x4e00 && c <= 0x9fff)) {
                            s.delete(i, i + 1);
                        }
                    }
                }
                // Only shows a notice when the length is exactly 4; it does not shorten the text.
                if (s.length() == 4) {
                    ToastUtil.showToast(UiUtils.getContext(), "您最多可以输入4位汉字");
                }
            }
        });

        // The activity itself handles these two clicks, and onClick tells them apart by view id.
        tvLogin.setOnClickListener(this);
        ibStudentReGister.setOnClickListener(this);
        //获取验证码
        ivShowCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot send several code requests.
                // Both failure paths re-enable it; after a success the timer's onFinish does.
                ivShowCode.setClickable(false);
                String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
                // The phone is sent trimmed, with no format check before the request.
                String mRegisterPhone = etRegisterNumber.getText().toString().trim();
                //post提交
                OkHttpUtils.post()
                        .url(Constant.S_GET_MESSAGE)
                        .addParams("phoneNum", mRegisterPhone)
                        .addParams("type", "1")
                        .addParams("access_token",token)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                                ivShowCode.setClickable(true);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Gson gson = new Gson();

                                GetMessage getMessage = gson.fromJson(response, GetMessage.class);
                                // Stored only from a successful reply.
                                // chechRegisterData only checks that it is non-empty, and it is
                                // later sent as msgId.
                                boolean isSuccess = getMessage.isSuccess();
                                if (isSuccess) {
                                    message = getMessage.getMessage();
                                    // Starts the countdown, which shows the remaining seconds on
                                    // the code button.
                                    myCountDownTimer.start();
                                    // Locking the phone field keeps the submitted number equal to
                                    // the one the code was sent to.
                                    etRegisterNumber.setFocusable(false);//不可编辑
                                    etRegisterNumber.setFocusableInTouchMode(false);//不可编辑
                                    etRegisterNumber.setCursorVisible(false);
                                } else if (!isSuccess) {
                                    // On failure the server text is shown and message keeps any
                                    // earlier value.
                                    ToastUtil.showToast(UiUtils.getContext(), getMessage.getMessage());
                                    ivShowCode.setClickable(true);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 初始化下拉列表选项
     */
    private void initData() {

        // graduate stays null until the spinner reports a selection. Spinner reports its initial
        // item after layout, so it normally holds the first entry without a tap. When the server's
        // list replaces the default one, the adapter is set again, which reports its first entry.
        List data_list = EducateAdapter.getEducation(new Runnable() {
            @Override
            public void run() {
                // Setting the same adapter again makes the spinner rebuild its rows from the
                // adapter's current data.
                spinnerGraduate.setAdapter(spinnerGraduate.getAdapter());
            }
        });
        //适配器
        ArrayAdapter arr_adapter = new ArrayAdapter<>(RegisterActivity.this, R.layout.spinner_item, data_list);
        arr_adapter.setDropDownViewResource(R.layout.spinner_text);
        //设置样式
        spinnerGraduate.setAdapter(arr_adapter);
        spinnerGraduate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the text from the spinner's current selection rather than from position i.
                graduate = spinnerGraduate.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login://返回登入界面
                startActivity(new Intent(UiUtils.getContext(), LoginActivity.class));
                // Finishing removes this screen, so Back from the login screen does not return to
                // the form.
                finish();
                break;
            case R.id.student_register://进行注册
                chechRegisterData();
                break;
        }
    }

    /**
     * 进行验证
     */
    private void chechRegisterData() {
        // Kept as locals because the request in this same method uses them directly.
        String mRegisterNumber = etRegisterNumber.getText().toString().trim();
        String mRegisterName = etRegisterName.getText().toString().trim();
        String mRegisterPwd1 = etRegisterPassword.getText().toString().trim();
        String mRegisterPwd2 = etRegisterPasswordTwo.getText().toString().trim();
        String mRegisterIdNumber = etRegisterIdNumber.getText().toString().trim();
        String mRegisterValidataMa = etValidataMa.getText().toString().trim();

        //姓名判空
        if (TextUtils.isEmpty(mRegisterName)) {
            ToastUtil.showToast(this, "姓名不能为空！");

            //判断身份证是否为空
        } else if (TextUtils.isEmpty(mRegisterIdNumber)) {
            ToastUtil.showToast(this, "身份证号不能为空！");

            //验证身份证格式是否正确
        } else if (!RegexUtils.checkIdCard(mRegisterIdNumber)) {
            ToastUtil.showToast(this, "身份证格式不正确！");

            //判断手机是否为空
        } else if (TextUtils.isEmpty(mRegisterNumber)) {
            ToastUtil.showToast(this, "手机号不能为空！");

            //判断是否已获取验证码
        } else if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, "请先获取验证码！");

            //密码是否为空，两个密码都不为空才进行下一步
        } else if (TextUtils.isEmpty(mRegisterPwd1) || TextUtils.isEmpty(mRegisterPwd2)) {
            ToastUtil.showToast(this, "密码不能为空！");

            //判断密码是否少于6位
        } else if (mRegisterPwd1.length() < 6) {
            ToastUtil.showToast(this, "密码不能少于6位！");

            //判断确认密码是否少于6位
        } else if (mRegisterPwd2.length() < 6) {
            ToastUtil.showToast(this, "密码不能少于6位！");

            //判断密码最高长度
        } else if (mRegisterPwd2.length() > 16) {
            ToastUtil.showToast(this, "密码不能超过16位！");

            //判断两次密码是否一致
        } else if (!mRegisterPwd1.equals(mRegisterPwd2)) {
            ToastUtil.showToast(this, "两次密码不一致！");

            //判断验证码是否为空
        } else if (TextUtils.isEmpty(mRegisterValidataMa)) {
            ToastUtil.showToast(this, "验证码不能为空！");
        } else {//验证全部成功，可以开始请求注册
            /**
             * 提交注册信息到服务器
             */
            // 进度条dialog
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog);
            // Cancelable, so Back can close it while the request continues; both callbacks still
            // dismiss it.
            progressDialog.setCancelable(true);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msg = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);
            msg.setText("注册中...");
            progressDialog.show();
            // Uses the stored token, or "" when none is saved.
            String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
            //提交信息到服务器
            OkHttpUtils.post()
                    .url(Constant.STUDENT_REGISTER)
                    .addParams("access_token",token)
                    .addParams("phoneNum", mRegisterNumber)
                    .addParams("name", mRegisterName)
                    .addParams("password", mRegisterPwd1)
                    .addParams("graduate", graduate)
                    .addParams("card", mRegisterIdNumber)
                    .addParams("msgId", message)
                    .addParams("validateCode", mRegisterValidataMa)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            StudentRegister studentRegister = gson.fromJson(response, StudentRegister.class);
                            // This local message shadows the field holding the code id, so that id
                            // is not overwritten.
                            String message = studentRegister.getMessage();
                            int code = studentRegister.getCode();
                            if (code == 0) {//成功注册
                                ToastUtil.showToast(UiUtils.getContext(), message);
                                progressDialog.dismiss();
                                // Opens LoginActivity on success; this activity stays on the back
                                // stack.
                                startActivity(new Intent(UiUtils.getContext(), LoginActivity.class));
                            } else {//注册失败
                                ToastUtil.showToast(UiUtils.getContext(), message);
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The dialog is dismissed before the error toast, and no error detail
                            // is shown.
                            progressDialog.dismiss();
                            ToastUtil.showToast(UiUtils.getContext(), "网络错误");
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
     * 验证码计时器
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * l is the milliseconds remaining, shown as whole seconds: 30500 ms gives "30s".
         */
        @Override
        public void onTick(long l) {
            ivShowCode.setClickable(false);
            ivShowCode.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the re-request label and background, then re-enables the button. The phone
            // field stays locked.
            ivShowCode.setText("重新获取");
            ivShowCode.setBackgroundColor(getResources().getColor(R.color.messageColor));
            ivShowCode.setBackground(getResources().getDrawable(R.drawable.message_input_frame));
            ivShowCode.setClickable(true);
        }
    }
}
