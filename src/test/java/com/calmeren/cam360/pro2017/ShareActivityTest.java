/*
 * Robolectric tests of the share screen for one photo registered before each test. open builds the
 * screen with the photo path, item type "PHOTO" and an edited flag, and the flag decides whether
 * the share message row is visible. Each share path is checked through the intent the screen
 * starts, and assertReadable proves that the sent content URI grants read access and yields the
 * photo's exact bytes through the content resolver.
 */
package com.calmeren.cam360.pro2017;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.calmeren.camera2017.photoeditor.catface.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public final GalleryMedia.Rule mMedia = new GalleryMedia.Rule();

    private File mPhoto;

    @Before
    public void setUp() throws Exception {
        mPhoto = GalleryMedia.add("Cam360", "shared.jpg", false, 40, 30, 1000);
    }

    private ShareActivity open(boolean edited) {
        // The screen reads these extra keys; edited true shows the share message row, false leaves
        // it invisible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("extra_photo_path", mPhoto.getPath())
                .putExtra("extra_item_type", "PHOTO")
                .putExtra("extra_is_edit_photo", edited);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** The receiving app must be able to open what it was sent. */
    private void assertReadable(Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Without the read grant flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] sent = new byte[(int) mPhoto.length()];
            // A single read must return the whole file, so the buffer is sized from the file
            // length and compared byte for byte with the file on disk.
            assertEquals(sent.length, in.read(sent));
            assertArrayEquals(Files.readAllBytes(mPhoto.toPath()), sent);
        }
    }

    @Test
    public void shareToAnInstalledAppSendsAReadablePhotoElseSaysNotInstalled() throws Exception {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        // Registering the activity and an ACTION_SEND image filter with the shadow package manager
        // makes that app look installed to the share screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, filter);
        ShareActivity a = open(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnr_share_message).getVisibility());

        a.findViewById(R.id.btn_share_twitter).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent targets the registered package directly rather than going through a
        // chooser.
        assertEquals("com.twitter.android", send.getPackage());
        assertReadable(send);

        a.findViewById(R.id.btn_share_facebook).performClick();
        // The second button's app is not registered, so nothing starts and a toast says so.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheChooserWithTheReadablePhoto() throws Exception {
        ShareActivity a = open(false);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.lnr_share_message).getVisibility());

        a.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real send intent in EXTRA_INTENT, which carries the image type and
        // the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertReadable(send);
    }
}
