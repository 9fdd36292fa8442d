/*
 * Stand-in for the OPPO push SDK's service (com.coloros.mcssdk.PushService): the push system starts it
 * with a message; the extra "type" (command, app or spt) picks the processMessage that gets it, with the
 * extra "content". The SDK's own handling of each kind is left to the subclass.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    public static final String TYPE = "type";
    public static final String CONTENT = "content";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent == null ? "" : String.valueOf(intent.getStringExtra(TYPE));
        String content = intent == null ? null : intent.getStringExtra(CONTENT);
        if (type.equals("command")) {
            processMessage(this, new CommandMessage(content));
        } else if (type.equals("app")) {
            processMessage(this, new AppMessage(content));
        } else if (type.equals("spt")) {
            processMessage(this, new SptDataMessage(content));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
    }

    public void processMessage(Context context, AppMessage appMessage) {
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }
}
