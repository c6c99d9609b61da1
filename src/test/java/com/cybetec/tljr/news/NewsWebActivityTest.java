/*
 * Builds each of the two web screens from one intent holding the url and name extras, and checks
 * both through the same title view, WebView and back image, so both classes are held to one
 * behaviour.
 */
package com.cybetec.tljr.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsWebActivityTest {

    /** Both web screens (news pages, text news and marks) show the url with the name as title; back closes. */
    @Test
    public void webScreensShowTheUrlWithTheNameAsTitle() {
        // The raw Class array lets one loop build both screens, and each pass starts a fresh
        // activity from its own intent.
        for (Class<? extends Activity> screen : new Class[] {NewsWebActivity.class, WebActivity.class}) {
            String url = "http://127.0.0.1:8089/page/news/114";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("url", url).putExtra("name", "金融日报");
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            assertEquals("金融日报", ((TextView) activity.findViewById(R.id.tljr_txt_web_name)).getText().toString());
            // getLastLoadedUrl gives what the WebView was last asked to load, so the url has to be
            // passed on unchanged.
            assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.tljr_webview)).getLastLoadedUrl());
            // Tapping the back image is expected to finish the screen, with nothing further
            // started.
            activity.findViewById(R.id.tljr_img_web_fanhui).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
