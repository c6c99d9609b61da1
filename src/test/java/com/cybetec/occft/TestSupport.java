package com.cybetec.occft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts a fresh stand-in server and points the app at it; runs the main looper until a condition holds. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** Stops the last server, so each test starts from the seed data. */
    public static synchronized StubServer startServer() {
        if (server != null) server.stop();
        server = StubServer.start(0);
        System.setProperty("occft.server", server.origin());
        return server;
    }

    /** Idles the main looper (answers arrive from background threads) until cond holds or ten seconds pass. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return cond.getAsBoolean();
    }
}
