/*
 * Shows a news web page: reads the serializable "news" extra, puts its title in the header and
 * loads its website URL in a WebView with JavaScript enabled.
 */
package com.ixdazo.stEnterprise.home.notice;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.News;

/**
 * 新闻/广告网页: 显示 "news" 的 website
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		News news = (News) getIntent().getSerializableExtra("news");
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, the WebView loads followed links itself instead of
		// passing them to a browser app.
		webView.setWebViewClient(new WebViewClient());
		// Without a "news" extra the page stays blank and the title is left as it is.
		if (news != null) {
			((TextView) findViewById(R.id.web_title_text)).setText(news.getNewsTitle());
			webView.loadUrl(news.getWebsite());
		}
	}
}
