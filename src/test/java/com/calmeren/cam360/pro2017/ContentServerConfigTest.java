package com.calmeren.cam360.pro2017;

import static org.junit.Assert.assertEquals;

import com.calmeren.cam360.pro2017.testsupport.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera screen takes its frame, animated-frame and effect configs from the content server (stubs/server), in
 * their {"time","data"} envelope, through SecurityUtil. (The downloads they link to: FramePanelTest,
 * StickerCropEffectTest, CaptureActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServerConfigTest {
    private static final String API = "://config.example/ios-manager/control-photo/";

    @Before
    public void setUp() {
        TestSupport.prepare();
    }

    @Test
    public void cameraScreenStoresEachConfigAsTheServerSentItThroughTheDecoder() throws Exception {
        final CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        String[][] configs = {
                {"file_frame_config", "https" + API + "config_icon.php?type=frame"},
                {"file_frame_config_animation", "https" + API + "config_frame_animation.php"},
                {"file_effect_capture_config", "http" + API.replace("config.", "api.") + "config_effect.php?type=1"},
                {"file_effect_edit_config", "http" + API.replace("config.", "api.") + "config_effect.php?type=2"}};
        for (final String[] config : configs) {
            TestSupport.waitUntil(() -> new File(activity.getFilesDir(), config[0]).length() > 0);
            // stored as the server's "data", which the CLGT stand-in hands back unchanged
            try (InputStream in = new URL(config[1]).openStream()) {
                String data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("data");
                assertEquals(data, new String(Files.readAllBytes(new File(activity.getFilesDir(), config[0]).toPath()), "UTF-8"));
            }
        }
    }
}
