// Stand-in for the Pgyer SDK update listener: parses the update JSON and opens its download URL in a viewer.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    // {"downloadURL":"..."}; null when the text is not JSON.
    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject json = new JSONObject(result);
            AppBean bean = new AppBean();
            bean.setDownloadURL(json.optString("downloadURL", null));
            return bean;
        } catch (JSONException e) {
            Log.e("UpdateManagerListener", "bad update json: " + result);
            return null;
        }
    }

    public static void startDownloadTask(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
