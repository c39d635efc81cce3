/*
 * Robolectric tests that launch the camera screen, drive it only by clicking views, sending touch
 * and key events and moving the main looper's clock forward, then check what it left behind. They
 * look at shared preferences, files under StorageUtils.PHOTO_LOCATION, media scanner paths, toasts
 * and started intents. The helpers tap, bar and pickTool all read the activity field, so each test
 * sets it before calling them. Work done after a click is only seen once idle has let clock time
 * pass. Tests that fetch effects or frames rely on TestSupport's server, which one test stops and
 * then restarts in a finally block.
 */
package com.calmeren.cam360.pro2017;

import static com.calmeren.cam360.pro2017.AppStartTest.launch;
import static com.calmeren.cam360.pro2017.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.testsupport.TestSupport;
import com.calmeren.cam360.pro2017.view.ThumbnailCapturedView;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.camera.CameraInstance;

/** The camera screen's jobs, each run from the launcher by tapping its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CaptureActivityTest {
    /**
     * JUnit applies this rule around every test, which is why the field must be public.
     */
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    /**
     * Child positions inside the ratio bar's action_items group, as pickTool indexes them; after
     * picking RATIO_1_1 the stored key_frame_type is also 2.
     */
    private static final int RATIO_1_1 = 2, COLLAGE_1_1_TWO = 10; // places in the ratio bar
    /**
     * Child positions in the bar opened by img_func_more, read with getChildAt.
     */
    private static final int FLASH = 0, TIMER = 1, TOUCH = 2, SETTINGS = 3; // places in the "more" bar
    /**
     * Set by each test before any helper runs; tap, bar, pickTool, filterRule and message all look
     * views up in it.
     */
    private CaptureActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The keys the screen stores, such as key_frame_type, key_flash_mode and key_timer_mode,
        // are read from the application's default preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lets ms of time pass on the main thread, step by step as a clock does. */
    private static void idle(long ms) {
        // Moves the clock in 50 ms steps, so posted and delayed messages run near their due time
        // rather than all in one jump; ms is rounded up to a whole step, e.g. idle(120) runs steps
        // at t = 0, 50, 100, which is 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void tap(View v) {
        // Fails the test when the view is hidden or disabled, so a test never clicks something a
        // user could not reach.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        // Gives whatever the click posts 400 ms of clock to run before the next step or assertion.
        idle(400);
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    /** Opens the bar under the given top button; its items in order. */
    private ViewGroup bar(int button) {
        // The bar is taken to be the last child added to the decor view, so it must be the newest
        // window content when this runs.
        tap(button);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return (ViewGroup) decor.getChildAt(decor.getChildCount() - 1).findViewById(R.id.action_items);
    }

    private void pickTool(int button, int place) {
        ViewGroup items = bar(button);
        // Taps the item at the given place, then leaves the bar through its background_view, which
        // is found three parents above the items group.
        tap(items.getChildAt(place));
        tap(((View) items.getParent().getParent().getParent()).findViewById(R.id.background_view));
    }

    private static String read(String path) throws Exception {
        // Reads the whole file as UTF-8 text.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private File[] saved(String pattern) {
        // String.matches must match the whole file name, so patterns such as "Cam360_.*\\.jpg"
        // also anchor the end.
        File[] files = new File(StorageUtils.PHOTO_LOCATION).listFiles((d, n) -> n.matches(pattern));
        // listFiles gives null when the folder is missing or is a plain file, as in the
        // unwritable-collage test; an empty array keeps length checks working there.
        return files == null ? new File[0] : files;
    }

    private static String today() {
        // The US locale keeps the digits ASCII, so the date can be matched against saved file
        // names.
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
    }

    private Camera camera() {
        // The device held by the CameraInstance singleton; after img_func_switch_camera this is
        // the back camera.
        return CameraInstance.getInstance().getCameraDevice();
    }

    private String filterRule() {
        // Reads the preview view's private mFilterConfig field by reflection, the filter rule the
        // preview currently uses.
        return ReflectionHelpers.getField(activity.findViewById(R.id.camera_surface_view), "mFilterConfig");
    }

    private TextView message() {
        // The tv_message view inside camera_view, which the tests read for effect names and
        // countdown digits.
        return (TextView) activity.findViewById(R.id.camera_view).findViewById(R.id.tv_message);
    }

    @Test
    public void photoIsSavedCroppedToRatioAndShownInThumbnail() throws Exception {
        activity = launch(null);
        pickTool(R.id.img_func_frame_size, RATIO_1_1);
        assertEquals(2, prefs.getInt("key_frame_type", -1));
        tap(R.id.img_control_capture);
        // Saving runs off the click, so the test waits until the media scanner has exactly one
        // path.
        waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 1);
        File photo = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(StorageUtils.PHOTO_LOCATION), photo.getParentFile());
        assertTrue(photo.getName(), photo.getName().matches("Cam360_" + today() + "_\\d{6}\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is decoded, which is enough for size and MIME type without loading
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertEquals("image/jpeg", size.outMimeType);
        // A 1:1 crop gives equal sides whatever size the camera delivered.
        assertEquals(size.outWidth, size.outHeight);
        assertTrue(size.outWidth > 0);
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.img_thumbnail_latest_photo_temp)).getDrawable());

        // The media scanner adds the photo; the thumbnail shows it and opens the photo detail.
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        row.put("title", photo.getName().replace(".jpg", ""));
        row.put("date_added", System.currentTimeMillis() / 1000);
        // bucket_id is the lowercase parent path's hashCode, the same number the detail intent
        // must carry as extra_folder_id below.
        row.put("bucket_id", photo.getParent().toLowerCase().hashCode());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        ThumbnailCapturedView thumbnail = (ThumbnailCapturedView) activity.findViewById(R.id.thumbnail_latest_photo);
        // The thumbnail picks up the new MediaStore row asynchronously, so the test waits until
        // its path matches the photo.
        waitUntil(() -> photo.getPath().equals(thumbnail.getPath()));
        tap(thumbnail);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(photo.getParent().toLowerCase().hashCode(), detail.getIntExtra("extra_folder_id", 0));
    }

    @Test
    public void collageTakesOneShotPerCellAndSavesOnePhoto() throws Exception {
        activity = launch(null);
        pickTool(R.id.img_func_frame_size, COLLAGE_1_1_TWO);
        // The sticker control is disabled while a collage frame is chosen.
        assertFalse(activity.findViewById(R.id.img_control_sticker).isEnabled());
        tap(R.id.img_control_capture);
        idle(1000);
        // One shot of a two-cell collage saves nothing yet.
        assertEquals(0, saved(".*").length);
        // Plain performClick calls without idle make the second cell and the next collage's first
        // shot arrive while the save is still running.
        activity.findViewById(R.id.img_control_capture).performClick();
        activity.findViewById(R.id.img_control_capture).performClick(); // the next collage's first shot
        tap(R.id.img_control_record); // video mode (no collage) while the collage is being saved
        // The toast comes once the save task has written the photo whole.
        waitUntil(() -> activity.getString(R.string.msg_saved_frames_photo).equals(ShadowToast.getTextOfLatestToast()));
        // Only one photo exists, so the third shot, which starts an unfinished collage, writes
        // nothing.
        assertEquals(1, saved("Cam360_.*\\.jpg").length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved("Cam360_.*")[0].getPath(), size);
        // Two 1:1 cells give width twice the height, e.g. two h by h cells make a 2h by h photo.
        assertEquals(size.outWidth, 2 * size.outHeight);
        tap(R.id.img_control_record_stop);
    }

    @Test
    public void collageThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        // A plain file at the folder's path stops the folder from being made, so writing the
        // collage fails.
        new File(StorageUtils.PHOTO_LOCATION).createNewFile(); // a file where the photo folder goes
        activity = launch(null);
        pickTool(R.id.img_func_frame_size, COLLAGE_1_1_TWO);
        tap(R.id.img_control_capture);
        tap(R.id.img_control_capture);
        // The failure toast must appear instead of msg_saved_frames_photo.
        waitUntil(() -> activity.getString(R.string.toast_save_image_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void effectListsComeFromServerAndSwipeChangesFilter() throws Exception {
        activity = launch(null);
        // Waits for both effect configs and a downloaded effect image before opening the strip.
        waitUntil(() -> new File(activity.getFilesDir(), "file_effect_edit_config").exists()
                && new File(StorageUtils.DATA_EFFECT_LOCATION, "2-Warm.png").length() > 0);
        assertTrue(read(activity.getFilesDir() + "/file_effect_capture_config").contains("\"Warm\""));
        assertTrue(read(activity.getFilesDir() + "/file_effect_edit_config").contains("\"Cool\""));
        assertTrue(new File(StorageUtils.DATA_EFFECT_LOCATION, "1-Normal.png").length() > 0);

        tap(R.id.img_control_filter);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recycler_effect);
        // The capture config lists two effects, Normal and Warm, in that order.
        assertEquals(2, strip.getAdapter().getItemCount());
        tap(strip.getChildAt(1));
        assertEquals("@adjust whitebalance 0.30 1", filterRule());
        assertEquals("Warm", message().getText().toString());

        View preview = activity.findViewById(R.id.camera_surface_view);
        // Swiping left from Warm, the last item, wraps round to Normal at position 0; the path is
        // 300, 175, 50.
        swipe(preview, 300, 50); // leftwards: the next effect, wrapping round
        assertEquals("Normal", message().getText().toString());
        // The rule is compared with the first line of the stub's Normal .cge file.
        assertEquals(read("stubs/content/effect/1/1-Normal.cge").split("\n")[0], filterRule());
        swipe(preview, 50, 300);
        assertEquals("Warm", message().getText().toString());
    }

    private void tapPreview() {
        View preview = activity.findViewById(R.id.camera_surface_view);
        // DOWN and UP at the same point 50 ms apart with no move in between, so the preview sees a
        // tap rather than a swipe; no clock passes afterwards.
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void withServerDownStripStaysEmptyAndShutterWorks() {
        // The finally block restarts the server so later tests can still fetch from it.
        TestSupport.stopServer();
        try {
            activity = launch(null);
            // Gives the failed fetches 2000 ms to finish before checking the strip.
            idle(2000);
            tap(R.id.img_control_filter);
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_effect)).getAdapter().getItemCount());
            // Nothing is stored when the fetch fails.
            assertFalse(activity.getFileStreamPath("file_effect_capture_config").exists());
            tap(R.id.img_control_capture);
            // Taking a photo must still work without effects.
            waitUntil(() -> saved("Cam360_.*\\.jpg").length == 1);
        } finally {
            TestSupport.startServer();
        }
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Three points 10 ms apart at y = 300: DOWN at fromX, MOVE at the midpoint, UP at toX;
        // e.g. swipe(300, 50) sends 300, 175 and 50.
        float[] xs = {fromX, (fromX + toX) / 2, toX};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 300, 0));
        }
        idle(100);
    }

    @Test
    public void switchCameraAndFlashModes() {
        activity = launch(null);
        // The screen starts on the front camera, whose flash item is disabled.
        assertFalse(bar(R.id.img_func_more).getChildAt(FLASH).isEnabled()); // the front camera has no flash
        // Back closes the bar before the camera is switched.
        pressBack();
        tap(R.id.img_func_switch_camera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraInstance.getInstance().getFacing());
        // Gives the back camera's parameters four flash modes in this order; the stored
        // key_flash_mode is the mode's index in this list.
        shadowOf(camera().getParameters()).setSupportedFlashModes("auto", "on", "off", "torch");
        View flash = bar(R.id.img_func_more).getChildAt(FLASH);
        String[] modes = {"on", "off", "torch", "auto"};
        // Each tap moves one step through the list from the stored auto (0): on is 1, off 2, torch
        // 3, then auto 0 again, hence (i + 1) % 4.
        for (int i = 0; i < modes.length; i++) {
            tap(flash);
            assertEquals(modes[i], camera().getParameters().getFlashMode());
            assertEquals((i + 1) % 4, prefs.getInt("key_flash_mode", -1));
        }
    }

    private void pressBack() {
        // Calls onBackPressed directly, then lets 400 ms of clock pass.
        activity.onBackPressed();
        idle(400);
    }

    @Test
    public void timerAndTouchToCaptureAreKeptForTheNextStart() {
        // start returns the controller so this first instance can be destroyed before the second
        // launch.
        ActivityController<CaptureActivity> first = AppStartTest.start(null);
        activity = first.get();
        ViewGroup more = bar(R.id.img_func_more);
        View timer = more.getChildAt(TIMER);
        tap(timer);
        tap(timer);
        tap(timer);
        // Three taps reach 7; two more wrap through off and stop at 3, as asserted once the bar is
        // closed.
        assertEquals(7, prefs.getInt("key_timer_mode", -1));
        tap(timer); // 7 s wraps to off
        tap(timer);
        tap(more.getChildAt(TOUCH));
        pressBack();
        assertTrue(prefs.getBoolean("key_touch_to_capture_mode", false));
        assertEquals(3, prefs.getInt("key_timer_mode", -1));

        waitUntil(() -> activity.getFileStreamPath("file_frame_config_animation").exists()
                && activity.getFileStreamPath("file_frame_config").exists()); // what the screen fetches has come
        // The first instance is torn down fully, so the second launch reads only what was stored
        // in preferences.
        first.pause().stop().destroy(); // the next start
        activity = launch(null);
        // With touch-to-capture on, tapping the preview starts the countdown instead of taking the
        // photo at once.
        tapPreview();
        assertEquals("3", message().getText().toString()); // the countdown starts
        assertEquals(0, saved(".*").length);
        // The 3 s countdown has to pass before the photo is saved.
        idle(3000);
        waitUntil(() -> saved("Cam360_.*\\.jpg").length == 1);
    }

    @Test
    public void leavingOrChangingLayoutDuringCountdownDoesNotLockTheShutter() {
        ActivityController<CaptureActivity> screen = AppStartTest.start(null);
        activity = screen.get();
        tap(bar(R.id.img_func_more).getChildAt(TIMER));
        pressBack();
        // A plain performClick with no idle, so the countdown is still running when the screen
        // goes away.
        activity.findViewById(R.id.img_control_capture).performClick();
        assertEquals("3", message().getText().toString());
        // The screen is paused, stopped, restarted and resumed while the countdown runs.
        screen.pause().stop().restart().start().resume(); // away during the countdown, then back
        idle(4000);
        // No photo is taken once the screen has come back.
        assertEquals(0, saved(".*").length);
        // The shutter must work again after the interrupted countdown.
        tap(R.id.img_control_capture);
        idle(3000);
        waitUntil(() -> saved("Cam360_.*\\.jpg").length == 1);

        activity.findViewById(R.id.img_control_capture).performClick();
        // Changing the ratio mid-countdown cancels it, so only the earlier photo exists
        // afterwards.
        pickTool(R.id.img_func_frame_size, RATIO_1_1); // drops the frame, and the countdown with it
        idle(4000);
        assertEquals(1, saved(".*").length);
        tap(R.id.img_control_capture);
        idle(3000);
        waitUntil(() -> saved("Cam360_.*\\.jpg").length == 2);
    }

    @Test
    public void backCameraFocusesWhereTappedAndVolumeKeyTakesPhoto() {
        activity = launch(null);
        // Focus is tested on the back camera, reached through the switch button.
        tap(R.id.img_func_switch_camera);
        tapPreview();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        View focusRect = activity.findViewById(R.id.img_focusing_rect);
        assertTrue(focusRect.isShown());
        // The shadow reports focus success, after which the focus rectangle must hide.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertFalse(focusRect.isShown());
        assertEquals(0, saved(".*").length); // touch-to-capture is off

        // The volume-down key acts as the shutter.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitUntil(() -> saved("Cam360_.*\\.jpg").length == 1);
    }

    @Test
    public void recordVideoShowsRunningTimeAndSavesMp4() {
        activity = launch(null);
        tap(R.id.img_control_record);
        idle(600);
        // Record controls replace the camera controls once recording starts.
        assertTrue(activity.findViewById(R.id.record_control_view).isShown());
        assertFalse(activity.findViewById(R.id.camera_control_view).isShown());
        idle(2000);
        String time = ((TextView) activity.findViewById(R.id.tv_record_time)).getText().toString();
        // After about 2.6 s the hh:mm:ss time is no longer zero.
        assertTrue(time, time.matches("00:\\d\\d:\\d\\d") && !time.equals("00:00:00"));
        tap(R.id.img_control_record_stop);
        File[] videos = saved("MOV_\\d{8}_\\d{6}\\.mp4");
        assertEquals(1, videos.length);
        // The saved video is handed to the media scanner like photos are.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(videos[0].getPath()));
        assertEquals(activity.getString(R.string.record_video_success), ShadowToast.getTextOfLatestToast());
        idle(600);
        assertTrue(activity.findViewById(R.id.camera_control_view).isShown());
    }

    /** A camera that is still busy when the first recording starts: that start fails, the retry works. */
    @Implements(MediaRecorder.class)
    public static class FirstPrepareFails extends ShadowMediaRecorder {
        /**
         * Static, so it is set before launch and shared by every recorder in the test; each
         * prepare call decrements it.
         */
        static int failures;

        @Override
        @Implementation
        protected void prepare() {
            // The post-decrement means that with failures = 1 the first call sees 1 and throws,
            // leaving 0, and the second call sees 0 and prepares normally.
            if (failures-- > 0) throw new IllegalStateException("camera busy");
            super.prepare();
        }
    }

    @Test
    @Config(shadows = FirstPrepareFails.class)
    public void recordingStartedByTheRetryShowsItsTimeAndStops() {
        FirstPrepareFails.failures = 1;
        activity = launch(null);
        tap(R.id.img_control_record);
        // 2600 ms covers the failed start, the retry and time for the clock display to tick.
        idle(2600);
        String time = ((TextView) activity.findViewById(R.id.tv_record_time)).getText().toString();
        assertTrue(time, time.matches("00:\\d\\d:\\d\\d") && !time.equals("00:00:00"));
        tap(R.id.img_control_record_stop);
        assertEquals(1, saved("MOV_\\d{8}_\\d{6}\\.mp4").length);
        assertEquals(activity.getString(R.string.record_video_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumAndSettingsOpen() {
        activity = launch(null);
        tap(R.id.img_func_open_album);
        // getNextStartedActivity pops the intent, so the settings check afterwards sees only the
        // next one started.
        assertEquals(PhotoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(bar(R.id.img_func_more).getChildAt(SETTINGS));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesPanelsInOrderThenLeaves() {
        activity = launch(null);
        tap(R.id.img_control_filter);
        // The more bar is opened on top of the filter panel.
        bar(R.id.img_func_more);
        // Clearing fullscreen lets the test see the dismissed bar set it back.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The first back press closes only the bar, the second only the effect panel, and the
        // third finishes the screen.
        pressBack();
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, // the dismissed bar hides the status bar again
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(activity.findViewById(R.id.effect_view).isShown());
        pressBack();
        assertFalse(activity.findViewById(R.id.effect_view).isShown());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushAlertIsShownInDialog() {
        // The extra's text must appear as the message of an AlertDialog.
        activity = launch(new Intent().putExtra("msg_gcm_alert_show", "New frames are in"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New frames are in", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
