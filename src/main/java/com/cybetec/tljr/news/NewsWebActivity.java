package com.cybetec.tljr.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseActivity;

/**
 * 以网页形式显示的新闻：extra "url" 为网页地址，"name" 为来源，显示在标题栏
 */
public class NewsWebActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tljr_activity_web);
		((TextView) findViewById(R.id.tljr_txt_web_name)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.tljr_img_web_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.tljr_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本页打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
