/*
 * Opens a web page inside the app: the title text comes from the name extra and the page address
 * from the url extra. JavaScript is turned on for the page, and the back button finishes the
 * activity.
 */
package com.cybetec.occft.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseActivity;

/**
 * Shows the page "url" with "name" as its title.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occft_activity_web);
        findViewById(R.id.tljr_img_web_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tljr_txt_web_name)).setText(getIntent().getStringExtra("name"));
        webView = (WebView) findViewById(R.id.tljr_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loading starts last, after the client is set, so links on the very first page also stay
        // in this view.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
