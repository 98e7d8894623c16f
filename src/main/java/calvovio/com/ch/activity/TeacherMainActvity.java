/*
 * Hosts the teacher-side H5 app in a WebView built at runtime and links it to native features
 * through a JavaScript object exposed under the name "android". The page calls that bridge to read
 * stored login data and alert settings, pick or crop images, place calls, clear cache and log out.
 * Native code answers by calling named page functions (cameraResult, UpLoadUserHeadPic, process,
 * isAndroidFn, AndroidSend) through loadUrl. Bridge calls that need a permission store their
 * argument first and use request code 1, 2 or 3, so onRequestPermissionsResult can resume the same
 * action. mTeacherWebView is nulled in onDestroy, and delayed and network callbacks check it
 * before use.
 */
package calvovio.com.ch.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import calvovio.com.ch.R;
import calvovio.com.ch.application.MyApplication;
import calvovio.com.ch.bean.AddPic;
import calvovio.com.ch.bean.CallPhone;
import calvovio.com.ch.bean.DreamWorldAddPic;
import calvovio.com.ch.bean.MessageEvent;
import calvovio.com.ch.bean.PicParameter;
import calvovio.com.ch.bean.UpHeadImage;
import calvovio.com.ch.constant.AndroidBug5497Workaround;
import calvovio.com.ch.constant.Constant;
import calvovio.com.ch.constant.ManageActivity;
import calvovio.com.ch.jsinterface.jsTeacherInterface;
import calvovio.com.ch.utils.CacheUtils;
import calvovio.com.ch.utils.ImgBase64Util;
import calvovio.com.ch.utils.PhoneStyleUtils;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.ToastUtil;
import calvovio.com.ch.utils.TokenUtils;
import calvovio.com.ch.utils.UiUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherMainActvity extends BaseActivity {
    /**
     * Created in onCreate rather than inflated, and set to null in onDestroy so that late
     * callbacks can detect a destroyed screen.
     */
    WebView mTeacherWebView;
    LinearLayout llTeacherWebView;
    /**
     * Upper limit passed to the multi-select album picker. The head-image picker uses its own
     * fixed limit of 1.
     */
    private int maxSelectNum = 10;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast, because the current time minus 0 exceeds 1500.
     */
    private long firstClickBack = 0;
    /**
     * Set by the page through obtainUrl. onKeyDown compares it with "tools_t_activity_neves.html"
     * and "quit" to choose how the back key behaves.
     */
    String jumpName = "";
    /**
     * Replaced by each picker result in onActivityResult.
     */
    private List<LocalMedia> tImagePaths = new ArrayList<>();
    /**
     * Ends up holding the crop path of the last item in the latest result. While it is non-null,
     * onActivityResult also sends a Base64 avatar to the page.
     */
    private String cutPath;
    /**
     * Keeps the requested number across a permission request, so request code 3 can still dial it
     * after the user grants the permission.
     */
    CallPhone callPhone;
    private UpHeadImage headImage;
    private Dialog progressDialog;
    private String dreamWorldCompressPath;
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration lets onShowMessageEvent receive MessageEvent posts on the main
        // thread. onDestroy undoes it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_main_actvity);
        AndroidBug5497Workaround.assistActivity(this);
        EventBus.getDefault().register(this);
        llTeacherWebView = findViewById(R.id.web_teacher_view);
        // Must run after llTeacherWebView is looked up, because it rewrites that container's
        // layout params.
        fitLiuHaiPin();
        //加载H5界面
        mTeacherWebView = new WebView(UiUtils.getContext());
        // Both dimensions are MATCH_PARENT, so the WebView fills the container LinearLayout.
        mTeacherWebView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        llTeacherWebView.addView(mTeacherWebView);
        //使用硬件加速层
        mTeacherWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        // The start page address comes from Constant.
        mTeacherWebView.loadUrl(Constant.H5_TEACHER_INDEX);

        //解决js读取本地资源
        mTeacherWebView.getSettings().setJavaScriptEnabled(true);//开启js支持
        mTeacherWebView.getSettings().setAllowFileAccessFromFileURLs(true);// 允许file协议下的JS读取本地文件

        // From API 16 the universal-file-access setter is public. On older releases it is looked
        // up by reflection, and any lookup or invocation error is only printed, leaving the
        // setting at its default.
        if(Build.VERSION.SDK_INT>=  Build.VERSION_CODES.JELLY_BEAN){
            mTeacherWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }else{
            try {
                Class<?> clazz = mTeacherWebView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs",boolean.class);
                if(method != null){
                    method.invoke(mTeacherWebView.getSettings(),true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        //WebView 注册监听
        mTeacherWebView.addJavascriptInterface(new jsTeacherInterface(){
            // Keeps the last computed size. If computing it throws, getCacheSize returns the
            // previous value, which is null on the first failure.
            private String cacheSize;

            // Returns the login data stored under "teacherBuf", or "" when nothing is stored.
            @Override
            @JavascriptInterface
            public String TeacherLoginMessage() {
                return (String) SPUtils.get(UiUtils.getContext(), "teacherBuf", "");
            }

            // Despite its name, this opens the multi-select album, which includes a camera button.
            // There are three outcomes: if a rationale should be shown, it toasts and opens this
            // app's system settings page; otherwise, without the permission, it requests storage
            // access with code 2; with the permission, it opens the album directly.
            @Override
            @JavascriptInterface
            public void startCamera() {
                if (ContextCompat.checkSelfPermission(TeacherMainActvity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TeacherMainActvity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ToastUtil.showToast(UiUtils.getContext(),"请授权!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(TeacherMainActvity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                    }
                }else {
                    DreamWorldOpenAlbum();
                }
            }

            // Stores the page's message in headImage, then follows the same three-way permission
            // flow as startCamera. The request code here is 1, and the granted path opens the
            // single-image crop picker.
            @Override
            @JavascriptInterface
            public void startCameraChooseHeadImage(String tUpMessage) {
                headImage = new UpHeadImage();
                headImage.setMessage(tUpMessage);
                if (ContextCompat.checkSelfPermission(TeacherMainActvity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TeacherMainActvity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ToastUtil.showToast(UiUtils.getContext(),"请授权!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(TeacherMainActvity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }else {
                    TchooseHeadImage();
                }
            }

            // Only records the page name. onKeyDown reads it later.
            @Override
            @JavascriptInterface
            public void obtainUrl(String murl){
                jumpName = murl;
            }

            // Methods on this bridge are invoked on a WebView background thread, not the UI
            // thread.
            @Override
            @JavascriptInterface
            public String getCacheSize() {
                try {
                    cacheSize = CacheUtils.getTotalCacheSize(TeacherMainActvity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cacheSize;
            }

            @Override
            @JavascriptInterface
            public void cleanGetCache() {
                CacheUtils.cleanInternalCache(TeacherMainActvity.this);
            }

            // Clears every value saved through SPUtils, starts the login screen and then calls
            // ManageActivity's deleteActivity.
            @Override
            @JavascriptInterface
            public void exitAccountNumber() {
                SPUtils.clear(TeacherMainActvity.this);
                Intent intent = new Intent(TeacherMainActvity.this, TeacherLoginActivity.class);
                startActivity(intent);
                ManageActivity.getInstance().deleteActivity();
            }

            // Same permission flow as the picker methods, with CALL_PHONE and request code 3. The
            // number is stored before any request so the result handler can dial it.
            @Override
            @JavascriptInterface
            public void callPhone(String phoneNumber) {
                callPhone = new CallPhone();
                callPhone.setPhoneNumber(phoneNumber);
                if(ContextCompat.checkSelfPermission(TeacherMainActvity.this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TeacherMainActvity.this, Manifest.permission.CALL_PHONE)) {
                        ToastUtil.showToast(UiUtils.getContext(),"请授权!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(TeacherMainActvity.this, new String[]{Manifest.permission.CALL_PHONE}, 3);
                    }
                }else{
                    openPhone(phoneNumber);
                }
            }

            // paths must be JSON matching DreamWorldAddPic. The upload outcome comes back
            // asynchronously through the page's process function.
            @Override
            @JavascriptInterface
            public void tDreamWordUpLoadPic(String paths) {
                //将图片转成Base64编码后上传
                DreamWorldUploadPictureToSever(paths);
            }

            // Defaults to 2 when never stored, while changeShockState only ever writes 0 or 1.
            // This lets the page tell the unset state apart from a choice.
            @Override
            @JavascriptInterface
            public int getShockState() {
                return (int) SPUtils.get(UiUtils.getContext(), "tShock",2);
            }

            @Override
            @JavascriptInterface
            public int getVoiceState() {
                return (int) SPUtils.get(UiUtils.getContext(), "tVoice", 2);
            }

            // With 1 it cancels vibration and stores 1. With 0 it vibrates once and stores 0: the
            // pattern {300,500} waits 300 ms and then vibrates for 500 ms, and repeat index -1
            // means no repeat. Any other value, for example 5, stores nothing and returns 1.
            @Override
            @JavascriptInterface
            public int changeShockState(int shockState) {
                int tShock = 1;
                if (shockState == 1) {
                    Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
                    vibrator.cancel();
                    SPUtils.put(UiUtils.getContext(), "tShock", 1);
                }else {
                    if (shockState == 0) {
                        Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(new long[]{300,500},-1);
                        SPUtils.put(UiUtils.getContext(), "tShock",0);
                        tShock = 0;
                    }
                }
                return tShock;
            }

            // With 1 it stores 1 after calling stop on a Ringtone for the default notification
            // sound. With 0 it plays that sound once and stores 0. Other values store nothing and
            // return 1.
            @Override
            @JavascriptInterface
            public int changeVoiceState(int voiceState) {
                int state = 1;
                if (voiceState == 1) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(MyApplication.context, notification);
                    r.stop();
                    SPUtils.put(UiUtils.getContext(), "tVoice", 1);
                }else {
                    if (voiceState == 0) {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(MyApplication.context, notification);
                        r.play();
                        SPUtils.put(UiUtils.getContext(), "tVoice", 0);
                        state = 0;
                    }
                }
                return state;
            }
        },"android");

        //本地页面的链接用WebView打开
        mTeacherWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) return false;
                try {
                    //本地页面以外的地址交给系统打开，不在带有js接口的WebView中加载
                    if (url.startsWith("baiduboxapp://") || url.startsWith("baiduboxlite://") || !url.startsWith("file:///android_asset/")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;
                }
                mTeacherWebView.loadUrl(url);//本地页面在WebView内加载
                return true;
            }
        });
    }

    /**
     * 屏幕适配刘海屏
     */
    private void fitLiuHaiPin() {
        // Each matching check overwrites the top margin set by the earlier ones, so the last match
        // wins. For example, a status bar taller than 80 plus a true vendor check leaves the
        // vendor margin. The casts require the container's parent to be a RelativeLayout.
        int statusBarHeight = PhoneStyleUtils.getStatusBarHeight(this);
        if(statusBarHeight > 80){
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) llTeacherWebView.getLayoutParams();
            layout.setMargins(0, 70, 0, 0);
            llTeacherWebView.setLayoutParams(layout);
        }
        boolean isHWphone = PhoneStyleUtils.hasHuaWeiNotchInScreen(this);
        if(isHWphone){
            int[] notchSize = PhoneStyleUtils.getNotchSize(this);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) llTeacherWebView.getLayoutParams();
            // Top margin is the second entry of getNotchSize minus 50.
            layout.setMargins(0, notchSize[1] - 50, 0, 0);
            llTeacherWebView.setLayoutParams(layout);
        }
        boolean isOppOPhone = PhoneStyleUtils.hasNotchInScreenAtOppo(this);
        if(isOppOPhone){
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) llTeacherWebView.getLayoutParams();
            layout.setMargins(0,40, 0, 0);
            llTeacherWebView.setLayoutParams(layout);
        }
        boolean isViVoPhone = PhoneStyleUtils.hasNotchInScreenAtVivo(this);
        if(isViVoPhone){
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) llTeacherWebView.getLayoutParams();
            layout.setMargins(0, 40, 0, 0);
            llTeacherWebView.setLayoutParams(layout);
        }
    }

    /**
     * 拨打电话
     */
    private void openPhone(String phoneNumber) {
        // ACTION_CALL dials immediately rather than opening the dialer, so the CALL_PHONE
        // permission must already be granted, which the callers check. The number is appended to
        // "tel:" unchanged.
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     *  梦想世界的相机拍照或者从相册选择之后上传图片到后台
     */
    private void DreamWorldUploadPictureToSever(String paths) {
        // Parses the page's JSON, splits targetUrl on commas into local file paths and
        // Base64-encodes each one into an AddPic that shares the same key, name, type and module
        // id. For example, "a.jpg,b.jpg" yields two entries. The list is sent as the JSON form
        // field DwModular together with the stored token. The encoding happens on the calling
        // bridge thread.
        List<AddPic> list = new ArrayList<>();
        Gson gson = new Gson();
        DreamWorldAddPic dreamWorldAddPic = gson.fromJson(paths,DreamWorldAddPic.class);
        String aukey = dreamWorldAddPic.getAukey();
        String aUrl = dreamWorldAddPic.getAUrl();
        String imgName = dreamWorldAddPic.getImgName();
        String type = dreamWorldAddPic.getIsType();
        String modularId = dreamWorldAddPic.getModularId();
        String targetUrl = dreamWorldAddPic.getTargetUrl();
        String name = dreamWorldAddPic.getName();
        String[] split = targetUrl.split(",");
        for (int i = 0; i <split.length ; i++) {
            String s = split[i];
            String s1 = ImgBase64Util.GetImageStr(s);
            AddPic pic = new AddPic();
            pic.setAukey(aukey);
            pic.setImgbase(s1);
            pic.setImgName(imgName);
            pic.setType(type);
            pic.setName(name);
            pic.setModularId(modularId);
            list.add(pic);
        }
        String DwModular = gson.toJson(list);
        //将token封装上传
        String token= (String) TokenUtils.get(UiUtils.getContext(), "token", "");
        OkHttpUtils.post().url(Constant.T_DREAMWORD_CAMERA_CHOOSE_IMAGE_URL).addParams("access_token",token).addParams("DwModular",DwModular).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // aUrl is echoed back in each process call. A failed request reports 3.
                if (mTeacherWebView != null) {
                    mTeacherWebView.loadUrl("javascript: process('"+aUrl+"',3)");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // The activity may have been destroyed while the request was in flight.
                if (mTeacherWebView == null) {//界面已销毁
                    return;
                }
                Gson gson = new Gson();
                PicParameter picParameter = gson.fromJson(response,PicParameter.class);
                int picCode = picParameter.getCode();
                // A response code of 0 reports 4 to the page; any other code reports 1.
                if (picCode == 0) {
                    mTeacherWebView.loadUrl("javascript: process('"+aUrl+"',4)");
                }else {
                    mTeacherWebView.loadUrl("javascript: process('"+aUrl+"',1)");
                }
            }
        });
    }

    /**
     *  梦想世界打开相册
     */
    private void DreamWorldOpenAlbum() {
        // Multi-select album with a camera button and compression. Its result arrives in
        // onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(TeacherMainActvity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .compress(true)// 是否压缩 true or false
                .cropCompressQuality(30)// 压缩质量,图片越小上传服务器的速度越快
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(50)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 教师端选择头像
     */
    private void TchooseHeadImage() {
        // Single-image picker with a 1:1 crop sized 200x200. It uses the same CHOOSE_REQUEST code
        // as the album, so onActivityResult separates the two flows by whether a crop path is
        // present, not by request code.
        PictureSelector.create(TeacherMainActvity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(false)// 是否可预览图片 true or false
                .enablePreviewAudio(false)
                .isCamera(true)// 是否显示拍照按钮 true or false
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
                .sizeMultiplier(0.9f)
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)//裁切框是否可以拉动
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false    true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .cropWH(200,200)
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Delivered on the main thread, because loadUrl must run there. The message text is inserted
     * between single quotes in the script call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(final MessageEvent messageEvent){
        final String message = messageEvent.getMessage().toString();
        mTeacherWebView.loadUrl("javascript: isAndroidFn('" + message+ "')");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 获取返回值
         */
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    tImagePaths = PictureSelector.obtainMultipleResult(data);
                    // Joins the compressed paths with commas and no trailing separator: [a, b]
                    // becomes "a,b". cutPath and dreamWorldCompressPath keep the values from the
                    // last item.
                    StringBuffer tsb = new StringBuffer();
                    //提交头像
                    for (int i = 0; i < tImagePaths.size(); i++) {
                        cutPath = tImagePaths.get(i).getCutPath();
                        dreamWorldCompressPath = tImagePaths.get(i).getCompressPath();
                        tsb.append(dreamWorldCompressPath);
                        if ((i + 1) != tImagePaths.size()) {
                            tsb.append(",");
                        }
                    }
                    tSetPlatformType(tsb.toString());
                    if (cutPath != null) {
                        commitCutPathToService(cutPath);
                    }
                    break;
            }
        }
    }

    /**
     * 将拍照返回的路径信息设置给H5端
     */
    private void tSetPlatformType(final String s) {
        // The handler is created on the main thread inside onActivityResult, so the script runs
        // there 500 ms later. The null check covers the screen being destroyed during that delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //H5页面获取到选中图片的路径,展示在所需要的产品界面
                if (mTeacherWebView != null) {
                    mTeacherWebView.loadUrl("javascript: cameraResult('"+s+"')");
                }
            }
        }, 500);
    }

    /**
     * Each request code resumes the action that asked for it: 1 opens the head-image picker, 2
     * opens the album and 3 dials the number saved in callPhone. An empty grantResults, which
     * happens when the request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TchooseHeadImage();
                } else {
                    Toast.makeText(this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DreamWorldOpenAlbum();
                } else {
                    Toast.makeText(this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats openPhone's steps using the number stored before the request.
                    String number = callPhone.getPhoneNumber();
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + number);
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    /**
     * 将裁剪后的头像转成Base64传给H5端
     */
    private void commitCutPathToService(String cutPath) {
        // The Base64 encoding runs immediately on the calling thread. Only the page call is
        // delayed by 500 ms.
        final String cutPathImageBase64 = ImgBase64Util.GetImageStr(cutPath);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                //H5页面获取到头像选中的路径地址
                if (mTeacherWebView != null) {
                    mTeacherWebView.loadUrl("javascript: UpLoadUserHeadPic('" + cutPathImageBase64 + "')");
                }
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters here. On "tools_t_activity_neves.html" with history, the page's
        // AndroidSend handles back. Otherwise history plus any name except "quit" steps back in
        // the WebView, and that branch returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTeacherWebView.canGoBack() && jumpName.equals("tools_t_activity_neves.html")) {
            mTeacherWebView.loadUrl("javascript:AndroidSend()");
           return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mTeacherWebView.canGoBack() && !jumpName.equals("quit")) {
            //处理网页返回事件
            mTeacherWebView.goBack();
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-press exit. A press at 10000 ms with firstClickBack 0 shows the toast and
            // records 10000. A press at 11000 ms differs by 1000, which is not over 1500, so
            // deleteActivity runs.
            long secondClickBack = System.currentTimeMillis();
            if (secondClickBack - firstClickBack > 1500) {
                ToastUtil.showToast(UiUtils.getContext(),"再按一次退出应用程序");
                firstClickBack = secondClickBack;
                return true;
            } else {
                ManageActivity.getInstance().deleteActivity();
            }
            return true;
        }
        // Keys other than back are not handled here.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so that no event reaches a destroyed WebView. The view is detached
        // from its container before destroy, then nulled so pending callbacks skip it.
        EventBus.getDefault().unregister(this);
        //销毁H5
        llTeacherWebView.removeView(mTeacherWebView);
        mTeacherWebView.destroy();
        mTeacherWebView = null;
        super.onDestroy();
    }
}
