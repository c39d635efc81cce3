/*
 * Binds frame items into grid cells. Each cell shows a Glide-loaded thumbnail, a highlight when
 * its id equals the selected id, and a download badge with a progress wheel for online items. Taps
 * go to one listener with the position and the item. The list is kept by reference, so the owner
 * changes it in place and then calls notifyDataSetChanged.
 */
package com.calmeren.cam360.pro2017.frame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.item.FrameItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.List;

public class AdapterFrameItems extends RecyclerView.Adapter<AdapterFrameItems.ViewHolder> {

    private Context mContext;
    private List<FrameItem> mListFrame;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Compared with each item's getId on every bind; changed only through setSelectedFrameItem,
     * which rebinds every cell.
     */
    private int mSelectedFrameId;

    public AdapterFrameItems(Context context, List<FrameItem> listFrame) {
        mContext = context;
        mListFrame = listFrame;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.item_frame, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Set before the null check, so the empty padding cells keep the same row height as real
        // ones.
        holder.itemView.setMinimumHeight(holder
                .itemView.getContext().getResources().getDimensionPixelSize(R.dimen.frame_item_min_height));

        final FrameItem frameItem = getItem(position);
        // Positions past the end of the list (the padding added by getItemCount) have no item;
        // INVISIBLE keeps their space in the grid.
        if (frameItem == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            // Needed because holders are recycled: a cell hidden as padding can be reused for a
            // real item.
            holder.itemView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(position, frameItem);
                }
            }
        });
        Glide.with(mContext).load(frameItem.getThumbnail())
                .placeholder(R.drawable.ic_default_sticker_frame)
                .fitCenter().into(holder.imgThumbnail);

        // Both branches set a background, so a recycled cell never keeps an old highlight.
        if (frameItem.getId() == mSelectedFrameId) {
            Logger.d(this, "onBindViewHolder", "setBackgroundResource -> bg_frame_sticker_selected");
            holder.itemView.setBackgroundResource(R.drawable.bg_frame_sticker_selected);
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        // Online items always show the badge, and the wheel only while downloading; local items
        // hide both.
        if (frameItem.isOnline()) {
            holder.imgDownloadStatus.setVisibility(View.VISIBLE);
            if (frameItem.isDownloading()) {
                holder.prgDownloading.setVisibility(View.VISIBLE);
            } else {
                holder.prgDownloading.setVisibility(View.GONE);
            }
        } else {
            holder.imgDownloadStatus.setVisibility(View.GONE);
            holder.prgDownloading.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Padded by one row of the grid: with 7 frames the count is 12, and positions 7 to 11 bind
        // as invisible cells. A null list gives 0.
        return mListFrame != null ? mListFrame.size() + FragmentFrameCategory.COLUMN_COUNT : 0;
    }

    public FrameItem getItem(int position) {
        // Returns null for any position at or past the list size, which is how onBindViewHolder
        // tells padding cells apart.
        return mListFrame != null && mListFrame.size() > position ? mListFrame.get(position) : null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail;
        ImageView imgDownloadStatus;
        ProgressWheel prgDownloading;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.item_img_thumbnail);
            imgDownloadStatus = (ImageView) itemView.findViewById(R.id.item_img_download_status);
            prgDownloading = (ProgressWheel) itemView.findViewById(R.id.item_progress_download);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSelectedFrameItem(int frameId) {
        Logger.d(this, "setSelectedFrameItem", "frameId: " + frameId);
        mSelectedFrameId = frameId;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, FrameItem item);
    }
}
