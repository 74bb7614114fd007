package com.norratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

/**
 * Shows the page given as the intent's data in a CustomWebView; pulling the page down reloads it.
 */
public class NorratiaActivity extends Activity implements CustomWebView.PullToRefreshListener {
    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Norratia.setContext(getApplicationContext());
        setContentView(Norratia.getResourceIdByName("layout", "norratia_main"));

        webView = findViewById(Norratia.getResourceIdByName("id", "norratia_webview"));
        // Links open inside the view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setIsRefreshable(true);
        webView.addPullToRefreshListener(this);
        webView.listenForLayoutChanges();
        webView.loadUrl(getIntent().getDataString());
    }

    @Override
    public void onPullToRefresh() {
        webView.getWebView().reload();
    }
}
