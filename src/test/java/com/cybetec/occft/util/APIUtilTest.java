/*
 * APIUtil.isSupport is true for the running SDK_INT and for 19, and false for SDK_INT + 1, so a
 * level above the device's counts as unsupported.
 */
package com.cybetec.occft.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIUtilTest {

    @Test
    public void isSupportComparesWithTheRunningSdk() {
        assertTrue(APIUtil.isSupport(Build.VERSION.SDK_INT));
        assertTrue(APIUtil.isSupport(19));
        assertFalse(APIUtil.isSupport(Build.VERSION.SDK_INT + 1));
    }
}
