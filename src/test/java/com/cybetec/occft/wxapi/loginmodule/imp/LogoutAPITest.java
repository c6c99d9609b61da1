/*
 * LogoutAPI.logout sends the revoke request through the Weibo SDK listener. With a token,
 * onComplete gets JSON whose result is true; with an empty token, onWeiboException fires with a
 * message naming the revoke path.
 */
package com.cybetec.occft.wxapi.loginmodule.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.cybetec.occft.TestSupport;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutAPITest {

    /** What the listener heard: [answer, refusal]. */
    private static Object[] logout(String token) {
        // The listener answers on another turn, so the method polls until either slot is set; a
        // final array is something the anonymous class can write to.
        final Object[] heard = new Object[2];
        new LogoutAPI(RuntimeEnvironment.getApplication(), "2045436852", new Oauth2AccessToken(token, "3600"))
                .logout(new RequestListener() {
                    public void onComplete(String response) {
                        heard[0] = response;
                    }

                    public void onWeiboException(WeiboException e) {
                        heard[1] = e;
                    }
                });
        // If neither callback comes, waitFor returns false and the assert fails, rather than the
        // test hanging.
        assertTrue(TestSupport.waitFor(() -> heard[0] != null || heard[1] != null));
        return heard;
    }

    @Test
    public void logoutRevokesTheGrantOnlyWithAToken() {
        TestSupport.startServer();
        Object[] heard = logout("2.00abcToken");
        assertEquals("true", JSON.parseObject((String) heard[0]).getString("result"));
        // An empty token brings nothing to onComplete, only the exception.
        heard = logout("");
        assertNull(heard[0]);
        assertTrue(((WeiboException) heard[1]).getMessage().contains("oauth2/revokeoauth2"));
    }
}
