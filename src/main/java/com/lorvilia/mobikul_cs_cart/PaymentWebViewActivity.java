/*
 * Loads long_url in a WebView with JavaScript on and checks each navigation the page starts. A URL
 * that begins with redirect_url ends the screen with RESULT_OK and the full URL as data. Every
 * other URL loads in the WebView as usual. Backing out leaves the caller with no result data.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The online payment page (Instamojo) of an order, opened by Checkout with the extras long_url
 * (the page) and redirect_url (where the page goes once paid). When the page goes on to
 * redirect_url, that URL, with its payment_request_id and payment_id, is handed back to Checkout
 * in the result extra redirect_url.
 */
public class PaymentWebViewActivity extends BaseActivity {
    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Declared final so that the WebViewClient below can read it.
        final String redirectUrl = getIntent().getStringExtra("redirect_url");
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("PaymentWebViewActivity", url);
                // A prefix match lets redirect_url followed by its query string still match, so
                // the caller gets the ids carried in that query.
                if (url.startsWith(redirectUrl)) {
                    Intent data = new Intent();
                    data.putExtra("redirect_url", url);
                    setResult(RESULT_OK, data);
                    finish();
                    // Returning true stops the WebView from loading the redirect page itself.
                    return true;
                }
                // Returning false lets the WebView load the URL.
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("long_url"));
    }
}
