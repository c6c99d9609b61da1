package com.cybetec.occft;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cybetec.occft.fragment.Current;
import com.cybetec.occft.login.LoginResultReceiver;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.User;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.data.InitData;
import com.cybetec.tljr.data.NetChangeReceiver;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.bean.News;
import com.pgyersdk.update.PgyUpdateManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Helpers the tests share: the stand-in server, the app's statics, the main looper, sign-in and the network. */
public final class TestSupport {
    private static StubServer server;
    private static HttpServer fake;
    /** The network the test started with, noted by resetAppState() for setOnline(true). */
    private static NetworkInfo startNetwork;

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

    /** Puts the app's static fields back to their start values (Robolectric keeps them between tests). */
    public static void resetAppState() {
        Arrays.fill(Current.list, null);
        Current.json = null;
        Util.token = "";
        Util.init();
        MyApplication.getInstance().self = null;
        MyApplication.isupdate = false;
        MainActivity.userChannelList.clear();
        HuanQiuShiShi.fragmentList.clear();
        HuanQiuShiShi.isFragmentLoad.clear();
        HuanQiuShiShi.collectName = null;
        HuanQiuShiShi.currentListData = new ArrayList<News>();
        InitData.isrefreshByUser = false;
        Constent.netType = "未知";
        Constent.noPictureMode = false;
        LoginResultReceiver.instance = null;
        NetChangeReceiver.instance = null;
        PgyUpdateManager.setUpdateForTest(null);
        startNetwork = connectivityManager().getActiveNetworkInfo();
    }

    /** Starts MainActivity and idles past its 800 ms welcome screen. */
    public static MainActivity startMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(800);
        return activity;
    }

    /** Signs in as the seed user with a login request of its own (no broadcast): sets self and Util.token. */
    public static void signIn() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HttpRequest.serverUrl(TLUrl.URL_login)).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("name=demo&pwd=123456".getBytes(StandardCharsets.UTF_8));
            JSONObject answer = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            Util.token = answer.getString("token");
            MyApplication.getInstance().self = answer.getObject("user", User.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Keeps what ends another thread (an answer of HttpRequest) from now on, so that a test fails on it, not only prints it. */
    public static AtomicReference<Throwable> recordThreadErrors() {
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> error.set(e));
        return error;
    }

    /** Points the app at a server answering each request with answer(its query, or its form body). */
    public static void fakeServer(Function<String, String> answer) throws IOException {
        if (fake != null) fake.stop(0);
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            byte[] out = answer.apply(query != null ? query : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        fake.start();
        System.setProperty("occft.server", "http://127.0.0.1:" + fake.getAddress().getPort());
    }

    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the network away, or gives back the one the test started with. */
    public static void setOnline(boolean online) {
        shadowOf(connectivityManager()).setActiveNetworkInfo(online ? startNetwork : null);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
