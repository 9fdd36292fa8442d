/*
 * A conversation picker that forwards messages. It loads private and group conversations, fills
 * their display names and portraits one by one, and on a tap sends each message passed in the
 * extra to the chosen conversation, then finishes with RESULT_OK. The conversations field is
 * shared by the load callback and the click handler.
 */
package cn.rongcloud.rce.kit.ui.forward;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.share.ShareAdapter;
import cn.rongcloud.rce.kit.share.ShareListFragment;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the private and group conversations, named as the share list names them; the picked one
 * gets each message of FORWARD_MESSAGE_LIST, then the screen closes with RESULT_OK.
 */
public class ForwardActivity extends BaseActivity {
    private static final String TAG = "ForwardActivity";
    /**
     * This starts empty and is replaced by the loaded list, which is the list the click handler
     * indexes.
     */
    private List<Conversation> conversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_fragment_conversation_list_extension);
        final View emptyView = findViewById(R.id.rc_conversation_list_empty_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rce_share_rv);
        // The adapter starts with the empty list and gets the real one through refresh.
        final ShareAdapter adapter = new ShareAdapter(conversations, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same list that was last passed to the adapter.
                forward(conversations.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // The trailing arguments limit the query to private and group conversations.
        IMTask.IMKitApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                // Replacing the field keeps click positions in step with the rows that refresh
                // shows.
                conversations = list;
                adapter.refresh(list);
                for (Conversation conversation : list) {
                    // Each conversation's display info arrives in its own callback, and only that
                    // row is redrawn when it does.
                    ShareListFragment.getConversationInfoByKit(conversation, new ShareListFragment.OnRefreshListener() {
                        @Override
                        public void done(Conversation conversation) {
                            adapter.refreshItem(conversation);
                        }
                    });
                }
                emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RceLog.e(TAG, "getConversationList failed " + errorCode);
                // A load failure is logged and treated as an empty list.
                emptyView.setVisibility(View.VISIBLE);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_forward_to);
    }

    private void forward(Conversation conversation) {
        // Each message's content is re-sent as a new message with no push content, extra data or
        // send callback. Sends are not awaited, and the screen closes right after queueing them.
        List<Message> messages = getIntent().getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
        for (Message message : messages) {
            RongIM.getInstance().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
                    message.getContent(), null, null, null);
        }
        setResult(RESULT_OK);
        finish();
    }
}
