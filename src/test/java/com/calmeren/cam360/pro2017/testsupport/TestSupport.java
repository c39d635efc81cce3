package com.calmeren.cam360.pro2017.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.calmeren.stubserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** What every test of the app needs: the content server, the user's "Allow", a phone's cameras. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Server up (once per JVM), permissions granted, back and front camera added. */
    public static void prepare() {
        startServer();
        grantPermissions();
        addCameras();
    }

    /** Starts the content server (stubs/server) unless it already runs in this JVM. */
    public static void startServer() {
        try {
            ContentServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("content server did not start", e);
        }
    }

    /** For "server down" tests: start it again afterwards (@After), other tests need it. */
    public static void stopServer() {
        ContentServer.stop();
    }

    /** The form posts the server received at this path (e.g. "/ios-manager/feedback.php"), oldest first. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> post : new ArrayList<>(ContentServer.received())) {
            if (path.equals(post.get("path"))) {
                out.add(post);
            }
        }
        return out;
    }

    /** Grants every permission the manifest asks for, as a user tapping "Allow" would. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A back camera (id 0) and a front camera (id 1), mounted as on a phone. */
    public static void addCameras() {
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Runs the main looper for this much real time, for what must not come. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper, moving its clock on in 50 ms steps (Picasso hands results over after
     * 200 ms), until the condition holds (network replies and AsyncTasks arrive there); fails after 30 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
