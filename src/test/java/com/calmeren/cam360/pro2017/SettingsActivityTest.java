/*
 * Robolectric tests of the settings screen: the feedback form posting to the test server, the
 * language dialog, the FAQ and About web pages, back navigation, the startup permission request
 * and billing. Helpers drive the menu list by adapter position and idle the main looper after each
 * click, and sendFeedback fills and submits the feedback form, then waits for a toast. The
 * feedback tests use TestSupport's server, starting or stopping it first and restarting it where
 * it was stopped, so later tests find it running. The language test opens settings from the camera
 * screen, so it checks that a language change also relabels views of that earlier screen.
 */
package com.calmeren.cam360.pro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.permission.PermissionManager;
import com.calmeren.cam360.pro2017.testsupport.TestSupport;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;
import com.cyriren.ads.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static void idle() {
        // idleFor advances the simulated clock by one second and runs every main-looper task due
        // in that time, so delayed posts such as list layout and dialog setup have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void clickMenu(SettingsActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_list_items);
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null and
        // this line throws; callers idle first for that reason.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @After
    public void tearDown() {
        // Restores the JVM default locale after each test, so a language picked in one test does
        // not carry into the next.
        Locale.setDefault(Locale.US);
    }

    static void sendFeedback(SettingsActivity activity, String message) {
        idle();
        // Position 1 is the feedback entry; the radio button, message field and action button used
        // next belong to its form.
        clickMenu(activity, 1);
        activity.findViewById(R.id.rbtn_problem).performClick();
        ((EditText) activity.findViewById(R.id.edt_message)).setText(message);
        activity.findViewById(R.id.tv_btn_action).performClick();
        // Waits for any toast, success or failure, because the answer arrives asynchronously; the
        // caller then checks which text it was.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    static TextView findText(View view, String text) {
        // Depth-first search: the view itself is checked first, then each child in order, so the
        // first match in tree order wins; it returns null when no TextView's text equals the given
        // string exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void feedbackReachesServerAndThanks() {
        TestSupport.startServer();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        sendFeedback(activity, "Please add more frames");
        assertEquals(activity.getString(R.string.msg_feedback_success), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> posts = TestSupport.received("/ios-manager/feedback.php");
        // Takes the latest post to the feedback path, because the server's record may hold posts
        // from earlier tests.
        Map<String, String> post = posts.get(posts.size() - 1);
        assertEquals("Please add more frames", post.get("message"));
        // Topic "0" is what the form sends when the problem radio button is chosen, as
        // sendFeedback does.
        assertEquals("0", post.get("topic"));
        assertEquals("Android", post.get("os"));
        assertEquals(CommonMethod.getDeviceName(), post.get("phone_name"));
    }

    @Test
    public void feedbackWithServerDownShowsFailure() {
        TestSupport.stopServer();
        try {
            SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
            sendFeedback(activity, "Hello");
            assertEquals(activity.getString(R.string.msg_feedback_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally so the server is up for later tests even if an assertion here
            // fails.
            TestSupport.startServer();
        }
    }

    @Test
    public void feedbackAnsweredAfterLeavingStillThanks() {
        TestSupport.startServer();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        clickMenu(controller.get(), 1);
        // Submits without choosing a topic or typing a message, then destroys the activity before
        // the server can answer.
        controller.get().findViewById(R.id.tv_btn_action).performClick();
        controller.pause().stop().destroy();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A success toast still appears after the activity is destroyed, so the request's answer
        // is handled without the screen being alive.
        assertEquals(controller.get().getString(R.string.msg_feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void languageChoiceReachesCameraScreen() {
        // Called directly because this class has no GalleryMedia rule field.
        GalleryMedia.setUp();
        CaptureActivity capture = AppStartTest.launch(null);
        capture.findViewById(R.id.img_func_more).performClick();
        idle();
        TextView cameraSettings = findText(capture.getWindow().getDecorView(), "Settings");
        // The label found by text may not handle clicks itself, so the loop climbs through parents
        // to the first view that has a click listener.
        View item = cameraSettings;
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        // Settings is built from the intent the camera screen fired, as if the user had come from
        // that screen.
        SettingsActivity activity = (SettingsActivity) Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        idle();

        clickMenu(activity, 2);
        // Position 2 opens the language dialog; its list item 1 is chosen below.
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        idle();
        assertEquals("Cài đặt", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // cameraSettings is the same TextView found on the camera screen before settings opened,
        // so this checks that the existing views of that screen are relabelled, not only new ones.
        assertEquals("Cài đặt", cameraSettings.getText().toString());
    }

    @Test
    public void menuOpensFaqAndAboutPagesAndBackLeaves() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_list_items);
        // The menu has eight entries; position 7 is About, position 0 the FAQ page and position 1
        // the feedback form.
        assertEquals(8, list.getAdapter().getItemCount());
        TextView about = (TextView) list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_tv_title);
        assertEquals("About", about.getText().toString());

        clickMenu(activity, 0);
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        // Each web page is checked by the URL the WebView was last asked to load.
        assertEquals("http://content.example/ios-manager/control-photo/fqa.php", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.tv_btn_back).performClick();
        idle();

        clickMenu(activity, 7);
        web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://content.example/ios-manager/control-photo/about.php", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.tv_btn_back).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.recycler_list_items).isShown());

        clickMenu(activity, 1);
        // From the feedback form, back only closes the form and the screen stays open; the title's
        // back button then finishes it.
        activity.onBackPressed();
        idle();
        assertFalse(activity.findViewById(R.id.tv_btn_action).isShown());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAsksForPermissionsWithRequestCodeOne() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Every permission in PermissionManager.PERMISSIONS_REQUEST is requested at once with
        // request code 1, and the camera permission is expected at index 1 of that array.
        assertEquals(PermissionManager.PERMISSIONS_REQUEST.length, request.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[1]);
    }

    @Test
    public void purchaseIsRefusedByTheStore() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        BaseApplication application = (BaseApplication) activity.getApplication();
        // The purchase flag is set first, so the test can see the billing answer clear it.
        application.setPurchase(true);
        activity.initBilling(true);
        idle();
        // In the test environment the store refuses, so after idling the flag is false again.
        assertFalse(application.isPurchase());
    }
}
