package com.velrivik.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets a WebView up for the app's web pages: JavaScript with the app's bridge (WebAppInterface,
 * "android" on the page), loading progress, and an error view that reloads the page when tapped.
 */
public class WebViewUtils {
    /** The name the pages reach WebAppInterface by (window.android). */
    public static final String JS_INTERFACE_NAME = "android";

    private final Activity activity;

    public interface LoadWebProgressListener {
        void onProgress(int newProgress);
    }

    public WebViewUtils(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setWebView(final WebView webView, final View errorView, String url, final LoadWebProgressListener listener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        WebAppInterface bridge = WebAppInterface.getInstance();
        // The bridge gets the application context, not the activity.
        bridge.init(activity.getApplicationContext());
        bridge.setWebView(webView);
        // The bridge is added before loadUrl so the page has window.android from its first load.
        webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The listener may be null; progress runs from 0 to 100.
                if (listener != null) {
                    listener.onProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame failure shows the error view; a failed image or script on the
                // page does not.
                if (request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is hidden before the reload; a new failure shows it again.
                errorView.setVisibility(View.GONE);
                webView.reload();
            }
        });
        webView.loadUrl(url);
    }
}
