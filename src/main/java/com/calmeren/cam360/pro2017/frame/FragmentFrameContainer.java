/*
 * A fragment that shows frame categories as tabs over a ViewPager, with one FragmentFrameCategory
 * page per category. On first start a cursor loader reads local categories from the content
 * provider. When it finishes, the cached animation and single-frame configs are read from files,
 * their versions are recorded, and the pages are built from them. Both configs are then requested
 * from the server, and any answer with a higher version is saved and merged in. updateFrameData
 * rebuilds the shared page list and the tab icons. Frame picks from the pages, and taps on the
 * empty-frame image, are passed on to one outer listener.
 */
package com.calmeren.cam360.pro2017.frame;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.calmeren.cam360.pro2017.Cam360Application;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.PhotoContentProvider;
import com.calmeren.cam360.pro2017.data.helper.HelperFrameTask;
import com.calmeren.cam360.pro2017.data.item.FrameCategory;
import com.calmeren.cam360.pro2017.data.item.FrameItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader results, page selections and the empty-frame click all arrive through the interfaces
 * implemented here.
 */
public class FragmentFrameContainer extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, OnFrameSelectedListener, View.OnClickListener {

    private static final int LOADER_FRAME_CATEGORY = 1;

    private View mView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private AdapterFragmentFrame mAdapterFragmentFrame;
    /**
     * This list is shared with the adapter, which is built over it in onCreate, so updateFrameData
     * changes it in place and then notifies.
     */
    private final List<FragmentFrameCategory> mListFragmentFrame = new ArrayList<>();
    private LoaderManager mLoaderManager;
    /**
     * Merged tab order: animation categories first, then single categories, rebuilt by
     * updateFrameConfigFromJson.
     */
    private final List<FrameCategory> mFrameCategories = new ArrayList<>();
    private final List<FrameCategory> mFrameAnimationCategories = new ArrayList<>();
    private final List<FrameCategory> mFrameSingleCategories = new ArrayList<>();
    /**
     * Categories read from the database, used only to copy links onto matching server items.
     */
    private final List<FrameCategory> mLocalFrameCategories = new ArrayList<>();

    private OnFrameSelectedListener mOnFrameSelectedListener;
    private ImageView mImgFrameEmpty;
    private TextView mTvMessage;
    /**
     * Cleared after the first onStart, so the loader is started only once per fragment instance.
     */
    private boolean mIsInit = true;

    private ProgressWheel mLoadingProgress;
    /**
     * The version of the cached config, or 0 before a cache is read, so any server version above 0
     * is taken when no cache exists.
     */
    private int mFrameAnimationConfigVersion;
    private int mFrameConfigVersion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaderManager = getLoaderManager();
        mAdapterFragmentFrame = new AdapterFragmentFrame(getFragmentManager(), mListFragmentFrame);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsInit) {
            // forceLoad starts the query now rather than waiting for the loader to decide to load.
            mLoaderManager.initLoader(LOADER_FRAME_CATEGORY,
                    null, this).forceLoad();
            mIsInit = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_frame_container, container, false);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tabs_frame);
        mViewPager = (ViewPager) mView.findViewById(R.id.view_pager_frame);
        mViewPager.setAdapter(mAdapterFragmentFrame);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        mImgFrameEmpty = (ImageView) mView.findViewById(R.id.img_frame_empty);
        mImgFrameEmpty.setOnClickListener(this);

        mTvMessage = (TextView) mView.findViewById(R.id.tv_message);
        mLoadingProgress = (ProgressWheel) mView.findViewById(R.id.prg_loading);
        // The spinner stays until updateFrameData finds pages or a single-frame request ends with
        // nothing to show.
        mLoadingProgress.setVisibility(View.VISIBLE);
        return mView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_FRAME_CATEGORY:
                // Reads the whole frame category table: no projection, selection or sort order.
                return new CursorLoader(getContext(),
                        PhotoContentProvider.getContentUriFrameCategories(),
                        null,
                        null,
                        null,
                        null
                );
            default:
                // Any other id gets no loader.
                return null;
        }
    }

    /**
     * Null or empty strings are skipped, and a parse that yields an empty list keeps the
     * previously stored list, so the animation path passes null for single frames without wiping
     * them. For example, with 2 animation and 3 single categories the merged list holds 5 entries,
     * the animation ones at indexes 0 and 1.
     */
    private void updateFrameConfigFromJson(@Nullable String frameAnimationConfig, @Nullable String frameConfig) {

        List<FrameCategory> animationCategories = null;
        List<FrameCategory> singleCategories = null;
        if (!TextUtils.isEmpty(frameAnimationConfig)) {
            animationCategories = HelperFrameTask.getFrameAnimationCategories(frameAnimationConfig);
        }

        if (!TextUtils.isEmpty(frameConfig)) {
            singleCategories = HelperFrameTask.getFrameCategories(frameConfig);
        }

        if (animationCategories != null && animationCategories.size() > 0) {
            mFrameAnimationCategories.clear();
            mFrameAnimationCategories.addAll(animationCategories);
        }

        if (singleCategories != null && singleCategories.size() > 0) {
            mFrameSingleCategories.clear();
            mFrameSingleCategories.addAll(singleCategories);
        }

        mFrameCategories.clear();
        if (!mFrameAnimationCategories.isEmpty()) {
            mFrameCategories.addAll(mFrameAnimationCategories);
        }
        if (!mFrameSingleCategories.isEmpty()) {
            mFrameCategories.addAll(mFrameSingleCategories);
        }

        // The merged list is rebuilt even when only one side changed.
        mAdapterFragmentFrame.notifyDataSetChanged();
    }

    private void checkDataSingleFrameFromServer() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getContext(), "https://config.example/ios-manager/control-photo/config_icon.php?type=frame",
                new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.w(this, "onFailure", "responseString: " + responseString);
                // With pages already shown, a failed refresh keeps them and changes nothing on
                // screen.
                if (mListFragmentFrame.isEmpty()) {
                    mTvMessage.setVisibility(View.VISIBLE);
                    mLoadingProgress.setVisibility(View.GONE);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An answer that comes after the screen is gone is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {

                    // Decode frame data from Server
                    Cam360Application application = (Cam360Application) getActivity().getApplication();
                    // The body is decoded by the application's security helper before JSON
                    // parsing.
                    responseString = application.getSecurityUtil().decodeResponseStringFromServer(responseString);
                    Logger.d(this, "onSuccess", "responseString: " + responseString);

                    JSONObject jsonObject = new JSONObject(responseString);
                    int version = jsonObject.getInt("version");
                    Logger.d(this, "onSuccess", "version: " + version);
                    // An equal or lower version leaves both the cache file and the UI untouched.
                    if (version > mFrameConfigVersion) {
                        HelperFrameTask.saveConfigFrameToFile(getContext(), responseString);
                        updateFrameConfigFromJson(null, responseString);
                        // True marks this as the result that decides whether an empty list shows
                        // the message.
                        updateFrameData(true);
                    }
                } catch (JSONException e) {
                    Logger.e(this, "onSuccess", e.toString());
                    // An answer that cannot be read ends loading as a failed request does.
                    if (mListFragmentFrame.isEmpty()) {
                        mTvMessage.setVisibility(View.VISIBLE);
                        mLoadingProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void checkDataFrameAnimationFromServer() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getContext(), "https://config.example/ios-manager/control-photo/config_frame_animation.php",
                new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed animation request only logs; the single-frame request alone decides
                // when to show the empty message.
                Logger.w(this, "onFailure", "responseString: " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // As in the single-frame handler, an answer arriving after detach is ignored.
                if (getActivity() == null) {
                    return;
                }
                try {

                    // Decode frame animation data from Server
                    Logger.d(this, "onSuccess", "before: " + responseString);
                    Cam360Application application = (Cam360Application) getActivity().getApplication();
                    responseString = application.getSecurityUtil().decodeResponseStringFromServer(responseString);
                    Logger.d(this, "onSuccess", "after: " + responseString);

                    JSONObject jsonObject = new JSONObject(responseString);
                    int version = jsonObject.getInt("version");
                    Logger.d(this, "onSuccess", "version animation: " + version);
                    if (version > mFrameAnimationConfigVersion) {
                        HelperFrameTask.saveConfigFrameAnimationToFile(getContext(), responseString);
                        updateFrameConfigFromJson(responseString, null);
                        // False keeps the spinner running if there are still no pages, since the
                        // single-frame answer may still come.
                        updateFrameData(false);
                    }
                } catch (JSONException e) {
                    Logger.e(this, "onSuccess", e.toString());
                }
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_FRAME_CATEGORY:
                // Local categories must be loaded first so updateFrameData can copy their links.
                getListFrameCategoriesFromDatabase(data);
                String frameAnimationConfig = HelperFrameTask.getConfigFrameAnimationFromFile(getContext());
                String frameConfig = HelperFrameTask.getConfigFrameFromFile(getContext());
                if (!TextUtils.isEmpty(frameConfig) || !TextUtils.isEmpty(frameAnimationConfig)) {
                    try {
                        if (!TextUtils.isEmpty(frameAnimationConfig)) {
                            JSONObject animObject = new JSONObject(frameAnimationConfig);
                            // The cached versions become the baseline that server answers must
                            // exceed.
                            mFrameAnimationConfigVersion = animObject.getInt("version");
                        }
                        if (!TextUtils.isEmpty(frameConfig)) {
                            JSONObject singleObject = new JSONObject(frameConfig);
                            mFrameConfigVersion = singleObject.getInt("version");
                        }
                        updateFrameConfigFromJson(frameAnimationConfig, frameConfig);
                        updateFrameData(false);
                    } catch (JSONException e) {
                        // Bad cached JSON skips the cached build, but the server requests below
                        // are still sent.
                        Logger.e(this, "onCreate", e.toString());
                    }
                }

                // Both requests run on every load, whether or not a cache was found.
                checkDataFrameAnimationFromServer();
                checkDataSingleFrameFromServer();
                break;
        }
    }

    /**
     * The pages are rebuilt from mFrameCategories, and each page reports selections back to this
     * fragment.
     */
    private void updateFrameData(boolean isTheFinal) {

        mListFragmentFrame.clear();
        for (FrameCategory category : mFrameCategories) {
            Logger.d(this, "updateFrameData", "id: " + category
                    .getId() + ", isAnimation: " + category.isAnimation());
            FragmentFrameCategory frag =
                    FragmentFrameCategory.newInstance(category.getId(),
                            category.isAnimation());
            frag.setOnFrameSelectedListener(this);
            mListFragmentFrame.add(frag);
        }

        // For each local item, every merged category is searched for an item with the same id, and
        // that item takes the local link. If local item 7 matches an item in two categories, both
        // receive its link.
        for (FrameCategory localCategory : mLocalFrameCategories) {
            for (FrameItem localItem : localCategory.getItems()) {
                for (FrameCategory category : mFrameCategories) {
                    FrameItem frameItem = category.getFrameItem(localItem.getId());
                    if (frameItem != null) {
                        frameItem.setLink(localItem.getLink());
                    }
                }
            }
        }

        // Notified before the tab loop so that the TabLayout, set up with this pager, rebuilds its
        // tabs before getTabAt reads them.
        mAdapterFragmentFrame.notifyDataSetChanged();

        for (int i = 0; i < mFrameCategories.size(); i++) {
            FrameCategory category = mFrameCategories.get(i);
            View customView = View.inflate(getContext(), R.layout.custom_tabview, null);
            ImageView icon = (ImageView) customView.findViewById(R.id.img_icon_tab);
            View divider = customView.findViewById(R.id.divider);
            Glide.with(getContext()).load(category.getThumbnail())
                    .fitCenter().into(icon);
            // The divider shows on the first single-category tab. With 2 animation categories it
            // appears at index 2, and it never appears when there are no animation categories.
            if (!mFrameAnimationCategories.isEmpty() && i == mFrameAnimationCategories.size()) {
                divider.setVisibility(View.VISIBLE);
            }
            mTabLayout.getTabAt(i).setCustomView(customView);
        }

        if (mListFragmentFrame.isEmpty()) {
            // An empty list shows the message only after the single-frame server result. Cached or
            // animation updates leave the spinner running.
            if (isTheFinal) {
                mTvMessage.setVisibility(View.VISIBLE);
                mLoadingProgress.setVisibility(View.GONE);
            }
        } else {
            mTvMessage.setVisibility(View.GONE);
            mLoadingProgress.setVisibility(View.GONE);
        }
    }

    private void getListFrameCategoriesFromDatabase(Cursor data) {
        // A null or empty cursor keeps the previous local list rather than clearing it.
        if (data != null && data.moveToFirst()) {
            mLocalFrameCategories.clear();
            // Columns are looked up by name.
            int colId = data.getColumnIndex("_id");
            int colName = data.getColumnIndex("name");
            int colThumbnail = data.getColumnIndex("thumbnail");
            do {
                int id = data.getInt(colId);
                String name = data.getString(colName);
                String thumbnail = data.getString(colThumbnail);
                FrameCategory category = new FrameCategory(id, name, thumbnail);
                mLocalFrameCategories.add(category);
            } while (data.moveToNext());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void setOnFrameSelectedListener(OnFrameSelectedListener onFrameSelectedListener) {
        mOnFrameSelectedListener = onFrameSelectedListener;
    }

    @Override
    public void onFrameSelected(FrameItem frameItem) {
        if (mOnFrameSelectedListener != null) {
            mOnFrameSelectedListener.onFrameSelected(frameItem);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_frame_empty) {
            if (mOnFrameSelectedListener != null) {
                // A null item reports that the empty frame was chosen.
                mOnFrameSelectedListener.onFrameSelected(null);
            }
        }
    }

    /**
     * The selection is sent as a local broadcast within the app process, carrying the category and
     * frame ids, for receivers of the page action.
     */
    public void setFrameSelected(int categoryId, int frameId) {

        Intent intent = new Intent();
        intent.setAction(FragmentFrameCategory.ACTION_UPDATE_SELECTION_ADAPTER);
        intent.putExtra(FragmentFrameCategory.KEY_UPDATE_CATEGORY_ID, categoryId);
        intent.putExtra(FragmentFrameCategory.KEY_UPDATE_FRAME_ID, frameId);
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(intent);
    }
}
