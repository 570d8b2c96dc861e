/*
 * Shows a web page whose URL and title come from the 'url' and 'tabname' intent extras. onCreate
 * shows a progress dialog, enables JavaScript, loads the URL and installs PbWebViewClient. That
 * client keeps every link inside the WebView and hides the dialog when a page finishes. On
 * Lollipop and later, URLs containing 'private-expo' get a different mixed-content mode, cleared
 * cookies and acceptance of third-party cookies before loading. The Back key walks the WebView
 * history before leaving the activity.
 */
package it.evrelio.paginebianche;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.evrelio.core.service.ProgressDialogFragment;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it with a new dialog.
     */
    private static ProgressDialogFragment progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String tabName = getIntent().getStringExtra("tabname");
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(tabName);

        progressDialog = ProgressDialogFragment.newStyledInstance(true);
        progressDialog.show(this);

        String url = getIntent().getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url.contains("private-expo")) {
            webView.getSettings().setMixedContentMode(19);

            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies are removed before loadUrl, so the page loads without any earlier cookies.
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieSyncManager.stopSync();
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.setWebViewClient(new PbWebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Consuming Back here means the user leaves only from the first page in the history.
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /*
		 * (non-Javadoc)
		 *
		 * @see android.app.Activity#onResume()
		 */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    private class PbWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading in the same view and returning true keeps navigation inside this WebView
            // instead of handing links to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (url.contains("/segnala") || url.contains("/scrivi") || url.contains("/novita")
                    || url.contains("/note-legali") || url.contains("/marchi-protetti")
                    || !url.contains("/informativa-privacy")) {
            }
            // Runs for every finished page, so the dialog shown once in onCreate is dismissed on
            // the first one.
            ProgressDialogFragment.hide(WebViewActivity.this);
        }
    }
}
