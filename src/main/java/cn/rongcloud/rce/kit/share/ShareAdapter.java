/*
 * A RecyclerView adapter that shows conversations as rows with a portrait and a title, falling
 * back to the target id when the title is empty. refresh swaps the whole list, and refreshItem
 * redraws one row found by indexOf. Row clicks and long clicks go through the ViewHolder to the
 * optional listener with the adapter position.
 */
package cn.rongcloud.rce.kit.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Rows of conversations, each its portrait and title (the target id until a title is known).
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy; refresh replaces it.
     */
    private List<Conversation> list;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public ShareAdapter(List<Conversation> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void refresh(List<Conversation> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void refreshItem(Conversation conversation) {
        // Found by indexOf; when the conversation is not in the list (-1), nothing is redrawn.
        int position = list.indexOf(conversation);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView adds the
        // row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rce_item_share, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Conversation conversation = list.get(position);
        String title = conversation.getConversationTitle();
        // A null or empty title shows the target id instead.
        holder.title.setText(TextUtils.isEmpty(title) ? conversation.getTargetId() : title);
        holder.portrait.setAvatar(conversation.getPortraitUrl(), R.drawable.rc_default_portrait);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An inner (non-static) class so that it can reach the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final AsyncImageView portrait;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            title = (TextView) itemView.findViewById(R.id.rce_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, so listeners must check it before indexing.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
