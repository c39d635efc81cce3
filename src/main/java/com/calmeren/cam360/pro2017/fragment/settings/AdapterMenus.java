/*
 * RecyclerView adapter for the settings list, whose items are either MENU rows with icon, title
 * and click, or DIVIDER rows. onBindViewHolder sets the listener, background and visibilities in
 * both branches, so a recycled row keeps nothing from its last type. It then swaps a menu row's
 * inset divider for the full one when the next item is a divider. Clicks go to the listener set by
 * setOnMenuClickListener, which is read at click time.
 */
package com.calmeren.cam360.pro2017.fragment.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.List;

public class AdapterMenus extends RecyclerView.Adapter<AdapterMenus.ViewHolder> {

    private Context mContext;
    private List<SettingMenuItem> mListMenus;
    private OnMenuClickListener mOnMenuClickListener;

    /**
     * Keeps the caller's list as is; later changes to it show only after a notify call.
     */
    AdapterMenus(Context context, List<SettingMenuItem> menuItems) {
        mContext = context;
        mListMenus = menuItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_list_menu_setting, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SettingMenuItem menuItem = mListMenus.get(position);
        if (menuItem.getType() == SettingMenuItem.Type.MENU) {
            holder.imgIcon.setImageResource(menuItem.getIconRes());
            holder.tvTitle.setText(menuItem.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuClickListener != null) {
                        // With no listener set, the click is dropped.
                        mOnMenuClickListener.onMenuClicked(menuItem);
                    }
                }
            });
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.lnrMenu.setVisibility(View.VISIBLE);
            holder.viewDivider.setVisibility(View.GONE);
            holder.viewDividerChild.setVisibility(View.VISIBLE);
        } else { // Type is the divider
            // Clears a listener that a recycled menu row may still carry.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_settings_color));
            holder.lnrMenu.setVisibility(View.GONE);
            holder.viewDivider.setVisibility(View.VISIBLE);
            holder.viewDividerChild.setVisibility(View.GONE);
        }

        // Handle the divider line.
        if (position < mListMenus.size() - 1) {
            SettingMenuItem nextMenu = mListMenus.get(position + 1);
            if (nextMenu.getType() == SettingMenuItem.Type.DIVIDER) {
                holder.viewDivider.setVisibility(View.VISIBLE);
                holder.viewDividerChild.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListMenus.size();
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        RelativeLayout lnrMenu;
        View viewDivider;
        View viewDividerChild;

        public ViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_item_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.item_tv_title);
            lnrMenu = (RelativeLayout) itemView.findViewById(R.id.lnr_menu);
            viewDivider = itemView.findViewById(R.id.view_divider);
            viewDividerChild = itemView.findViewById(R.id.view_divider_child);
        }
    }

    /**
     * Package-private, so only classes in this package can receive menu clicks.
     */
    interface OnMenuClickListener {
        void onMenuClicked(SettingMenuItem menuItem);
    }
}
