/*
 * Feeds a grid from a sticker list that the caller owns and edits. Rows are reused through a
 * ViewHolder stored in each view's tag. Each row loads the item's path with Glide and shows a
 * download icon, a progress wheel, or neither, based on the item's online and downloading flags.
 */
package com.calmeren.cam360.pro2017.editphoto.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.item.StickerItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.List;

public class StickerAdapter extends BaseAdapter {
    private Context mContext;
    private List<StickerItem> mListStickerItems;

    /**
     * Keeps the caller's list, not a copy, so the caller's changes appear after
     * notifyDataSetChanged.
     */
    StickerAdapter(Context context, List<StickerItem> listStickerItem) {
        mContext = context;
        this.mListStickerItems = listStickerItem;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        int size = mListStickerItems != null ? mListStickerItems.size() : 0;
        Logger.d(this, "getCount", "" + size);
        return size;
    }

    @Override
    public Object getItem(int position) {
        return mListStickerItems != null ? mListStickerItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when the list is reordered or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no view to reuse; the holder saves repeated findViewById
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_sticker_gridview, null);

            holder = new ViewHolder();
            holder.mImgSticker = ((ImageView) convertView.findViewById(R.id.item_img_thumbnail));
            holder.mImgDownloadStatus = ((ImageView) convertView.findViewById(R.id.item_img_download_status));
            holder.mPrgDownloading = ((ProgressWheel)convertView.findViewById(R.id.item_progress_download));

            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }

        final StickerItem stickerItem = (StickerItem) getItem(position);
        // The placeholder shows while loading; the path may be a remote address or a local file
        // after download.
        Glide.with(mContext).load(stickerItem.getPath()).placeholder(R.drawable.ic_default_sticker_frame).fitCenter().into(holder.mImgSticker);
        // Three states: online and idle shows the download icon; online and downloading shows the
        // wheel; not online shows neither.
        if (stickerItem.isOnline()) {
            if (stickerItem.isDownloading()) {
                holder.mImgDownloadStatus.setVisibility(View.GONE);
                holder.mPrgDownloading.setVisibility(View.VISIBLE);
            } else {
                holder.mImgDownloadStatus.setVisibility(View.VISIBLE);
                holder.mPrgDownloading.setVisibility(View.GONE);
            }
        } else {
            holder.mImgDownloadStatus.setVisibility(View.GONE);
            holder.mPrgDownloading.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView mImgSticker, mImgDownloadStatus;
        private ProgressWheel mPrgDownloading;

    }
}
