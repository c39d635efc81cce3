/*
 * Robolectric test that starts the app as the launcher would and checks the capture screen. start
 * resolves the package's launch intent, builds and sets up CaptureActivity, and waits until a
 * camera device is set. screenshot then draws the window into a bitmap and saves it as a PNG. The
 * test checks that the shutter, the more button and the camera surface are shown, that the centre
 * pixel of each button is white, and that a camera device is held.
 */
package com.calmeren.cam360.pro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.calmeren.cam360.pro2017.testsupport.TestSupport;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.wysaid.camera.CameraInstance;

/** The README's start command: opens the launcher and writes target/screenshot-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStartTest {
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    /** Starts the manifest's launcher activity (with extras, if any) as the home screen does. */
    static CaptureActivity launch(Intent extras) {
        return start(extras).get();
    }

    static ActivityController<CaptureActivity> start(Intent extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) intent.putExtras(extras);
        // Fails first if the manifest's launcher is no longer CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        CameraInstance.getInstance().stopCamera(); // no camera held from an earlier start
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // The controller is returned only after this check for a non-null camera device passes.
        TestSupport.waitUntil(() -> CameraInstance.getInstance().getCameraDevice() != null);
        return controller;
    }

    static Bitmap screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this drawing produce real pixels, which the colour checks
        // below read.
        decor.draw(new Canvas(bmp));
        File png = new File("target", name);
        // The path is relative to the working directory, and the folder is created if it is
        // missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bmp;
    }

    @Test
    public void startShowsCameraScreen() throws Exception {
        CaptureActivity activity = launch(null);
        Bitmap shot = screenshot(activity, "screenshot-start.png");

        View shutter = activity.findViewById(R.id.img_control_capture);
        View more = activity.findViewById(R.id.img_func_more);
        assertTrue(shutter.isShown() && more.isShown());
        assertTrue(activity.findViewById(R.id.camera_surface_view).isShown());
        int[] at = new int[2];
        // Window coordinates match bitmap coordinates, because the bitmap was drawn from the decor
        // view at its own origin.
        shutter.getLocationInWindow(at);
        assertEquals(Color.WHITE, shot.getPixel(at[0] + shutter.getWidth() / 2, at[1] + shutter.getHeight() / 2));
        more.getLocationInWindow(at);
        assertEquals(Color.WHITE, shot.getPixel(at[0] + more.getWidth() / 2, at[1] + more.getHeight() / 2));
        assertNotNull(CameraInstance.getInstance().getCameraDevice());
    }
}
