/*
 * Handles the three message kinds that the push SDK's PushService delivers. Each handler first
 * passes the message to the superclass handler and then writes a debug log entry under the
 * OPPO_PUSH tag; for app and SptData messages the entry also includes the content.
 */
package cn.rongcloud.rce.kit.service;

import android.content.Context;

import cn.rongcloud.rce.lib.log.RceLog;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class OppoPushMessageService extends PushService {
    public static String OPPO_PUSH = "oppo_push";

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        RceLog.d(OPPO_PUSH, "Receive CommandMessage");
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        String content = appMessage.getContent();
        RceLog.d(OPPO_PUSH, "Receive AppMessage:" + content);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Unlike the other two handlers, this one hands the superclass the application context
        // rather than the context it was given.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        String content = sptDataMessage.getContent();
        RceLog.d(OPPO_PUSH, "Receive SptDataMessage:" + content);
    }
}
