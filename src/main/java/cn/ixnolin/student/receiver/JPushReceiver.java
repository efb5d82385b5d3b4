/*
 * Turns JPush broadcasts into in-app actions: for custom messages and opened notifications it
 * parses the JSON extra into a JPushMessage. It then either posts a JPushEvent on the default
 * EventBus when the app's task is on top, or, in the background, shows a system notification or
 * starts HomeActivity carrying the message as JSON. isForeground decides between the two paths on
 * both branches.
 */
package cn.ixnolin.student.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.JPushEvent;
import cn.ixnolin.student.model.JPushMessage;
import cn.ixnolin.student.ui.BrowserActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.util.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = JPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, ">>>onReceive");
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "Action : " + intent.getAction());

        JPushMessage jPushMessage = null;
        // All three actions parse the EXTRA_EXTRA payload; any other action leaves the message
        // null and returns below, as does an empty payload.
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)
                || intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                || intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            String pushMsg = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.e(TAG, JSON.toJSONString(pushMsg));
            if (TextUtils.isEmpty(pushMsg)) return;
            jPushMessage = JSON.parseObject(pushMsg, JPushMessage.class);
        }

        if (null == jPushMessage) return;

        // NOTIFICATION_RECEIVED passes the parse step but matches neither branch below, so it has
        // no further effect.
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            Log.e(TAG, ">>>MESSAGE_RECEIVED");
            if (isForeground(context)) {
                Log.e(TAG, ">>>HAHAHA");
                EventBus.getDefault().post(new JPushEvent(jPushMessage));
            } else {
                String title = context.getString(R.string.app_name);
                String content = jPushMessage.getMsg();

                // A message without msg text produces no notification and is dropped.
                if (!TextUtils.isEmpty(content)) {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);

                    // The back stack is BrowserActivity's declared parent activities followed by
                    // HomeActivity, so pressing back from Home navigates up that parent chain.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    Intent homeIntent = new Intent(context, HomeActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // HomeActivity receives the message re-serialized as JSON under
                    // extra_jpush_message, the same key the notification-opened path uses.
                    homeIntent.putExtra("extra_jpush_message", JSON.toJSONString(jPushMessage));
                    stackBuilder.addParentStack(BrowserActivity.class);
                    stackBuilder.addNextIntent(homeIntent);
                    // The random id serves both as the notification id and the PendingIntent
                    // request code, so each notification is shown separately and carries its own
                    // extra instead of replacing the previous one.
                    int notificationId = new Random().nextInt();
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    notificationId,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(notificationId, mBuilder.build());
                }
            }
        } else if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            if (isForeground(context)) {
                EventBus.getDefault().post(new JPushEvent(jPushMessage));
            } else {
                // NEW_TASK is required because a receiver's context is not an Activity; CLEAR_TOP
                // with SINGLE_TOP reuses an existing HomeActivity at the top of the stack.
                Intent homeIntent = new Intent(context, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                homeIntent.putExtra("extra_jpush_message", JSON.toJSONString(jPushMessage));
                context.startActivity(homeIntent);
            }
        }

    }

    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and reports foreground when its top activity belongs
        // to this package; an empty list counts as background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


}
