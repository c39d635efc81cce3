/*
 * Robolectric tests of the photo list screen and its folder loader, fed with media files
 * registered through GalleryMedia before each screen or loader starts. Each screen test waits for
 * the asynchronous load to fill the grid, then drives the folder dropdown through chooseFolder,
 * which clicks the title, lets the main looper run, reads the listed folder names and taps one.
 * Assertions check the grid's item count, the title text, reloading after new media appears, the
 * close button, and the result intent returned when the screen was started for a result.
 */
package com.calmeren.cam360.pro2017;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.photolist.FolderItem;
import com.calmeren.cam360.pro2017.photolist.FolderPhotoLoader;
import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.cam360.pro2017.photolist.VideoItem;
import com.calmeren.cam360.pro2017.testsupport.TestSupport;
import com.calmeren.camera2017.photoeditor.catface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {
    /**
     * JUnit applies this rule around every test in the class; the tests then register media
     * through the static GalleryMedia.add.
     */
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    private static RecyclerView grid(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_gridview);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens the dropdown, returns the folder names shown and taps the one at index choose. */
    private static List<String> chooseFolder(Activity a, int choose) {
        a.findViewById(R.id.tv_title).performClick();
        // Idling the main looper runs the work posted by the click, so the dropdown's rows exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = (RecyclerView) a.findViewById(R.id.recycler_list_folder);
        List<String> names = new ArrayList<>();
        // Only rows currently attached to the RecyclerView are counted, so the returned names
        // cover the visible rows, not necessarily the whole adapter.
        for (int i = 0; i < folders.getChildCount(); i++) {
            names.add(((TextView) folders.getChildAt(i).findViewById(R.id.item_tv_title)).getText().toString());
        }
        // choose is a child index, so it must be below getChildCount, or getChildAt returns null
        // and the click throws.
        folders.getChildAt(choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    @Test
    public void albumListsAllThenFoldersByNameChoosesReloadsAndCloses() throws Exception {
        GalleryMedia.add("Pictures", "p1.jpg", false, 40, 30, 5000);
        GalleryMedia.add("Cam360", "c1.jpg", false, 40, 30, 2000);
        GalleryMedia.add("Cam360", "c2.mp4", true, 40, 30, 3000);
        final PhotoListActivity a = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        // Loading is asynchronous, so the test polls until all three files, photos and the video
        // alike, appear under the default "All" entry.
        TestSupport.waitUntil(() -> grid(a).getAdapter().getItemCount() == 3);
        assertEquals("All", title(a));

        // The expected order puts "All" first and then the folders, so index 2 selects "Pictures",
        // whose grid then holds only p1.jpg.
        assertEquals(Arrays.asList("All", "Cam360", "Pictures"), chooseFolder(a, 2));
        assertEquals("Pictures", title(a));
        assertEquals(1, grid(a).getAdapter().getItemCount());

        GalleryMedia.add("Pictures", "p2.jpg", false, 40, 30, 4000);
        a.findViewById(R.id.ic_reload).performClick();
        // After the reload the grid shows two items and the title stays "Pictures", so reloading
        // keeps the chosen folder instead of going back to "All".
        TestSupport.waitUntil(() -> grid(a).getAdapter().getItemCount() == 2);
        assertEquals("Pictures", title(a));

        a.findViewById(R.id.ic_btn_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void folderLoaderGroupsTheStoragesPhotosAndVideosByFolder() throws Exception {
        GalleryMedia.add("Pictures", "p1.jpg", false, 40, 30, 1000);
        File clip = GalleryMedia.add("Cam360", "c1.mp4", true, 40, 30, 3000);
        GalleryMedia.add("Cam360", "c2.jpg", false, 40, 30, 2000);
        // Runs the loader synchronously on the test thread, without any screen.
        List<ListItem> folders = new FolderPhotoLoader(RuntimeEnvironment.getApplication()).loadInBackground();
        assertEquals(2, folders.size());
        assertEquals("Cam360", ((FolderItem) folders.get(0)).getName());
        // The folder's item count is compared as the text "2".
        assertEquals("2", ((FolderItem) folders.get(0)).getItemCount());
        // The test expects the Cam360 folder's thumbnail and first list item to be the clip, not
        // the photo c2.jpg.
        assertEquals(clip.getPath(), ((FolderItem) folders.get(0)).getThumbnail());
        assertTrue(((FolderItem) folders.get(0)).getListItems().get(0) instanceof VideoItem);
        assertEquals("Pictures", ((FolderItem) folders.get(1)).getName());
    }

    @Test
    public void startedForResultHandsBackPositionAndFolder() throws Exception {
        GalleryMedia.add("Pictures", "p1.jpg", false, 40, 30, 1000);
        File photo = GalleryMedia.add("Cam360", "c1.jpg", false, 40, 30, 2000);
        GalleryMedia.add("Cam360", "c2.jpg", false, 40, 30, 3000);
        // With this extra set, tapping a photo is expected to end the screen with a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
                .putExtra("extra_started_for_result", true);
        final PhotoListActivity a = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> grid(a).getAdapter().getItemCount() == 3);

        // Index 1 selects the Cam360 folder, which holds c1.jpg and c2.jpg.
        chooseFolder(a, 1);
        // findViewHolderForAdapterPosition only finds rows already laid out; the tapped row at
        // position 1 must be reported back as position 1.
        grid(a).findViewHolderForAdapterPosition(1).itemView.performClick();

        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("extra_photo_position", -5));
        // The folder id is expected to be the hashCode of the lower-cased parent directory path of
        // the chosen photo.
        assertEquals(photo.getParent().toLowerCase().hashCode(), shadow.getResultIntent().getIntExtra("extra_folder_id", -5));
    }
}
