/*
 * Lists the user's private and group conversations so that a file received through an ACTION_SEND
 * intent can be sent into one of them. When the view is created, the fragment reads the stream Uri
 * from the host activity's intent, registers for connection changes and shows a loading dialog.
 * 300 ms later it either leaves for a splash screen when the VPN is not online or loads the
 * conversation list. Each loaded row then gets its title and portrait filled in asynchronously.
 * Confirming a row sends an optional note as text and the file as a file message, and a successful
 * file send closes the host activity.
 */
package cn.rongcloud.rce.kit.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.share.utils.UriUtil;
import cn.rongcloud.rce.kit.ui.widget.LoadingDialog;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.SangforAuthManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * As a connection observer, the fragment reloads the list each time the IM connection reaches
 * CONNECTED. So the list can be loaded both from here and from the delayed VPN check.
 */
public class ShareListFragment extends Fragment implements IMTask.ConnectStateObserver {
    private final static String TAG = ShareListFragment.class.getSimpleName();

    /**
     * The load result replaces this field wholesale, and item clicks index into it. It must
     * therefore stay the same list the adapter was last refreshed with, or positions will point at
     * the wrong conversation.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    private LinearLayout noResultLayout;
    private ShareAdapter adapter;
    private String link;
    private String linkUrl;

    private String description;
    private String linkTitle;
    private String linkImage;
    /**
     * Set once by initData from EXTRA_STREAM and read when a share is confirmed; initData finishes
     * the host activity if it stays null or empty.
     */
    private Uri uri;
    /**
     * Created in onCreateView and shown before the delayed check; initListView dismisses it on
     * success, on an empty result and on error.
     */
    private LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_conversation_list_extension, container, false);
        noResultLayout = (LinearLayout) view.findViewById(R.id.rc_conversation_list_empty_layout);
        dialog = LoadingDialog.create(getActivity());
        // Paired with the removal in onDestroy, so the observer is registered for exactly as long
        // as the fragment exists.
        IMTask.getInstance().addConnectStateObserver(this);

        // Runs before the list is set up, so a missing stream Uri finishes the activity early;
        // view creation still continues to the end.
        initData();

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rce_share_rv);
        adapter = new ShareAdapter(conversationList, getActivity());
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);
        rv.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.show();
                // Clearing these window flags lets the note EditText in the custom layout take
                // focus and receive keyboard input. Without this, a dialog built with no editable
                // view stays unfocusable for the IME.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                final Window window = alertDialog.getWindow();
                // The custom layout is set after show(), so all of the views below must be looked
                // up on the window rather than on an inflated view.
                window.setContentView(R.layout.rce_share_dialog);

                Button ok_btn = (Button) window.findViewById(R.id.share_ok);
                Button cancel_btn = (Button) window.findViewById(R.id.share_cancel);

                TextView title = (TextView) window.findViewById(R.id.share_title);
                // The conversation is captured at the time of the click, so a later reload of the
                // list does not change the target of this dialog.
                final Conversation conversation = conversationList.get(position);
                title.setText("分享给：" + conversation.getConversationTitle());

                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The shared Uri is turned into an absolute file path. A path that
                        // resolves inside this app's own data directory is refused with the error
                        // toast, and nothing is sent.
                        String filePath = UriUtil.getFileAbsolutePath(getContext(), uri);
                        if (isInAppDataDir(filePath)) {
                            Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                            return;
                        }

                        EditText editText = (EditText) window.findViewById(R.id.share_say);
                        String intro = editText.getText().toString();

                        // An empty note sends nothing, and a non-empty note goes out as a separate
                        // text message before the file. Its result is not reported.
                        if (!TextUtils.isEmpty(intro)) {
                            sendRemindMessage(conversation.getConversationType(), conversation.getTargetId(), intro);
                        }

                        //文件分享
                        Uri file = Uri.parse("file://" + filePath);
                        FileMessage fileMessage = FileMessage.obtain(file);
                        // Kept for the send callbacks, which may come after the fragment has
                        // left its activity.
                        final Activity activity = getActivity();
                        if (fileMessage != null) {
                            // The message type is the file-name extension; for example,
                            // "report.final.pdf" gives "pdf".
                            fileMessage.setType(getExtension(file.getLastPathSegment()));
                            Message message = Message.obtain(conversation.getTargetId(), conversation.getConversationType(), fileMessage);
                            // Only success and error are handled. Success shows a toast and
                            // finishes the host activity captured above, while error only shows a
                            // toast and leaves the list open for another try.
                            RongIM.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                                @Override
                                public void onProgress(Message message, int i) {

                                }

                                @Override
                                public void onCanceled(Message message) {

                                }

                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {
                                    Toast.makeText(activity, R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    Toast.makeText(activity, R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Dismissed as soon as the send is started, without waiting for the send
                        // callbacks.
                        alertDialog.dismiss();

                    }
                });

                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // The loading dialog stays up until initListView's callback dismisses it.
        dialog.show();
        // The 300 ms delay defers the VPN status check until after view creation. If the status is
        // not VPNONLINE, the splash activity is looked up by name and started in a cleared new
        // task. The current activity is finished even if that lookup or start throws; otherwise,
        // the conversation list is loaded.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SangforAuthManager.getInstance().queryStatus().toString().equals((IConstants.VPNStatus.VPNONLINE.toString()))) {
                    try {
                        Class splashActivityClass = Class.forName("cn.horitech.com.SplashActivity");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), splashActivityClass);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getActivity().finish();
                } else {
                    initListView();
                }
            }
        },300);

        return view;
    }

    private String getExtension(String url) {
        // lastIndexOf returns -1 when there is no dot, so the +1 gives index 0 and the whole name
        // is returned; for example, "README" gives "README".
        return url.substring(url.lastIndexOf('.') + 1);
    }

    /**
     * Returns false for a null path. It returns true when the path cannot be canonicalized, so an
     * unresolvable path counts as inside the data directory and the share is refused.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." segments and symbolic links, so a path that only
            // reaches the data directory through them still matches.
            String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix stops sibling names from matching. With a data directory of
            // "/data/user/0/app", "/data/user/0/app_x/f" starts with "/data/user/0/app" but not
            // with "/data/user/0/app/", so it returns false.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void initData() {
        // The stream Uri is read only for ACTION_SEND intents that carry EXTRA_STREAM. If
        // getParcelable throws, the error is logged and uri stays null, which leads to the toast
        // and finish below.
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (Intent.ACTION_SEND.equals(intent.getAction()) &&
                bundle.containsKey(Intent.EXTRA_STREAM)) {
            try {
                uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString());
            }
        }
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            Toast.makeText(getActivity(), "shared link is empty, " + uri, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Any other status, such as a disconnect, leaves the current list as it is.
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            initListView();
        }
    }

    /**
     * Called back with the same Conversation object after its title and portrait have been set, so
     * the adapter can redraw that single row.
     */
    public interface OnRefreshListener {
        void done(Conversation conversation);
    }

    /**
     * Loads only PRIVATE and GROUP conversations. An empty or null result shows the empty layout.
     * On error, a log entry is written and the loading dialog is dismissed.
     */
    private void initListView() {

        // The two types passed at the end limit the result to private and group conversations.
        IMTask.IMKitApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> data) {
                if (data == null || data.size() == 0) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    return;
                }
                noResultLayout.setVisibility(View.GONE);
                // The returned list becomes both the field and the adapter's data, so click
                // positions and rows refer to the same entries.
                conversationList = data;
                adapter.refresh(conversationList);
                // Each conversation is filled in asynchronously, and its row is refreshed only
                // when its lookup succeeds. A failed lookup leaves that row as it came from the
                // list.
                for (final Conversation conversation : conversationList) {
                    //刷新会话列表数据
                    getConversationInfoByKit(conversation, new OnRefreshListener() {
                        @Override
                        public void done(Conversation conversation) {
                            adapter.refreshItem(conversation);
                        }
                    });
                }
                // The dialog closes once the list is shown, without waiting for the per-row
                // lookups started above.
                dialog.dismiss();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RceLog.e(TAG, "getConversationList was failed with error code:" + errorCode);
                dialog.dismiss();
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);

    }

    /**
     * PRIVATE conversations are filled from staff info, and every other type is treated as a
     * group. A group with no portrait URL gets one generated before done is called. done is
     * reached only from success callbacks, and not for a null group.
     */
    private static void getConversationInfo(final Conversation conversation, final OnRefreshListener onRefreshListener) {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserTask.getInstance().getStaffInfo(conversation.getTargetId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    conversation.setConversationTitle(staffInfo.getName());
                    conversation.setPortraitUrl(staffInfo.getPortraitUrl());
                    onRefreshListener.done(conversation);
                }
            });
        } else {
            GroupTask.getInstance().getGroupInfo(conversation.getTargetId(), new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(final GroupInfo groupInfo) {
                    // A group with a non-empty portrait URL is used as it is; otherwise a portrait
                    // is generated and the title is set only after that succeeds.
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
                        conversation.setConversationTitle(groupInfo.getName());
                        conversation.setPortraitUrl(groupInfo.getPortraitUrl());
                        onRefreshListener.done(conversation);
                    } else if (groupInfo != null) {
                        GroupTask.getInstance().generateAndRefreshGroupPortrait(groupInfo, new SimpleResultCallback<Uri>() {
                            @Override
                            public void onSuccessOnUiThread(Uri uri) {
                                conversation.setPortraitUrl(String.valueOf(uri));
                                conversation.setConversationTitle(groupInfo.getName());
                                onRefreshListener.done(conversation);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Tries the local user-info cache first, and uses a cached user or group only when both its
     * portrait Uri and its name are non-empty. Otherwise it falls back to the staff or group
     * lookups in getConversationInfo. On a cache hit, done is called before this method returns;
     * on a miss, it is called later from a callback, or not at all.
     */
    public static void getConversationInfoByKit(final Conversation conversation, final OnRefreshListener onRefreshListener) {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (userInfo != null && userInfo.getPortraitUri() != null && !TextUtils.isEmpty(userInfo.getPortraitUri().toString()) && !TextUtils.isEmpty(userInfo.getName())) {
                conversation.setConversationTitle(userInfo.getName());
                conversation.setPortraitUrl(String.valueOf(userInfo.getPortraitUri()));
                onRefreshListener.done(conversation);
            } else
                getConversationInfo(conversation, onRefreshListener);
        } else {
            Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (groupInfo != null && groupInfo.getPortraitUri() != null && !TextUtils.isEmpty(groupInfo.getPortraitUri().toString()) && !TextUtils.isEmpty(groupInfo.getName())) {
                conversation.setConversationTitle(groupInfo.getName());
                conversation.setPortraitUrl(String.valueOf(groupInfo.getPortraitUri()));
                onRefreshListener.done(conversation);
            } else
                getConversationInfo(conversation, onRefreshListener);
        }
    }

    /**
     * 发送引言消息
     *
     * @param type     会话类型
     * @param targetId 目标id
     * @param content  引言内容
     */
    private void sendRemindMessage(Conversation.ConversationType type, String targetId, String content) {
        // The three trailing nulls pass no push content, push data or callback, so the result of
        // this send is not observed.
        RongIM.getInstance().sendMessage(type, targetId, TextMessage.obtain(content),
                null, null, null);
    }

    /**
     * 发送分享消息
     *
     * @param type           会话类型
     * @param targetId       目标id
     * @param messageContent 消息实体
     */
    private void sendShareMessage(Conversation.ConversationType type, String targetId, MessageContent messageContent) {
        // Success shows a toast and finishes the host activity, and error only shows a toast. Both
        // callbacks go through getActivity() at the time they run.
        RongIM.getInstance().sendMessage(type, targetId, messageContent,
                null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer registered in onCreateView so that connection changes no longer
        // reach this fragment.
        IMTask.getInstance().removeConnectStateObserver(this);
    }
}
