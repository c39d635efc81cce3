/*
 * Feeds a RecyclerView with one row per FolderItem, showing its Glide-loaded thumbnail, its name
 * and its item count, and passes row taps to an optional listener. The list is kept by reference
 * and replaced through setData, which rebinds every row. The constructor rejects a null context or
 * list, but setData accepts null, and the adapter then reports zero rows.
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

public class AdapterFolderList extends RecyclerView.Adapter<AdapterFolderList.ViewHolder> {

    public AdapterFolderList(Context context, List<FolderItem> listFolders) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (listFolders == null) {
            throw new IllegalArgumentException("listFolders cannot be null");
        }
        mContext = context;
        mListFolders = listFolders;
    }

    public void setData(List<FolderItem> data) {
        mListFolders = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params of the row layout's root are not applied against
        // the RecyclerView.
        View view = View.inflate(mContext, R.layout.item_list_folder, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FolderItem folderItem = getItem(position);
        if (folderItem != null) {
            // A fresh listener is set on every bind, so the captured folderItem always matches the
            // row's current position after the view is recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onFolderItemClicked(folderItem);
                    }
                }
            });
            Glide.with(mContext).load(folderItem.getThumbnail()).centerCrop().into(holder.imgThumbnail);
            holder.tvTitle.setText(folderItem.getName());
            // getItemCount returns a String, so setText shows the number as text instead of
            // treating an int as a resource id.
            holder.tvCount.setText(folderItem.getItemCount());
        }
    }

    private FolderItem getItem(int position) {
        // A null list or a position at or past the end gives null, and onBindViewHolder then
        // leaves the row unbound instead of throwing.
        return mListFolders != null && mListFolders.size() > position ? mListFolders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies a folder only while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public int getItemCount() {
        return mListFolders != null ? mListFolders.size() : 0;
    }

    public void setListener(OnFolderItemClickListener listener) {
        this.mListener = listener;
    }

    private OnFolderItemClickListener mListener;
    private List<FolderItem> mListFolders;
    private Context mContext;

    public interface OnFolderItemClickListener {

        void onFolderItemClicked(FolderItem item);
    }

    /**
     * Looks up the thumbnail, title and count views once, when the row is inflated, so binds reuse
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgThumbnail;
        private TextView tvTitle;
        private TextView tvCount;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.item_img_thumbnail);
            tvTitle = itemView.findViewById(R.id.item_tv_title);
            tvCount = itemView.findViewById(R.id.item_tv_count);
        }
    }

}
