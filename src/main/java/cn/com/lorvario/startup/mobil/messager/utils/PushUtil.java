/*
 * Posts a status-bar notification for the newest incoming message, but only while the app is not
 * in the foreground. The title is the C2C peer's display name or the group's name. The text is
 * taken from the message's first element. Every notification uses ID 1, so each one replaces the
 * previous one. The shared static counter pushNum grows by one per posted notification and is
 * shown as the notification number until resetPushNum sets it back to zero.
 */
package cn.com.lorvario.startup.mobil.messager.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;

import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class PushUtil {

    private final static int pushId = 1;
    /**
     * The counter is pre-incremented where it is used, so the first notification after a reset
     * shows 1.
     */
    private static int pushNum = 0;

    public static void PushNotify(TIMMessage lastMsg, Context context) {

        if (lastMsg == null)
            return;

        if (Foreground.get().isForeground())
            return;

        TIMConversationType msgType = lastMsg.getConversation().getType();

        // Any other conversation type falls through and posts nothing.
        if (msgType == TIMConversationType.Group || msgType == TIMConversationType.C2C) {

            String senderStr = "";
            switch (msgType) {
                case C2C:
                    senderStr = UserInfoManagerNew.getInstance().getDisplayName(lastMsg.getConversation().getPeer());
                    break;
                case Group:
                    GroupInfo info = UserInfoManagerNew.getInstance().getGroupID2Info().get(lastMsg.getConversation().getPeer());
                    // For a group set to ReceiveNotNotify, the method returns before building
                    // anything, so pushNum is not incremented.
                    if(info.getMessageOpt() != TIMGroupReceiveMessageOpt.ReceiveNotNotify)
                        senderStr = info.getName();
                    else
                        return;
                    break;
                default:
                    break;
            }

            String contentStr="";
            // Only element 0 is examined. A message that starts with text shows that text even
            // when other elements follow.
            switch (lastMsg.getElement(0).getType()) {
                case Text:
                    TIMTextElem e = (TIMTextElem) lastMsg.getElement(0);
                    contentStr = e.getText();
                    break;
                case Image:
                    contentStr = context.getString(R.string.recent_image);
                    break;
                case File:
                    contentStr = context.getString(R.string.recent_file);
                    break;
                default:
                    contentStr = context.getString(R.string.recent_event);
                    break;
            }

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            // Tapping opens the launcher activity of the cn.com.lorvario.startup.mobile package, not
            // that of the passed context.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage("cn.com.lorvario.startup.mobile");
            // Request code 0 with no flags. Since the Intent is the same on every call, the system
            // can reuse the same PendingIntent.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            mBuilder.setContentTitle(senderStr).setContentText(contentStr)
                    .setContentIntent(intent).setNumber(++pushNum).setTicker(senderStr + ":" + contentStr)
                    .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(context.getApplicationInfo().icon);

            Notification notify = mBuilder.build();
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            // Reusing pushId means at most one of these notifications is ever shown.
            mNotificationManager.notify(pushId, notify);

        }
    }

    public static void resetPushNum() {
        pushNum = 0;
    }
}
