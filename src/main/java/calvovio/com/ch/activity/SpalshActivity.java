/*
 * Splash screen shown full-screen without a title bar. After 2 seconds it opens GuideActivity when
 * the stored "isFirstIn" flag is true, which is also the default when the flag is unset, and
 * ChoiceActivity otherwise. It then finishes itself without changing the flag.
 */
package calvovio.com.ch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import calvovio.com.ch.R;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.UiUtils;

/**
 * 启动页
 */

public class SpalshActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them later makes the
        // framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除应用title
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spalsh);

        //延时2秒后跳转
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                //获取是否第一次进入应用
                boolean isFirstIn = (boolean) SPUtils.get(UiUtils.getContext(), "isFirstIn", true);
                if(isFirstIn){//是第一次进入
                    Intent intent = new Intent(SpalshActivity.this,GuideActivity.class);
                    startActivity(intent);

                }else{
                    Intent intent = new Intent(SpalshActivity.this,ChoiceActivity.class);
                    startActivity(intent);
                }
                // Finishing means Back from the next screen does not return to the splash.
                SpalshActivity.this.finish();
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for a plain Handler.
                return false;
            }
        }).sendEmptyMessageDelayed(0,2000);
    }
}
