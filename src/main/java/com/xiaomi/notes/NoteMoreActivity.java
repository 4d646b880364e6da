package com.xiaomi.notes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the More page in a web view, with the loading view on top until the page has loaded.
 */
public class NoteMoreActivity extends Activity {

	public static final String STR_MORE_URL = "http://more.notes.example/notes/more.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notemore);

		final View load = findViewById(R.id.notemore_load);
		WebView web = (WebView) findViewById(R.id.notemore_web);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				load.setVisibility(View.GONE);
			}
		});
		load.setVisibility(View.VISIBLE);
		web.loadUrl(STR_MORE_URL);
	}
}
