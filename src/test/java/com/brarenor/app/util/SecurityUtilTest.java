/*
 * Checks SecurityUtil.decodeResponseStringFromServer on two replies: one with a time field,
 * expected to give back its data string, and one without, expected to give null.
 */
package com.brarenor.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calmeren.cam360.pro2017.Cam360Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's {"time","data"} envelope decoded through the native library CLGT (stubs/jni). */
@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {
    /**
     * Taken from the application Robolectric creates for each test instead of being built here.
     */
    private final SecurityUtil mUtil = ((Cam360Application) RuntimeEnvironment.getApplication()).getSecurityUtil();

    @Test
    public void decodesDataThroughNativeLibrary() {
        assertEquals("{}", mUtil.decodeResponseStringFromServer("{\"time\":1,\"data\":\"{}\"}"));
    }

    @Test
    public void answerWithoutTimeGivesNull() {
        assertNull(mUtil.decodeResponseStringFromServer("{\"data\":\"{}\"}"));
    }
}
