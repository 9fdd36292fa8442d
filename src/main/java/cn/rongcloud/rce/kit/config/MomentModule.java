package cn.rongcloud.rce.kit.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.rongcloud.rce.kit.ui.forward.ForwardActivity;
import cn.rongcloud.rce.kit.ui.forward.ForwardConst;
import cn.rongcloud.rce.lib.SimpleResultCallback;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rongcloud.moment.kit.RongMomentKit;

import java.util.ArrayList;

/**
 * Opens the moment SDK's screens, set up with the app's handler of their clicks: a picture is
 * forwarded through ForwardActivity.
 */
public class MomentModule {
    /**
     * Everyone's moments; the callback is told true: the new moments are shown, so their reminder
     * closes.
     */
    public static void startPublicMomentActivity(View view, SimpleResultCallback<Boolean> callback) {
        init(view.getContext());
        RongMomentKit.getInstance().startMomentActivity(view.getContext(), null);
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** One user's moments; the callback is told false: the reminder of the new moments stays. */
    public static void startPrivateMomentActivity(View view, String userId, SimpleResultCallback<Boolean> callback) {
        init(view.getContext());
        RongMomentKit.getInstance().startMomentActivity(view.getContext(), userId);
        if (callback != null) {
            callback.onSuccess(false);
        }
    }

    private static void init(Context context) {
        RongMomentKit.getInstance().init(context);
        RongMomentKit.getInstance().setOnMomentClick(new RongMomentKit.OnMomentClick() {
            @Override
            public void onForwardClick(View view, Uri uri) {
                ArrayList<Message> messages = new ArrayList<>();
                messages.add(Message.obtain("", Conversation.ConversationType.PRIVATE, FileMessage.obtain(uri)));
                Intent intent = new Intent(view.getContext(), ForwardActivity.class);
                intent.putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, messages);
                view.getContext().startActivity(intent);
            }
        });
    }
}
