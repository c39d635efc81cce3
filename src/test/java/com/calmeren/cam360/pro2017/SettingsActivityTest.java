package com.calmeren.cam360.pro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.permission.PermissionManager;
import com.calmeren.camera2017.photoeditor.catface.R;
import com.cyriren.ads.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void clickMenu(SettingsActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_list_items);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void menuOpensFaqAndAboutPagesAndBackLeaves() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_list_items);
        assertEquals(8, list.getAdapter().getItemCount());
        TextView about = (TextView) list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_tv_title);
        assertEquals("About", about.getText().toString());

        clickMenu(activity, 0);
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://content.example/ios-manager/control-photo/fqa.php", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.tv_btn_back).performClick();
        idle();

        clickMenu(activity, 7);
        web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://content.example/ios-manager/control-photo/about.php", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.tv_btn_back).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.recycler_list_items).isShown());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAsksForPermissionsWithRequestCodeOne() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(PermissionManager.PERMISSIONS_REQUEST.length, request.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[1]);
    }

    @Test
    public void purchaseIsRefusedByTheStore() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        BaseApplication application = (BaseApplication) activity.getApplication();
        application.setPurchase(true);
        activity.initBilling(true);
        idle();
        assertFalse(application.isPurchase());
    }
}
