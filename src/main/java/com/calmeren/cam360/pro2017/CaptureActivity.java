/*
 * Runs the camera screen: a GL camera preview with live effects, optional overlay frames or
 * multi-shot grid layouts, photo capture that crops and saves on background tasks, and video
 * recording. Clicks, taps, swipes, volume keys and tool-view items all feed a few handlers
 * (takePhoto, handleRecord, handleChangeFrameSize, onFrameSelected, clickEffectItem), and each of
 * these updates the surface view, the CameraView overlay and the stored preferences together.
 * Shared fields hold the current effect, overlay frame, grid, ratio and mode, and the save tasks
 * copy what they need when they are constructed because those fields keep changing while the tasks
 * run. A MediaStore loader, re-run by a content observer, keeps the latest-photo thumbnail current
 * along with the counts that a thumbnail click relies on. Camera, loader and effect setup run only
 * once permissions are granted, either in onCreate or in the permission result callback.
 */
package com.calmeren.cam360.pro2017;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.calmeren.cam360.pro2017.camera.CameraUtils;
import com.calmeren.cam360.pro2017.camera.FlashLightHelper;
import com.calmeren.cam360.pro2017.camera.TimerHelper;
import com.calmeren.cam360.pro2017.data.helper.HelperFrameTask;
import com.calmeren.cam360.pro2017.data.item.FrameAnimateLayerItem;
import com.calmeren.cam360.pro2017.data.item.FrameAnimationItem;
import com.calmeren.cam360.pro2017.data.item.FrameItem;
import com.calmeren.cam360.pro2017.frame.FragmentFrameContainer;
import com.calmeren.cam360.pro2017.frame.OnFrameSelectedListener;
import com.calmeren.cam360.pro2017.permission.PermissionManager;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.CameraSize;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.cam360.pro2017.utils.Constants;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.cam360.pro2017.view.Cam360CameraRecordGLSurfaceView;
import com.calmeren.cam360.pro2017.view.CameraControlView;
import com.calmeren.cam360.pro2017.view.CameraRecordControlView;
import com.calmeren.cam360.pro2017.view.CameraView;
import com.calmeren.cam360.pro2017.view.ThumbnailCapturedView;
import com.calmeren.cam360.pro2017.view.TopFunctionControlView;
import com.calmeren.cam360.pro2017.view.captureframe.CaptureFrame;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_1_1_Horizontal;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_1_1_Square;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_1_1_Vertical;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_1_1_Vertical_4;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_3_4_Horizontal;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_3_4_Square;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_3_4_Vertical;
import com.calmeren.cam360.pro2017.view.captureframe.Frame_3_4_Vertical_4;
import com.calmeren.cam360.pro2017.view.effectview.AdapterEffectItem;
import com.calmeren.cam360.pro2017.view.effectview.EffectItem;
import com.calmeren.cam360.pro2017.view.effectview.EffectView;
import com.calmeren.cam360.pro2017.view.toolview.ToolActionItem;
import com.calmeren.cam360.pro2017.view.toolview.ToolActionItemView;
import com.calmeren.cam360.pro2017.view.toolview.ToolView;
import com.calmeren.camera2017.photoeditor.catface.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * Implements every listener its views, tool popups, loader and camera need, so all callbacks
 * arrive on this one instance and can share its fields without extra wiring.
 */
public class CaptureActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterEffectItem.OnEffectItemClickListener,
        Cam360CameraRecordGLSurfaceView.OnSwipeListener,
        ToolView.OnActionItemClickListener,
        Cam360CameraRecordGLSurfaceView.OnAutoFocusListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        CameraGLSurfaceView.OnCameraListener,
        OnFrameSelectedListener,
        ToolView.OnDismissListener, Cam360CameraRecordGLSurfaceView.OnSingleTapListener {

    ///////////////////////////////////////////////////////////////////////////
    // region Declare

    // Const define
    private static final int FUNC_FLASH = 1;
    /**
     * Action ids from FUNC_FLASH onward are handled by one onItemClick switch shared by both tool
     * views, so each id must stay distinct across both menus: 1 to 4 fill the more-function menu
     * and 5 to 16 fill the frame-size menu.
     */
    private static final int FUNC_TIMER_MODE = 2;
    private static final int FUNC_TOUCH_TO_CAPTURE = 3;
    private static final int FUNC_SETTINGS = 4;
    private static final int FUNC_FRAME_FREE = 5;
    private static final int FUNC_FRAME_1_1 = 6;
    private static final int FUNC_FRAME_3_4 = 7;
    private static final int FUNC_FRAME_9_16 = 8;
    private static final int FUNC_FRAME_3_4_VERTICAL = 9;
    private static final int FUNC_FRAME_3_4_HORIZONTAL = 10;
    private static final int FUNC_FRAME_3_4_SQUARE = 11;
    private static final int FUNC_FRAME_3_4_VERTICAL_4 = 12;
    private static final int FUNC_FRAME_1_1_VERTICAL = 13;
    private static final int FUNC_FRAME_1_1_HORIZONTAL = 14;
    private static final int FUNC_FRAME_1_1_SQUARE = 15;
    private static final int FUNC_FRAME_1_1_VERTICAL_4 = 16;

    /**
     * Loader id checked in onCreateLoader and onLoadFinished; onCreateLoader returns null for any
     * other id.
     */
    private static final int LOADER_LATEST_PHOTO = 1;

    /**
     * Sender id passed to GCMRegistrar.register, and used only when no registration id is stored
     * yet.
     */
    private static final String GCM_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Base for the config_effect.php requests: type=1 fetches the capture effect list and type=2
     * fetches the edit effect config.
     */
    private static final String URL_API = "http://api.example/ios-manager/control-photo/";

    /**
     * KEY_FRAME_TYPE stores a FrameRatio id and is written by every handleChangeFrameSize call.
     * KEY_FLASH_MODE is written when the flash is cycled and is forced to auto when the camera
     * does not face back.
     */
    private static final String KEY_TOUCH_TO_CAPTURE_MODE = "key_touch_to_capture_mode";
    private static final String KEY_FRAME_TYPE = "key_frame_type";
    private static final String KEY_FLASH_MODE = "key_flash_mode";
    private static final String KEY_TIME_MODE = "key_timer_mode";
    /**
     * Extras for PhotoDetailActivity. Position 0 is the newest item because the loader sorts by
     * DATE_ADDED descending.
     */
    private static final String EXTRA_FOLDER_ID = "extra_folder_id";
    private static final String EXTRA_PHOTO_POSITION = "extra_photo_position";
    /**
     * Column read from the loader cursor to label the thumbnail.
     */
    private static final String DB_TITLE = "title";

    /**
     * Selects which bottom bar is visible. Entering RECORD also forces the FREE ratio, drops any
     * grid or overlay frame, and disables the frame-size button.
     */
    public enum Mode {
        CAPTURE,
        RECORD
    }

    // Variables
    private Mode mMode = Mode.CAPTURE;
    /**
     * Read by SaveCaptureImageTask when it is constructed, and reused to rebuild a fresh grid
     * after a multi-shot save.
     */
    private CameraUtils.FrameRatio mFrameRatio = CameraUtils.FrameRatio.FREE;
    /**
     * Cycled by handleTimerMode and pushed to the surface view at the same time; takePhoto reads
     * the surface view's copy, so the two must stay in step.
     */
    private CameraUtils.TimerMode mTimerMode;
    /**
     * The three sizes stay null until onCameraReady fills them from the opened camera device.
     */
    private CameraSize mPreviewSize;
    private CameraSize mPictureSize;
    private CameraSize mRecordSize;

    // View
    private View mRootView;
    /**
     * Holds the frame picker fragment. It starts INVISIBLE and is slid in and out by
     * showFrameContainer.
     */
    private FrameLayout mLnrFrameContainer;
    private Cam360CameraRecordGLSurfaceView mCameraSurfaceView;
    private CameraControlView mCameraControlView;
    private CameraRecordControlView mCameraRecordControlView;
    private TopFunctionControlView mTopFunctionControlView;
    private EffectView mEffectView;
    /**
     * Popup menus built in initTopControlCameraFunction. initCamera and onLanguageChange rely on
     * them already existing.
     */
    private ToolView mToolViewFrameSize;
    private ToolView mToolViewMoreFunction;

    private FragmentFrameContainer mFragmentFrameContainer;
    /**
     * Flips as soon as a show or hide animation starts, not when it ends. onBackPressed and
     * onSingleTap use it to decide whether to close the picker first.
     */
    private boolean mIsShownFrameContainer;
    private LoaderManager mLoaderManager;

    /**
     * Bands above and below the preview. showBoundRatio sets their heights to mask the part
     * outside the chosen ratio.
     */
    private FrameLayout mFrmCameraSideTop;
    private FrameLayout mFrmCameraSideBottom;
    private CameraView mCameraView;

    /**
     * True from the moment a start is requested until the start callback reports failure or the
     * end callback completes. onBackPressed and onStop use it to stop an active recording.
     */
    private boolean mIsRecording;
    /**
     * Path of the current recording. It is reused for the single retry and for the media scan
     * after the recording ends.
     */
    private String mFileVideoRecord;
    /**
     * Overlay frame chosen in the picker, or null. In takePhoto it decides whether a shot goes to
     * SaveCaptureImageWithFrameTask or to the plain save task.
     */
    private FrameItem mFrameItem;

    /**
     * Versions of the cached configs. They stay 0 when no cache was read, so any server version
     * above 0 is treated as newer.
     */
    private int mVersionEffectConfig;
    private int mVersionEffectEditConfig;
    /**
     * Effect applied to the preview. Its config strings are passed to takePicture so the saved
     * photo gets the same effect.
     */
    private EffectItem mCurrentEffectItem;

    /**
     * Active multi-shot grid, or null. When it is set, each shot fills the next cell instead of
     * being saved on its own.
     */
    private CaptureFrame mCaptureFrameCurrent;
    /**
     * Number of save tasks in flight. It drives the thumbnail spinner and blocks thumbnail clicks
     * while above zero.
     */
    private int mSavingImageCount;
    /**
     * Row count from the last loader result; 0 when the query found nothing.
     */
    private int mTotalImages;
    /**
     * Bucket id of the newest media row. It stays -1 until the loader returns at least one row.
     */
    private int mOurPhotoFolderId = -1;

    /**
     * The Handler is created while the activity is constructed, which happens on the main thread,
     * so observer callbacks run on the main looper and may touch the loader manager directly.
     */
    private final DataObserver mDataObserver = new DataObserver(new Handler());

    // endregion
    ///////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////
    // region Override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // initContext and initLayout must both run before initCamera, because initCamera uses
        // mCameraSurfaceView and, through setStatusToolMore, mToolViewMoreFunction; both are
        // created in initLayout.
        initContext();
        initLayout();
        // Without the permissions, camera start, the loader, the .nomedia marker, effects and the
        // GCM alert are all deferred to onRequestPermissionsResult with request code 1, which
        // repeats these same steps.
        if (PermissionManager.hasPermissions(mApplicationContext, PermissionManager.PERMISSIONS_REQUEST)) {
            // Permission has already been granted
            initCamera(false);
            mLoaderManager.initLoader(LOADER_LATEST_PHOTO, null, this);

            // Create nomedia file
            File nomediaFile = new File(StorageUtils.DATA_LOCATION + ".nomedia");
            if (!nomediaFile.exists()) {
                File folder = new File(StorageUtils.DATA_LOCATION);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                try {
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    Logger.e(this, "onRequestPermissionsResult", e.toString());
                }
            }
            initEffectView(mEffectView);

            showAlertMessageGcm();
        }
        // The content observer, GCM registration and billing setup run whether or not the
        // permissions are granted.
        registerContentObserver();

        checkGCMWorks();
        initBilling(false);
    }

    @Override
    protected void onLanguageChange() {
        super.onLanguageChange();
        // Only the more-function items have titles; the frame-size items are built without a title
        // resource, so they need no refresh.
        mToolViewMoreFunction.updateTitleLanguage();
    }

    /**
     * Registers with GCM only when no registration id is stored and Play Services report SUCCESS;
     * otherwise it does nothing on this launch.
     */
    private void checkGCMWorks() {
        String regId = null;
        try {
            // Any exception is swallowed and leaves regId null, which is treated the same as an
            // empty id and leads to a registration attempt.
            regId = GCMRegistrar.getRegistrationId(getApplicationContext());
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(regId)) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            if (apiAvailability.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
                GCMRegistrar.checkDevice(getApplicationContext());
                GCMRegistrar.checkManifest(getApplicationContext());
                GCMRegistrar.register(getApplicationContext(), GCM_ID);
            }
        }
    }

    /**
     * Shows a dialog when the launching intent carries a non-empty message under
     * Constants.MSG_GCM_ALERT_SHOW; a missing or empty extra shows nothing. Close only dismisses
     * the dialog.
     */
    private void showAlertMessageGcm() {
        Intent intent = getIntent();
        if (intent != null) {
            String msg = intent.getStringExtra(Constants.MSG_GCM_ALERT_SHOW);
            Logger.d(this, "showAlertMessageGcm","msg: " + msg);

            if (!TextUtils.isEmpty(msg)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(com.cyriren.ads.R.string.app_name);
                builder.setMessage(msg);
                builder.setNegativeButton("Close", null);
                builder.create().show();
            }
        }
    }

    private void registerContentObserver() {
        // Both observers watch descendants too (true), so any change under the image or video
        // collection triggers a reload. Both are removed in onDestroy.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mDataObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mDataObserver);
    }

    private void forceLoadPhotoAndVideo() {
        // Destroying the loader first forces a new query; initLoader on an existing id would only
        // reuse the old loader and its cursor.
        mLoaderManager.destroyLoader(LOADER_LATEST_PHOTO);
        mLoaderManager.initLoader(LOADER_LATEST_PHOTO, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped before the GL surface pauses; onResume reopens it through the
        // surface view's own onResume.
        CameraInstance.getInstance().stopCamera();
        mCameraSurfaceView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mCameraView.resumeFrameAnimation();
        // Keeps the display awake only while the activity is visible; onStop clears the flag.
        mCameraView.setKeepScreenOn(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCameraView.setKeepScreenOn(false);
        // An active recording is ended through the same toggle the stop button uses, so the file
        // is finalized before the surface is released below.
        if (mIsRecording) {
            handleRecord();
        }
        mCameraView.stopFrameAnimation();

        // Recycle bitmap
        ThumbnailCapturedView thumbnailView = (ThumbnailCapturedView) findViewById(R.id.thumbnail_latest_photo);
        thumbnailView.recycleBitmap();
        // The surface view is released on every stop; onResume brings the preview back through
        // mCameraSurfaceView.onResume.
        mCameraSurfaceView.release(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.d(this, "onWindowFocusChanged", "hasFocus: " + hasFocus);
        // Re-hides the status bar on every focus change, which covers returning from dialogs and
        // popups.
        hideStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerContentObserver in onCreate, so no callbacks arrive after destruction.
        // Bitmaps held by a grid that was never saved are freed here.
        getContentResolver().unregisterContentObserver(mDataObserver);
        if (mCaptureFrameCurrent != null) {
            mCaptureFrameCurrent.recycleBitmaps();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the camera/storage request; other codes are left to the base class.
        switch (requestCode) {
            case 1: {
                boolean isGranted = true;
                // Every result must be PERMISSION_GRANTED. An empty results array leaves isGranted
                // true.
                for (int i = 0; i < grantResults.length; i++) {
                    isGranted = isGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                if (isGranted) {
                    // Passing true adds a 500 ms delay before the preview resumes; the onCreate
                    // path uses no delay.
                    initCamera(true);
                    mLoaderManager.initLoader(LOADER_LATEST_PHOTO, null, this);

                    // Create nomedia file
                    File nomediaFile = new File(StorageUtils.DATA_LOCATION + ".nomedia");
                    if (!nomediaFile.exists()) {
                        File folder = new File(StorageUtils.DATA_LOCATION);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        try {
                            nomediaFile.createNewFile();
                        } catch (IOException e) {
                            Logger.e(this, "onRequestPermissionsResult", e.toString());
                        }
                    }
                    initEffectView(mEffectView);

                    showAlertMessageGcm();
                }
                break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // endregion
    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////
    // region Private methods
    ///////////////////////////////////////////////////////////////////////////

    private void initContext() {
        // setContentView has already run, so the frame fragment can be found by id here. The timer
        // mode is read before the layout so initTopControlCameraFunction can show its icon.
        mLoaderManager = getLoaderManager();

        mTimerMode = TimerHelper.getCurrentTimerMode(mPreferenceUtils);

        mFragmentFrameContainer = (FragmentFrameContainer) getSupportFragmentManager().findFragmentById(R.id.frag_frame_container);
        mFragmentFrameContainer.setOnFrameSelectedListener(this);
    }

    private void initLayout() {
        mRootView = findViewById(R.id.root_view);
        mLnrFrameContainer = (FrameLayout) findViewById(R.id.lnr_frame_container);
        // The frame picker stays hidden until the sticker button or showFrameContainer(true)
        // reveals it.
        mLnrFrameContainer.setVisibility(View.INVISIBLE);

        mCameraView = (CameraView) findViewById(R.id.camera_view);
        // The GL surface belongs to CameraView. Tap, swipe and focus listeners are attached here,
        // and click, camera and create callbacks are attached later in initCamera.
        mCameraSurfaceView = mCameraView.getCameraSurfaceView();
        mCameraSurfaceView.setOnSingleTapListener(this);
        mCameraSurfaceView.setOnSwipeListener(this);
        mCameraSurfaceView.setOnAutoFocusListener(this);
        mFrmCameraSideTop = (FrameLayout) findViewById(R.id.frm_camera_side_top);
        mFrmCameraSideBottom = (FrameLayout) findViewById(R.id.frm_camera_side_bottom);

        mCameraControlView = (CameraControlView) findViewById(R.id.camera_control_view);
        mCameraControlView.setOnClickListener(this);
        initCameraControl(mCameraControlView);

        mTopFunctionControlView = (TopFunctionControlView) findViewById(R.id.camera_top_function_control_view);
        mTopFunctionControlView.setOnClickListener(this);
        initTopControlCameraFunction(mTopFunctionControlView);

        mEffectView = (EffectView) findViewById(R.id.effect_view);
        mEffectView.setOnEffectItemSelectedListener(this);

        mCameraRecordControlView = (CameraRecordControlView) findViewById(R.id.record_control_view);
        mCameraRecordControlView.setOnClickListener(this);
        // Record controls start hidden and are shown only by switchBottomControlView(Mode.RECORD).
        mCameraRecordControlView.setVisibility(View.INVISIBLE);
        initCameraRecordControlView(mCameraRecordControlView);
    }

    /**
     * Applies the stored timer, flash and touch-to-capture settings to the surface view, then
     * resumes the preview after a delay of 0 ms, or 500 ms when called from the permission
     * callback.
     */
    private void initCamera(boolean isAfterAllowPermission) {
        Logger.d(this, "initCamera", null);
        mCameraSurfaceView.setTimerMode(mTimerMode);
        mCameraSurfaceView.presetCameraForward(false);
        // Sets the flash item as for a camera not facing back: disabled, dimmed and reset to auto.
        // switchCamera updates it again later from isCameraBackForward.
        setStatusToolMore(false);
        mCameraSurfaceView.setOnClickListener(this);
        mCameraSurfaceView.setOnCameraListener(this);
        // Once the GL surface is created successfully, the current effect is applied again on the
        // UI thread; before any effect is chosen this passes null.
        mCameraSurfaceView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clickEffectItem(-1, mCurrentEffectItem, false);
                        }
                    });
                }
            }
        });

        // Init camera state
        int flashMode = FlashLightHelper.getCurrentFlashLightMode(mPreferenceUtils);
        String flashModeCam = FlashLightHelper.getFlashLightModeCamera(flashMode);
        Logger.d(this, "initCamera", "flashMode: " + flashMode);
        mCameraSurfaceView.setFlashLightMode(flashModeCam);

        boolean touchToCapture = mPreferenceUtils.getBoolean(KEY_TOUCH_TO_CAPTURE_MODE, false);
        Logger.d(this, "initCamera", "touchToCapture: " + touchToCapture);
        mCameraSurfaceView.setTouchToCapture(touchToCapture);

        int width = CommonMethod.getScreenWidth(this);
        int height = CommonMethod.getScreenHeight(this);
        // Screen size is only an initial recording size; onCameraReady replaces it when the camera
        // reports a usable record size.
        mCameraSurfaceView.presetRecordingSize(width, height);

        int delay = 0;
        if (isAfterAllowPermission) {
            delay = 500;
        }
        // Reopen camera
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraSurfaceView.resumePreview();
            }
        }, delay);
    }

    private void initCameraControl(View cameraControl) {
        // Every bottom-bar button shares onClick, which dispatches on the view id.
        ImageView imgControlCapture = (ImageView) cameraControl.findViewById(R.id.img_control_capture);
        imgControlCapture.setOnClickListener(this);

        ImageView imgFilter = (ImageView) cameraControl.findViewById(R.id.img_control_filter);
        imgFilter.setOnClickListener(this);

        ImageView imgFrame = (ImageView) cameraControl.findViewById(R.id.img_control_sticker);
        imgFrame.setOnClickListener(this);

        ImageView imgRecord = (ImageView) cameraControl.findViewById(R.id.img_control_record);
        imgRecord.setOnClickListener(this);

        ThumbnailCapturedView thumbnailView = (ThumbnailCapturedView) cameraControl.findViewById(R.id.thumbnail_latest_photo);
        thumbnailView.setOnClickListener(this);
    }

    private void initTopControlCameraFunction(View topControlCamera) {
        ImageView imgAlbumLibrary = (ImageView) topControlCamera.findViewById(R.id.img_func_open_album);
        imgAlbumLibrary.setOnClickListener(this);

        ImageView imgSwitchCamera = (ImageView) topControlCamera.findViewById(R.id.img_func_switch_camera);
        imgSwitchCamera.setOnClickListener(this);

        ImageView imgFrameSize = (ImageView) topControlCamera.findViewById(R.id.img_func_frame_size);
        imgFrameSize.setOnClickListener(this);

        ImageView imgMore = (ImageView) topControlCamera.findViewById(R.id.img_func_more);
        imgMore.setOnClickListener(this);

        // Tool view frame ratio
        mToolViewFrameSize = new ToolView(this);
        mToolViewFrameSize.setOnActionItemClickListener(this);
        mToolViewFrameSize.setOnToolViewDismissListener(this);
        // Tool view more function
        mToolViewMoreFunction = new ToolView(this);
        // Both menus send clicks and dismissals to this activity; onDismiss re-hides the status
        // bar after either popup closes.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_tool_view_more_size);
        mToolViewMoreFunction.setItemSize(iconSize, iconSize);
        mToolViewMoreFunction.setFullWidth(true);
        mToolViewMoreFunction.setOnActionItemClickListener(this);
        mToolViewMoreFunction.setOnToolViewDismissListener(this);

        // Set action item
        int currentFlashLightMode = FlashLightHelper.getCurrentFlashLightMode(mPreferenceUtils);
        mToolViewMoreFunction.addActionItem(new ToolActionItem(FUNC_FLASH, FlashLightHelper.getFlashModeIcon(currentFlashLightMode), R.string.title_flash));
        // The flash title is marked active for every stored mode except AUTO, the same rule
        // handleFlashLightMode applies.
        mToolViewMoreFunction.getToolActionItemView(FUNC_FLASH).setTitleActive(currentFlashLightMode != CameraUtils.FlashMode.AUTO.value());
        mToolViewMoreFunction.addActionItem(new ToolActionItem(FUNC_TIMER_MODE, TimerHelper.getIconTimerMode(mTimerMode), R.string.title_timer));
        mToolViewMoreFunction.getToolActionItemView(FUNC_TIMER_MODE).setTitleActive(mTimerMode != CameraUtils.TimerMode.OFF);
        boolean isTouchToCapture = mPreferenceUtils.getBoolean(KEY_TOUCH_TO_CAPTURE_MODE, false);
        mToolViewMoreFunction.addActionItem(new ToolActionItem(FUNC_TOUCH_TO_CAPTURE, isTouchToCapture ? R.drawable.ic_touch_to_capture_on : R.drawable.ic_touch_to_capture_off, R.string.title_touch_to_capture));
        Logger.d(this, "initTopControlCameraFunction", "touchToCapture: " + isTouchToCapture);
        mToolViewMoreFunction.getToolActionItemView(FUNC_TOUCH_TO_CAPTURE).setTitleActive(isTouchToCapture);
        mToolViewMoreFunction.addActionItem(new ToolActionItem(FUNC_SETTINGS, R.drawable.ic_settings, R.string.title_settings));

        // Items appear in the order they are added here, with separators that split free, the
        // plain ratios (1:1, 3:4, 9:16) and the multi-cell grids.
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_FREE, R.drawable.ic_frame_free_selector));
        mToolViewFrameSize.addSeparator();
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_1_1, R.drawable.ic_frame_1_1_selector));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_3_4, R.drawable.ic_frame_3_4_selector));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_9_16, R.drawable.ic_frame_9_16_selector));
        mToolViewFrameSize.addSeparator();
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_3_4_HORIZONTAL, R.drawable.ic_frame_two_horizontal_selector));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_3_4_VERTICAL, R.drawable.ic_frame_two_vertical_selector));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_3_4_SQUARE, R.drawable.ic_frame_3_4_square_4));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_3_4_VERTICAL_4, R.drawable.ic_frame_3_4_vertical_4));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_1_1_HORIZONTAL, R.drawable.ic_frame_1_1_horizontal));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_1_1_VERTICAL, R.drawable.ic_frame_1_1_vertical));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_1_1_SQUARE, R.drawable.ic_frame_1_1_square_4));
        mToolViewFrameSize.addActionItem(new ToolActionItem(FUNC_FRAME_1_1_VERTICAL_4, R.drawable.ic_frame_1_1_vertical_4));

        // Restore the saved frame ratio once the layout is measured
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int savedFrameId = mPreferenceUtils.getInt(KEY_FRAME_TYPE, CameraUtils.FrameRatio.FREE.getId());
                CameraUtils.FrameRatio frameRatio = CameraUtils.FrameRatio.getFrameType(savedFrameId);
                handleChangeFrameSize(frameRatio);
                // The listener removes itself after its first pass, so later layout passes do not
                // reset the frame. Before API 16 only the older method name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Shows effects from the cached config first and records its version, then asks the server for
     * newer versions. A missing or malformed cache leaves the version at 0 and the list unchanged.
     */
    private void initEffectView(EffectView effectView) {
        String json = HelperFrameTask.getConfigEffectCaptureFromFile(this);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                mVersionEffectConfig = jObject.getInt("version");
                Logger.d(this, "initEffectView", "version effect: " + mVersionEffectConfig);
                updateEffectItemsView(json);
            } catch (JSONException e) {
                Logger.e(this, "initEffectView", e.toString());
            }
        }
        checkEffectItemsFromServer();
        checkEffectItemsEditFromServer();
    }

    private void checkEffectItemsFromServer() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, URL_API + "config_effect.php?type=1", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.d(this, "checkEffectItemsFromServer -> onFailure", responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Cam360Application app = (Cam360Application) getApplication();
                    // The response is decoded by the app's security util before it is parsed. Any
                    // JSONException, including a missing "version" key, drops the update silently.
                    String json = app.getSecurityUtil().decodeResponseStringFromServer(responseString);
                    Logger.d(this, "checkEffectItemsFromServer", json);
                    JSONObject jObject = new JSONObject(json);
                    int version = jObject.getInt("version");
                    Logger.d(this, "onSuccess", "version effect: " + version);
                    // Only a strictly newer version replaces the cache and the list. For example,
                    // cached 3 and server 3 do nothing, while server 4 saves the config, rebuilds
                    // the list and selects its first item.
                    if (version > mVersionEffectConfig) {
                        // Save to file
                        HelperFrameTask.saveConfigEffectCaptureToFile(CaptureActivity.this, json);
                        // Update items view
                        updateEffectItemsView(json);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

    /**
     * Reads the cached edit-config version, then fetches type=2 and overwrites the cache when the
     * server version is higher. This method only stores the edit config; it does not display it.
     */
    private void checkEffectItemsEditFromServer() {
        String json = HelperFrameTask.getConfigEffectEditFromFile(this);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                mVersionEffectEditConfig = jObject.getInt("version");
                Logger.d(this, "checkEffectItemsEditFromServer", "mVersionEffectEditConfig: " + mVersionEffectEditConfig);
            } catch (JSONException e) {
                Logger.e(this, "checkEffectItemsEditFromServer", e.toString());
            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, URL_API + "config_effect.php?type=2", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.d(this, "checkEffectItemsEditFromServer -> onFailure", responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Cam360Application app = (Cam360Application) getApplication();
                    String json = app.getSecurityUtil().decodeResponseStringFromServer(responseString);
                    JSONObject jObject = new JSONObject(json);
                    int version = jObject.getInt("version");
                    Logger.d(this, "onSuccess", "version effect: " + version);
                    if (version > mVersionEffectEditConfig) {
                        // Save to file
                        HelperFrameTask.saveConfigEffectEditToFile(CaptureActivity.this, json);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

    // Update effect items for view
    private void updateEffectItemsView(String json) {
        // A null or empty list leaves the current items untouched. Otherwise the first item is
        // selected with position -1 and clickFromItem false, the same way programmatic selections
        // are made elsewhere.
        final List<EffectItem> items = HelperFrameTask.getEffectItems(json);
        if (items != null && !items.isEmpty()) {
            mEffectView.setListEffectItems(items);
            clickEffectItem(-1, items.get(0), false);
            File folder = new File(StorageUtils.DATA_EFFECT_LOCATION);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Download missing icons
            for (EffectItem item : items) {
                // Each icon is expected at its name inside the effect folder, and only icons
                // missing from disk are downloaded.
                File fileIcon = new File(StorageUtils.DATA_EFFECT_LOCATION + item.getIconName());
                // Icons whose path resolves outside the effect folder are skipped. For example, a
                // name like "../x.png" canonicalizes to a sibling of the folder and fails the
                // prefix test.
                if (!isInsideFolder(folder, fileIcon)) {
                    Logger.w(this, "updateEffectItemsView", "icon outside effect folder: " + item.getIconName());
                    continue;
                }
                Logger.d(this, "updateEffectItemsView", "icon: " + fileIcon.getAbsolutePath());
                if (!fileIcon.exists()) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // FileAsyncHttpResponseHandler writes the body into fileIcon. Failures are
                    // ignored, and the effect view uses whatever icons exist.
                    client.get(this, item.getIcon(), new FileAsyncHttpResponseHandler(fileIcon) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Logger.d(this, "onSuccess", file.getAbsolutePath());
                        }
                    });
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The trailing separator stops a
     * sibling such as ".../effect2" from matching base ".../effect". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void initCameraRecordControlView(CameraRecordControlView cameraRecordCtrl) {
        // The record bar's capture, filter and stop buttons all go to onClick, next to the capture
        // bar's buttons.
        ImageView imgStop = (ImageView) cameraRecordCtrl.findViewById(R.id.img_control_record_stop);
        imgStop.setOnClickListener(this);

        ImageView imgCamera = (ImageView) cameraRecordCtrl.findViewById(R.id.img_control_camera);
        imgCamera.setOnClickListener(this);

        ImageView imgFilter = (ImageView) cameraRecordCtrl.findViewById(R.id.img_control_filter_record);
        imgFilter.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        switch (keyCode) {
            // Both volume keys take a photo and are reported as handled, so the system volume does
            // not change while this screen has focus.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                takePhoto();
                handle = true;
                break;
        }
        if (!handle) {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    /**
     * Builds the effect config string, takes a quick preview shot for the temporary thumbnail,
     * then takes the full picture and sends it to a grid cell or to a save task.
     */
    private void takePhoto() {
        String config = null;
        if (mCurrentEffectItem != null) {
            config = mCurrentEffectItem.getConfig();
            String configAfterTake = mCurrentEffectItem.getConfigAfterTake();
            Logger.d(this, "takePhoto", "configAfterTake: " + configAfterTake);
            if (!TextUtils.isEmpty(configAfterTake)) {
                // The after-take config is appended with a space, so "A" and "B" become "A B";
                // with no current effect, config stays null.
                config += " " + configAfterTake;
            }
        }

        // A timer of 0 seconds or less flashes the screen at once; with a timer set, no flash is
        // triggered here.
        CameraUtils.TimerMode timerMode = mCameraSurfaceView.getTimerMode();
        int timerSecond = timerMode.value();
        if (timerSecond <= 0) {
            // Flash black screen
            mCameraView.flashScreen();
        }

        // Show the latest photo
        mCameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bmp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(this, "takeShot", "set thumbnail temp");
                        ThumbnailCapturedView thumbnailView = (ThumbnailCapturedView) findViewById(R.id.thumbnail_latest_photo);
                        thumbnailView.setThumbnailTemp(bmp);
                    }
                });
            }
        });

        Logger.d(this, "takePicture", null);
        mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bmp) {
                if (bmp != null) {
                    Logger.d(this, "takePictureOK", "Save photo to storage");
                    Logger.d(this, "takePictureOK", "mFrameItem is null? " + (mFrameItem == null));
                    Logger.d(this, "takePictureOK", "bmpW: " + bmp.getWidth() + ", bmpH: " + bmp.getHeight());
                    // With a grid active, each shot fills the active cell. Only the shot that
                    // fills the last cell triggers a save, so a four-cell grid saves once after
                    // the fourth shot.
                    if (mCaptureFrameCurrent != null) {
                        mCaptureFrameCurrent.setBitmapToActiveFrame(bmp);
                        if (!mCaptureFrameCurrent.isLastFrame()) {
                            Logger.d(this, "takePictureOK", "next frame");
                            mCaptureFrameCurrent.nextFrame();
                        } else {
                            Logger.d(this, "takePictureOK", "save capture multiple image task");

                            // Save image here
                            mSavingImageCount++;
                            tryShowLoadingThumbnailLatest();
                            Logger.d(this, "takePictureOK", "SaveCaptureMultipleImageTask");
                            // The task copies mCaptureFrameCurrent in its field initializer when
                            // it is constructed, so it must be created before
                            // handleChangeFrameSize below replaces that field with a new grid.
                            new SaveCaptureMultipleImageTask().execute();
                            // The task keeps this grid and its shots; the next shots go to a new grid of the layout.
                            ((ViewGroup) mCaptureFrameCurrent.getParent()).removeView(mCaptureFrameCurrent);
                            handleChangeFrameSize(mFrameRatio);
                        }
                    } else {
                        // An overlay frame routes the shot to SaveCaptureImageWithFrameTask, which
                        // crops to the frame's ratio and draws the frame; otherwise the plain task
                        // crops to mFrameRatio.
                        if (mFrameItem != null) {
                            tryShowLoadingThumbnailLatest();
                            mSavingImageCount++;
                            Logger.d(this, "takePictureOK", "SaveCaptureImageWithFrameTask");
                            new SaveCaptureImageWithFrameTask(mFrameItem).execute(bmp);
                        } else {
                            tryShowLoadingThumbnailLatest();
                            mSavingImageCount++;
                            Logger.d(this, "takePictureOK", "SaveCaptureImageTask");
                            new SaveCaptureImageTask().execute(bmp);
                        }
                    }
                } else {
                    // A null bitmap saves nothing and leaves the saving counter unchanged.
                    Logger.d(this, "takePictureOK", "Take photo failed. Bitmap is null");
                }
            }
        }, null, config, 1.0f, true);
    }

    private void handleSwitchCamera(View view) {
        // Spins the switch icon one full turn over 800 ms while the camera switches.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ROTATION, 0, 360);
        anim.setDuration(800);
        anim.start();

        switchCamera();
    }

    private void switchCamera() {
        mCameraSurfaceView.switchCamera();
        // After a switch, the flash item follows the new camera direction.
        boolean isBackForward = mCameraSurfaceView.isCameraBackForward();
        setStatusToolMore(isBackForward);
    }

    /**
     * Enables the flash item only for a camera facing back. Otherwise the item is dimmed to 0.3
     * alpha and the mode is forced to auto, both in the preferences and on the surface view.
     * Switching back enables the item but keeps auto.
     */
    private void setStatusToolMore(boolean isBackForward) {
        ToolActionItemView toolActionItem = mToolViewMoreFunction.getToolActionItemView(FUNC_FLASH);
        toolActionItem.setEnabled(isBackForward);
        toolActionItem.setAlpha(isBackForward ? 1.0f : 0.3f);
        // Reset mode flash auto
        if (!isBackForward) {
            int flash = CameraUtils.FlashMode.AUTO.value();
            String mode = "auto";
            toolActionItem.getIconView().setImageResource(FlashLightHelper.getFlashModeIcon(flash));
            Logger.d(this, "switchCamera", "next: " + mode);
            mPreferenceUtils.setInt(KEY_FLASH_MODE, flash);
            mCameraSurfaceView.setFlashLightMode(mode);
        }
    }

    private void handleFlashLightMode() {
        // Both the next id (for the icon and preference) and the next camera string come from the
        // current stored mode, so the item, the stored value and the camera stay in step.
        int currentMode = FlashLightHelper.getCurrentFlashLightMode(mPreferenceUtils);
        int next = FlashLightHelper.getNextFlashLightMode(currentMode);
        String mode = FlashLightHelper.getNextFlashLightModeCamera(currentMode);
        Logger.d(this, "handleFlashLightMode", "next: " + mode);
        ToolActionItemView toolItemView = mToolViewMoreFunction.getToolActionItemView(FUNC_FLASH);
        toolItemView.getIconView().setImageResource(FlashLightHelper.getFlashModeIcon(next));
        toolItemView.setTitleActive(next != CameraUtils.FlashMode.AUTO.value());
        mPreferenceUtils.setInt(KEY_FLASH_MODE, next);
        mCameraSurfaceView.setFlashLightMode(mode);
    }

    private void handleTimerMode(ToolActionItemView itemView) {
        // The new mode is persisted, given to the surface view and shown on the item in one step;
        // the title is active for any mode except OFF.
        mTimerMode = TimerHelper.getNextTimerMode(mTimerMode);
        mPreferenceUtils.setInt(KEY_TIME_MODE, mTimerMode.value());
        mCameraSurfaceView.setTimerMode(mTimerMode);
        itemView.getIconView().setImageResource(TimerHelper.getIconTimerMode(mTimerMode));
        itemView.setTitleActive(mTimerMode != CameraUtils.TimerMode.OFF);
    }

    private void handleTouchToCapture(ToolActionItemView itemView) {
        // Flips the stored flag and applies the new value to the icon, title and surface view. The
        // stored value is read again on each toggle, so it stays the source of truth.
        boolean currentActive = mPreferenceUtils.getBoolean(KEY_TOUCH_TO_CAPTURE_MODE, false);
        boolean newActive = !currentActive;
        mPreferenceUtils.setBoolean(KEY_TOUCH_TO_CAPTURE_MODE, newActive);
        itemView.getIconView().setImageResource(newActive ? R.drawable.ic_touch_to_capture_on : R.drawable.ic_touch_to_capture_off);
        itemView.setTitleActive(newActive);
        mCameraSurfaceView.setTouchToCapture(newActive);
    }

    /**
     * Applies a ratio: clears any overlay frame, sizes the masking bands, persists the ratio, and
     * builds a fresh grid for grid ratios or clears the grid otherwise.
     */
    private void handleChangeFrameSize(CameraUtils.FrameRatio frameRatio) {
        onFrameSelected(null);

        mFrameRatio = frameRatio;
        ImageView imgFrameSize = (ImageView) findViewById(R.id.img_func_frame_size);
        imgFrameSize.setImageResource(frameRatio.getIconRes());

        int viewWidth = mRootView.getMeasuredWidth();
        int viewHeight = mRootView.getMeasuredHeight();
        Logger.d(this, "handleChangeFrameSize", "viewWidth: " + viewWidth + ", viewHeight: " + viewHeight);
        // When either ratio part is 0, the full height is used and both bands are 0. For 1:1 on a
        // 1080x1920 view, expectHeight = 1*1080/1 = 1080 and each band is (1920-1080)/2 = 420.
        int expectHeight = frameRatio.heightRatio() != 0 && frameRatio.widthRatio() != 0 ? frameRatio.heightRatio() * viewWidth / frameRatio.widthRatio() : viewHeight;
        Logger.d(this, "handleChangeFrameSize", "expectHeight: " + expectHeight);
        int topBound;
        int bottomBound;
        // A 3:4 ratio is pinned to the top. On 1080x1920, expectHeight = 4*1080/3 = 1440, so the
        // top band is 0 and the bottom band is 480.
        if (frameRatio.widthRatio() == 3 && frameRatio.heightRatio() == 4) {
            topBound = 0;
            bottomBound = viewHeight - expectHeight;
        } else {
            topBound = (viewHeight - expectHeight) / 2;
            bottomBound = (viewHeight - expectHeight) / 2;
        }
        showBoundRatio(topBound, bottomBound);

        mPreferenceUtils.setInt(KEY_FRAME_TYPE, frameRatio.getId());
        CaptureFrame frame = null;
        // Ratios without a case here (FREE, RATIO_1_1, RATIO_3_4, RATIO_9_16) leave frame null,
        // which means single-shot capture.
        switch (frameRatio) {
            case FRAME_3_4_HORIZONTAL:
                frame = new Frame_3_4_Horizontal(this);
                break;
            case FRAME_3_4_VERTICAL:
                frame = new Frame_3_4_Vertical(this);
                break;
            case FRAME_3_4_SQUARE:
                frame = new Frame_3_4_Square(this);
                break;
            case FRAME_3_4_VERTICAL_4:
                frame = new Frame_3_4_Vertical_4(this);
                break;
            case FRAME_1_1_HORIZONTAL:
                frame = new Frame_1_1_Horizontal(this);
                break;
            case FRAME_1_1_VERTICAL:
                frame = new Frame_1_1_Vertical(this);
                break;
            case FRAME_1_1_SQUARE:
                frame = new Frame_1_1_Square(this);
                break;
            case FRAME_1_1_VERTICAL_4:
                frame = new Frame_1_1_Vertical_4(this);
                break;

        }
        // Grids and overlay frames are mutually exclusive: the frame menu is disabled while a grid
        // is active and enabled again otherwise.
        if (frame != null) {
            Logger.d(this, "handleChangeFrameSize", "captureFrame: " + frame.getClass().getName());
            mCameraControlView.setFrameMenuEnable(false);
        } else {
            mCameraControlView.setFrameMenuEnable(true);
        }

        handleFrameCaptureStyle(frame);
    }

    /**
     * Sizes the top and bottom bands and turns on black styling for the bars that sit over a
     * non-zero band.
     */
    private void showBoundRatio(int topRatio, int bottomRatio) {
        RelativeLayout.LayoutParams paramTop = (RelativeLayout.LayoutParams) mFrmCameraSideTop.getLayoutParams();
        paramTop.height = topRatio;
        mFrmCameraSideTop.setLayoutParams(paramTop);

        RelativeLayout.LayoutParams paramBottom = (RelativeLayout.LayoutParams) mFrmCameraSideBottom.getLayoutParams();
        paramBottom.height = bottomRatio;
        mFrmCameraSideBottom.setLayoutParams(paramBottom);

        mTopFunctionControlView.setBlackMode(topRatio > 0, mFrameRatio);
        mCameraControlView.setBlackMode(bottomRatio > 0);
        mEffectView.setBlackMode(bottomRatio > 0);
    }

    /**
     * Replaces the active grid, starts it at frame 1, and hands it to CameraView for display.
     * Passing null clears the grid from the preview.
     */
    private void handleFrameCaptureStyle(CaptureFrame frame) {
        mCaptureFrameCurrent = frame;

        if (mCaptureFrameCurrent != null) {
            mCaptureFrameCurrent.setActiveFrame(1);
        }
        mCameraView.showFrameCaptureStyle(mCaptureFrameCurrent);
    }

    @Override
    public void onBackPressed() {
        // Each press closes only one thing, in this order: an active recording, the frame-size
        // menu, the more menu, the frame picker, the effect list, then record mode. The activity
        // finishes only when none of these applied.
        boolean haveDone = true;
        if (mIsRecording) {
            handleRecord();
        } else if (mToolViewFrameSize.isShowing()) {
            mToolViewFrameSize.dismiss();
        } else if (mToolViewMoreFunction.isShowing()) {
            mToolViewMoreFunction.dismiss();
        } else if (mIsShownFrameContainer) {
            showFrameContainer(false);
        } else if (mEffectView.isUp()) {
            mEffectView.hide();
        } else if (mMode == Mode.RECORD) {
            switchBottomControlView(Mode.CAPTURE);
        } else {
            haveDone = false;
        }
        if (!haveDone) {
            super.onBackPressed();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // region Override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_control_capture:
            case R.id.img_control_capture_small:
                takePhoto();
                break;
            case R.id.img_control_sticker:
                // Before toggling the frame picker, any open menus and the effect list are closed
                // so only one panel is open at a time.
                if (mToolViewFrameSize.isShowing()) {
                    mToolViewFrameSize.dismiss();
                }
                if (mToolViewMoreFunction.isShowing()) {
                    mToolViewMoreFunction.dismiss();
                }
                if (mEffectView.isUp()) {
                    mEffectView.hide();
                }
                showFrameContainer(!mIsShownFrameContainer);
                break;
            case R.id.img_control_filter:
            case R.id.img_control_filter_record:
                Logger.d(this, "onClick", "mEffectView.isUp(): " + mEffectView.isUp());
                if (mEffectView.isUp()) {
                    mEffectView.hide();
                } else {
                    mEffectView.show();
                }
                break;
            // There is no break: the record button switches to the record bar and then falls into
            // handleRecord, which starts recording. The stop button reaches only handleRecord and
            // toggles it off.
            case R.id.img_control_record:
                switchBottomControlView(Mode.RECORD);
            case R.id.img_control_record_stop:
                handleRecord();
                break;
            case R.id.thumbnail_latest_photo:
                // While a save is running, the tap does nothing. With no saves and no media it
                // opens the photo list. With no saves and at least one item it opens the newest
                // item in its folder.
                if (mSavingImageCount > 0 || mTotalImages <= 0) {
                    if (mSavingImageCount <= 0 && mTotalImages <= 0) {
                        Intent photoListIntent = new Intent(this, PhotoListActivity.class);
                        startActivity(photoListIntent);
                    }
                } else {
                    Intent photoDetailIntent = new Intent(this, PhotoDetailActivity.class);
                    photoDetailIntent.putExtra(EXTRA_FOLDER_ID, mOurPhotoFolderId);
                    photoDetailIntent.putExtra(EXTRA_PHOTO_POSITION, 0);
                    startActivity(photoDetailIntent);
                }
                break;
            case R.id.img_func_open_album:
                Intent photoListIntent = new Intent(this, PhotoListActivity.class);
                startActivity(photoListIntent);
                break;
            case R.id.img_func_frame_size:
                mToolViewFrameSize.show(findViewById(R.id.img_func_frame_size));
                break;
            case R.id.img_func_switch_camera:
                handleSwitchCamera(view);
                break;
            case R.id.img_control_camera:
                takePhoto();
                break;
            case R.id.img_func_more:
                mToolViewMoreFunction.show(findViewById(R.id.img_func_more));
                break;
        }
    }

    @Override
    public void onSingleTap() {
        // A tap first closes the frame picker, then the effect list, and only when neither is open
        // does it take a photo in touch-to-capture mode.
        if (mIsShownFrameContainer) {
            showFrameContainer(false);
        } else if (mEffectView.isUp()) {
            mEffectView.hide();
        } else if (mCameraSurfaceView.isTouchToCapture()) {
            takePhoto();
        }
    }
    // endregion
    ///////////////////////////////////////////////////////////////////////////

    private void handleRecord() {
        // Toggles recording. Starting switches to the back camera if needed, clears overlays and
        // text, and retries the start once on failure. Stopping shows a saving overlay and
        // finalizes the file.
        if (!mIsRecording) {
            // Switch forward camera
            boolean isCameraBackForward = mCameraSurfaceView.isCameraBackForward();
            Logger.d(this, "handleRecord", "isCameraBackForward: " + isCameraBackForward);
            if (!isCameraBackForward) {
                Logger.d(this, "handleRecord", "isCameraBackForward: " + isCameraBackForward);
                switchCamera();
            }

            // Prepare recording file
            mFileVideoRecord = StorageUtils.PHOTO_LOCATION + "/" + StorageUtils.generateVideoName();
            // The video folder is created before recording so the recorder can open the output
            // path.
            new File(StorageUtils.PHOTO_LOCATION).mkdirs();
            Logger.d(this, "handleRecord", "start recording: " + mFileVideoRecord);
            // The flag is set before the asynchronous start so a second press goes to the stop
            // branch; the callback then overwrites it with the real result.
            mIsRecording = true;

            // Remove text when recording
            onFrameSelected(null);
            mCameraView.showText(null);

            // Start recording
            mCameraSurfaceView.startRecording(mFileVideoRecord, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                @Override
                public void startRecordingOver(boolean success) {
                    Logger.d(this, "startRecordingOver", "success: " + success);
                    mIsRecording = success;
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCameraRecordControlView.startRecord();
                            }
                        });
                    } else {
                        // A failed start is retried once with the same path. If the retry also
                        // fails, mIsRecording stays false and the record bar never enters its
                        // recording state.
                        mCameraSurfaceView.startRecording(mFileVideoRecord, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                            @Override
                            public void startRecordingOver(boolean success) {
                                Logger.d(this, "startRecordingOver - 2", "success: " + success);
                                mIsRecording = success;
                                if (success) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCameraRecordControlView.startRecord();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } else {
            Logger.d(this, "handleRecord", "stop recording");

            // The saving overlay stays up until endRecordingOK hides it on the UI thread.
            mCameraView.showSavingVideo();

            mCameraSurfaceView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    Logger.d(this, "handleRecord", "stop recording -> end recording OK");
                    mIsRecording = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCameraView != null) {
                                mCameraView.hideSavingVideo();
                            }
                            Toast.makeText(CaptureActivity.this, R.string.record_video_success, Toast.LENGTH_SHORT).show();
                            switchBottomControlView(Mode.CAPTURE);
                        }
                    });
                    Logger.d(this, "handleRecord", "mFileVideoRecord: " + mFileVideoRecord);
                    // Scanning the file adds it to MediaStore; the content observer then reloads
                    // the loader, so the thumbnail can show the new video.
                    MediaScannerConnection.scanFile(CaptureActivity.this, new String[]{mFileVideoRecord}, null, null);
                }
            });

            // The record bar leaves its recording state right away, without waiting for the end
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraRecordControlView.stopRecord();
                }
            });
        }
    }

    /**
     * Closes any open popups, then slides the current bottom bar down over 250 ms and, when that
     * finishes, slides the other bar up over 250 ms.
     */
    private void switchBottomControlView(Mode mode) {
        // Dismiss tool view
        if (mToolViewFrameSize.isShowing()) {
            mToolViewFrameSize.dismiss();
        }
        if (mToolViewMoreFunction.isShowing()) {
            mToolViewMoreFunction.dismiss();
        }
        if (mEffectView.isUp()) {
            mEffectView.hide();
        }

        View viewHide;
        View viewShow;
        if (mode == Mode.CAPTURE) {
            viewHide = mCameraRecordControlView;
            viewShow = mCameraControlView;
        } else if (mode == Mode.RECORD) {
            viewHide = mCameraControlView;
            viewShow = mCameraRecordControlView;
        } else {
            viewHide = null;
            viewShow = null;
        }

        if (viewHide != null && viewShow != null) {
            mMode = mode;
            // Entering record mode clears the overlay, resets to FREE, which also stores FREE as
            // the saved frame type, and drops any grid. Capture mode keeps FREE until the user
            // picks another ratio.
            if (mMode == Mode.RECORD) {
                onFrameSelected(null);
                handleChangeFrameSize(CameraUtils.FrameRatio.FREE);
                handleFrameCaptureStyle(null);
            }
            ImageView imgFrameSize = (ImageView) findViewById(R.id.img_func_frame_size);
            imgFrameSize.setEnabled(mMode != Mode.RECORD);
            imgFrameSize.setAlpha(mMode == Mode.RECORD ? 0.3f : 1.0f);

            Logger.d(this, "switchBottomControlView", "");
            // Each bar slides by its own measured height, so it moves fully off screen before it
            // is hidden.
            ObjectAnimator animHide = ObjectAnimator.ofFloat(viewHide, "translationY", 0, viewHide.getHeight());
            animHide.setDuration(250);
            animHide.setInterpolator(new DecelerateInterpolator());
            animHide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewHide.setVisibility(View.INVISIBLE);
                    viewShow.setVisibility(View.VISIBLE);

                    ObjectAnimator animShow = ObjectAnimator.ofFloat(viewShow, "translationY", viewShow.getHeight(), 0);
                    animShow.setDuration(250);
                    animShow.setInterpolator(new DecelerateInterpolator());
                    animShow.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animHide.start();
        } else {
            Logger.e(this, "switchBottomControlView", "Do not support mode: " + mode.name());
        }
    }

    /**
     * Slides the frame picker and the capture bar in opposite directions over 300 ms. Showing the
     * picker also wires the small capture button inside it to onClick.
     */
    private void showFrameContainer(boolean isShown) {
        if (isShown) {
            mLnrFrameContainer.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(mLnrFrameContainer, View.TRANSLATION_Y, mLnrFrameContainer.getHeight(), 0);
            anim.setDuration(300);
            anim.start();

            ObjectAnimator animCtrlView = ObjectAnimator.ofFloat(mCameraControlView, View.TRANSLATION_Y, 0, mCameraControlView.getHeight());
            animCtrlView.setDuration(300);
            animCtrlView.start();

            View imgCaptureSmall = findViewById(R.id.img_control_capture_small);
            imgCaptureSmall.setOnClickListener(this);
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(mLnrFrameContainer, View.TRANSLATION_Y, 0, mLnrFrameContainer.getHeight());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The picker becomes INVISIBLE only after it has slid out, so it stays drawn
                    // during the animation.
                    mLnrFrameContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.setDuration(300);
            anim.start();

            ObjectAnimator animCtrlView = ObjectAnimator.ofFloat(mCameraControlView, View.TRANSLATION_Y, mCameraControlView.getHeight(), 0);
            animCtrlView.setDuration(300);
            animCtrlView.start();
        }

        mIsShownFrameContainer = isShown;
    }

    @Override
    public void onEffectItemClicked(int position, EffectItem item) {
        clickEffectItem(position, item, true);
    }

    /**
     * Applies an effect to the preview, makes it current for takePhoto, and marks it in the list.
     * The clickFromItem flag is passed through so the list can tell user taps from programmatic
     * selection.
     */
    private void clickEffectItem(int position, EffectItem item, boolean clickFromItem) {
        if (item != null) {
            Logger.d(this, "onEffectItemSelected", item.getName());
        } else {
            Logger.d(this, "onEffectItemSelected", "empty");
        }
        mCameraView.changeEffect(item);
        mCurrentEffectItem = item;
        mEffectView.setEffectItemViewSelected(this, item, clickFromItem);
    }

    @Override
    public void onSwipe(boolean rightToLeft) {
        EffectItem nextEffectItem;
        if (rightToLeft) {
            nextEffectItem = mEffectView.getNextEffectItem();
        } else {
            nextEffectItem = mEffectView.getPreviousEffectItem();
        }
        if (nextEffectItem != null) {
            clickEffectItem(-1, nextEffectItem, false);
        }
    }

    @Override
    public void onItemClick(ToolView source, ToolActionItemView itemView, int actionId) {
        switch (actionId) {
            case FUNC_FLASH:
                handleFlashLightMode();
                break;
            case FUNC_TIMER_MODE:
                handleTimerMode(itemView);
                break;
            case FUNC_TOUCH_TO_CAPTURE:
                handleTouchToCapture(itemView);
                break;
            case FUNC_SETTINGS:
                Intent settingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settingIntent);
                if (mToolViewMoreFunction.isShowing()) {
                    mToolViewMoreFunction.dismiss();
                }
                break;
            case FUNC_FRAME_FREE:
                handleChangeFrameSize(CameraUtils.FrameRatio.FREE);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_1_1:
                handleChangeFrameSize(CameraUtils.FrameRatio.RATIO_1_1);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_3_4:
                handleChangeFrameSize(CameraUtils.FrameRatio.RATIO_3_4);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_9_16:
                handleChangeFrameSize(CameraUtils.FrameRatio.RATIO_9_16);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_3_4_VERTICAL:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_3_4_VERTICAL);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_3_4_HORIZONTAL:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_3_4_HORIZONTAL);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_3_4_SQUARE:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_3_4_SQUARE);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_3_4_VERTICAL_4:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_3_4_VERTICAL_4);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_1_1_VERTICAL:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_1_1_VERTICAL);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_1_1_HORIZONTAL:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_1_1_HORIZONTAL);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_1_1_SQUARE:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_1_1_SQUARE);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
            case FUNC_FRAME_1_1_VERTICAL_4:
                handleChangeFrameSize(CameraUtils.FrameRatio.FRAME_1_1_VERTICAL_4);
                mToolViewFrameSize.setActionSelected(actionId, true);
                break;
        }
    }

    @Override
    public void onAutoFocus(boolean success) {
        if (mCameraSurfaceView.isTouchToCapture()) {
            takePhoto();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader result = null;
        if (id == LOADER_LATEST_PHOTO) {
            Uri uri = MediaStore.Files.getContentUri("external");
            // LIKE with a trailing % matches any path under the photo folder, including its
            // subfolders.
            String externalDataSelection = MediaStore.Images.Media.DATA + " LIKE '" + StorageUtils.PHOTO_LOCATION + "%'";
            String selection = MediaStore.Files.FileColumns.DATA + " not null" + " AND " + externalDataSelection + " AND ("
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    + ")";
            String orderBy = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
            result = new CursorLoader(getApplicationContext(), uri, null, selection, null, orderBy);
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == LOADER_LATEST_PHOTO) {
            ThumbnailCapturedView thumbnailView = (ThumbnailCapturedView) findViewById(R.id.thumbnail_latest_photo);
            if (data == null || !data.moveToFirst()) {
                mTotalImages = 0;
                Logger.d(this, "onLoadFinish", "data is null");
                thumbnailView.setTitle(null);
                thumbnailView.setThumbnail(null);
                thumbnailView.setThumbnailRes(R.drawable.ic_thumb_latest_photo_default);
            } else {
                int titleColIndex = data.getColumnIndex(DB_TITLE);
                int dataColIndex = data.getColumnIndex(MediaStore.Images.Media.DATA);
                int folderColIndex = data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                // Get latest path saved
                mOurPhotoFolderId = data.getInt(folderColIndex);
                mTotalImages = data.getCount();

                String path = data.getString(dataColIndex);
                thumbnailView.setTitle(data.getString(titleColIndex));
                thumbnailView.setThumbnail(path);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onCameraReady() {
        // Reads the highest preview, picture and record sizes from the opened device and applies
        // the picture size to the camera instance.
        mPreviewSize = CommonMethod.getHighestPreviewSize(mCameraSurfaceView.cameraInstance().getCameraDevice());
        mPictureSize = CommonMethod.getHighestPictureSize(mCameraSurfaceView.cameraInstance().getCameraDevice());
        mRecordSize = CommonMethod.getHighestVideoRecordSize(mCameraSurfaceView.cameraInstance().getCameraDevice());
        CommonMethod.getHighestVideoRecordSize(mCameraSurfaceView.cameraInstance().getCameraDevice());
        CommonMethod.getFocusMode(mCameraSurfaceView.cameraInstance().getCameraDevice());
        mCameraSurfaceView.cameraInstance().setPictureSize(mPictureSize.getWidth(), mPictureSize.getHeight(), true);
        mCameraSurfaceView.cameraInstance().setPreferPreviewSize(mPictureSize.getWidth(), mPictureSize.getHeight());

        if (mRecordSize.getWidth() > 0 && mRecordSize.getHeight() > 0) {
            int width = mRecordSize.getWidth();
            int height = mRecordSize.getHeight();
            // Record sizes narrower than 720 fall back to the screen size; for example, 640x480
            // becomes the screen's width and height. A size of 0 keeps the screen size preset in
            // initCamera.
            if (width < 720) {
                width = CommonMethod.getScreenWidth(this);
                height = CommonMethod.getScreenHeight(this);
            }
            mCameraSurfaceView.presetRecordingSize(width, height);
        } else {
            Logger.w(this, "onCameraReady", "RecordSize is not available");
        }

        Logger.d(this, "onCameraReady", "PreviewSize -> w: " + mPreviewSize.getWidth() + ", h: " + mPreviewSize.getHeight());
        Logger.d(this, "onCameraReady", "PictureSize -> w: " + mPictureSize.getWidth() + ", h: " + mPictureSize.getHeight());
        Logger.d(this, "onCameraReady", "RecordSize -> w: " + mRecordSize.getWidth() + ", h: " + mRecordSize.getHeight());
    }

    @Override
    public void onFrameSelected(FrameItem frameItem) {
        if (frameItem != null) {
            Logger.d(this, "setFrameSelected", "categoryId: " + frameItem.getCategoryId() + ", frameId: " + frameItem.getId());
            mFragmentFrameContainer.setFrameSelected(frameItem.getCategoryId(), frameItem.getId());
        } else {
            mFragmentFrameContainer.setFrameSelected(-1, -1);
        }
        showFrameContainer(false);
        mFrameItem = frameItem;
        mCameraView.setFrameView(frameItem);
        int viewWidth = mRootView.getMeasuredWidth();
        int viewHeight = mRootView.getMeasuredHeight();

        int topRatio = 0;
        int bottomRatio = 0;
        if (frameItem != null) {
            Logger.d(this, "onFrameSelected", "frameItem.getRatio(): " + frameItem.getRatio());
            // The ratio is width over height: on 1080x1920 with a ratio of 0.75, expectHeight =
            // 1440 and each band is (1920-1440)/2 = 240. A null frame gives two bands of 0.
            int expectHeight = (int) (viewWidth / frameItem.getRatio());
            if (frameItem.getRatio() == 0) {
                topRatio = 0;
                bottomRatio = viewHeight - expectHeight;
            } else {
                topRatio = (viewHeight - expectHeight) / 2;
                bottomRatio = (viewHeight - expectHeight) / 2;
            }
        }
        showBoundRatio(topRatio, bottomRatio);
    }

    @Override
    public void onDismiss() {
        hideStatusBar();
    }

    /**
     * Saves a filled grid as photos in the background, then resets the grid and reports the result
     * in a toast.
     */
    private class SaveCaptureMultipleImageTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The field initializer runs at construction, so the task keeps the grid that was active
         * when it was created, even after the activity moves on to a new grid.
         */
        private final CaptureFrame mCaptureFrame = mCaptureFrameCurrent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tryShowLoadingThumbnailLatest();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return StorageUtils.savePhotoFrames(CaptureActivity.this.getApplicationContext(), mCaptureFrame);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // The grid is reset only after saving finishes, so its cell bitmaps stay intact while
            // doInBackground reads them.
            mCaptureFrame.reset();
            tryHideLoadingThumbnailLatest();
            Toast.makeText(CaptureActivity.this, saved ? R.string.msg_saved_frames_photo : R.string.toast_save_image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the spinner only when the last running save finishes. For example, two saves give a
     * count of 2: the first to finish leaves 1 and the spinner stays, the second reaches 0 and
     * hides it. A count that drops below 0 is clamped back to 0.
     */
    private void tryHideLoadingThumbnailLatest() {
        mSavingImageCount--;
        if (mSavingImageCount <= 0) {
            ThumbnailCapturedView thumbnailView = (ThumbnailCapturedView) findViewById(R.id.thumbnail_latest_photo);
            thumbnailView.hideLoading();
            mSavingImageCount = 0;
        }
    }

    private void tryShowLoadingThumbnailLatest() {
        ThumbnailCapturedView thumbnailView = (ThumbnailCapturedView) findViewById(R.id.thumbnail_latest_photo);
        thumbnailView.showLoading();
    }

    /**
     * Crops a single shot to the ratio captured at construction (FREE saves it uncropped), saves
     * it, and recycles every bitmap it made.
     */
    private class SaveCaptureImageTask extends AsyncTask<Bitmap, Void, Void> {
        /**
         * This field copies the activity's ratio when the task is created, so changing the ratio
         * during a save does not change how this shot is cropped.
         */
        private final CameraUtils.FrameRatio mFrameRatio = CaptureActivity.this.mFrameRatio;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tryShowLoadingThumbnailLatest();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];
            Logger.d(this, "doInBackground", "mFrameRatio: " + mFrameRatio.name());
            if (mFrameRatio != CameraUtils.FrameRatio.FREE) {
                int x = 0;
                int y = 0;
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                int expectWidth;
                int expectHeight;

                Logger.d(this, "doInBackground", "frameW: " + mFrameRatio.widthRatio() + ", frameH: " + mFrameRatio.heightRatio());
                // A bitmap narrower than the ratio keeps its full width and is trimmed in height.
                // For example, 3000x4000 at 1:1 gives 3000x3000 with y = 500, while 3:4 keeps y =
                // 0, matching the top-pinned preview.
                if ((float) bitmapWidth / bitmapHeight < (float) mFrameRatio.widthRatio() / mFrameRatio.heightRatio()) {
                    expectWidth = bitmapWidth;
                    expectHeight = expectWidth * mFrameRatio.heightRatio() / mFrameRatio.widthRatio();
                    if (mFrameRatio.widthRatio() == 3 && mFrameRatio.heightRatio() == 4) {
                        x = 0;
                        y = 0;
                    } else {
                        x = 0;
                        y = (bitmap.getHeight() - expectHeight) / 2;
                    }
                } else {
                    // Otherwise the full height is kept and the width is trimmed around the
                    // center. For example, 3000x4000 at 9:16 gives width 4000*9/16 = 2250 and x =
                    // (3000-2250)/2 = 375. An exact 3:4 shot lands here with x = 0.
                    expectHeight = bitmapHeight;
                    Logger.d(this, "doInBackground", "expectWidth: " + expectHeight + ", bitmapWidth: " + bitmap.getWidth());
                    expectWidth = expectHeight * mFrameRatio.widthRatio() / mFrameRatio.heightRatio();
                    x = (bitmap.getWidth() - expectWidth) / 2;
                    y = 0;
                }
                Logger.d(this, "doInBackground", "left: " + x + ", top: " + y + ", expectWidth: " + expectWidth + ", expectHeight: " + expectHeight);
                // Bitmap.createBitmap can return the source itself when the region covers all of
                // it, so the source is recycled only when a new bitmap came back.
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, expectWidth, expectHeight);
                if (croppedBitmap != bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Logger.d(this, "doInBackground", "recycle bitmapCrop");
                        bitmap.recycle();
                    }
                    bitmap = croppedBitmap;
                }
            }
            Logger.d(this, "doInBackground", "mFrameRatio: " + mFrameRatio.name() + ", w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight());
            Logger.d(this, "doInBackground", "isRecycle: " + bitmap.isRecycled());
            StorageUtils.savePhoto(CaptureActivity.this.getApplicationContext(), bitmap);
            // The saved bitmap is recycled here, so this task owns the bitmap it was given and the
            // caller must not use it afterwards.
            if (!bitmap.isRecycled()) {
                Logger.d(this, "doInBackground", "recycle save image");
                bitmap.recycle();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            tryHideLoadingThumbnailLatest();
        }
    }

    /**
     * Crops a shot to the overlay frame's width/height ratio, draws the frame's image or its
     * animation layers on top at the cropped size, saves the result, and recycles every bitmap it
     * made.
     */
    private class SaveCaptureImageWithFrameTask extends AsyncTask<Bitmap, Void, Void> {

        private final FrameItem mFrameItem;

        SaveCaptureImageWithFrameTask(FrameItem frameItem) {
            mFrameItem = frameItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tryShowLoadingThumbnailLatest();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];

            int x = 0;
            int y = 0;
            int expectWidth;
            int expectHeight;
            expectWidth = bitmap.getWidth();
            // The full width is tried first. For example, 3000x4000 at ratio 1.0 gives height 3000
            // with y = 500. At ratio 0.5 the height would be 6000, which exceeds 4000, so the
            // height is capped at 4000, the width becomes 2000 and x = 500.
            expectHeight = (int) (bitmap.getWidth() / mFrameItem.getRatio());

            if (expectHeight > bitmap.getHeight()) {
                expectHeight = bitmap.getHeight();
                expectWidth = (int) (expectHeight * mFrameItem.getRatio());
                x = (bitmap.getWidth() - expectWidth) / 2;
                y = 0;
            } else {
                x = 0;
                y = (bitmap.getHeight() - expectHeight) / 2;
            }

            Logger.d(this, "doInBackground", "frameRatio: " + mFrameItem.getRatio());
            Logger.d(this, "doInBackground", "expectHeight: " + expectHeight);
            Logger.d(this, "doInBackground", "y: " + y);
            Logger.d(this, "doInBackground", "bm.width: " + bitmap.getWidth() + ", bm.height: " + bitmap.getHeight());

            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, expectWidth, expectHeight);
            if (croppedBitmap != bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.d(this, "doInBackground", "recycle bitmapCrop");
                    bitmap.recycle();
                }
                bitmap = croppedBitmap;
            }

            Canvas canvas = new Canvas(bitmap);

            // For an animated frame, each layer that is not texture-blended is drawn in index
            // order at its current path, so later layers paint over earlier ones. A layer whose
            // bitmap fails to load is skipped.
            if (mFrameItem instanceof FrameAnimationItem) {
                FrameAnimationItem frmAnimation = (FrameAnimationItem) mFrameItem;
                int length = frmAnimation.getNumberOfFrames();
                for (int i = 0; i < length; i++) {
                    FrameAnimateLayerItem frameAnim = frmAnimation.getFrame(i);
                    if (!frameAnim.isTextureBlend()) {
                        String path = frameAnim.getCurrentPath();
                        Bitmap frameBmp = PhotoUtils.getBitmap(CaptureActivity.this.getApplicationContext(), path);
                        if (frameBmp != null) {
                            // Each frame image is stretched to exactly the crop size without
                            // filtering and drawn at 0,0, so it covers the whole photo whatever
                            // its own proportions are.
                            Bitmap scaledFrameBmp = Bitmap.createScaledBitmap(frameBmp, expectWidth, expectHeight, false);
                            if (scaledFrameBmp != frameBmp && !frameBmp.isRecycled()) {
                                Logger.d(this, "doInBackground", "recycle frameBmp");
                                frameBmp.recycle();
                            }
                            frameBmp = scaledFrameBmp;
                            canvas.drawBitmap(frameBmp, 0, 0, null);
                            if (!frameBmp.isRecycled()) {
                                frameBmp.recycle();
                            }
                        }
                    }
                }
            } else {
                String path = mFrameItem.getLink();
                Logger.d(this, "doInBackground", "path: " + path);
                Bitmap frameBmp = PhotoUtils.getBitmap(CaptureActivity.this.getApplicationContext(), path);
                if (frameBmp != null) {
                    Bitmap scaledFrameBmp = Bitmap.createScaledBitmap(frameBmp, expectWidth, expectHeight, false);
                    if (scaledFrameBmp != frameBmp && !frameBmp.isRecycled()) {
                        Logger.d(this, "doInBackground", "recycle frameBmp");
                        frameBmp.recycle();
                    }
                    frameBmp = scaledFrameBmp;
                    canvas.drawBitmap(frameBmp, 0, 0, null);
                    if (!frameBmp.isRecycled()) {
                        frameBmp.recycle();
                    }
                }
            }
            // Save runs after all layers are drawn; the composed bitmap is then recycled, as in
            // the plain task.
            StorageUtils.savePhoto(CaptureActivity.this.getApplicationContext(), bitmap);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            tryHideLoadingThumbnailLatest();
        }
    }

    /**
     * Reloads the latest-media loader on any change the system reports for the observed image and
     * video URIs.
     */
    private class DataObserver extends ContentObserver {

        public DataObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The single-argument form delegates to the two-argument one, so a change reloads the
            // same way whichever callback the system uses.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.d(this, "onChange", "selfChange: " + selfChange + ", uri: " + uri);
            forceLoadPhotoAndVideo();
        }
    }

    // endregion
    /////////////////////////////////////////////////////////////////////////////
}
