// Stand-in for the Pgyer SDK update check: finds no update unless a test has set one with setUpdateForTest.
package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

public class PgyUpdateManager {
    // The update JSON the next checks report ({"downloadURL":..}); null: none.
    private static String updateForTest;

    public static void setUpdateForTest(String json) {
        updateForTest = json;
    }

    public static void register(Activity activity, UpdateManagerListener listener) {
        String json = updateForTest;
        if (json == null) {
            Log.i("PgyUpdateManager", "no update");
            listener.onNoUpdateAvailable();
        } else {
            Log.i("PgyUpdateManager", "update: " + json);
            listener.onUpdateAvailable(json);
        }
    }
}
