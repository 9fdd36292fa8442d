/* Stand-in for the IM kit's conversation list: the current user's conversations; a click opens one. */
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private ListView listView;
    private List<Conversation> conversations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), title(conversation));
            }
        });
        EventBus.getDefault().register(this);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        refresh();
    }

    private void refresh() {
        // This stub lists every conversation type in one flat list, without the per-type and
        // grouped display the IM kit's list is configured with.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                if (getActivity() == null) {
                    return;
                }
                conversations = list;
                List<String> lines = new ArrayList<>();
                for (Conversation conversation : list) {
                    int unread = conversation.getUnreadMessageCount();
                    lines.add(title(conversation) + (unread > 0 ? " (" + unread + ")" : "") + "\n"
                            + ConversationFragment.describe(conversation.getLatestMessage()));
                }
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                conversations = new ArrayList<>();
                listView.setAdapter(null);
            }
        }, Conversation.ConversationType.values());
    }

    private static String title(Conversation conversation) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
        if (conversation.getConversationTitle() != null) {
            return conversation.getConversationTitle();
        } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE && user != null) {
            return user.getName();
        } else if (group != null) {
            return group.getName();
        }
        return conversation.getTargetId();
    }
}
