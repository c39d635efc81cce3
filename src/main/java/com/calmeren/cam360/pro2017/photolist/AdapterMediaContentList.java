/*
 * Feeds a RecyclerView with photo and video rows, each showing a Glide thumbnail loaded from the
 * item's data value, with a video badge on video items. Taps report both the bound position and
 * the item to an optional listener. No list is taken at construction, so the adapter shows zero
 * rows until setData supplies one. getData returns the same list reference that was passed in.
 */
package com.calmeren.cam360.pro2017.photolist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.List;

public class AdapterMediaContentList extends RecyclerView.Adapter<AdapterMediaContentList.ViewHolder> {

    public AdapterMediaContentList(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        mContext = context;

    }

    public void setData(List<ListItem> data) {
        this.mListItems = data;
        notifyDataSetChanged();
    }

    public List<ListItem> getData(){
        return mListItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_list_photo_video, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ListItem listItem = getItem(position);
        if (listItem != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is the one from the last bind; setData rebinds all rows, so
                        // it matches the list after each data change.
                        mListener.onMediaContentClicked(position, listItem);
                    }
                }
            });
            // The duration text is hidden in both branches; only the video badge differs between
            // video and non-video items.
            if (listItem.getListItemType() == ListItem.Type.VIDEO) {
                holder.tvDuration.setVisibility(View.GONE);
                holder.imgVideoItem.setVisibility(View.VISIBLE);
            } else {
                holder.tvDuration.setVisibility(View.GONE);
                holder.imgVideoItem.setVisibility(View.GONE);
            }
            // When items come from FolderPhotoLoader, the data value is the file path from the
            // DATA column.
            Glide.with(mContext).load(listItem.getData()).centerCrop().into(holder.imgThumbnail);
        }
    }

    /**
     * A null list or a position at or past the end gives null, so the bind skips the row.
     */
    private ListItem getItem(int position) {
        return mListItems != null && mListItems.size() > position ? mListItems.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mListItems != null ? mListItems.size() : 0;
    }

    public void setListener(OnMediaContentClickListener listener) {
        this.mListener = listener;
    }

    private OnMediaContentClickListener mListener;
    private List<ListItem> mListItems;
    private Context mContext;

    public interface OnMediaContentClickListener {
        void onMediaContentClicked(int position, ListItem item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgThumbnail;
        private TextView tvDuration;
        private ImageView imgVideoItem;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            imgVideoItem = itemView.findViewById(R.id.img_video_item);
        }
    }

}
