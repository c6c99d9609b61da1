/*
 * Checks under Robolectric that Constent.netType and ServerUtils.isConnect follow the shadowed
 * ConnectivityManager, first while MainActivity starts and then when a CONNECTIVITY_ACTION
 * broadcast arrives. The test server is started first and netType is reset before the activity is
 * built. After each network change the test calls TestSupport.idle before it asserts.
 */
package com.cybetec.tljr.news.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybetec.occft.TestSupport;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.tljr.data.Constent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ServerUtilsTest {

    @Test
    public void isConnectFollowsTheNetworkAtStartAndOnChange() {
        TestSupport.startServer();
        // The field is static, so the test resets it here. A "WIFI" seen later can then only come
        // from this run.
        Constent.netType = "未知";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No broadcast follows this first change, so the test expects the app to pick up Wi-Fi
        // within the idled time.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TestSupport.idle(800);
        assertEquals("WIFI", Constent.netType);
        assertTrue(ServerUtils.isConnect(activity));
        // a change of the network while the app runs, both ways
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // A null active network plus the broadcast stands for a lost connection. The earlier Wi-Fi
        // info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle(10);
        assertEquals("未知", Constent.netType);
        assertFalse(ServerUtils.isConnect(activity));
        // Restoring the same Wi-Fi info and broadcasting again checks the way back to connected.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle(10);
        assertTrue(ServerUtils.isConnect(activity));
    }
}
