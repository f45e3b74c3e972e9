/*
 * Intercepts WebView navigation so that URLs starting with this app's deep-link base open
 * DeepLinkActivity with that URL as intent data, while every other URL falls through to the
 * default WebViewClient handling.
 */
package games.coresdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.coresdk.activity.DeepLinkActivity;

class WebViewCustomClient extends WebViewClient {

    private Activity activity;

    WebViewCustomClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isDeepLink(url)) {
            handleDeepLink(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    boolean isDeepLink(String url) {
        return url.startsWith(DeepLinkHelper.getDeepLinkURL(activity));
    }

    void handleDeepLink(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(activity, DeepLinkActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a DeepLinkActivity already in the task and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
