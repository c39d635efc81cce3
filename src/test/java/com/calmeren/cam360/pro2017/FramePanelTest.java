/*
 * Robolectric tests that drive the capture screen's frame panel against the test content server.
 * They open the panel, switch category tabs and tap frames to download or select them. They then
 * check the files under StorageUtils.DATA_FRAME_LOCATION, the rows the content provider keeps per
 * category and what the screen draws. openPanel must run first in each test, because it sets
 * screen and activity, which page, panel, markedCells and frameRows then read. Loads and downloads
 * finish asynchronously, so results are awaited with waitUntil or idle.
 */
package com.calmeren.cam360.pro2017;

import static com.calmeren.cam360.pro2017.AppStartTest.start;
import static com.calmeren.cam360.pro2017.testsupport.TestSupport.idle;
import static com.calmeren.cam360.pro2017.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmeren.cam360.pro2017.data.PhotoContentProvider;
import com.calmeren.cam360.pro2017.frame.FragmentFrameCategory;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.testsupport.TestSupport;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The frame panel of the camera screen, with the content server's frames (one animated category; static cats 1, 2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class FramePanelTest {
    /**
     * Registers the media provider and shared storage before each test and empties that storage
     * after it.
     */
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    /**
     * Relative path to the files the server serves; downloaded bytes are compared against these
     * copies.
     */
    private static final String CONTENT = "stubs/content/";
    /**
     * Both fields are set by openPanel and stay null until it runs.
     */
    private ActivityController<CaptureActivity> screen;
    private CaptureActivity activity;

    @Before
    public void setUp() {
        // Removes frames downloaded by an earlier test, so every frame starts out undownloaded
        // unless a test writes one itself.
        delete(new File(StorageUtils.DATA_FRAME_LOCATION));
    }

    @After
    public void tearDown() {
        // Restarts the server after tests that stopped it, so the next test finds it serving
        // again.
        TestSupport.startServer();
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file or a missing path, which the ternary turns into no children.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) delete(c);
        f.delete();
    }

    private TabLayout openPanel(int tabs) {
        // Starts the capture screen and taps the sticker control to show the frame panel, then
        // waits until exactly tabs category tabs exist; with 0 the wait is met at once, so the
        // caller must wait for something else.
        screen = start(null);
        activity = screen.get();
        activity.findViewById(R.id.img_control_sticker).performClick();
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabs_frame);
        waitUntil(() -> tabLayout.getTabCount() == tabs);
        return tabLayout;
    }

    /** Shows the tab and gives the page it shows, once its frames are bound (padding cells are invisible). */
    private FragmentFrameCategory page(TabLayout tabs, int tab) {
        // Other category pages may still be held by the fragment manager, so a page counts only if
        // it is user-visible and has a view; the list is rebuilt on every poll.
        tabs.getTabAt(tab).select();
        List<FragmentFrameCategory> pages = new ArrayList<>();
        waitUntil(() -> {
            pages.clear();
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof FragmentFrameCategory && f.getUserVisibleHint() && f.getView() != null) pages.add((FragmentFrameCategory) f);
            // Ready when exactly one page qualifies and its first grid child is visible.
            return pages.size() == 1 && grid(pages.get(0)).getChildCount() > 0
                    && grid(pages.get(0)).getChildAt(0).getVisibility() == View.VISIBLE;
        });
        return pages.get(0);
    }

    /** A view of the panel (the camera view has a tv_message of its own). */
    private View panel(int id) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_frame_container).getView().findViewById(id);
    }

    private static RecyclerView grid(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycler_frame);
    }

    private static View cell(Fragment page, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers pass only positions on screen.
        return grid(page).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isLocal(Fragment page, int position) {
        // A frame counts as downloaded when its download-status icon is GONE; any other visibility
        // means it is still online.
        return cell(page, position).findViewById(R.id.item_img_download_status).getVisibility() == View.GONE;
    }

    private static boolean isAnimation(Fragment page) {
        // Reads the flag the page was created with; a missing key reads as false.
        return page.getArguments().getBoolean("extra_is_animation");
    }

    /** How many cells of all pages carry the selection background. */
    private int markedCells() {
        int marked = 0;
        // Walks every category page with a view, not just the one shown, so a mark left on another
        // tab is still counted; a GradientDrawable background is taken as the mark.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof FragmentFrameCategory) || f.getView() == null) continue;
            for (int i = 0; i < grid(f).getChildCount(); i++)
                if (grid(f).getChildAt(i).getBackground() instanceof GradientDrawable) marked++;
        }
        return marked;
    }

    /** setImageBitmap(null) leaves a BitmapDrawable without a bitmap. */
    private static boolean shows(ImageView view) {
        Drawable d = view.getDrawable();
        // A null drawable, or a BitmapDrawable with no bitmap, counts as nothing shown; any other
        // drawable counts as shown.
        return d != null && !(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);
    }

    private List<String> frameRows(int category) {
        List<String> rows = new ArrayList<>();
        // Gives one "frame_id link" string per row under the category's URI, in cursor order, for
        // example "3 " followed by the path ending in 2/3; the try block closes the cursor.
        try (Cursor c = activity.getContentResolver().query(PhotoContentProvider.getContentUriFrameItem(category), null, null, null, null)) {
            while (c.moveToNext())
                rows.add(c.getInt(c.getColumnIndex("frame_id")) + " " + c.getString(c.getColumnIndex("link")));
        }
        return rows;
    }

    @Test
    public void openingThePanelStoresTheConfigsAndShowsOneTabPerCategoryAnimatedFirst() throws Exception {
        // Expects one animated tab plus the static categories 1 and 2; each config file must hold
        // a known path from its served config, which shows both were stored.
        TabLayout tabs = openPanel(3);
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "file_frame_config_animation").toPath())).contains("Glow/2.zip"));
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "file_frame_config").toPath())).contains("2-Square/3.png"));
        // Tab 0 must be the animated page, and only tab 1's custom tab view shows its divider.
        for (int i = 0; i < 3; i++) {
            FragmentFrameCategory page = page(tabs, i);
            assertEquals(i == 0, isAnimation(page));
            if (i > 0) assertEquals(i, page.getFrameCategoryId()); // static categories 1, 2
            assertEquals(i == 1, tabs.getTabAt(i).getCustomView().findViewById(R.id.divider).getVisibility() == View.VISIBLE);
            assertEquals(2 + 5, grid(page).getAdapter().getItemCount()); // 2 frames, one padding row
        }
        // Once the tabs are filled, neither the loading spinner nor the message is visible.
        assertFalse(panel(R.id.prg_loading).isShown());
        assertFalse(panel(R.id.tv_message).isShown());
    }

    @Test
    public void tappingAnOnlineStaticFrameDownloadsItAndRecordsIt() throws Exception {
        // Tab 2 is category 2, whose first cell is frame 3; it starts out undownloaded.
        FragmentFrameCategory square = page(openPanel(3), 2);
        assertFalse(isLocal(square, 0));
        View cell = cell(square, 0);
        cell.performClick();
        cell.performClick(); // again while it downloads
        // A downloaded static frame is stored as DATA_FRAME_LOCATION + category + "/" + frame id
        // with no extension, here 2/3.
        File file = new File(StorageUtils.DATA_FRAME_LOCATION + "2/3");
        waitUntil(() -> isLocal(square, 0));
        // Gives any work started by the second tap time to finish before the file and rows are
        // checked.
        idle(2000);
        assertArrayEquals(Files.readAllBytes(new File(CONTENT + "frame/2-Square/3.png").toPath()), Files.readAllBytes(file.toPath()));
        // A single row shows the double tap recorded the frame only once, and its link is the
        // downloaded file.
        assertEquals(Arrays.asList("3 " + file.getPath()), frameRows(2));
    }

    @Test
    public void tappingAnOnlineAnimatedFrameUnpacksItsZipThenShowsItsLayers() throws Exception {
        FragmentFrameCategory glow = page(openPanel(3), 0);
        cell(glow, 1).performClick();
        // The animated category id is read from the page rather than fixed; the cell at position 1
        // is frame 2, whose zip unpacks into category/2.
        int category = glow.getFrameCategoryId();
        File dir = new File(StorageUtils.DATA_FRAME_LOCATION + category + "/2");
        waitUntil(() -> new File(dir, "config.json").exists() && isLocal(glow, 1));
        String served = CONTENT + "frame_animation/" + category + "-Glow/2/";
        for (String name : new String[]{"config.json", "border.png", "spark/spark_0001.png"})
            assertArrayEquals(Files.readAllBytes(new File(served + name).toPath()), Files.readAllBytes(new File(dir, name).toPath()));
        // The downloaded zip is removed once it has been unpacked.
        assertFalse(new File(StorageUtils.DATA_FRAME_LOCATION + category + "/2.zip").exists());
        // The recorded link is the unpacked directory, not a file.
        assertEquals(Arrays.asList("2 " + dir.getPath()), frameRows(category));

        // selected (twice, as a user may): its border layer shows over the preview, the spark layer blends in the filter
        ViewGroup layers = (ViewGroup) activity.findViewById(R.id.frm_animate_frame);
        // Each round reopens the panel with the sticker control and taps the same frame. Exactly
        // two layer children, the first showing a bitmap, means the layers were not added a second
        // time.
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.img_control_sticker).performClick();
            cell(glow, 1).performClick();
            waitUntil(() -> layers.getChildCount() == 2 && shows((ImageView) layers.getChildAt(0)));
            // Reads the camera view's private mFilterConfig by reflection; it must open with a
            // screen blend over the spark images in the unpacked directory, and the rule is
            // printed if the check fails.
            String rule = ReflectionHelpers.getField(activity.findViewById(R.id.camera_surface_view), "mFilterConfig");
            assertTrue(rule, rule.startsWith("@blend screen " + dir + "/spark/spark_000"));
        }
    }

    @Test
    public void aFrameStillDownloadingWhenTheScreenIsLeftIsRecorded() {
        FragmentFrameCategory square = page(openPanel(3), 2);
        cell(square, 0).performClick();
        // The screen is destroyed right after the tap; the row still appearing shows the download
        // outlives the screen.
        screen.pause().stop().destroy();
        waitUntil(() -> frameRows(2).size() == 1);
    }

    @Test
    public void anAnimatedFrameWhoseConfigNameIsNoNumberIsSelectedWithNoLayers() throws Exception {
        FragmentFrameCategory glow = page(openPanel(3), 0);
        // Writes a config named "Glow" with an empty items list and inserts its row, so frame 2
        // becomes local without any download.
        File dir = new File(StorageUtils.DATA_FRAME_LOCATION + glow.getFrameCategoryId() + "/2"); // downloaded earlier
        dir.mkdirs();
        Files.write(new File(dir, "config.json").toPath(), "{\"name\":\"Glow\",\"proportion\":\"1:1\",\"items\":[]}".getBytes("UTF-8"));
        ContentValues row = new ContentValues();
        row.put("frame_id", 2);
        row.put("link", dir.getPath());
        activity.getContentResolver().insert(PhotoContentProvider.getContentUriFrameItem(glow.getFrameCategoryId()), row);
        // The row is inserted after the panel is up, so this wait shows the page picks up the new
        // row.
        waitUntil(() -> isLocal(glow, 1));
        cell(glow, 1).performClick();
        // The cell is still marked as selected, yet no layer view is added.
        waitUntil(() -> markedCells() == 1);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frm_animate_frame)).getChildCount());
    }

    @Test
    public void aSelectedLocalFrameIsShownMarkedAndDrawnOnThePhotoUntilNoFrame() throws Exception {
        // Seeds a downloaded frame before the screen starts: the served PNG is copied to 2/3 and a
        // row is inserted with proportion 1:1.
        File local = new File(StorageUtils.DATA_FRAME_LOCATION + "2/3"); // downloaded earlier
        local.getParentFile().mkdirs();
        Files.copy(new File(CONTENT + "frame/2-Square/3.png").toPath(), local.toPath());
        ContentValues row = new ContentValues();
        row.put("frame_id", 3);
        row.put("link", local.getPath());
        row.put("proportion", "1:1");
        RuntimeEnvironment.getApplication().getContentResolver().insert(PhotoContentProvider.getContentUriFrameItem(2), row);

        TabLayout tabs = openPanel(3);
        FragmentFrameCategory square = page(tabs, 2);
        waitUntil(() -> isLocal(square, 0));
        cell(square, 0).performClick();
        ImageView overPreview = (ImageView) activity.findViewById(R.id.img_frame);
        // The overlay above the preview shows the frame and exactly one cell carries the mark.
        waitUntil(() -> shows(overPreview) && markedCells() == 1);
        assertTrue(cell(square, 0).getBackground() instanceof GradientDrawable);
        // After switching to tab 1, the mark on tab 2's cell is still counted.
        page(tabs, 1);
        assertEquals(1, markedCells());

        activity.findViewById(R.id.img_control_capture).performClick();
        // The photo's path is taken from the media scanner shadow, which records it only after the
        // file is written.
        waitUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty()); // scanned once written
        Bitmap photo = BitmapFactory.decodeFile(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // A pixel 1/80 of the width in from the left edge, at mid height, must be within 12 of red
        // 40 and green 160, while the centre pixel's green stays under 12.
        int border = photo.getPixel(photo.getWidth() / 80, photo.getHeight() / 2);
        assertTrue(Math.abs(Color.green(border) - 160) < 12 && Math.abs(Color.red(border) - 40) < 12);
        assertTrue(Color.green(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)) < 12);

        activity.findViewById(R.id.img_control_sticker).performClick();
        // The empty-frame cell clears both the overlay and the mark.
        activity.findViewById(R.id.img_frame_empty).performClick();
        waitUntil(() -> !shows(overPreview) && markedCells() == 0);
    }

    @Test
    public void offlineWithNoStoredConfigThePanelShowsItsMessageAndNoTabs() {
        // With the server stopped before the panel opens and no stored config, the message shows,
        // no tab appears and the spinner is hidden.
        TestSupport.stopServer();
        TabLayout tabs = openPanel(0);
        waitUntil(() -> panel(R.id.tv_message).isShown());
        assertEquals(0, tabs.getTabCount());
        assertFalse(panel(R.id.prg_loading).isShown());
    }

    @Test
    public void aDownloadThatFailsLeavesNoFileAndTheFrameOnline() {
        FragmentFrameCategory square = page(openPanel(3), 2);
        // The server stops only after the tabs have loaded, so it is the frame download itself
        // that fails. The check-internet toast appears, no file is left, the cell stays online and
        // no row is written.
        TestSupport.stopServer();
        cell(square, 0).performClick();
        waitUntil(() -> activity.getString(R.string.toast_check_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(StorageUtils.DATA_FRAME_LOCATION + "2/3").exists());
        assertFalse(isLocal(square, 0));
        assertEquals(0, frameRows(2).size());
    }

    /**
     * A stored static config with version 5 and one category, id 7, holding frame 9.
     */
    private static final String MINE = "{\"version\":5,\"list\":[{\"id\":7,\"name\":\"Mine\",\"avata\":\"a\",\"list_icon\":"
            + "[{\"id\":9,\"link\":\"http://content.example/files/frame/1-Classic/1.png\",\"thumb\":\"t\",\"proportion\":\"3:4\"}]}]}";

    @Test
    public void aStoredConfigNewerThanTheServersIsKept() throws Exception {
        // Written before the screen starts; the panel shows the served animated tab plus category
        // 7, and the stored file stays byte for byte the same.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "file_frame_config").toPath(), MINE.getBytes("UTF-8"));
        TabLayout tabs = openPanel(2); // the server's animated category and the stored one
        // Waits for the animation config to be stored, then idles one second so that any later
        // rewrite of the static config would already have happened.
        waitUntil(() -> new File(activity.getFilesDir(), "file_frame_config_animation").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, tabs.getTabCount());
        assertEquals(7, page(tabs, 1).getFrameCategoryId());
        assertEquals(MINE, new String(Files.readAllBytes(new File(activity.getFilesDir(), "file_frame_config").toPath()), "UTF-8"));
    }

    @Test
    public void leavingTheScreenBeforeTheConfigsComeIsNoCrash() throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "file_frame_config").toPath(), MINE.getBytes("UTF-8"));
        // Created and started but never resumed; the stored config gives one tab while the
        // requests are still out.
        screen = Robolectric.buildActivity(CaptureActivity.class).create().start();
        TabLayout tabs = (TabLayout) screen.get().findViewById(R.id.tabs_frame);
        waitUntil(() -> tabs.getTabCount() == 1); // the stored category is shown, the requests are out
        screen.stop().destroy(); // before their answers come
        // Lets the answers arrive after destroy; the test passes if nothing throws.
        idle(3000);
    }

    @Test
    public void aRowWhoseFileIsGoneIsDroppedAndTheFrameIsOnlineAgain() {
        // The row points at 2/3, which setUp has deleted, so it names no file.
        ContentValues row = new ContentValues();
        row.put("frame_id", 3);
        row.put("link", StorageUtils.DATA_FRAME_LOCATION + "2/3");
        RuntimeEnvironment.getApplication().getContentResolver().insert(PhotoContentProvider.getContentUriFrameItem(2), row);
        FragmentFrameCategory square = page(openPanel(3), 2);
        // Loading the panel drops that row, and the frame shows as online again.
        waitUntil(() -> frameRows(2).isEmpty());
        assertFalse(isLocal(square, 0));
    }

    @Test
    public void deletingThroughACategorysUriDropsThatCategorysRowsOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        // The values carry no category_id; it comes from the URI each row is inserted through.
        row.put("frame_id", 3);
        resolver.insert(PhotoContentProvider.getContentUriFrameItem(1), row);
        resolver.insert(PhotoContentProvider.getContentUriFrameItem(2), row);
        // Deleting through category 2's URI removes exactly one row; querying all frame items then
        // finds only the row for category 1.
        assertEquals(1, resolver.delete(PhotoContentProvider.getContentUriFrameItem(2), null, null));
        try (Cursor c = resolver.query(PhotoContentProvider.getContentUriFrameItems(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("category_id")));
            assertFalse(c.moveToNext());
        }
    }
}
