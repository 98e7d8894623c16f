/*
 * Drives the teacher login screen: it pre-fills the phone number and password saved by the last
 * successful login, checks what the user typed, and posts it with the stored access token to the
 * teacher login endpoint. While the request runs a loading dialog is shown, and it is dismissed in
 * every callback path. A response code of 0 saves the credentials and the returned buf, registers
 * the phone number as the push alias and opens the teacher main screen. Any other code only shows
 * the server's message.
 */
package calvovio.com.ch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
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

/**
 * Handles all three clickable views through one onClick; the password-visibility checkbox has its
 * own listener.
 */
public class TeacherLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTeacherRegister;
    private EditText etTeacherPhoneNumber;
    private EditText etTeacherPassword;
    private Button ibTeacherLogin;
    private TextView tvTeacherForgetPassword;

    /**
     * Hold the trimmed input from the latest login attempt; checkTeacherData sets them and passes
     * copies to getDataFromServer.
     */
    private String mTeacherAccount;
    private String mTeacherPassword;
    private CheckBox tcCb;
    /**
     * Created anew on each attempt that passes validation, and dismissed by whichever request
     * callback runs.
     */
    private Dialog progressDialog;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_login);
        init();
    }

    /**
     * 初始化流程
     */
    private void init() {
        // initView must run first, because initData and initClick both use the views it looks up.
        initView();
        initData();
        initClick();
    }

    /**
     * 按钮点击事件监听
     */
    private void initClick() {
        tvTeacherRegister.setOnClickListener(this);
        ibTeacherLogin.setOnClickListener(this);
        tvTeacherForgetPassword.setOnClickListener(this);
        tcCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示密码
                    etTeacherPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    // 隐藏密码
                    etTeacherPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text, e.g. after index 8 for an 8-character password.
                etTeacherPassword.setSelection(etTeacherPassword.length());

            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both values default to an empty string, so the fields stay blank until a login has
        // succeeded and saved them.
        String teacherNumber = (String) SPUtils.get(UiUtils.getContext(), "teacherNumber", "");
        String teacherPwd = (String) SPUtils.get(UiUtils.getContext(), "teacherPwd", "");
        etTeacherPhoneNumber.setText(teacherNumber);
        etTeacherPassword.setText(teacherPwd);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        //控件部分的初始化流程
        tvTeacherRegister = findViewById(R.id.tv_teacher_register);
        etTeacherPhoneNumber = findViewById(R.id.et_teacher_phone_number);
        etTeacherPassword = findViewById(R.id.et_teacher_password);
        ibTeacherLogin = findViewById(R.id.ib_teacher_login);
        tvTeacherForgetPassword= findViewById(R.id.tv_teacher_forget_password);
        tcCb = findViewById(R.id.tc_cb);
    }

    @Override
    public void onClick(View v) {
        // Register and forgot password call finish() after starting their screen, so Back will not
        // return here; login does not finish this activity.
        switch (v.getId()) {
            case R.id.tv_teacher_register:
                // 跳转到注册界面
                Intent teacherRegisterIntent = new Intent(UiUtils.getContext(), TeacherRegisterActivity.class);
                startActivity(teacherRegisterIntent);
                finish();
                break;
            case  R.id.ib_teacher_login:
                    //成功跳转主页面
                checkTeacherData();
                break;
            case R.id.tv_teacher_forget_password:
                    //跳转到更改密码页面
                Intent teacherForgetPasswordIntent = new Intent(UiUtils.getContext(),TeacherModifyPasswordActivity.class);
                startActivity(teacherForgetPasswordIntent);
                finish();
                break;
        }
    }

    /**
     * 用户登录方法跳转
     */

    private void checkTeacherData() {
        // Trimmed values are what get checked, sent and saved, so "  abc123 " is handled as
        // "abc123".
        mTeacherAccount = etTeacherPhoneNumber.getText().toString().trim();
        mTeacherPassword = etTeacherPassword.getText().toString().trim();

        //空校验
        if (TextUtils.isEmpty(mTeacherAccount) || TextUtils.isEmpty(mTeacherPassword)) {
            // The checks run in order and only the first failure is shown: empty fields, then
            // phone format, then password length.
            ToastUtil.showToast(UiUtils.getContext(), "账号或密码为空");
        } else if (!RegexUtils.checkMobile(mTeacherAccount)) {
            ToastUtil.showToast(this, "手机号格式不正确！");
        } else if (mTeacherPassword.length() < 6) {
            // Counts characters after trimming, so "12345" (5) is rejected and "123456" (6)
            // passes.
            ToastUtil.showToast(this, "密码少于6位！");
        } else {
            //数据正确
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog);
            // The dialog can be dismissed by the user, but the request keeps running and its
            // callback still dismisses it.
            progressDialog.setCancelable(true);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView msg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
            msg.setText("登录中...");
            progressDialog.show();
            // Sent only when all checks pass, so the server never gets an empty or short password
            // from this screen.
            getDataFromServer(mTeacherAccount, mTeacherPassword);
        }
    }

    /**
     * post请求，解析数据----》mTeacherAccount,mTeacherPassword
     *
     * @param mTeacherAccount
     * @param mTeacherPassword
     */
    private void getDataFromServer(final String mTeacherAccount, final String mTeacherPassword) {
        /**
         * 请求
         *  ①请求网络
         *  ②请求http协议
         *  ③请求方法（get,post请求）
         *  ④请求的路径
         *  ⑤请求携带的参数
         */

        String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
        // Builds a POST with the token (empty when none is stored), the phone number and the
        // password as form parameters.
        OkHttpUtils
                /**
                 * 制定请求http协议还有请求的方式
                 */
                .post()
                        //添加URL信息
                .url(Constant.TEACHER_LOGIN)
                        //添加参数信息
                .addParams("access_token", token)
                .addParams("phoneNum", mTeacherAccount)
                .addParams("password", mTeacherPassword)
                .build()
                        //接受返回数据，并把结果封装到StringCallback中
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        //连接成功并发送请求接受数据
                        Gson gson = new Gson();
                        // The response is read with the StudentLogin type; only its code, buf and
                        // message are used.
                        StudentLogin studentLogin = gson.fromJson(response, StudentLogin.class);
                        int code = studentLogin.getCode();
                        String Teacherbuf = studentLogin.getBuf();
                        String message = studentLogin.getMessage();
                        // Only code 0 counts as success; the server's message is shown for both
                        // outcomes.
                        if (code == 0) {
                            ToastUtil.showToast(UiUtils.getContext(), message);
                            //设置别名的方法
                            JPushInterface.setAlias(UiUtils.getContext(), mTeacherAccount, new TagAliasCallback() {
                                @Override
                                public void gotResult(int responseCode, String alias, Set<String> tags) {
                                }
                            });
                            //成功，用本地sp保存账号密码
                            SPUtils.put(UiUtils.getContext(), "teacherNumber", mTeacherAccount);
                            // Saved under the same keys that initData reads, so the next visit to
                            // this screen is pre-filled.
                            SPUtils.put(UiUtils.getContext(), "teacherPwd", mTeacherPassword);
                            // Stores the buf from the server under teacherBuf.
                            SPUtils.put(UiUtils.getContext(), "teacherBuf", Teacherbuf);
                            // The dialog is dismissed before the main screen starts, so it is not
                            // left showing over the old window.
                            progressDialog.dismiss();
                            //跳转到主界面
                            enterTeacher();
                        } else {
                            // On a failed login nothing is saved and the typed fields stay as they
                            // are, ready for another try.
                            ToastUtil.showToast(UiUtils.getContext(), message);
                            progressDialog.dismiss();
                        }

                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //连接失败
                        ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                        // Network failure only dismisses the dialog and shows a toast; no state
                        // changes.
                        progressDialog.dismiss();

                    }
                });
    }

    /**
     * 进入主界面
     */
    private void enterTeacher() {
        // This activity is not finished, so pressing Back on the main screen returns to the login
        // screen.
        Intent intent = new Intent(UiUtils.getContext(),TeacherMainActvity.class);
        startActivity(intent);

    }

}
