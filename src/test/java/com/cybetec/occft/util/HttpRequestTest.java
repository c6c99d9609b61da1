/*
 * HttpRequest hands its callback an empty string whenever a request fails: for sendPost when
 * nothing listens on the port or the server answers an error status, and for sendGet on an error
 * status.
 */
package com.cybetec.occft.util;

import static org.junit.Assert.*;

import com.cybetec.occft.TestSupport;

import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Turns sendPost's callback into a blocking call: the future completes with the answer, and
     * get waits at most 20 s, throwing TimeoutException if the callback never comes.
     */
    private static String post(String url, String body) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        HttpRequest.sendPost(url, body, answer::complete);
        return answer.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void failedRequestsAnswerEmpty() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system, and closing the socket leaves that port
        // with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("occft.server", "http://127.0.0.1:" + port); // nobody listens
        assertEquals("", post(TLUrl.URL_productServlet, "method=getLiveProduct"));

        TestSupport.startServer();
        // After startServer the same request gets a reply starting with status 1, so the empty
        // answer above came from the refused connection.
        assertTrue(post(TLUrl.URL_productServlet, "method=getLiveProduct").startsWith("{\"status\":1"));
        assertEquals("", post(TLUrl.URL_new + "no/such/path", "")); // error status
        CompletableFuture<String> get = new CompletableFuture<>();
        HttpRequest.sendGet(TLUrl.URL_new + "no/such/path", "a=1", get::complete);
        assertEquals("", get.get(20, TimeUnit.SECONDS));
    }
}
