/*
 * Start screen where the user picks the teacher or the student side. Each button first requests an
 * access token with a client-credentials grant and stores it through TokenUtils under "token",
 * then posts that token and the local versionCode to the version endpoint. The reply's code picks
 * the path: 0 or 2 opens the matching login screen, 1 shows an update dialog whose cancel button
 * still goes on to login. Choosing to update checks write-storage permission, requesting it
 * through PermissionGen with code 1000 if needed, then shows a non-cancelable progress dialog and
 * downloads the APK from the URL the server returned. The downloaded file goes to the installer
 * only when its signing certificates match the installed app's; otherwise it is deleted and the
 * chooser starts again.
 */
package calvovio.com.ch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import calvovio.com.ch.R;
import calvovio.com.ch.bean.TokenBean;
import calvovio.com.ch.bean.VersionMessage;
import calvovio.com.ch.constant.Constant;
import calvovio.com.ch.utils.ToastUtil;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import java.io.File;
import java.util.Arrays;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;

public class ChoiceActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ibTeacher;
    private ImageButton ibStudent;
    /**
     * Filled by getVersionMessage during onCreate and sent as the version parameter; it stays 0 if
     * the package lookup fails.
     */
    private int mLocalVersionCode;
    /**
     * Download address taken from the message field of the latest version reply; downApkFromServer
     * reads this field, so it must be set before the update path reaches the download.
     */
    private String versionUrl;
    /**
     * Created anew for each download and updated from MyFileCallBack; onDestroy dismisses it if
     * one exists.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);//设置主界面
        init();
    }

    //初始化
    private void init() {
        initView();
        // Runs before initClick, so mLocalVersionCode is already set by the time a button can be
        // tapped.
        getVersionMessage();
        initClick();
    }

    //初始化点击事件
    private void initClick() {
        ibTeacher.setOnClickListener(this);
        ibStudent.setOnClickListener(this);
    }

    //初始化控件
    private void initView() {
        ibTeacher = findViewById(R.id.ib_teacher);
        ibStudent = findViewById(R.id.ib_student);
    }

    @Override//屏蔽返回键
    public void onBackPressed() {
        // The empty body never calls super, so back does not finish this screen; the user leaves
        // it only by choosing a side.
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands results to PermissionGen, which then calls doSomething or doFailSomething, the
        // methods annotated for request code 1000; without this forwarding neither would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both branches send the same token request and differ only in which version check
            // runs once the token is saved.
            case R.id.ib_teacher:
                //获取token
                OkHttpUtils.post()
                        .url(Constant.GET_TOKEN)
                        .addParams("client_id", "credentials-client")
                        .addParams("client_secret", "credentials-secret")
                        .addParams("grant_type", "client_credentials")
                        .addParams("scope", "read write")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                //获取Token错误
                                ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                //解析Json
                                Gson gson = new Gson();
                                TokenBean tokenBean = gson.fromJson(response, TokenBean.class);
                                String access_token = tokenBean.getAccess_token();
                                // The token must be stored before the version check, because
                                // TeacherrequestServerData reads it back from TokenUtils instead
                                // of receiving it as an argument.
                                TokenUtils.put(UiUtils.getContext(), "token", access_token);
                                TeacherrequestServerData();
                            }
                        });
                break;
            // Same token flow as the teacher branch; here the student version check follows.
            case R.id.ib_student:
                //获取token
                OkHttpUtils.post()
                        .url(Constant.GET_TOKEN)
                        .addParams("client_id", "credentials-client")
                        .addParams("client_secret", "credentials-secret")
                        .addParams("grant_type", "client_credentials")
                        .addParams("scope", "read write")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                //获取Token错误
                                ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                //解析Json
                                Gson gson = new Gson();
                                TokenBean tokenBean = gson.fromJson(response, TokenBean.class);
                                String access_token = tokenBean.getAccess_token();
                                TokenUtils.put(UiUtils.getContext(), "token", access_token);
                                requestServerData();
                            }
                        });

                break;
            default:
                break;
        }
    }
    //教师端请求服务器版本信息
    private void TeacherrequestServerData() {
        //获取token
        String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
        // Posts the stored token, or an empty string if none was saved, together with the local
        // versionCode; the reply's code selects the next screen and its message is kept as the
        // download URL.
        OkHttpUtils.post()
                .url(Constant.VERSION_UPDATA)
                .addParams("access_token", token)
                .addParams("version", String.valueOf(mLocalVersionCode))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        //解析Json
                        Gson upGson = new Gson();
                        VersionMessage versionMessage = upGson.fromJson(response, VersionMessage.class);
                        int code = versionMessage.getCode();
                        versionUrl = versionMessage.getMessage();
                        // Codes 0 and 2 both lead to teacher login and code 1 to the update
                        // prompt; any other code does nothing, so the user stays on this screen.
                        if (code == 0) {
                            enterTeacherLogin();
                        } else if (code == 1) {
                            TeacherShowUpdateDialog(versionUrl);
                        } else if (code == 2) {
                            enterTeacherLogin();
                        }
                    }
                });
    }

    private void TeacherShowUpdateDialog(final String versionUrl) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("版本更新");
        mBuilder.setIcon(R.mipmap.icon);
        mBuilder.setMessage("发现新的版本请更新!");
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the update still opens teacher login, so updating stays optional.
                enterTeacherLogin();
            }
        });
        mBuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Write permission is needed because the APK is saved to the root of external
                // storage; if it is missing, PermissionGen asks for it and the download resumes
                // from doSomething once it is granted.
                int permission = ActivityCompat.checkSelfPermission(ChoiceActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {//没有写文件的权限
                    PermissionGen.with(ChoiceActivity.this)
                            .addRequestCode(1000)
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request();
                } else {//有写文件的权限
                    showProgressDialog();//显示更新进度条和下载
                }
            }
        });
        mBuilder.show();
    }
    //请求服务器版本信息
    private void requestServerData() {
        //获取token
        String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
        // Student counterpart of TeacherrequestServerData: same request and code handling, but
        // codes 0 and 2 open LoginActivity and code 1 shows showUpdateDialog.
        OkHttpUtils.post()
                .url(Constant.VERSION_UPDATA)
                .addParams("access_token", token)
                .addParams("version", String.valueOf(mLocalVersionCode))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast(UiUtils.getContext(), "网络错误");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        //解析Json
                        Gson upGson = new Gson();
                        VersionMessage versionMessage = upGson.fromJson(response, VersionMessage.class);
                        int code = versionMessage.getCode();
                        versionUrl = versionMessage.getMessage();
                        if (code == 0) {
                            enterStudentLogin();
                        } else if (code == 1) {
                            showUpdateDialog(versionUrl);
                        } else if (code == 2) {
                            enterStudentLogin();
                        }
                    }
                });
    }
    //显示更新对话框
    private void showUpdateDialog(final String versionUrl) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("版本更新");
        mBuilder.setIcon(R.mipmap.icon);
        mBuilder.setMessage("发现新的版本请更新!");
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the update continues to student login.
                enterStudentLogin();
            }
        });
        mBuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int permission = ActivityCompat.checkSelfPermission(ChoiceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {//没有写文件的权限
                    PermissionGen.with(ChoiceActivity.this)
                            .addRequestCode(1000)
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request();
                } else {//有写文件的权限
                    showProgressDialog();//显示更新进度条和下载
                }
            }
        });
        mBuilder.show();
    }

    @PermissionFail(requestCode = 1000)
    public void doFailSomething(){
        // Called by PermissionGen when the code 1000 request is denied; it shows a toast and
        // starts ChoiceActivity again so the user can choose once more.
        ToastUtil.showToast(this, "更新失败，请先授权！");
        startActivity(new Intent(UiUtils.getContext(), ChoiceActivity.class));
    }

    @PermissionSuccess(requestCode = 1000)
    public void doSomething(){
        // Called by PermissionGen once code 1000 is granted, resuming the same path the
        // already-granted case takes.
        showProgressDialog();
    }
    //显示进度条
    private void showProgressDialog() {
        // A fresh dialog for each download; made non-cancelable so the user cannot close it while
        // the file is fetched, and it is dismissed in onResponse or onDestroy.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("正在下载......");
        mProgressDialog.setMessage("请稍候");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置对话框不能取消
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        //下载apk
        downApkFromServer();
    }
    //下载apk
    private void downApkFromServer() {
        // Fetches versionUrl with a GET and lets MyFileCallBack write the body to test_manager.apk
        // in the root of external storage.
        OkHttpUtils.get()
                .url(versionUrl)
                .build()
                .execute(new MyFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "test_manager.apk"));
    }
    /**
     * Receives download progress and the finished file; as an inner class it reaches the
     * activity's progress dialog, package manager and startActivity.
     */
    public class MyFileCallBack extends FileCallBack{

        public MyFileCallBack(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }
        @Override
        public void inProgress(float progress, long total, int id) {
            super.inProgress(progress, total, id);
            //更新进度
            mProgressDialog.setProgress((int) (100 * progress));

        }
        @Override
        public void onError(Call call, Exception e, int id) {
            //下载apk失败
            ToastUtil.showToast(ChoiceActivity.this, "下载Apk失败！");
            // A download error shows a toast and starts ChoiceActivity again so the user can retry
            // the choice.
            startActivity(new Intent(UiUtils.getContext(), ChoiceActivity.class));
        }
        @Override
        public void onResponse(File response, int id) {
            //下载apk成功
            if (hasSameSignature(response)) {
                installApk(response);
                mProgressDialog.dismiss();
            } else {
                response.delete();
                mProgressDialog.dismiss();
                ToastUtil.showToast(ChoiceActivity.this, "下载Apk失败！");
                startActivity(new Intent(UiUtils.getContext(), ChoiceActivity.class));
            }
        }
        //校验apk签名与当前应用一致
        private boolean hasSameSignature(File apk) {
            PackageManager pm = getPackageManager();
            // Reads the certificates from the downloaded archive without installing it;
            // PackageManager returns null for a file it cannot parse as a package.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Missing archive info or an empty certificate list counts as a mismatch, so an
            // unsigned or broken download is never installed.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            try {
                PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                // Arrays.equals compares the two Signature arrays element by element in order, so
                // the archive must carry the same certificates in the same order as the installed
                // app; one extra certificate makes the check fail.
                return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                // If this app's own package cannot be looked up, the check fails instead of
                // installing without a comparison.
                return false;
            }
        }
        //下载成功安装apk
        private void installApk(File response) {
            // Opens the system package installer on the file; the URI form depends on the OS
            // version because file URIs cannot be shared with other apps from Android 7.0 on.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This authority must match the FileProvider declared for this app, and that
                // provider's paths must cover the external storage root where the APK was saved,
                // or getUriForFile throws IllegalArgumentException.
                String provider = "calvovio.com.ch.fileprovider";
                //添加额外权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //生成Uri
                Uri apkUri = FileProvider.getUriForFile(ChoiceActivity.this, provider, response);
                // The package-archive MIME type makes the intent resolve to the installer.
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // Below Android 7.0 a plain file URI is accepted.
                intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so a download still running when the activity is destroyed
        // does not leave a window attached to it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    //开始登陆
    private void enterStudentLogin() {
        startActivity(new Intent(UiUtils.getContext(), LoginActivity.class));
    }

    //开始教师版登录
    private void enterTeacherLogin() {
        startActivity(new Intent(UiUtils.getContext(), TeacherLoginActivity.class));
    }

    //获取版本信息
    private void getVersionMessage() {
        // Reads this app's own versionCode; if the lookup fails, mLocalVersionCode keeps its
        // default of 0 and a toast reports the error.
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            mLocalVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(UiUtils.getContext(), "获取版本信息异常");
        }
    }
}
