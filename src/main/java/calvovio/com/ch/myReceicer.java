/*
 * Broadcast receiver for push-service intents, dispatched on the action string. Registration ids
 * and notification events are only logged. A custom message has its text posted on the default
 * EventBus as a MessageEvent and then triggers sound and vibration according to flags saved in
 * SPUtils.
 */
package calvovio.com.ch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import calvovio.com.ch.application.MyApplication;
import calvovio.com.ch.bean.MessageEvent;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;

public class myReceicer extends BroadcastReceiver {
    private static final String TAG = "myReceicer";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // 我们可以在这里收集RegistrationId
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            // 自定义消息不会展示在通知栏，完全要开发者写代码去处理

            Log.d(TAG, "收到了自定义消息,消息内容是：" + bundle.getString("cn.jpush.android.MESSAGE"));
            //处理消息
            String data = bundle.getString("cn.jpush.android.MESSAGE");
            // Hands the raw message text to any subscribers on the default EventBus before the
            // sound and vibration run.
            EventBus.getDefault().post(new MessageEvent(data));
            voiceAndShockControl();
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到了通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");

            bundle.getString("cn.jpush.android.ALERT");

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
    //JPush推送声音振动控制：学生端已开启时，教师端的设置不再重复或取消它
    private void voiceAndShockControl() {
        // Each flag uses 0 for on and 1 for off and defaults to 2 when unset, which matches
        // neither branch and leaves that effect untouched; voice and shock always apply, while the
        // t-prefixed pair applies only when its counterpart is not 0.
        int voice = (int) SPUtils.get(UiUtils.getContext(),"voice", 2);
        int shock = (int) SPUtils.get(UiUtils.getContext(),"shock", 2);
        int tShock = (int) SPUtils.get(UiUtils.getContext(),"tShock", 2);
        int tVoice = (int) SPUtils.get(UiUtils.getContext(),"tVoice", 2);
        if (shock == 1) {
            //关闭震动
            Vibrator vibrator = (Vibrator) UiUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();
        } else if (shock == 0) {
            //开启震动
            Vibrator vibrator = (Vibrator) UiUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 300 ms and then vibrates for 500 ms; repeat index -1 plays it
            // once.
            vibrator.vibrate(new long[]{300, 500}, -1);
        }
        if (voice == 1) {
            //关闭声音
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Context context = MyApplication.context;
            // Sound uses the application context held in MyApplication, while vibration uses the
            // one from UiUtils.
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.stop();
        } else if (voice == 0) {
            //开启声音
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Context context = MyApplication.context;
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }
        // Skipped when shock is 0, so vibration turned on by the first flag is never cancelled
        // here; for example shock 0 with tShock 1 vibrates once, while shock 2 with tShock 0
        // vibrates from this block.
        if (tShock == 1 && shock != 0) {
            //关闭震动
            Vibrator vibrator = (Vibrator) UiUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();
        } else if (tShock == 0 && shock != 0) {
            //开启震动
            Vibrator vibrator = (Vibrator) UiUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{300, 500}, -1);
        }
        // The same rule for sound: voice 0 with tVoice 1 still plays, and voice 1 with tVoice 0
        // first stops and then plays the default notification sound.
        if (tVoice == 1 && voice != 0) {
            //关闭声音
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Context context = MyApplication.context;
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.stop();
        } else if (tVoice == 0 && voice != 0) {
            //开启声音
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Context context = MyApplication.context;
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }
    }
}
