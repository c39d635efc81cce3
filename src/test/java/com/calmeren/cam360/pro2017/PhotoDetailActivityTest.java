/*
 * Robolectric tests of PhotoDetailActivity's pager over one gallery folder, filled with
 * GalleryMedia.add: the info and edit actions, deleting with a confirmation dialog, and video
 * playback on a SurfaceView. open builds the intent from the file's folder hash and a position,
 * then waits for the "position/count" title before a test goes on. open also stores mController,
 * which the video test later uses to pause and stop the activity.
 */
package com.calmeren.cam360.pro2017;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionView;
import com.calmeren.cam360.pro2017.testsupport.TestSupport;
import com.calmeren.camera2017.photoeditor.catface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    /**
     * Set by open; the video test drives the lifecycle through it.
     */
    private ActivityController<PhotoDetailActivity> mController;

    /** Opens the pager on the folder of file at position, as the album does, once it has loaded. */
    private PhotoDetailActivity open(File file, int position, String title) throws Exception {
        // The folder id must equal the bucket_id GalleryMedia.add wrote, the lowercased parent
        // path's hashCode; position is 0-based, so position 1 of three gives the title "2/3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class)
                .putExtra("extra_folder_id", file.getParent().toLowerCase().hashCode())
                .putExtra("extra_photo_position", position);
        mController = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup();
        final PhotoDetailActivity a = mController.get();
        TestSupport.waitUntil(() -> title.equals(text(a, R.id.tv_title_edit)));
        return a;
    }

    private static String text(Activity a, int id) {
        // Returns null when no view with the id exists, which tests use to see that the dialog has
        // closed.
        View v = a.getWindow().getDecorView().findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static View action(Activity a, int id) {
        // In these tests, id 3 opens the info dialog, 2 starts editing and 1 asks to delete.
        return ((EditActionView) a.findViewById(R.id.edit_action_view)).getActionItemView(id);
    }

    @Test
    public void pagesShowInfoAndEditThePhotoButNotAVideo() throws Exception {
        GalleryMedia.add("Cam360", "old.jpg", false, 40, 30, 1000);
        File photo = GalleryMedia.add("Cam360", "new.jpg", false, 48, 36, 2000);
        GalleryMedia.add("Cam360", "clip.mp4", true, 64, 48, 3000);
        PhotoDetailActivity a = open(photo, 1, "2/3");

        action(a, 3).performClick();
        String info = text(a, R.id.tv_message);
        // Size and date are formatted through CommonMethod, so the expected text matches the
        // screen's formatting.
        for (String part : new String[]{"new.jpg", photo.getPath(), CommonMethod.formatFileSize(photo.length()),
                CommonMethod.formatDateTime(2000), "48 px", "36 px"}) {
            assertTrue(info + " lacks " + part, info.contains(part));
        }
        // The left button closes the info dialog, and its message view goes with it.
        a.getWindow().getDecorView().findViewById(R.id.tv_btn_left).performClick();
        assertNull(a.getWindow().getDecorView().findViewById(R.id.tv_message));

        action(a, 2).performClick();
        // Editing starts EditActivity with the shown photo's ListItem as extra_photo.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), ((ListItem) edit.getSerializableExtra("extra_photo")).getData());

        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Page 0 shows the title 1/3, and there the edit action is disabled.
        assertEquals("1/3", text(a, R.id.tv_title_edit));
        assertFalse(action(a, 2).isEnabled());
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRowAndReloads() throws Exception {
        File kept = GalleryMedia.add("Cam360", "kept.jpg", false, 40, 30, 1000);
        File photo = GalleryMedia.add("Cam360", "gone.jpg", false, 40, 30, 2000);
        PhotoDetailActivity a = open(photo, 0, "1/2");

        // The first delete is answered with the left button: the file stays and the dialog closes.
        action(a, 1).performClick();
        assertEquals("Delete this photo?", text(a, R.id.tv_message));
        a.getWindow().getDecorView().findViewById(R.id.tv_btn_left).performClick();
        assertTrue(photo.exists());
        assertNull(text(a, R.id.tv_message));

        action(a, 1).performClick();
        // The right button confirms: the file and its row are gone, a toast says so, and the
        // reload leaves one item, with kept.jpg untouched.
        a.getWindow().getDecorView().findViewById(R.id.tv_btn_right).performClick();
        assertFalse(photo.exists());
        assertEquals(0, GalleryMedia.rows(photo));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> "1/1".equals(text(a, R.id.tv_title_edit)));
        assertTrue(kept.exists());
    }

    @Test
    public void videoPlaysOnItsSurfaceAndATapOrTheAppGoingToTheBackgroundPausesIt() throws Exception {
        File video = GalleryMedia.add("Cam360", "clip.mp4", true, 64, 48, 1000);
        // Registers a 5000 ms duration for the video's path, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the activity creates so its state can be checked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        PhotoDetailActivity a = open(video, 0, "1/1");
        SurfaceView surface = (SurfaceView) a.findViewById(R.id.surface_video);
        SurfaceHolder holder = surface.getHolder();
        // Calls surfaceCreated on every registered callback of the fake holder, so the activity
        // sees a ready surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        a.findViewById(R.id.img_play_video).performClick();
        // Runs the main looper's pending work so the player reaches STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertEquals(DataSource.toDataSource(video.getPath()), shadowOf(player[0]).getDataSource());

        // Tapping the surface pauses the player and shows the play button again.
        surface.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player[0]).getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_play_video).getVisibility());

        // played again, then the app goes to the background
        a.findViewById(R.id.img_play_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        // Pausing and stopping the activity also pauses the player and shows the play button.
        mController.pause().stop();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player[0]).getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_play_video).getVisibility());
    }
}
