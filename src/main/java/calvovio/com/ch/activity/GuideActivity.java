/*
 * Shows a one-time guide screen. Its enter button stores isFirstIn as false in the shared
 * preferences, opens the choice screen and finishes the guide.
 */
package calvovio.com.ch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import calvovio.com.ch.R;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.UiUtils;

/**
 * 引导页，只在第一次进入时显示
 */
public class GuideActivity extends BaseActivity {

    private Button btEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        btEnter = findViewById(R.id.bt_enter);
        btEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录已经进入过
                SPUtils.put(UiUtils.getContext(), "isFirstIn", false);
                startActivity(new Intent(GuideActivity.this, ChoiceActivity.class));
                // Finishing takes the guide off the back stack, so pressing back on the choice
                // screen does not return here.
                finish();
            }
        });
    }
}
