/*
 * Robolectric tests, with native graphics, of the sticker, crop and effect tools, plus direct
 * checks of the photo content provider and the sticker category picker. Each tool test builds a
 * 300 by 200 four-colour JPEG, starts the editor hub on it and opens a tool through the hub
 * helpers from EditActivityTest. finish then confirms the tool, hands its result back to the hub,
 * checks that the hub passes the new temp file on to the next tool, and decodes that file so pixel
 * colours can be compared. Touch helpers send MotionEvents straight to views, and the sticker
 * tests depend on TestSupport's server, which tearDown restarts after the offline test stops it.
 */
package com.calmeren.cam360.pro2017;

import static com.calmeren.cam360.pro2017.EditActivityTest.item;
import static com.calmeren.cam360.pro2017.EditActivityTest.openTool;
import static com.calmeren.cam360.pro2017.EditActivityTest.startHub;
import static com.calmeren.cam360.pro2017.testsupport.TestSupport.waitUntil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calmeren.cam360.pro2017.data.PhotoContentProvider;
import com.calmeren.cam360.pro2017.data.helper.HelperFrameTask;
import com.calmeren.cam360.pro2017.data.helper.HelperStickerTask;
import com.calmeren.cam360.pro2017.data.item.StickerItem;
import com.calmeren.cam360.pro2017.editphoto.CropImageActivity;
import com.calmeren.cam360.pro2017.editphoto.EffectEditActivity;
import com.calmeren.cam360.pro2017.editphoto.StickerEditActivity;
import com.calmeren.cam360.pro2017.editphoto.sticker.StickerImageView;
import com.calmeren.cam360.pro2017.photolist.PhotoItem;
import com.calmeren.cam360.pro2017.testsupport.TestSupport;
import com.calmeren.cam360.pro2017.view.Cam360ImageGLSurfaceView;
import com.calmeren.cam360.pro2017.view.stickerview.StickerCategoryItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.wysaid.texUtils.TextureRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker, crop and effect tools, opened from the editor hub as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCropEffectTest {
    /**
     * JUnit applies this rule around each test; the photo itself is written to the cache directory
     * in setUp rather than registered as gallery media.
     */
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    private File mPhoto;

    @Before
    public void setUp() throws Exception {
        // a 300 x 200 photo: quadrants red, green / blue, white
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(colours[i]);
            // For i from 0 to 3, i % 2 picks the column and i / 2 the row: i = 0 fills 0..150 by
            // 0..100 red, i = 1 fills 150..300 by 0..100 green, i = 2 fills 0..150 by 100..200
            // blue and i = 3 fills 150..300 by 100..200 white.
            c.drawRect(i % 2 * 150, i / 2 * 100, i % 2 * 150 + 150, i / 2 * 100 + 100, p);
        }
        mPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(mPhoto)) {
            // JPEG at quality 95 shifts colours slightly, which is why assertColor allows a
            // tolerance in each channel.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @After
    public void tearDown() {
        // The offline sticker test stops the server, and restarting it after every test keeps
        // later tests online.
        TestSupport.startServer();
    }

    private Bitmap finish(Activity tool, int buttonId, EditActivity hub) throws InterruptedException {
        // A buttonId of 0 means the caller has already triggered the tool's confirm action, and
        // only the wait and the result handling remain.
        if (buttonId != 0) {
            tool.findViewById(buttonId).performClick();
        }
        waitUntil(tool::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Intent result = shadowOf(tool).getResultIntent();
        // The tool was built apart from the hub, so its result is handed to the hub explicitly
        // through the shadow, matched by the tool's start intent.
        shadowOf(hub).receiveResult(tool.getIntent(), Activity.RESULT_OK, result);
        String path = result.getStringExtra("extra_temp_photo_path");
        // The hub's action at index 3 starts another tool, whose PhotoItem must point at the temp
        // file; this proves the hub now edits the result rather than the original photo.
        item(hub, R.id.edit_action_view, 3).performClick();
        PhotoItem next = (PhotoItem) shadowOf(hub).getNextStartedActivityForResult().intent.getSerializableExtra("extra_photo_edit_info");
        assertEquals(path, next.getData());
        return BitmapFactory.decodeFile(path);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain sets the raw coordinates equal to x and y, so a view reading raw
        // positions sees these values as screen coordinates, while others see them as local ones.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void drag(View v, float x, float y, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by less than 60 from the expected colour; the failure message is
        // the actual pixel in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    private static StickerImageView lastSticker(ViewGroup container) {
        // Searches from the last child backwards, so the most recently added sticker is returned;
        // null when none is present.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof StickerImageView) {
                return (StickerImageView) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void stickersFromServerDownloadPlaceMoveScaleRotateFlipDeleteAndAreDrawnOnThePhoto() throws Exception {
        EditActivity hub = startHub(mPhoto);
        final StickerEditActivity tool = openTool(hub, 1, StickerEditActivity.class);
        final TabLayout tabs = (TabLayout) tool.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getTabCount() == 2);
        // The sticker config fetched from the server is stored in a file that contains the icon
        // list.
        assertTrue(HelperStickerTask.getConfigStickerFromFile(tool).contains("\"list_icon\""));

        final GridView grid = (GridView) tool.findViewById(R.id.grid_sticker);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        final StickerItem dot = (StickerItem) grid.getAdapter().getItem(0);
        // The first sticker is still online, so it has to be downloaded before it can be placed.
        assertTrue(dot.isOnline());
        grid.performItemClick(null, 0, 0);
        // The second tap during the download must not start another one; the provider check below
        // expects exactly one row for category 1.
        grid.performItemClick(null, 0, 0); // again while it downloads
        final File file = new File(Environment.getExternalStorageDirectory(), "App/Cam360/sticker/1/1");
        waitUntil(() -> !((StickerItem) grid.getAdapter().getItem(0)).isOnline());
        assertEquals(file.getPath(), ((StickerItem) grid.getAdapter().getItem(0)).getPath());
        // The downloaded file lands under external storage at the category and sticker path and is
        // not empty.
        assertTrue(Files.readAllBytes(file.toPath()).length > 0);
        try (Cursor row = tool.getContentResolver().query(PhotoContentProvider.getContentUriStickerItem(1), null, null, null, null)) {
            assertEquals(1, row.getCount());
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndex("sticker_id")));
            assertEquals(file.getPath(), row.getString(row.getColumnIndex("link")));
        }

        // place it, move it 80 px left, make it 1.5 times bigger and turn it a quarter, flip it
        final ViewGroup container = (ViewGroup) tool.findViewById(R.id.container_image_surface_view);
        grid.performItemClick(null, 0, 0);
        // The sticker is placed asynchronously, so the wait covers both its addition to the
        // container and the layout of its main view.
        waitUntil(() -> lastSticker(container) != null && lastSticker(container).getMainView().getWidth() > 0);
        StickerImageView sticker = lastSticker(container);
        float size = sticker.getWidth();
        // Dragging the sticker's body moves it 80 px to the left; these coordinates are relative
        // to the sticker view.
        drag(sticker, size / 2, size / 2, size / 2 - 80, size / 2);
        int[] at = new int[2];
        container.getLocationOnScreen(at);
        // cx and cy are the sticker's centre in screen coordinates, and a is a third of its size,
        // used as the handle's offset from the centre.
        float cx = at[0] + sticker.getX() + size / 2, cy = at[1] + sticker.getY() + size / 2, a = size / 3;
        // The handle moves from (a, a) to (-1.5a, 1.5a) relative to the centre: the angle goes
        // from 45 to 135 degrees, a quarter turn, and the distance from a√2 to 1.5a√2, a scale of
        // 1.5.
        drag(sticker.getImageViewScale(), cx + a, cy + a, cx - 1.5f * a, cy + 1.5f * a);
        ((ViewGroup) sticker).getChildAt(3).performClick();
        // Child 3 flips the sticker; the wait is for the sticker's width to change from its
        // original size once the handle's scale applies.
        waitUntil(() -> lastSticker(container).getWidth() != (int) size);
        assertEquals(90f, sticker.getRotation(), 0.5f);
        assertTrue(sticker.isFlip());
        float main = sticker.getMainView().getWidth();
        // The main view is expected to grow from the sticker size minus the handle height to 1.5
        // times that, within 2 px.
        assertEquals(1.5f * (size - sticker.getImageViewScale().getHeight()), main, 2);

        // a second one, deleted again
        grid.performItemClick(null, 0, 0);
        // Another tap on the downloaded item adds a second sticker on top; its child 2 deletes it,
        // leaving the first as the last sticker.
        waitUntil(() -> lastSticker(container) != sticker);
        ((ViewGroup) lastSticker(container)).getChildAt(2).performClick();
        assertTrue(lastSticker(container) == sticker);

        TextureRenderer.Viewport vp = ((Cam360ImageGLSurfaceView) tool.findViewById(R.id.image_surface_view)).getImageViewPort();
        // scale maps view pixels inside the image viewport to photo pixels, since the photo is 300
        // px wide; x and y are the sticker's centre in photo coordinates.
        float scale = 300f / vp.width;
        float x = (sticker.getX() + sticker.getWidth() / 2f - vp.x) * scale, y = (sticker.getY() + sticker.getHeight() / 2f - vp.y) * scale;
        tool.findViewById(R.id.img_btn_ok).performClick();
        File temp = new File(tool.getDir("image_temp", 0), "editing_temp");
        // Polls up to 3000 times at 10 ms, about 30 seconds, until the temp file has content.
        for (int i = 0; i < 3000 && temp.length() == 0; i++) {
            Thread.sleep(10);
        }
        // the stickers still show while the photo is written
        container.draw(new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888)));
        // The OK button was already clicked, so finish only waits and collects the result.
        Bitmap out = finish(tool, 0, hub);
        assertEquals(300, out.getWidth());
        int pink = Color.rgb(230, 30, 120);
        // The dot's centre must be pink; at 0.4 of the scaled main width from the centre it is
        // still pink, while an unscaled sticker's half width would be only 0.5 / 1.5 ≈ 0.33 of
        // that width, and the sticker's own half width is 0.5.
        assertColor(pink, out.getPixel((int) x, (int) y));
        // the dot reaches further than an unscaled one would, but no further than the sticker
        assertColor(pink, out.getPixel((int) (x + 0.4f * main * scale), (int) y));
        // The bottom-right white quadrant stays untouched by any sticker.
        assertColor(Color.WHITE, out.getPixel(280, 180));
        assertColor(Color.GREEN, out.getPixel(170, 80)); // where the deleted one was
    }

    @Test
    public void deletingThroughAStickerCategorysUriDropsThatCategorysRowsOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("sticker_id", 1);
        // The same values are inserted through the URIs of categories 1 and 2, so the category is
        // taken from the URI.
        resolver.insert(PhotoContentProvider.getContentUriStickerItem(1), row);
        resolver.insert(PhotoContentProvider.getContentUriStickerItem(2), row);
        // Deleting through category 2's URI removes only its one row; the query over all sticker
        // items then finds just the category 1 row.
        assertEquals(1, resolver.delete(PhotoContentProvider.getContentUriStickerItem(2), null, null));
        try (Cursor c = resolver.query(PhotoContentProvider.getContentUriStickerItems(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("category_id")));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void anEffectRowIsReadBackWithItsEffectId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Effect rows are addressed by appending "effect_item" to the provider's base URI.
        Uri effects = Uri.withAppendedPath(PhotoContentProvider.CONTENT_URI, "effect_item");
        ContentValues row = new ContentValues();
        row.put("effect_id", 4);
        resolver.insert(effects, row);
        try (Cursor c = resolver.query(effects, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(c.getColumnIndexOrThrow("effect_id")));
        }
    }

    @Test
    public void stickerScreenOfflineWithNothingStoredOpensWithoutTabs() throws Exception {
        TestSupport.stopServer();
        EditActivity hub = startHub(mPhoto);
        StickerEditActivity tool = openTool(hub, 1, StickerEditActivity.class);
        // Gives the failing config request time to finish before the tab count is read.
        TestSupport.idle(1500);
        assertEquals(0, ((TabLayout) tool.findViewById(R.id.tabs)).getTabCount());
        // With no tabs, the tab strip stays visible and the screen stays open rather than closing.
        assertEquals(View.VISIBLE, tool.findViewById(R.id.lnr_tabs).getVisibility());
        assertFalse(tool.isFinishing());
    }

    @Test
    public void stickerScreenLeftBeforeTheServerOrADownloadAnswersKeepsTheirResults() throws Exception {
        final EditActivity hub = startHub(mPhoto);
        item(hub, R.id.edit_action_view, 1).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        // The first sticker screen is destroyed right after setup; the config must still reach the
        // file, so the fetch outlives the screen.
        Robolectric.buildActivity(StickerEditActivity.class, intent).setup().pause().stop().destroy();
        waitUntil(() -> HelperStickerTask.getConfigStickerFromFile(hub).contains("\"list_icon\""));
        // opened again with that config, left while a sticker downloads
        ActivityController<StickerEditActivity> again = Robolectric.buildActivity(StickerEditActivity.class, intent).setup();
        final GridView grid = (GridView) again.get().findViewById(R.id.grid_sticker);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        // Destroying the screen during the download must still leave one stored row for category
        // 1.
        again.pause().stop().destroy();
        waitUntil(() -> {
            try (Cursor row = hub.getContentResolver().query(PhotoContentProvider.getContentUriStickerItem(1), null, null, null, null)) {
                return row.getCount() == 1;
            }
        });
    }

    @Test
    public void stickerPickerRemovesACategoryByItsId() {
        com.calmeren.cam360.pro2017.view.stickerview.StickerView picker =
                new com.calmeren.cam360.pro2017.view.stickerview.StickerView(RuntimeEnvironment.getApplication());
        StickerCategoryItem first = new StickerCategoryItem(1, R.drawable.ic_settings, null);
        StickerCategoryItem second = new StickerCategoryItem(2, R.drawable.ic_settings, null);
        picker.addStickerItem(first);
        picker.addStickerItem(second);
        // Removal is by category id 1, not by position; afterwards the second item moves to
        // position 0 and one view remains.
        picker.removeStickerCategoryItemView(1);
        assertEquals(second, picker.getStickerCategoryItemByPosition(0));
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.sticker_category_items)).getChildCount());
    }

    @Test
    public void cropKeepsTheRatioWhileResizedAndMovedAndReturnsThatPartOfThePhoto() throws Exception {
        // ratio item id, aspect x, aspect y (0 = free)
        int[][] cases = {{1, 0, 0}, {2, 1, 1}, {3, 3, 4}, {4, 9, 16}};
        // Each case starts a fresh hub and crop tool, so the cases share no state.
        for (int[] c : cases) {
            EditActivity hub = startHub(mPhoto);
            CropImageActivity tool = openTool(hub, 3, CropImageActivity.class);
            item(tool, R.id.container_actions_edit, c[0]).performClick();
            ViewGroup container = (ViewGroup) tool.findViewById(R.id.container_image_surface_view);
            // The crop frame is taken to be the container's last child, above the image surface.
            View frame = container.getChildAt(container.getChildCount() - 1);
            TextureRenderer.Viewport vp = ((Cam360ImageGLSurfaceView) tool.findViewById(R.id.image_surface_view)).getImageViewPort();
            float w = vp.width, h = vp.height;
            if (c[1] > 0) {
                // For a fixed ratio the frame is the largest box of that ratio inside the
                // viewport: with a 240 by 160 viewport and 3:4, w = min(240, 160 × 3 / 4) = 120
                // and h = 120 × 4 / 3 = 160.
                w = Math.min(w, h * c[1] / c[2]);
                h = w * c[2] / c[1];
            }
            // right and bottom are the frame's bottom-right corner, with the frame centred in the
            // viewport.
            float right = vp.x + vp.width / 2f + w / 2, bottom = vp.y + vp.height / 2f + h / 2;
            // the corner half way in, then the frame to the top left
            drag(frame, right, bottom, right - w / 2, bottom);
            // Dragging the corner halves the width; then a point just below the frame's top,
            // inside its remaining width, drags the frame far past the top-left, so it stops at
            // the photo's corner.
            drag(frame, right - w * 0.7f, bottom - h + 2, -1000, -1000);
            Bitmap out = finish(tool, R.id.ic_btn_done, hub);
            float scale = 300f / vp.width;
            // Expected size in photo pixels: half the frame width, and a height from the ratio, or
            // the full frame height for a free crop, since only the width was dragged.
            float expectW = w / 2 * scale, expectH = c[1] > 0 ? expectW * c[2] / c[1] : h * scale;
            assertEquals(expectW, out.getWidth(), 2);
            assertEquals(expectH, out.getHeight(), 2);
            // The crop starts at the photo's top-left, inside the red quadrant.
            assertColor(Color.RED, out.getPixel(2, 2));
        }
    }

    @Test
    public void effectTilesComeFromTheEditEffectConfigAndPickSetsTheRule() throws Exception {
        // the camera screen stores this config at start
        try (InputStream in = new URL("http://config.example/ios-manager/control-photo/config_effect.php?type=2").openStream()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Cam360Application app = (Cam360Application) RuntimeEnvironment.getApplication();
            HelperFrameTask.saveConfigEffectEditToFile(app, app.getSecurityUtil().decodeResponseStringFromServer(body));
        }
        EditActivity hub = startHub(mPhoto);
        EffectEditActivity tool = openTool(hub, 2, EffectEditActivity.class);
        // The stored config is expected to yield two children in the actions row.
        assertEquals(2, ((ViewGroup) tool.findViewById(R.id.lnr_actions)).getChildCount());
        View mono = item(tool, R.id.container_actions_edit, 4);
        mono.performClick();
        // The expected filter rule is the first line of the stub effect file for item 4.
        String rule = new String(Files.readAllBytes(Paths.get("stubs/content/effect/2/4-Mono.cge")), "UTF-8").split("\n")[0];
        assertEquals(rule, ((Cam360ImageGLSurfaceView) tool.findViewById(R.id.image_surface_view)).getFilterConfig());
        assertEquals(View.VISIBLE, mono.findViewById(R.id.icon_effect_item_selected).getVisibility());
        // Picking item 4 shows only its selection mark, and item 3's stays gone.
        assertEquals(View.GONE, item(tool, R.id.container_actions_edit, 3).findViewById(R.id.icon_effect_item_selected).getVisibility());
        // Applying the effect keeps the photo's full 300 px width.
        assertEquals(300, finish(tool, R.id.ic_btn_done, hub).getWidth());
    }
}
