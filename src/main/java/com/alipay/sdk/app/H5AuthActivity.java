/*
 * Hosts a full-screen WebView that loads the URL given in the launching intent's extras and turns
 * the page's navigations into an auth result. AuthWebViewClient intercepts every URL: quit URLs
 * store a value into p.a and close the screen, app-launch URLs open an installed app after a
 * signature check, and any other URL is loaded in place. Each page start shows a loading dialog
 * and schedules timeoutRunnable for 30 seconds later, and each page finish dismisses the dialog
 * and cancels that timeout. finish() notifies the AuthTask.a_3 monitor before closing, so a thread
 * waiting on it can resume.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.alipay.sdk.util.i;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {
	
	boolean ignoreSslError = false;
	/**
	 * Created lazily by showLoading and reset to null by dismissLoading or when showing fails, so
	 * a fresh dialog is built the next time.
	 */
	com.alipay.sdk.widget.a loadingDialog;
	private WebView webView;
	private Handler handler;
	/**
	 * Posted when a page starts and removed when a page finishes or the activity is destroyed.
	 */
	private Runnable timeoutRunnable = new d(this);
	/**
	 * Set by load errors and SSL errors and never cleared; onBackPressed reads it to report a
	 * network error.
	 */
	private boolean networkError;

    /**
     * notify must be called while holding the AuthTask.a_3 monitor, hence the synchronized block;
     * it wakes one waiting thread, if any, and any exception is swallowed so finishing is never
     * blocked here.
     */
    private static void notifyAuthTask() {
        synchronized (AuthTask.a_3) {
            try {
                AuthTask.a_3.notify();
            } catch (Exception e) {
            }
        }
    }
    /**
     * 显示loading对话框。
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new com.alipay.sdk.widget.a(this, "正在加载");
        }
        // If showing throws, the reference is dropped so dismissLoading skips it and the next
        // showLoading builds a new dialog.
        try {
            loadingDialog.a();
        } catch (Exception e) {
            loadingDialog = null;
        }
    }

    /**
     * 取消loading对话框。
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.b();
        }
        loadingDialog = null;
    }
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url;
        // Missing extras, a failing lookup, or a URL that i.b rejects all close the activity
        // before any view or handler is created.
        try {
            Bundle params = getIntent().getExtras();
            if (params == null) {
                finish();
                return;
            }

            url = params.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }
        if (!i.b(url)) {
            finish();
            return;
        }
        // The platform only accepts window features before setContentView, so this must stay ahead
        // of it.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Bound to the main looper so timeoutRunnable runs on the UI thread.
        handler = new Handler(getMainLooper());

        LinearLayout layout = new LinearLayout(getApplicationContext());

        LayoutParams lParam = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);

        setContentView(layout, lParam);

        // 加入webview
        webView = new WebView(getApplicationContext());
        
        // The same params object is reused; weight 1 lets the WebView fill the vertical layout.
        lParam.weight = 1;

        webView.setVisibility(View.VISIBLE);
        layout.addView(webView, lParam);

        WebSettings settings = webView.getSettings();

        // Appends the value of i.c to the default user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString()
                + i.c(getApplicationContext()));
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView default.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
        settings.setAllowFileAccess(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.setDownloadListener(new b(this));

        webView.loadUrl(url);

        // Replaces the download listener set before loadUrl, so c handles downloads from here on.
        webView.setDownloadListener(new c(this));

        // Called through reflection, and any failure is ignored, leaving DOM storage at its
        // default.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            try {
                @SuppressWarnings("rawtypes")
                Class webSettings = webView.getSettings().getClass();
                @SuppressWarnings("unchecked")
                Method method = webSettings.getMethod(
                        "setDomStorageEnabled", new Class[] { Boolean.TYPE });
                if (method != null) {
                    method.invoke(webView.getSettings(),
                            new Object[] { Boolean.TRUE });
                }
            } catch (Exception e2) {
            }
        }

        // Removes these three named JavaScript interfaces; if the direct call throws, as on API
        // levels without the method, a reflective call is tried and its failures are ignored.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable tr) {
            try {
                @SuppressWarnings("rawtypes")
                Class webView2 = webView.getClass();
                @SuppressWarnings("unchecked")
                Method method = webView2.getMethod("removeJavascriptInterface");
                if (method != null) {
                    method.invoke(webView, "searchBoxJavaBridge_");
                    method.invoke(webView, "accessibility");
                    method.invoke(webView, "accessibilityTraversal");
                }
            } catch (Throwable tr2) {
            }
        }

        // From API 19, cached content is used whenever present, before going to the network.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public void onBackPressed() {
        // With no history, p.a() is stored into p.a and the activity closes; with history, it
        // closes with the network-error code only after a load error, and otherwise a back press
        // does nothing.
        if (!webView.canGoBack()) {
            p.a = p.a();
            finish();
        }else if (networkError) {
            q result = q.a(q.NETWORK_ERROR.a());
            p.a = p.a(result.a(), result.b(), "");
            finish();
        }
    }

    @Override
    public void finish() {
        // Each finish, from a back press, a quit URL or elsewhere, notifies the waiting thread
        // first.
        notifyAuthTask();
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // webView is null only when onCreate exited early, in which case handler is also null, so
        // this check guards both; the timeout is removed so it cannot fire after destruction.
        if (webView != null) {
            handler.removeCallbacks(timeoutRunnable);
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable tr) {
            }

            webView = null;
        }
    }
    
    final class AuthWebViewClient extends WebViewClient {
        private AuthWebViewClient() {
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            networkError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedSslError(WebView webView,
                final SslErrorHandler sslHandler, final SslError error) {

            // Every SSL error is logged, flagged as a network error, and the load is cancelled
            // rather than continued.
            com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");

            ignoreSslError = false;
            networkError = true;
            sslHandler.cancel();
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true for every URL means the WebView never navigates by itself; ordinary
            // URLs are reloaded through loadUrl, and an empty URL is ignored.
            if (!TextUtils.isEmpty(url)) {

                // Case-insensitive test for the two app-launch URL forms.
                if (!url.toLowerCase().startsWith(
                        "alipays://platformapi/startApp?".toLowerCase())
                        && !url.toLowerCase().startsWith(
                                "intent://platformapi/startapp?".toLowerCase())) {
                    // Exact matches of the two plain quit URLs store p.a() and close.
                    if (TextUtils.equals(url, "sdklite://h5quit")
                            || TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
                        p.a = p.a();
                        finish();
                    } else if (url.startsWith("sdklite://h5quit?result=")) {
                        try {
                            String subStr = url.substring(url.indexOf("sdklite://h5quit?result=") + 24);
                            int endCode = Integer.parseInt(subStr.substring(subStr.lastIndexOf("&end_code=") + 10));
                            if (endCode == q.SUCCEEDED.a()) {
								// On success the whole URL is decoded first, then the text between
								// the prefix and the last "&end_code=" becomes the result; any
								// other end code reports failure with empty text, and parse errors
								// store p.b().
								subStr = URLDecoder.decode(url);
								subStr = subStr.substring(subStr.indexOf("sdklite://h5quit?result=") + 24, subStr.lastIndexOf("&end_code="));
								 q result = q.a(endCode);
		                         p.a = p.a(result.a(), result.b(), subStr);
                            } else {
                                q result = q.a(q.FAILED.a());
                                p.a = p.a(result.a(), result.b(), "");
                            }
                        } catch (Exception e) {
                            p.a = p.b();
                        }
                        // Posted to the UI thread in every branch of this case, after p.a has been
                        // set.
                        runOnUiThread(new h(this));
                    } else {
                    	webView.loadUrl(url);
				}} else {
                    try {
                        // Looks up the installed app by package name; nothing is launched if it is
                        // absent, and any error is swallowed.
                        i.a appInfo = com.alipay.sdk.util.i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");

                        if (appInfo != null) {
                            String packageSign = com.alipay.sdk.util.i.a(appInfo.a);
                            // A signature differing from the hard-coded one is only logged and
                            // blocks the launch; a null signature skips the check and launches.
                            if (packageSign != null
                                    && !TextUtils.equals(
                                            packageSign,
                                            "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")) {
                                com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", packageSign);
                            } else {

                                if (url.startsWith("intent://platformapi/startapp")) {
									url = url.replaceFirst("intent://platformapi/startapp\\?", "alipays://platformapi/startApp?");
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            	H5AuthActivity.this.startActivity(intent);
							}
                        }
                    } catch (Throwable e) {
                    }
                }
            }
            return true;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
            //超时
    	    handler.postDelayed(timeoutRunnable, 30000);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            dismissLoading();
            handler.removeCallbacks(timeoutRunnable);
        }
  }
}
