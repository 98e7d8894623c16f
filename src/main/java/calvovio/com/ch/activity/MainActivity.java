/*
 * Hosts the app's local web pages in a WebView and gives their scripts a native bridge, registered
 * as "android", for stored login data, image picking, answer-image upload, dialing, cache
 * handling, logout and vibration or sound settings. Native results go back to the page by loading
 * "javascript:" URLs that call page functions such as cameraResult, process, UpLoadUserHeadPic,
 * dreamWordUpLoadPic and isAndroidFn. Bridge calls that need a runtime permission keep their
 * pending state in fields and use request codes 1 to 3, which onRequestPermissionsResult maps back
 * to the gallery, the dialer or the avatar picker. onDestroy nulls the WebView, so late network
 * and delayed callbacks skip it.
 */
package calvovio.com.ch.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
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
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import calvovio.com.ch.bean.CallPhone;
import calvovio.com.ch.bean.DreamWorldOpen;
import calvovio.com.ch.bean.MessageEvent;
import calvovio.com.ch.bean.PicParameter;
import calvovio.com.ch.bean.PrePic;
import calvovio.com.ch.bean.StudentSubject;
import calvovio.com.ch.bean.UpHeadImage;
import calvovio.com.ch.constant.AndroidBug5497Workaround;
import calvovio.com.ch.constant.Constant;
import calvovio.com.ch.constant.ManageActivity;
import calvovio.com.ch.jsinterface.jsInterface;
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

/**
 * Every picker flow shares PictureConfig.CHOOSE_REQUEST, so onActivityResult tells them apart only
 * by the crop flag of the result and by the dreamWorldOpen marker.
 */
public class MainActivity extends BaseActivity {
    /**
     * Time in milliseconds of the last back press on a page that reported "quit"; starts at 0, so
     * the first press always shows the exit hint.
     */
    private long firstClickBack = 0L;
    private StringBuffer imgStr = null;
    private WebView mWebView;
    /**
     * Selection cap handed to openAlbum; it stays 1 here, so the multi-select gallery still
     * returns one image.
     */
    private int maxSelectNum = 1;
    /**
     * Replaced by each successful picker result in onActivityResult.
     */
    private List<LocalMedia> imagePaths = new ArrayList<>();
    // 记录前一个页面的name属性值
    String jumpName = "";
    /**
     * Set to true by obtainUrl when the page reports "match.html"; nothing in this class sets it
     * back to false.
     */
    boolean cleanJumpName = false;
    /**
     * Holds the JSON text passed to startCameraChooseHeadImage.
     */
    private UpHeadImage headImage;
    /**
     * Keeps the requested number so permission request code 2 can still dial it after the user
     * grants CALL_PHONE.
     */
    CallPhone callPhone;
    /**
     * Marker for the picker flow started by dreamWordOpenCamera: when it is non-null with type 11,
     * onActivityResult also sends the picked image as base64 to dreamWordUpLoadPic. The other two
     * picker entries reset it to null.
     */
    DreamWorldOpen dreamWorldOpen;
    private LinearLayout llWebView;
    private Handler mHandler = new Handler();
    /**
     * Reassigned to a new PrePic for each item in the upload loop.
     */
    private PrePic prepic;
    private Dialog progressDialog;


    /**
     * Order matters here: the layout must be set before findViewById, and fitLiuHaiPin needs
     * llWebView's layout params, so it runs after the lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //点击输入框，键盘弹出的时候不遮挡页面
        AndroidBug5497Workaround.assistActivity(this);
        EventBus.getDefault().register(this);
        llWebView = findViewById(R.id.web_view);
        fitLiuHaiPin();
        //动态添加WebView
        mWebView = new WebView(UiUtils.getContext());
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llWebView.addView(mWebView);
        // The start page comes from Constant.H5_INDEX; links it follows are filtered by the
        // WebViewClient set at the end of onCreate.
        mWebView.loadUrl(Constant.H5_INDEX);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is needed both for the bridge below and for every "javascript:" URL this
        // class loads to call back into the page.
        settings.setJavaScriptEnabled(true);
        //允许WebView使用File协议
        settings.setAllowFileAccessFromFileURLs(true);
        //允许Js跨域访问内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // API 16 and above expose this setter directly; older versions fall through to the
            // reflective call below.
            settings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            try {
                // Class.getMethod throws NoSuchMethodException instead of returning null, so when
                // the method is absent, control reaches the catch blocks, which only print the
                // stack trace and leave the setting unchanged.
                Class<?> clazz = settings.getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(settings, true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Page scripts call these methods as window.android.<name>. The WebView runs
        // @JavascriptInterface methods on its own background thread, not on the UI thread.
        mWebView.addJavascriptInterface(new jsInterface() {

            // Last computed cache size. If computing it throws, the earlier value is returned,
            // which is null on the first call.
            private String cacheSize;

            // Returns the string stored under "stuBuf", or an empty string when nothing is stored.
            @Override
            @JavascriptInterface
            public String LoginMessage() {
                return (String) SPUtils.get(UiUtils.getContext(), "stuBuf", "");
            }

            // Clears dreamWorldOpen, so the picked images go only to cameraResult. If storage
            // permission is missing and a rationale should be shown, the app settings page opens
            // and nothing is picked. Otherwise it asks for the permission with request code 1,
            // which opens the album once it is granted.
            @Override
            @JavascriptInterface
            public void startCamera() {
                dreamWorldOpen = null;
                //动态创建权限
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //如果没有授权，弹出一个框
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Once the user has denied the permission before, this branch opens the
                        // app details screen instead of asking again.
                        ToastUtil.showToast(UiUtils.getContext(), "请授权!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        //否则直接请求权限
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    //如果授权了  直接打开相册
                    openAlbum();
                }

            }

            //向服务器上传图片
            @Override
            @JavascriptInterface
            public void upLoadPic(String jsonStr) {
                // Hands the raw JSON to UploadPictureToSever, which parses, encodes and posts it;
                // the outcome comes back through the page's process function.
                UploadPictureToSever(jsonStr);
            }

            // Records the page name that onKeyDown uses for the back key; "quit" and "disable"
            // change its behaviour, and any other non-empty name is loaded as an asset page.
            @Override
            @JavascriptInterface
            public void obtainUrl(String name) {
                if ("match.html".equals(name)){
                    cleanJumpName = true;
                }
                jumpName = name;
            }
            //调用相机更换用户头像
            @Override
            @JavascriptInterface
            public void startCameraChooseHeadImage(String resultJson) {
                // Same permission flow as startCamera, but it uses request code 3 and ends in the
                // square-crop avatar picker, whose cropped file onActivityResult uploads through
                // UpLoadUserHeadPic.
                dreamWorldOpen = null;
                headImage = new UpHeadImage();
                headImage.setMessage(resultJson);
                //动态创建权限
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //如果没有授权，弹出一个框
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ToastUtil.showToast(UiUtils.getContext(), "请授权!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        //否则直接请求权限
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }
                } else {
                    //如果授权了  直接选择头像
                    ChooseHeadImage();
                }
            }

            // Returns CacheUtils' total size string for the page to display.
            @Override
            @JavascriptInterface
            public String getCacheSize() {
                try {
                    cacheSize = CacheUtils.getTotalCacheSize(MainActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cacheSize;
            }

            @Override
            @JavascriptInterface
            public void cleanGetCache() {
                CacheUtils.cleanInternalCache(MainActivity.this);
            }

            // SPUtils.clear wipes the stored values, including the "stuBuf" login data and the
            // shock and voice choices, before LoginActivity starts. It then calls
            // ManageActivity.deleteActivity, the same call the double-back exit uses.
            @Override
            @JavascriptInterface
            public void exitAccountNumber() {
                SPUtils.clear(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                ManageActivity.getInstance().deleteActivity();
            }

            // The number is kept in callPhone before the permission check, because the grant
            // arrives later in onRequestPermissionsResult and needs it there.
            @Override
            @JavascriptInterface
            public void callPhone(String resultJson) {
                callPhone = new CallPhone();
                callPhone.setPhoneNumber(resultJson);
                //动态创建权限
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    //如果没有授权，弹出一个框
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CALL_PHONE)) {
                        ToastUtil.showToast(UiUtils.getContext(), "请授权!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        //否则直接请求权限
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                    }
                } else {
                    //如果授权了  拨打电话
                    openPhone(resultJson);//拨打电话
                }
            }

            // Sets the type 11 marker and reuses request code 1, so after the grant the same
            // openAlbum runs. onActivityResult then recognises this flow by the marker.
            @Override
            @JavascriptInterface
            public void dreamWordOpenCamera() {
                dreamWorldOpen = new DreamWorldOpen();
                dreamWorldOpen.setType(11);
                //动态创建权限
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //如果没有授权，弹出一个框
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ToastUtil.showToast(UiUtils.getContext(), "请授权!");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        //否则直接请求权限
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    //如果授权了  直接打开相册
                    openAlbum();
                }
            }

            // Returns 2 until a choice has been stored, because changeShockState only ever writes
            // 0 or 1.
            @Override
            @JavascriptInterface
            public int getShockState() {
                return (int) SPUtils.get(UiUtils.getContext(), "shock", 2);
            }

            // Like getShockState, this returns 2 until changeVoiceState has stored 0 or 1.
            @Override
            @JavascriptInterface
            public int getVoiceState() {
                return (int) SPUtils.get(UiUtils.getContext(), "voice", 2);
            }

            // For 1, it cancels any running vibration and stores 1. For 0, it plays the pattern
            // once as a preview and stores 0. Any other value stores nothing and returns 1.
            @Override
            @JavascriptInterface
            public int changeShockState(int x) {//1—不震动 0---震动
                if(x == 1){
                    //不震动
                    Vibrator vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    //取消震动
                    vibrator.cancel();
                    SPUtils.put(UiUtils.getContext(), "shock", 1);
                    return 1;
                }else if(x == 0){
                    //震动
                    Vibrator vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    //         第一个｛｝里面是节奏数组， 第二个参数是重复次数，-1为不重复，0一直震动
                    long[] pattern = {300, 500};     //自定义震动效果
                    // The pattern alternates off and on durations, so {300, 500} waits 300 ms and
                    // then vibrates for 500 ms. A repeat index of -1 plays it once.
                    vibrator.vibrate(pattern, -1);    //等待300毫秒后震动500毫秒
                    SPUtils.put(UiUtils.getContext(),"shock",0);
                    return 0;

                }
                return 1;
            }

            // For 1, it stores the muted state 1. For 0, it plays the default notification sound
            // once and stores 0. Other values store nothing and return 1.
            @Override
            @JavascriptInterface
            public int changeVoiceState(int x) {//1—静音 0---非静音
                if(x == 1){
                    //去掉铃声
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(MyApplication.context, notification);
                    r.stop();
                    SPUtils.put(UiUtils.getContext(),"voice",1);
                    return 1;
                }else if(x == 0) {
                    //正常状态，开启铃声
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(MyApplication.context, notification);
                    r.play();
                    SPUtils.put(UiUtils.getContext(),"voice",0);
                    return 0;
                }
                return 1;
            }

        }, "android");
        //设置Web视图
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true here means the WebView itself never follows the link; this method
            // either hands the link to another app or loads it explicitly.
            @Override
            //拦截 url 跳转,在里边添加点击链接跳转或者操作
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL falls back to the WebView's default handling.
                if (url == null) return false;

                try {
                    //本地页面以外的地址交给系统打开，不在带有js接口的WebView中加载
                    if (url.startsWith("baiduboxapp://") || url.startsWith("baiduboxlite://") || url.startsWith("bdwenku://")
                            || !url.startsWith("file:///android_asset/")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个URL Scheme 的APP)
                    // This covers startActivity failing when no installed app handles the scheme;
                    // the link is dropped and the page stays where it is.
                    return true;
                }
                //本地页面在当前WebView中加载
                mWebView.loadUrl(url);
                // Local asset pages load in this same WebView, so they keep access to the
                // "android" bridge.
                return true;
            }
        });

    }
    //适配刘海屏手机，调整WebView顶部边距
    private void fitLiuHaiPin() {
        // The four checks run in order, and each one overwrites the top margin, so the last
        // matching check wins. For example, with a status bar of 90 px and a matching vendor
        // check, the vendor margin replaces the 70 px set for the tall status bar. The cast
        // requires llWebView's parent in activity_main to be a RelativeLayout.
        int statusBarHeight = PhoneStyleUtils.getStatusBarHeight(this);

        if (statusBarHeight>80){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llWebView.getLayoutParams();
            layoutParams.setMargins(0, 70, 0, 0);
            llWebView.setLayoutParams(layoutParams);
        }
        boolean isHwPhone = PhoneStyleUtils.hasHuaWeiNotchInScreen(this);
        if (isHwPhone){
            int[] notchSize = PhoneStyleUtils.getNotchSize(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llWebView.getLayoutParams();
            // The margin is the second array element minus 50; for example, a value of 80 gives a
            // top margin of 30.
            layoutParams.setMargins(0, notchSize[1]-50, 0, 0);
            llWebView.setLayoutParams(layoutParams);
        }
        boolean isOppOPhone = PhoneStyleUtils.hasNotchInScreenAtOppo(this);
        if (isOppOPhone){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llWebView.getLayoutParams();
            layoutParams.setMargins(0, 40, 0, 0);
            llWebView.setLayoutParams(layoutParams);
        }
        boolean isViVoPhone = PhoneStyleUtils.hasNotchInScreenAtVivo(this);
        if (isViVoPhone){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llWebView.getLayoutParams();
            layoutParams.setMargins(0, 40, 0, 0);
            llWebView.setLayoutParams(layoutParams);
        }
    }

    //拨打电话
    private void openPhone(String phoneNumber) {
        // ACTION_CALL places the call straight away rather than opening the dialer, so it needs
        // CALL_PHONE to be granted. For example, "12345" becomes the URI "tel:12345".
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Picks exactly one image, crops it at a fixed 1:1 ratio to 200x200 and compresses it. Because
     * crop is enabled, the result has isCut set, and onActivityResult uploads it as the avatar.
     */
    private void ChooseHeadImage() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)//主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选(复选框)  or 单选(头像选择)
                .previewImage(false)// 是否可预览图片
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(1, 1)
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .cropWH(200, 200)
                .rotateEnabled(false) // 裁剪是否可旋转图片 default true
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 default true
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

    }

    /**
     * 点击上传图片的回调
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        // ThreadMode.MAIN delivers the event on the UI thread, which the WebView calls need. The
        // message is placed inside single quotes as the argument of isAndroidFn.
        String message = messageEvent.getMessage().toString();
        mWebView.loadUrl("javascript: isAndroidFn('" + message + "')");
    }


    //向服务器上传图片
    private void UploadPictureToSever(final String studentSubject) {
        // Builds one PrePic for each DataBean in the parsed JSON, encodes the image files it
        // lists, and posts the serialized list with the stored access token. The page's process
        // callback receives aUrl plus a status: the server code, or 3 on a network error.
        Gson gsons = new Gson();
        List<PrePic> list = new ArrayList<PrePic>();
        //利用gson把String类型的json数据转换为StudentSubject类
        StudentSubject student = gsons.fromJson(studentSubject, StudentSubject.class);
        //把第一层所有的data拿出来
        List<StudentSubject.DataBean> iData = student.getIsData();
        // The loop overwrites these on each pass, so the callbacks use the last item's values. For
        // items A then B, process receives B's aUrl. With an empty list the three stay null, "[]"
        // is posted, and the callback passes the text null.
        String aurls = null;
        String type1 = null;
        String type2 = null;
        for (int j = 0; j < iData.size(); j++) {
            String string = null;
            prepic = new PrePic();
            StudentSubject.DataBean dataBean = iData.get(j);
            int subjectId = dataBean.getNumber();
            String aukey = dataBean.getAukey();
            // parseInt throws NumberFormatException on a non-numeric userId or type, which ends
            // the method before any request is sent.
            int studentId = Integer.parseInt(dataBean.getUserId());
            int type = Integer.parseInt(dataBean.getType());
            aurls = dataBean.getaUrl();
            type1 = dataBean.getIsType1();
            type2 = dataBean.getIsType2();
            // Each comma-separated path is converted to base64, and the results are joined with
            // commas in the same order. For example, "a.png,b.png" becomes "<base64 of a>,<base64
            // of b>".
            String targetUrl = dataBean.getTargetUrl();//以逗号分隔的图片路径，逐个转换为base64字符串
            String[] split = targetUrl.split(",");
            String str = null;
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                str = ImgBase64Util.GetImageStr(s);
                //多张图片的base64字符串用逗号拼接
                if (string == null) {
                    string = str;
                } else {
                    string = string + "," + str;
                }
            }
            prepic.setImgStr(string);
            prepic.setAukey(aukey);
            prepic.setStudentId(studentId);
            prepic.setSubjectId(subjectId);
            prepic.setType(type);
            list.add(prepic);
        }
        String StudentSubject = gsons.toJson(list);
        // Final copies so the anonymous callback below can capture them.
        final String aurl = aurls;
        final String isType1 = type1;
        final String isType2 = type2;
        // Falls back to an empty token when none is stored, and the request is still sent.
        String token = (String) TokenUtils.get(UiUtils.getContext(), "token", "");
        OkHttpUtils
                .post()
                .url(Constant.S_CAMERA_CHOOSE_IMAGE_URL)
                .addParams("access_token", token)
                .addParams("StudentSubject", StudentSubject)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The null check covers a response that arrives after onDestroy has
                        // cleared the WebView.
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript: process('" + aurl + "',3)");
                        }
                        ToastUtil.showToast(MainActivity.this, "上传失败！");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (mWebView == null) {//界面已销毁
                            return;
                        }
                        Gson gsons = new Gson();
                        PicParameter showCodeBean = gsons.fromJson(response, PicParameter.class);
                        // Code 0 also passes isType1 and isType2, inserted without quotes, so they
                        // reach the script as literals. For example, aUrl "x", code 0, types "1"
                        // and "0" give process('x',0,1,0). Codes other than 0, 1 or 2 produce no
                        // call.
                        int code = showCodeBean.getCode();
                        //在调用js方法的时候，传一个参数进行拼接，作为回调的标记位，判断是哪个按钮发出的请求
                        if (code == 0) {
                            mWebView.loadUrl("javascript: process('" + aurl + "'," + code + "," + isType1 + "," + isType2 + ")");
                        }
                        if (code == 1) {
                            mWebView.loadUrl("javascript: process('" + aurl + "'," + code + ")");
                        }
                        if (code == 2) {
                            mWebView.loadUrl("javascript: process('" + aurl + "'," + code + ")");
                        }
                    }
                });
    }

    /**
     * This picker has multi-select mode, preview and camera, but no crop, so results from it never
     * have isCut set and skip the avatar upload.
     */
    private void openAlbum() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)//主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选(复选框) or 单选(头像选择)
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * A Handler created on the main thread during onActivityResult runs this 500 ms later. The
     * null check covers the activity being destroyed during the delay.
     */
    public void setPlatformType(String result) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript: cameraResult('" + result + "')");
                }
            }
        }, 500);


    }

    /**
     * Only RESULT_OK with CHOOSE_REQUEST is handled, so a cancelled picker sends nothing back to
     * the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    //主要判断 然后再拿到数据
                    imagePaths = PictureSelector.obtainMultipleResult(data);
                    // Joins the compressed paths with commas and no trailing comma; for example,
                    // two images give "p1,p2". imageCutPath keeps the cut path of the last cropped
                    // image.
                    Log.i("imagePaths", "imagePaths" + imagePaths);
                    StringBuffer stringBuffer = new StringBuffer();
                    String imageCutPath = null;//选图进行了裁剪后的图片
                    for (int i = 0; i < imagePaths.size(); i++) {
                        String compressPicturePath = imagePaths.get(i).getCompressPath();
                        boolean isCut = imagePaths.get(i).isCut();
                        if (isCut) {
                            imageCutPath = imagePaths.get(i).getCutPath();
                        }
                        stringBuffer.append(compressPicturePath);
                        if (i + 1 == imagePaths.size()) {
                            //最后一张图片，不需要添加“，”号了
                        } else {
                            stringBuffer.append(",");
                        }
                    }
                    // cameraResult always receives the paths, including in the avatar flow.
                    setPlatformType(stringBuffer.toString());
                    if (imageCutPath != null) {
                        commitCutPathToService(imageCutPath);//对选图裁剪过的，则提交到后台
                    }
                    // Because maxSelectNum is 1, the joined string here holds a single path, which
                    // dreamWorldOpenSetPlatformType treats as one file.
                    if (dreamWorldOpen != null) {
                        if (dreamWorldOpen.getType() == 11) {
                            dreamWorldOpenSetPlatformType(stringBuffer.toString());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The base64 conversion runs at once; only the JavaScript call waits the 500 ms.
     */
    private void dreamWorldOpenSetPlatformType(final String imagePath) {
        final String imageBase64 = ImgBase64Util.GetImageStr(imagePath);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript: dreamWordUpLoadPic('" + imageBase64 + "')");
                }
            }
        }, 500);
    }

    /**
     * Same delayed pattern as dreamWorldOpenSetPlatformType, but the cropped avatar goes to the
     * page's UpLoadUserHeadPic.
     */
    private void commitCutPathToService(final String cutPath) {
        final String cutPathImageBase64 = ImgBase64Util.GetImageStr(cutPath);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript: UpLoadUserHeadPic('" + cutPathImageBase64 + "')");
                }
            }
        }, 500);
    }

    /**
     * The request codes match the bridge methods: 1 is storage for startCamera and
     * dreamWordOpenCamera, 2 is CALL_PHONE for callPhone, and 3 is storage for the avatar. The
     * length check covers an interrupted request, which delivers empty results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();//打开相册
                } else {
                    // Permission Denied
                    Toast.makeText(MainActivity.this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads the number that the callPhone bridge method stored before asking for
                    // permission.
                    String phoneNumber = callPhone.getPhoneNumber();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + phoneNumber);
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    // Permission Denied
                    Toast.makeText(MainActivity.this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ChooseHeadImage();//更换用户头像
                } else {
                    // Permission Denied
                    Toast.makeText(MainActivity.this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The back key has four outcomes. With history and an ordinary name, an empty jumpName goes
     * back in history. "block.html" reloads that page and keeps the name, so each back press
     * returns there. Any other name loads that asset page once and clears jumpName. "quit" needs a
     * second press within 1500 ms to exit, and "disable" only shows a toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && !jumpName.equals("quit") && !jumpName.equals("disable")) {
            if (jumpName.isEmpty() || jumpName == null) {
                mWebView.goBack();
            } else {
                if (!jumpName.equals("block.html")) {
                    mWebView.loadUrl("file:///android_asset/chuangchong/ccjm/" + jumpName);
                    jumpName = "";
                } else {
                    mWebView.loadUrl("file:///android_asset/chuangchong/ccjm/" + jumpName);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && jumpName.equals("quit")) {
            // For example, a press at 10000 ms shows the hint and stores the time. A press at
            // 11000 ms (1000 ms later) exits, while one at 12000 ms (2000 ms later) shows the hint
            // again.
            long secondClickBack = System.currentTimeMillis();
            if ((secondClickBack - firstClickBack) > 1500) {
                ToastUtil.showToast(UiUtils.getContext(), "再按一次退出应用程序");
                firstClickBack = secondClickBack;
            } else {
                ManageActivity.getInstance().deleteActivity();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && jumpName.equals("disable")) {
            ToastUtil.showToast(UiUtils.getContext(), "当前页面不能返回");
        }

        // Every branch except "quit" ends here, and super.onKeyDown is never called from this
        // method.
        return false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from the layout before destroy(). Nulling the field makes the
        // upload callbacks and delayed runnables skip it, and unregistering matches the EventBus
        // register call in onCreate.
        super.onDestroy();
        llWebView.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
        EventBus.getDefault().unregister(this);
    }
}
