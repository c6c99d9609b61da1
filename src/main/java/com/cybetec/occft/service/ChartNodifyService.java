/*
 * Bound-service stub whose onBind returns null, so it offers no binding interface.
 */
package com.cybetec.occft.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ChartNodifyService extends Service {
    public ChartNodifyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
