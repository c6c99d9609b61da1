/*
 * Tests sign-in through LoginActivity against the seed server. It covers a sign-in started from
 * My, refusals for empty fields and a wrong password, and the auto-login MainActivity runs at
 * launch from saved credentials. Each test starts a fresh server and then resets the app's
 * statics. The tests poll the main looper, because login answers arrive on background threads.
 */
package com.cybetec.occft.login;

import static com.cybetec.occft.TestSupport.idle;
import static com.cybetec.occft.TestSupport.startMainActivity;
import static com.cybetec.occft.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.data.Constent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // resetAppState comes after the server start and notes the test's starting network.
        TestSupport.startServer();
        TestSupport.resetAppState();
    }

    /**
     * Fills both fields and taps the login button, the same path a user takes.
     */
    private static void enter(LoginActivity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.tljr_et_lname)).setText(name);
        ((EditText) login.findViewById(R.id.tljr_et_lpwd)).setText(pwd);
        login.findViewById(R.id.tljr_btn_ldenglu).performClick();
    }

    @Test
    public void signInFromMyRefreshesMy() {
        MainActivity a = startMainActivity();
        a.setPage(3);
        assertEquals(View.VISIBLE, a.my.getView().findViewById(R.id.tljr_grp_sy_login).getVisibility());
        a.my.getView().findViewById(R.id.tljr_btn_ldenglu).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        enter(login, "demo", "123456");
        // A successful login finishes the screen, so the wait ends only on success.
        assertTrue(TestSupport.waitFor(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", MyApplication.getInstance().self.getId());
        assertFalse(Util.token.isEmpty());
        // The saved name and password are what the launch auto-login reads.
        assertEquals("demo", Constent.preference.getString(LoginActivity.KEY_NAME, ""));
        assertEquals("123456", Constent.preference.getString(LoginActivity.KEY_PWD, ""));

        // The receiver refreshes My.
        assertTrue(TestSupport.waitFor(() -> text(a.my.getView(), R.id.value).equals("12500.00元")));
        assertEquals("演示用户", text(a.my.getView(), R.id.nichen));
        assertEquals(View.GONE, a.my.getView().findViewById(R.id.tljr_grp_sy_login).getVisibility());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A name of one space is refused like an empty one.
        enter(login, " ", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        enter(login, "demo", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // No dialog shows the field checks refused before any request started.
        assertNull(ShadowDialog.getLatestDialog()); // no request started

        enter(login, "demo", "wrong");
        assertTrue(TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(MyApplication.getInstance().self);
        assertFalse(login.isFinishing());
        // A failed login saves no credentials.
        assertEquals("", Constent.preference.getString(LoginActivity.KEY_NAME, ""));
    }

    @Test
    public void autoLoginUsesSavedCredentialsAtLaunch() {
        // commit writes the preferences before MainActivity starts, so its auto-login finds them.
        Constent.preference.edit().putString(LoginActivity.KEY_NAME, "demo").putString(LoginActivity.KEY_PWD, "123456").commit();
        MainActivity a = startMainActivity();
        // The auto-login is due 500 ms after setup, so right after start no user is set yet.
        assertNull(MyApplication.getInstance().self);
        idle(500);
        assertTrue(TestSupport.waitFor(() -> MyApplication.getInstance().self != null));
        assertFalse(Util.token.isEmpty());
        assertTrue(TestSupport.waitFor(() -> text(a.my.getView(), R.id.nichen).equals("演示用户")));
    }
}
