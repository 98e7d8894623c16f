/*
 * Student login screen. The fields are prefilled from values SPUtils cached after the last
 * successful login, and the checkbox toggles whether the password is shown in plain text. Tapping
 * login trims and validates both fields, shows a loading dialog, then posts the phone number and
 * password together with the token that ChoiceActivity stored through TokenUtils. A reply code of
 * 0 binds the phone number as the JPush alias, caches the number, password and buf value, and
 * opens MainActivity; any other code shows the server's message. The forgot-password and register
 * links open their screens and finish this one.
 */
package calvovio.com.ch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import calvovio.com.ch.R;
import calvovio.com.ch.bean.StudentLogin;
import calvovio.com.ch.constant.Constant;
import calvovio.com.ch.utils.RegexUtils;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.ToastUtil;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import java.util.Set;

import okhttp3.Call;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private TextView tvRegister;
    private Button ibLogin;
    private EditText etPhoneNumber;
    private EditText etPassword;
    private TextView tvForgetPassword;
    private CheckBox cb;
    /**
     * Loading dialog created in checkData and dismissed by every branch of the login callback.
     */
    private Dialog progressDialog;
    /**
     * Trimmed inputs from the latest login attempt, set in checkData.
     */
    private String mAccount;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    //初始化
    private void init() {
        initView();
        // initView must run first, since initData writes into the views it finds.
        initData();
        initClick();
    }

    //初始化点击事件
    private void initClick() {
        tvRegister.setOnClickListener(this);
        ibLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选择状态 显示明文--设置为可见的密码
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {//默认状态显示密文--设置为隐藏的密码
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back after
                // the last character.
                etPassword.setSelection(etPassword.length());
            }
        });
    }

    //初始化数据
    private void initData() {
        // Empty defaults leave both fields blank before the first successful login.
        String studentNumber = (String) SPUtils.get(UiUtils.getContext(), "studentNumber", "");//获取缓存的学号
        String studentPwd = (String) SPUtils.get(UiUtils.getContext(), "studentPwd", "");//获取缓存的密码
        etPhoneNumber.setText(studentNumber);
        etPassword.setText(studentPwd);
    }

    //初始化控件
    private void initView() {
        tvRegister = findViewById(R.id.tv_register);
        ibLogin = findViewById(R.id.ib_login);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etPassword = findViewById(R.id.et_password);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        cb = findViewById(R.id.cb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_login:
                checkData();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(UiUtils.getContext(), ModifyPasswordActivity.class));
                // The login screen is finished when moving to password reset or to registration.
                finish();
                break;
            case R.id.tv_register:
                startActivity(new Intent(UiUtils.getContext(), RegisterActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    //检查数据
    private void checkData() {
        mAccount = etPhoneNumber.getText().toString().trim();
        mPassword = etPassword.getText().toString().trim();
        // The checks run on trimmed text, so input of only spaces counts as empty.
        if (TextUtils.isEmpty(mAccount) || TextUtils.isEmpty(mPassword)) {
            ToastUtil.showToast(UiUtils.getContext(), "账号或密码为空");
        } else {
            boolean checkMobile = RegexUtils.checkMobile(mAccount);
            if (!checkMobile) {
                ToastUtil.showToast(UiUtils.getContext(), "手机号格式有误！");
            }
            // Passwords shorter than 6 characters after trimming are rejected before any request;
            // for example "12345 " trims to 5 characters and fails.
            if (mPassword.length() < 6) {
                ToastUtil.showToast(LoginActivity.this, "密码少于6位！");
            } else {
                progressDialog = new Dialog(LoginActivity.this, R.style.progress_dialog);// 创建自定义样式dialog
                progressDialog.setContentView(R.layout.dialog); // 设置布局
                // Cancelable, so back closes the loading dialog while the request keeps running
                // and its callback still runs afterwards.
                progressDialog.setCancelable(true);// 设置是否可以按返回键取消
                Window window = progressDialog.getWindow();
                // A transparent window background leaves only the custom layout visible.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = progressDialog
                        .findViewById(R.id.id_tv_loadingmsg);
                msg.setText("登录中...");
                progressDialog.show();
                //请求服务器
                getDataFromServer(mAccount, mPassword);
            }

        }
    }

    //请求登陆
    private void getDataFromServer(String mAccount, String mPassword) {
        //获取token
        String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
        // Sends the token saved by ChoiceActivity, or an empty string if none is stored, with the
        // credentials.
        OkHttpUtils.post()
                .url(Constant.STUDENT_LOGIN)
                .addParams("access_token", token)
                .addParams("phoneNum", mAccount)
                .addParams("password", mPassword)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        //解析Json
                        Gson gson = new Gson();
                        StudentLogin studentLogin = gson.fromJson(response, StudentLogin.class);
                        int code = studentLogin.getCode();
                        String buf = studentLogin.getBuf();
                        String message = studentLogin.getMessage();
                        // Code 0 means success; the server's message is shown in both cases.
                        if (code == 0) {
                            Log.i(TAG, "onResponse: "+mAccount);
                            ToastUtil.showToast(UiUtils.getContext(), message);
                            //极光推送绑定别名
                            JPushInterface.setAlias(UiUtils.getContext(), mAccount, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {
                                }
                            });
                            // These saved values feed initData on the next visit; buf is stored
                            // under the key stuBuf.
                            SPUtils.put(UiUtils.getContext(), "studentNumber", mAccount);//缓存学号
                            SPUtils.put(UiUtils.getContext(), "studentPwd", mPassword);//缓存密码
                            SPUtils.put(UiUtils.getContext(), "stuBuf", buf);
                            // MainActivity is started before the dialog is dismissed; this screen
                            // is not finished here, so it stays in the back stack.
                            enter();
                            progressDialog.dismiss();
                        } else {
                            ToastUtil.showToast(UiUtils.getContext(), message);
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure dismisses the dialog so the user can try again.
                        ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                        progressDialog.dismiss();
                    }
                });
    }

    private void enter() {
        startActivity(new Intent(UiUtils.getContext(), MainActivity.class));
    }

}
