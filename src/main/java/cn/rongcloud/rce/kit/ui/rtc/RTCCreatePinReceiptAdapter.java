/*
 * Displays a caller-supplied list of AsyncImageView objects in a RecyclerView, one per row, by
 * moving each existing view into an inflated row layout rather than creating new image views. The
 * list comes from the constructor or the setter, and the setter redraws every row. Each holder
 * remembers the view it last attached so it can detach it on rebind.
 */
package cn.rongcloud.rce.kit.ui.rtc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rongcloud.rce.kit.R;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class RTCCreatePinReceiptAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The items are the views themselves, so an image can be attached to only one row at a time.
     */
    private List<AsyncImageView> asyncImageViewList;

    public RTCCreatePinReceiptAdapter(Context context) {
        this.context = context;
    }

    public RTCCreatePinReceiptAdapter(Context context, List<AsyncImageView> asyncImageViewList) {
        this.context = context;
        this.asyncImageViewList = asyncImageViewList;
    }

    public void setAsyncImageViewList(List<AsyncImageView> asyncImageViewList) {
        this.asyncImageViewList = asyncImageViewList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.rce_rtc_item_create_pin_receipt, viewGroup, false);
        return new RTCCreatePinReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RTCCreatePinReceiptViewHolder holder = (RTCCreatePinReceiptViewHolder) viewHolder;
        holder.bind(i);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows, so bind never reads the list.
        return asyncImageViewList == null ? 0 : asyncImageViewList.size();
    }

    private class RTCCreatePinReceiptViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        private View boundView;

        RTCCreatePinReceiptViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.rtc_item_create_pin_receipt);
        }

        void bind(int i) {
            AsyncImageView imageView = asyncImageViewList.get(i);
            // A recycled holder drops its previous image, and the image leaves any earlier parent
            if (boundView != null) {
                linearLayout.removeView(boundView);
            }
            if (imageView != null && imageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            linearLayout.addView(imageView);
            // The next bind of this holder removes this view. If another row has taken it since,
            // that removal finds no child and leaves the row unchanged.
            boundView = imageView;
        }
    }
}
