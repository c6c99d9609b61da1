// Stand-in for the Umeng update SDK (UmengUpdateAgent): the check finds no update and logs so.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check for " + context.getPackageName() + ": no update");
    }
}
