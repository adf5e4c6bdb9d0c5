/*
 * Handles JPush broadcasts: a received notification pings the message-receiver listener held by
 * the parameters proxy, and an opened notification launches an activity and then rebroadcasts
 * where to go. On opening, if AppManager finds MainActivity among its tracked activities it is
 * started directly; otherwise every tracked activity is finished and SplashActivity starts. The
 * push's "module" extra then picks a pushLocation of 1, 2 or 3, written both into the outgoing
 * JPUSH_NAME broadcast and SplashActivity's static getPush, with "weekly" also storing the id in
 * SplashActivity.weekid. Registration, custom-message and other actions do nothing beyond debug
 * logging.
 */
package cn.galvetor.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.SplashActivity;
import cn.galvetor.parent.utils.AppManager;
import cn.galvetor.parent.utils.LogUtils;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiver extends BroadcastReceiver {
    private static final String TAG = "<MsgReceiver>";
    /**
     * Action of the broadcast sent after a notification is opened; receivers registered for it
     * read the newFresh and pushLocation extras.
     */
    public final static String JPUSH_NAME = "cn.galvetor.parent.receiver.jPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
            Intent mIntent = new Intent(JPUSH_NAME);
            // The extras are parsed for module and id before the action is checked, for every
            // action; missing extras, module or id count as empty. A JSONException (malformed
            // extras) ends handling after only a stack trace.
            JSONObject eJson = new JSONObject(extra == null ? "{}" : extra);
            String module = eJson.optString("module");
            long id = eJson.optLong("id");
            if (LogUtils.DEBUG) {
                LogUtils.d(TAG, "onReceive - " + intent.getAction());
            }
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // registration broadcasts need no handling
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "收到了自定义消息=====>");
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "收到了通知=====>");
                }
                // The listener is optional; when none is set, a received notification has no
                // effect beyond logging.
                if (FLParametersProxyFactory.getProxy().getIFLMsgReceiverListener() != null) {
                    FLParametersProxyFactory.getProxy().getIFLMsgReceiverListener().onMsgReceiver();
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "用户点击打开了通知=====>");
                }
                Intent i;
                if (AppManager.getAppManager().findActivity(MainActivity.class)) {
                    if (LogUtils.DEBUG) {
                        LogUtils.d(TAG, "打开主界面=====>");
                    }
                    i = new Intent(context, MainActivity.class);
                } else {
                    if (LogUtils.DEBUG) {
                        LogUtils.d(TAG, "打开启动页=====>");
                    }
                    // Set only on the splash path, so newFresh is present in the broadcast only
                    // when MainActivity was not found.
                    mIntent.putExtra("newFresh", 1);
                    AppManager.getAppManager().finishAllActivity();
                    i = new Intent(context, SplashActivity.class);
                    i.putExtra("getExtra", "this is info");
                }
                // The context belongs to a receiver, not an activity, so starting an activity from
                // it needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                // module is never null because optString yields an empty string when the key is
                // missing; an unmatched value leaves pushLocation unset and getPush unchanged.
                if (module.equals("grow")) {
                    LogUtils.i(TAG, "in grow");
                    mIntent.putExtra("pushLocation", 1);
                    SplashActivity.getPush = 1;
                } else if (module.equals("message")) {
                    LogUtils.i(TAG, "in message");
                    mIntent.putExtra("pushLocation", 2);
                    SplashActivity.getPush = 2;
                } else if (module.equals("weekly")) {
                    LogUtils.i(TAG, "in weekly");
                    mIntent.putExtra("pushLocation", 3);
                    SplashActivity.getPush = 3;
                    // optLong gives 0 when id is missing or not a number, so weekid can become 0.
                    SplashActivity.weekid = id;
                }
                // Sent for every opened notification, even when no module matched.
                context.sendBroadcast(mIntent);

            } else {
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, "Unhandled intent - " + intent.getAction());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
