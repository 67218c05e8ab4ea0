/*
 * Stand-in for the maker's user-data library (com.lordavia.userdatacollection), which no registry
 * serves: a screen that shows a web page.
 */
package com.lordavia.userdatacollection.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    public static void openUserAgreement(Activity activity, String url, String title) {
        open(activity, url, title);
    }

    public static void openPrivacyPolicy(Activity activity, String url, String title) {
        open(activity, url, title);
    }

    private static void open(Activity activity, String url, String title) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
