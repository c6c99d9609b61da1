/*
 * Prints each uncaught exception's stack trace, then passes it on to the default handler that was
 * in place when this instance was created.
 */
package com.cybetec.occft.wxapi;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomExceptionHandler";
    private Thread.UncaughtExceptionHandler mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        this.mDefaultUEH.uncaughtException(thread, ex);
    }

}
