/* Stand-in for the IM kit's conversation view: the messages (checkable) and a text input that sends. */
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private List<Message> messages = new ArrayList<>();
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = Conversation.ConversationType.valueOf(getArguments().getString(ConversationActivity.TYPE));
        targetId = getArguments().getString(ConversationActivity.TARGET_ID);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getActivity());
        // Rows are always checkable here; the IM kit's view enters a separate select mode for
        // checking messages.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText(R.string.rc_send);
        bar.addView(send);
        for (final IClickActions action : RongIM.getInstance().getMoreClickActions()) {
            ImageButton button = new ImageButton(getActivity());
            button.setImageDrawable(action.obtainDrawable(getActivity()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick(ConversationFragment.this);
                }
            });
            bar.addView(button);
        }
        root.addView(bar);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.length() == 0) {
                    return;
                }
                RongIM.getInstance().sendMessage(type, targetId, TextMessage.obtain(input.getText().toString()), null, null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                input.setText(null);
                                refresh();
                            }

                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                refresh();
                            }
                        });
            }
        });
        refresh();
        return root;
    }

    /**
     * This stub redraws the whole list from stored history only when the view opens or after a
     * send; messages arriving while it is shown don't appear, unlike the IM kit's view, which adds
     * them as they come.
     */
    private void refresh() {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        messages = RongIMClient.getInstance().getHistoryMessages(type, targetId);
        List<String> lines = new ArrayList<>();
        for (Message message : messages) {
            lines.add(message.getSenderUserId() + ": " + describe(message));
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, lines));
    }

    static String describe(Message message) {
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        } else if (message.getContent() instanceof FileMessage) {
            return ((FileMessage) message.getContent()).getName();
        } else if (message.getContent() instanceof RichContentMessage) {
            return ((RichContentMessage) message.getContent()).getTitle();
        }
        return message.getObjectName();
    }

    public List<Message> getCheckedMessages() {
        List<Message> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < messages.size(); i++) {
            if (positions != null && positions.get(i)) {
                checked.add(messages.get(i));
            }
        }
        return checked;
    }
}
