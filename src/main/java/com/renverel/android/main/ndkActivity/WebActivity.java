/*
 * Makes a single WebView the whole content view and loads the URL from the starting intent. It
 * adds an Accept-Language header only when the Language extra is present.
 */
package com.renverel.android.main.ndkActivity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page given in the "URL" extra (AndroidTools.OpenURL / OpenURLEx) in a full screen web
 * view. The optional "Language" extra is asked of the server as the page's language.
 */
public class WebActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links open in this view instead of leaving the game for a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		Map<String, String> headers = new HashMap<String, String>();
		// With no Language extra the map stays empty and no language header is sent.
		String language = getIntent().getStringExtra("Language");
		if (language != null)
			headers.put("Accept-Language", language);
		// The headers go with this loadUrl call only.
		webView.loadUrl(getIntent().getStringExtra("URL"), headers);
	}
}
