/*
 * Registers every screen that extends this base with the shared activity manager when it is
 * created, and removes it again in onDestroy after the platform's own teardown has run.
 */
package calvovio.com.ch.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import calvovio.com.ch.constant.ManageActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加到界面管理，退出时统一关闭
        ManageActivity.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManageActivity.getInstance().removeActivity(this);
    }
}
