/*
 * Robolectric tests of the photo editor hub, EditActivity, and its rotate, adjust, colour and blur
 * tools. Each test writes a generated JPEG, starts the hub with a PhotoItem, taps a tool item, and
 * builds the tool from the intent the hub recorded for startActivityForResult. After driving the
 * tool's controls, done passes the tool's result back to the hub through receiveResult. Output is
 * checked by decoding the result file for its size, sampled colours or stripe contrast.
 * RenderScript creation throws in every test of the class, so the tools run without it. makePhoto
 * must set mPhoto before startHub() is called.
 */
package com.calmeren.cam360.pro2017;

import static com.calmeren.cam360.pro2017.testsupport.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.editphoto.AdjustColorActivity;
import com.calmeren.cam360.pro2017.editphoto.AdjustEditActivity;
import com.calmeren.cam360.pro2017.editphoto.BlurImageActivity;
import com.calmeren.cam360.pro2017.editphoto.RotateEditActivity;
import com.calmeren.cam360.pro2017.photolist.PhotoItem;
import com.calmeren.cam360.pro2017.view.Cam360ImageGLSurfaceView;
import com.calmeren.cam360.pro2017.view.RadialBlurImageView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.camera2017.photoeditor.catface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor hub and its adjust, colour, blur and rotate tools, opened from the hub as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditActivityTest.NoRenderScript.class)
public class EditActivityTest {
    /**
     * JUnit applies this rule around each test.
     */
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    /** Robolectric's RenderScript runs no kernels; here it is missing, as on a phone without it. */
    @Implements(RenderScript.class)
    public static class NoRenderScript {
        @Implementation
        protected static RenderScript create(Context context) {
            // Every RenderScript.create call in these tests ends in this exception, never a
            // RenderScript.
            throw new RSRuntimeException("no RenderScript");
        }
    }

    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, WHITE = Color.WHITE;
    /**
     * Written by makePhoto into the cache folder and read by startHub(); one test deletes it while
     * a tool is open.
     */
    private File mPhoto;

    /** A w x h JPEG: quadrants red, green / blue, white, or black and white 4 px stripes. */
    private void makePhoto(int w, int h, boolean stripes) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        for (int x = 0; x < w; x++) {
            // y takes only 0 and h / 2, so each column is filled as two halves, each a 1 px wide
            // rect; e.g. 60 by 40 gives red top-left, green top-right, blue bottom-left and white
            // bottom-right.
            for (int y = 0; y < h; y += h / 2) {
                // With stripes, x / 4 % 2 gives black for x 0 to 3 and white for 4 to 7, repeating
                // every 8 px.
                p.setColor(stripes ? (x / 4 % 2 == 0 ? Color.BLACK : WHITE)
                        : (y == 0 ? (x < w / 2 ? RED : GREEN) : (x < w / 2 ? BLUE : WHITE)));
                c.drawRect(x, y, x + 1, y + h / 2, p);
            }
        }
        mPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(mPhoto)) {
            // Quality 95 keeps colours near their drawn values, within assertColor's tolerance of
            // 60.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The hub as the photo detail screen opens it. */
    private EditActivity startHub() {
        return startHub(mPhoto);
    }

    static EditActivity startHub(File photo) {
        PhotoItem item = new PhotoItem();
        item.setData(photo.getPath());
        // The bitmap is decoded only to fill in the width and height the PhotoItem carries.
        Bitmap b = BitmapFactory.decodeFile(photo.getPath());
        item.setWidth(b.getWidth());
        item.setHeight(b.getHeight());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("extra_photo", item);
        // setup runs the hub through create, start and resume; the photo then loads
        // asynchronously, hence the wait.
        final EditActivity hub = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        waitUntil(() -> ((ImageView) hub.findViewById(R.id.image_view)).getDrawable() != null);
        return hub;
    }

    static View item(Activity a, int containerId, int itemId) {
        View v = a.findViewById(containerId);
        // The container is either the BaseActionView itself or a group holding one as its first
        // child.
        BaseActionView actions = (BaseActionView) (v instanceof BaseActionView ? v : ((ViewGroup) v).getChildAt(0));
        return actions.getActionItemView(itemId);
    }

    /** Taps the hub's tool and starts the screen it asked for with the intent it sent. */
    static <T extends Activity> T openTool(EditActivity hub, int toolId, Class<T> cls) {
        item(hub, R.id.edit_action_view, toolId).performClick();
        // Pops the hub's next startActivityForResult call; the tool is then built from exactly
        // that intent with request code 1.
        ShadowActivity.IntentForResult sent = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(cls.getName(), sent.intent.getComponent().getClassName());
        assertEquals(1, sent.requestCode);
        final T tool = Robolectric.buildActivity(cls, sent.intent).setup().get();
        // The tool is ready once its loading bar is GONE.
        waitUntil(() -> tool.findViewById(R.id.content_loading_progress_bar).getVisibility() == View.GONE);
        return tool;
    }

    /** Taps done, waits for the tool to finish and hands its result to the hub; returns the photo path. */
    private String done(final Activity tool, EditActivity hub) {
        tool.findViewById(R.id.ic_btn_done).performClick();
        // The tool finishes after writing its result asynchronously, so the test waits for
        // isFinishing.
        waitUntil(tool::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Intent result = shadowOf(tool).getResultIntent();
        // Delivers RESULT_OK and the tool's result intent to the hub as if the tool had returned.
        shadowOf(hub).receiveResult(tool.getIntent(), Activity.RESULT_OK, result);
        // The path of the temporary photo the tool wrote.
        return result.getStringExtra("extra_temp_photo_path");
    }

    private static void drag(View bar, float fraction) {
        // Waits until the bar has been laid out, since a zero width would put every touch at x =
        // 0.
        waitUntil(() -> bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at one point, a fraction of the width along, e.g. 1 touches the right end
        // and 0 the left.
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String rule(Activity tool) {
        return ((Cam360ImageGLSurfaceView) tool.findViewById(R.id.image_surface_view)).getFilterConfig();
    }

    /** The share screen the hub opened (the tools it started are passed over), or null. */
    private static Intent share(EditActivity hub) {
        // Drains the hub's started intents and skips tool intents until a ShareActivity one
        // appears; intents it reads are consumed.
        for (Intent i; (i = shadowOf(hub).getNextStartedActivity()) != null; ) {
            if (ShareActivity.class.getName().equals(i.getComponent().getClassName())) {
                assertTrue(i.getBooleanExtra("extra_is_edit_photo", false));
                return i;
            }
        }
        return null;
    }

    private static Intent awaitShare(EditActivity hub) {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] share = new Intent[1];
        waitUntil(() -> (share[0] = share(hub)) != null);
        return share[0];
    }

    @Test
    public void hubShowsPhotoTakesToolResultAndSavesToCam360ThenShares() throws Exception {
        makePhoto(60, 40, false);
        EditActivity hub = startHub();
        // The hub's action row holds seven tools.
        assertEquals(7, ((ViewGroup) hub.findViewById(R.id.lnr_actions)).getChildCount());
        RotateEditActivity rotate = openTool(hub, 4, RotateEditActivity.class);
        // Rotate action 2 gives a quarter turn, so the next tool must see 40 by 60.
        item(rotate, R.id.container_actions_edit, 2).performClick();
        String turned = done(rotate, hub);

        // the next tool works on the tool's result, with its size
        item(hub, R.id.edit_action_view, 4).performClick();
        // The next tool is given the turned temp photo and its swapped size.
        PhotoItem next = (PhotoItem) shadowOf(hub).getNextStartedActivityForResult().intent
                .getSerializableExtra("extra_photo_edit_info");
        assertEquals(turned, next.getData());
        assertEquals(40, next.getWidth());
        assertEquals(60, next.getHeight());

        // The right action saves into the Cam360 folder and opens the share screen with the saved
        // path.
        hub.findViewById(R.id.tv_right_action).performClick();
        File saved = new File(awaitShare(hub).getStringExtra("extra_photo_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Cam360"), saved.getParentFile());
        assertTrue(saved.getName().matches("Cam360_\\d+_\\d+\\.jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(40, o.outWidth);
        assertEquals(60, o.outHeight);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void leavingAnEditedPhotoAsksFirstNoLeavesYesSaves() throws Exception {
        makePhoto(60, 40, false);
        EditActivity plain = startHub();
        // An unedited photo leaves at once, with no prompt.
        plain.findViewById(R.id.tv_left_action).performClick();
        assertTrue(plain.isFinishing());

        // false leaves by back and answers no with the left button; true leaves with the left
        // action and answers yes with the right one.
        for (boolean yes : new boolean[]{false, true}) {
            EditActivity hub = startHub();
            done(openTool(hub, 4, RotateEditActivity.class), hub);
            if (yes) {
                hub.findViewById(R.id.tv_left_action).performClick();
            } else {
                hub.onBackPressed();
            }
            assertFalse(hub.isFinishing());
            // An edited photo shows the save prompt instead of finishing.
            assertEquals(hub.getString(R.string.msg_save_image_before_exit),
                    ((TextView) hub.findViewById(R.id.tv_message)).getText().toString());
            hub.findViewById(yes ? R.id.tv_btn_right : R.id.tv_btn_left).performClick();
            if (yes) {
                assertTrue(new File(awaitShare(hub).getStringExtra("extra_photo_path")).isFile());
            } else {
                // No share screen opens and no file is saved in Cam360.
                assertNull(share(hub));
                File[] saved = new File(Environment.getExternalStorageDirectory(), "Cam360").listFiles();
                assertTrue(saved == null || saved.length == 0);
            }
            assertTrue(hub.isFinishing());
        }
    }

    private static void assertColor(int expected, int actual) {
        // Each channel must be within 60 of the expected one to allow for JPEG loss; the message
        // shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    @Test
    public void rotateLeftRightAndFlipTurnOrMirrorThePhoto() throws Exception {
        makePhoto(60, 40, false);
        // action id, expected top-left and top-right colour, quarter turn
        int[][] cases = {{1, GREEN, WHITE, 1}, {2, BLUE, RED, 1}, {3, GREEN, RED, 0}, {4, BLUE, WHITE, 0}};
        for (int[] c : cases) {
            EditActivity hub = startHub();
            RotateEditActivity tool = openTool(hub, 4, RotateEditActivity.class);
            item(tool, R.id.container_actions_edit, c[0]).performClick();
            Bitmap out = BitmapFactory.decodeFile(done(tool, hub));
            // A quarter turn swaps 60 by 40 to 40 by 60.
            assertEquals(c[3] == 1 ? 40 : 60, out.getWidth());
            assertEquals(c[3] == 1 ? 60 : 40, out.getHeight());
            // Samples are taken 4 px in from the edges, away from the quadrant borders.
            assertColor(c[1], out.getPixel(4, 4));
            assertColor(c[2], out.getPixel(out.getWidth() - 5, 4));
        }
    }

    @Test
    public void adjustSetsEachRuleFromItsSliderOpensLevelBarResetsAndReturnsPhoto() throws Exception {
        // Rules must keep a dot as the decimal mark even in a locale that uses a comma.
        Locale.setDefault(Locale.GERMANY); // the rules keep their dots where a comma is the decimal mark
        makePhoto(60, 40, false);
        EditActivity hub = startHub();
        AdjustEditActivity tool = openTool(hub, 6, AdjustEditActivity.class);
        View bar = tool.findViewById(R.id.sb_adjust_value);
        // Indexed by action id; id 4 has no slider rule but opens the level bar instead.
        String[] rules = {"adjust brightness 1.00", "adjust contrast 5.00", "adjust exposure 2.00", "adjust hue 6.00000",
                null, "adjust hsl 0 0 1.00", "adjust saturation 5.00", "adjust shadowhighlight 100 0",
                "adjust blur 10.00 1", "adjust whitebalance 1.00 1", "adjust whitebalance 0 5.00", "vignette 0.00 0.5"};
        for (int id = 0; id < rules.length; id++) {
            if (id != 4) {
                item(tool, R.id.container_actions_edit, id).performClick();
                // Each slider is set to its right end, except id 11, the vignette, which is set to
                // the left.
                drag(bar, id == 11 ? 0 : 1);
                assertTrue(rule(tool), rule(tool).contains(" @" + rules[id]));
            }
        }
        // Each rule is appended after " @", so eleven rules split into twelve pieces.
        assertEquals(11, rule(tool).split(" @").length - 1);

        item(tool, R.id.container_actions_edit, 4).performClick();
        View levelBar = tool.findViewById(R.id.tab_range_bar);
        assertEquals(View.VISIBLE, levelBar.getVisibility());
        // Setting the third range bar child to its right end gives level 1.00 1.00 1.00.
        drag(((ViewGroup) tool.findViewById(R.id.lnr_rangebar)).getChildAt(2), 1);
        assertTrue(rule(tool), rule(tool).contains(" @adjust level 1.00 1.00 1.00"));
        // Here done closes the level bar and does not finish the tool.
        tool.findViewById(R.id.ic_btn_done).performClick();
        assertEquals(View.GONE, levelBar.getVisibility());

        item(tool, R.id.container_actions_edit, 0).performClick();
        ((View) bar.getParent()).findViewById(R.id.tv_action_reset).performClick();
        assertFalse(rule(tool).contains("brightness"));
        assertTrue(rule(tool).contains("level"));

        // The result keeps the photo's width of 60.
        assertEquals(60, BitmapFactory.decodeFile(done(tool, hub)).getWidth());
    }

    @Test
    public void colourBalanceTabsBuildTheRuleAndDoneReturnsPhoto() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        makePhoto(60, 40, false);
        EditActivity hub = startHub();
        AdjustColorActivity tool = openTool(hub, 7, AdjustColorActivity.class);
        View bar = ((ViewGroup) tool.findViewById(R.id.lnr_rangebar)).getChildAt(2);
        // Setting the bar to its left end puts -1.00 in the first value; tab 2 then sets the
        // second value to 1.00.
        drag(bar, 0);
        item(tool, R.id.container_actions_edit, 2).performClick();
        drag(bar, 1);
        assertEquals("@adjust colorbalance -1.00 1.00 0.00", rule(tool));
        View reset = tool.findViewById(R.id.tab_range_bar).findViewById(R.id.tv_action_reset);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Reset clears only the current tab's value: the second goes back to 0.00 and the first
        // stays -1.00.
        reset.performClick();
        assertEquals("@adjust colorbalance -1.00 0.00 0.00", rule(tool));
        assertEquals(60, BitmapFactory.decodeFile(done(tool, hub)).getWidth());
    }

    /** Spread of the red channel over 16 pixels of a row: stripes give about 255, a blur little. */
    private static int contrast(Bitmap b, int x, int y) {
        int min = 255, max = 0;
        // 16 px covers two black and two white 4 px stripes, so a sharp row always spans both
        // colours.
        for (int i = x; i < x + 16; i++) {
            min = Math.min(min, Color.red(b.getPixel(i, y)));
            max = Math.max(max, Color.red(b.getPixel(i, y)));
        }
        return max - min;
    }

    /** Two fingers on the view's middle row, 100 px apart, spread to 200 and then 400 px, and lifted. */
    private static void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        // The pointer index is shifted into the action bits so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | pointer, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | pointer, MotionEvent.ACTION_UP};
        int[] spans = {100, 100, 200, 400, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int p = 0; p < 2; p++) {
                // The two fingers sit span / 2 either side of the centre, e.g. 300 ± 200, at x 100
                // and 500 for a 600 px wide view.
                c[p].x = v.getWidth() / 2f + (p - 0.5f) * spans[i];
                c[p].y = v.getHeight() / 2f;
            }
            // Only the first DOWN and the last UP carry one pointer; the others carry both.
            int n = i == 0 || i == 5 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], n, new int[]{0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void focusBlurStartsAtItsStopBlursOutsideTheFocusAndKeepsItSharp() throws Exception {
        makePhoto(600, 400, true);
        for (boolean linear : new boolean[]{false, true}) {
            EditActivity hub = startHub();
            BlurImageActivity tool = openTool(hub, 5, BlurImageActivity.class);
            // The blur tool starts at the F3.2 stop.
            assertEquals("F3.2", ((TextView) tool.findViewById(R.id.tv_adjust_value)).getText().toString());
            final RadialBlurImageView preview = (RadialBlurImageView) tool.findViewById(R.id.radial_blur_imageview);
            waitUntil(() -> preview.getDrawable() != null);
            // The preview is already blurred away from the focus.
            assertTrue(contrast(((BitmapDrawable) preview.getDrawable()).getBitmap(), 100, 100) < 60);
            if (linear) {
                // Action 2 switches to the linear band, while the other pass pinches the circle to
                // twice its size.
                item(tool, R.id.container_actions_edit, 2).performClick();
            } else {
                pinch(preview);
            }
            // Two calls for the result must give the same pixels.
            assertTrue(preview.getBitmapResult().sameAs(preview.getBitmapResult()));
            Bitmap out = BitmapFactory.decodeFile(done(tool, hub));
            assertEquals(600, out.getWidth());
            // The centre of the middle row stays sharp, while the corner is blurred.
            assertTrue(contrast(out, 292, 200) > 150);
            assertTrue(contrast(out, 40, 40) < 60);
            // the band crosses the whole photo, the circle, pinched to twice its size, stays in the middle
            for (int x : new int[]{40, 160, 560}) {
                assertEquals(linear, contrast(out, x, 200) > 150);
            }
        }
    }

    @Test
    public void focusBlurOfAPhotoGoneBeforeSavingLeavesTheHubItsPhoto() throws Exception {
        makePhoto(900, 900, false);
        EditActivity hub = startHub();
        BlurImageActivity tool = openTool(hub, 5, BlurImageActivity.class);
        // The source file is deleted after the tool has opened and before done is tapped.
        assertTrue(mPhoto.delete());
        tool.findViewById(R.id.ic_btn_done).performClick();
        waitUntil(tool::isFinishing);
        // With the photo gone the tool ends with RESULT_CANCELED, so the hub receives no new
        // photo.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
    }
}
