/*
 * Shows a URL full-screen in a WebView activity that is started through the static loadURL
 * methods, which put the URL and an optional header Bundle into the intent extras. onCreate builds
 * the WebView and its container layout. onResume reads the extras and loads the page once.
 * onDestroy flushes cookies and tears the view down. Page navigation goes through
 * WebViewCustomClient, which sends deep links to another activity. The webView, layout and
 * urlLoaded fields carry state between these lifecycle steps.
 */
package games.coresdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class WebViewController extends Activity
{
    /**
     * The extra keys are written by loadURL and read back by handleResumeIntent, so both sides
     * must use these same constants.
     */
    private static final String EXTRA_URL = "games.coresdk.util.WebViewController.EXTRA_URL";
    private static final String EXTRA_HEADERS = "games.coresdk.util.WebViewController.EXTRA_HEADERS";
    private static String TAG = WebViewController.class.getSimpleName();

    private WebView webView;
    private FrameLayout layout = null;
    private Activity activity;
    /**
     * Set to true only in launchImpl, so returning from the background does not reload the page;
     * onCreate resets it when the activity is recreated.
     */
    private boolean urlLoaded;

    public static void loadURL(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(context, WebViewController.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Each entry in headers is later read with getString and sent as an HTTP request header.
     */
    public static void loadURL(@NonNull Context context, @NonNull String url, @NonNull Bundle headers) {
        Intent intent = new Intent(context, WebViewController.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HEADERS, headers);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlLoaded = false;
        activity = this;

        // onCreate runs on the UI thread, so runOnUiThread runs initImpl at once, and the WebView
        // exists before onResume calls launchImpl.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initImpl();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Load the requested url only once
        if (!urlLoaded) {
            handleResumeIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyImpl();
            }
        });
    }

    private void handleResumeIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        // With no extras there is no URL to show, so the activity closes.
        if (bundle == null) {
            finish();
        } else {
            final String url = bundle.getString(EXTRA_URL);
            final Bundle headers = bundle.getBundle(EXTRA_HEADERS);

            // A missing or empty URL also closes the activity instead of showing a blank page.
            if (url == null || url.isEmpty()) {
                finish();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchImpl(url, headers);
                    }
                });
            }

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initImpl() {
        webView = new WebView(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String packageName = activity.getPackageName();
                // Web contents debugging is turned on only when the app is built debuggable; if
                // the lookup throws, the exception is ignored and debugging stays off.
                if ((activity.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } catch (Exception e) {}
        }
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setWebViewClient(new WebViewCustomClient(activity));

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or cross-origin content.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        //Enable localstorage
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The container is created and attached over the content view only once, and the WebView
        // is added into it.
        if(layout == null) {
            layout = new FrameLayout(activity);

            activity.addContentView(
                    layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
        }

        layout.addView( webView,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.NO_GRAVITY));
    }

    private void launchImpl(String urlToLoad, Bundle headers) {
        if( headers == null) {
            webView.loadUrl(urlToLoad);
        } else {
            // Copies each Bundle key into a header map, for example key "X-Token" with value "abc"
            // becomes the header X-Token: abc.
            Map<String, String> extraHeaders = new HashMap<>();

            for (String key : headers.keySet()) {
                extraHeaders.put(key, headers.getString(key));
            }

            webView.loadUrl(urlToLoad, extraHeaders);
        }

        urlLoaded = true;
    }

    private void destroyImpl()
    {
        // Cookies are written to storage before teardown, using flush on API 21 and above and
        // CookieSyncManager on older versions.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance( activity ).sync();
        }

        // Loading stops and the view is detached from the layout before destroy, and the field is
        // then cleared.
        webView.stopLoading();
        layout.removeView( webView );
        webView.destroy();
        webView = null;
    }

    /**
     * The body is empty and super is not called, so the back key does not close this activity.
     */
    @Override
    public void onBackPressed()
    {

    }
}
