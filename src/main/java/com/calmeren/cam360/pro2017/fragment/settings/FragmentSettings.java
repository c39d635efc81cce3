package com.calmeren.cam360.pro2017.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows user to switch language, send feedback, show FAQ, about app, go to
 * Facebook fanpage, rate our app, etc.
 *
 */
public class FragmentSettings extends Fragment implements AdapterMenus.OnMenuClickListener {

    /**
     * Ids passed to OnMenuClickListener.onMenuClicked. They match the ids given to the
     * SettingMenuItem entries below.
     */
    public static final int MENU_FQA = 1;
    public static final int MENU_FEEDBACK = 2;
    public static final int MENU_LANGUAGE = 3;
    public static final int MENU_FACEBOOK_FOLLOW = 4;
    public static final int MENU_RATE = 5;
    public static final int MENU_LASTEST_VERSION = 6;
    public static final int MENU_ABOUT = 7;
    public static final int MENU_UPGRADE_PREMIUM = 8;

    private View mView;
    private RecyclerView mRecyclerListMenu;
    private AdapterMenus mAdapterMenus;
    private OnMenuClickListener mOnMenuClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config the menu setting
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        settingMenuItems.add(new SettingMenuItem(MENU_FQA, R.drawable.ic_setting_fqa,
                R.string.menu_fqa));
        settingMenuItems.add(new SettingMenuItem(MENU_FEEDBACK, R.drawable.ic_setting_feedback,
                R.string.menu_feedback));
        settingMenuItems.add(new SettingMenuItem(MENU_LANGUAGE, R.drawable.ic_setting_language,
                R.string.menu_language));

        // The divider between two menu
        settingMenuItems.add(new SettingMenuItem()); // Divider
        settingMenuItems.add(new SettingMenuItem(MENU_FACEBOOK_FOLLOW, R.drawable.ic_setting_facebook,
                R.string.menu_fb_follow));
        settingMenuItems.add(new SettingMenuItem(MENU_RATE, R.drawable.ic_setting_rate_us,
                R.string.menu_rate));
        settingMenuItems.add(new SettingMenuItem(MENU_LASTEST_VERSION, R.drawable.ic_setting_lastversion,
                R.string.menu_latest_version));
        settingMenuItems.add(new SettingMenuItem(MENU_ABOUT, R.drawable.ic_setting_about,
                R.string.menu_about));
        // Built in onCreate rather than onCreateView, so the same adapter and list are reused when
        // the view is recreated.
        mAdapterMenus = new AdapterMenus(getContext(), settingMenuItems);
        mAdapterMenus.setOnMenuClickListener(FragmentSettings.this);
    }

    /**
     * Notices the {@link RecyclerView} when data in adapter has changed.
     */
    public void notifyUpdate() {
        // Null before onCreate has run.
        if (mAdapterMenus != null) {
            mAdapterMenus.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_settings, container, false);
        // Get the recycler view and config the adapter with the linear layout.
        mRecyclerListMenu = (RecyclerView) mView.findViewById(R.id.recycler_list_items);
        mRecyclerListMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reattaches the adapter kept from onCreate to each new RecyclerView.
        mRecyclerListMenu.setAdapter(mAdapterMenus);
        return mView;
    }

    @Override
    public void onMenuClicked(SettingMenuItem menuItem) {
        if (mOnMenuClickListener != null) {
            // Passes only the menu id outward, so hosts switch on the MENU_ constants.
            mOnMenuClickListener.onMenuClicked(menuItem.getId());
        }
    }

    /**
     * Sets the listener when user clicks on the fragment's menu.
     *
     * @param listener the callback for receiving the click event.
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when user click on the
     * menu.
     */
    public interface OnMenuClickListener {
        /**
         * The callback that will run.
         *
         * @param menuId the ID of the menu item.
         */
        void onMenuClicked(int menuId);
    }
}
