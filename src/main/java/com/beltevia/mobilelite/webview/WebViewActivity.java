package com.beltevia.mobilelite.webview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.beltevia.mobilelite.storage.StorageManager;

import java.util.List;

/**
 * Shows a text or html file. The intent carries "urls", the files of that type in the folder, and
 * "index", the one to show; a webdav uri is loaded from the box through its http address.
 */
public class WebViewActivity extends ActionBarActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		this.setContentView(webView);
		List<Uri> urls = (List<Uri>) this.getIntent().getExtras().get("urls");
		Uri uri = urls.get(this.getIntent().getExtras().getInt("index"));
		webView.loadUrl(StorageManager.getInstance().resolveWebdavUri(uri).toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		StorageManager.getApp().setCurrentActivity(this);
	}
}
