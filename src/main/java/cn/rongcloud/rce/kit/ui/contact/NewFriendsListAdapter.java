/*
 * Recycler adapter for the new-friends list, with one row per friend request showing an avatar, a
 * name and a status label that also acts as an accept button. init must be called before the
 * adapter is used, since it creates the backing list and the inflater. Tapping a row opens the
 * user's detail page. Tapping Accept on a pending request goes through doAccept, whose callback
 * updates both the model object and the visible label. Accepts that arrive from elsewhere are
 * applied through onFriendRequestAccepted.
 */
package cn.rongcloud.rce.kit.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "NewFriendsListAdapter";

    private List<FriendRequestInfo> datas;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Does the setup that a constructor would do; calling addDatas, onCreateViewHolder or
     * getItemCount before it fails on null fields.
     */
    public void init(Context context) {
        this.context = context;
        datas = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the current contents with resultList and redraws every row; an empty list clears
     * the screen.
     */
    public void addDatas(List<FriendRequestInfo> resultList) {
        datas.clear();
        datas.addAll(resultList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout params are not resolved against the
        // RecyclerView.
        View contentView = inflater.inflate(R.layout.rce_item_new_friends_list, null);
        return new ItemViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Shows the toast itself and then forwards the outcome to callback, which may be null; success
     * is always reported as true.
     */
    private void doAccept(String requestId, final SimpleResultCallback<Boolean> callback) {
        FriendTask.getInstance().acceptRequest(requestId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(context, context.getString(R.string.rce_request_friend_accepted), Toast.LENGTH_SHORT).show();
                if (callback != null)
                    callback.onSuccessOnUiThread(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errCode) {
                RceLog.d(TAG, "Accept request failed " + errCode);
                // A timed-out request gets its own message; every other error code falls back to
                // the generic failure toast.
                if (errCode.equals(RceErrorCode.FRIEND_REQUEST_TIMEOUT)) {
                    Toast.makeText(context, context.getString(R.string.rce_friends_request_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.rce_operation_failed), Toast.LENGTH_SHORT).show();
                }
                if (callback != null)
                    callback.onFailOnUiThread(errCode);
            }
        });
    }

    /**
     * Marks only the first request whose uid matches and redraws the list; a uid with no match
     * changes nothing.
     */
    public void onFriendRequestAccepted(String uid) {
        for (FriendRequestInfo item : datas) {
            if (uid.equals(item.getUid())) {
                item.setState(FriendStatus.ACCEPT);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Puts the status label into its inactive look: not clickable, no background, grey text. Used
     * for both the accepted and the timed-out outcome.
     */
    private void updateFriendRequestButtonEnabled(TextView tvShipState, View itemView) {
        tvShipState.setClickable(false);
        tvShipState.setBackgroundResource(0);
        tvShipState.setTextColor(itemView.getResources().getColor(R.color.color_read_receipt_grid_grey));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        protected View mainView;
        private TextView tvName;
        private AsyncImageView imgHead;
        private TextView tvDetail;
        private TextView tvShipState;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mainView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.rce_title);
            imgHead = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            tvDetail = (TextView) itemView.findViewById(R.id.rce_detail);
            tvDetail.setVisibility(View.GONE);
            tvShipState = (TextView) itemView.findViewById(R.id.ship_state);
        }

        public void bind(final FriendRequestInfo friendRequestInfo) {
            tvName.setText(friendRequestInfo.getName());
            String portraitUrl = friendRequestInfo.getPortraitUrl();
            // Without a portrait URL, the avatar is set from the uid and name, with the default
            // portrait drawable.
            if (TextUtils.isEmpty(portraitUrl)) {
                imgHead.setAvatar(friendRequestInfo.getUid(), friendRequestInfo.getName(), R.drawable.rc_default_portrait);
            } else {
                imgHead.setAvatar(Uri.parse(portraitUrl));
            }

            // Row taps open the detail page flagged as coming from the friend list, whatever the
            // request state.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra(Const.USER_ID, friendRequestInfo.getUid());
                    intent.putExtra(Const.FROM_FRIEND, true);
                    context.startActivity(intent);
                }
            });

            // Holders are recycled, so each branch sets clickability, background and text colour
            // explicitly, and a row never keeps the look of an earlier request. For example, a
            // holder first bound to an INVITED row and then to a TIME_OUT row loses the accept
            // background through updateFriendRequestButtonEnabled.
            if (friendRequestInfo.getState() == FriendStatus.INVITED) {
                tvShipState.setText(context.getResources().getString(R.string.rce_request_friend_accept));
                tvShipState.setClickable(true);
                tvShipState.setBackgroundResource(R.drawable.rce_shape_bg_accept);
                tvShipState.setTextColor(itemView.getResources().getColor(R.color.color_white));
                tvShipState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Utils.isNetWorkAvailable(context)) {
                            Toast.makeText(context, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The FriendRequestInfo in datas takes the new state too, so the row shows
                        // it when bound again.
                        doAccept(friendRequestInfo.getRequestId(), new SimpleResultCallback<Boolean>() {
                            @Override
                            public void onSuccessOnUiThread(Boolean success) {
                                // doAccept only ever reports true, so this check always passes
                                // when reached.
                                if (success) {
                                    friendRequestInfo.setState(FriendStatus.ACCEPT);
                                    tvShipState.setText(context.getResources().getString(R.string.rce_request_friend_accepted));
                                    updateFriendRequestButtonEnabled(tvShipState, itemView);
                                }
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errCode) {
                                super.onFailOnUiThread(errCode);
                                // On timeout the row is frozen as expired; for other errors the
                                // button stays active so the user can try again.
                                if (errCode.equals(RceErrorCode.FRIEND_REQUEST_TIMEOUT)) {
                                    friendRequestInfo.setState(FriendStatus.TIME_OUT);
                                    tvShipState.setText(context.getResources().getString(R.string.rce_friend_request_time_out));
                                    updateFriendRequestButtonEnabled(tvShipState, itemView);
                                }
                            }
                        });
                    }
                });
            } else if (friendRequestInfo.getState().equals(FriendStatus.TIME_OUT)) {
                tvShipState.setText(context.getResources().getString(R.string.rce_friend_request_time_out));
                updateFriendRequestButtonEnabled(tvShipState, itemView);
            } else {
                tvShipState.setText(context.getResources().getString(R.string.rce_request_friend_accepted));
                tvShipState.setClickable(false);
                tvShipState.setTextColor(itemView.getResources().getColor(R.color.color_read_receipt_grid_grey));
                tvShipState.setBackgroundResource(0);
            }
        }
    }

}
