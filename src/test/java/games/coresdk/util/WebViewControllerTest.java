/*
 * Drives WebViewController the way a game would. loadURL is called on a host activity, and start
 * then builds the screen from the intent it queued, so each test covers both the static entry
 * point and the activity it launches. The WebView is dug out of the content layout and inspected
 * through Robolectric shadows for its loaded URL, headers, settings, destruction and its client's
 * link handling.
 */
package games.coresdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.coresdk.activity.DeepLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {

    private static final String PAGE = "https://example.com/page";

    /**
     * A new, fully set-up host is made for each test instance, so every test starts with an empty
     * queue of started activities.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the screen with the intent that loadURL started, as Android would. */
    private ActivityController<WebViewController> start(Intent intent) {
        // Fails early if loadURL aimed its intent at any component other than the screen.
        assertEquals(WebViewController.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewController.class, intent).setup();
    }

    private ActivityController<WebViewController> open(String url) {
        WebViewController.loadURL(game, url);
        return start(shadowOf(game).getNextStartedActivity());
    }

    private static WebView webViewOf(Activity screen) {
        // Relies on a fixed layout: the content view's first child is a ViewGroup whose first
        // child is the WebView. Changing that structure breaks every test here.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) layout.getChildAt(0);
    }

    @Test
    public void loadsThePageWithJavaScriptDomStorageAndZoom() {
        WebView webView = webViewOf(open(PAGE).get());

        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getBuiltInZoomControls());
    }

    @Test
    public void sendsEachHeaderOfTheBundle() {
        Bundle headers = new Bundle();
        headers.putString("Authorization", "Bearer token");
        headers.putString("X-Player", "7");
        WebViewController.loadURL(game, PAGE, headers);

        WebView webView = webViewOf(start(shadowOf(game).getNextStartedActivity()).get());

        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // Each string in the bundle becomes one extra HTTP header, keyed by its bundle key, on the
        // single load call.
        assertEquals(Map.of("Authorization", "Bearer token", "X-Player", "7"),
                shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void closesWithoutAUrl() {
        // An empty URL and an intent carrying no URL at all must both make the screen finish right
        // away.
        assertTrue(open("").get().isFinishing());
        assertTrue(start(new Intent(game, WebViewController.class)).get().isFinishing());
    }

    @Test
    public void backKeyLeavesTheScreenOpen() {
        WebViewController screen = open(PAGE).get();

        screen.onBackPressed();

        // Back must not close the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void destroyingTheScreenDetachesAndDestroysItsWebView() {
        ActivityController<WebViewController> controller = open(PAGE);
        WebView webView = webViewOf(controller.get());

        // Walks the lifecycle down to onDestroy, after which the WebView must be destroyed and
        // also removed from its parent.
        controller.pause().stop().destroy();

        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.getParent());
    }

    @Test
    public void deepLinkFromThePageStartsDeepLinkActivityInsteadOfLoading() {
        WebViewController screen = open(PAGE).get();
        WebView webView = webViewOf(screen);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The link carries a query string, which must arrive unchanged as the started intent's
        // data.
        String deepLink = DeepLinkHelper.getDeepLinkURL(screen, "won?score=10");

        assertTrue(client.shouldOverrideUrlLoading(webView, deepLink));

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(deepLink, started.getDataString());
        // The flags are compared exactly here, unlike the masked check in DeepLinkActivityTest, so
        // any extra flag on this intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        // The last loaded URL is still the page, which shows the deep link was intercepted and
        // never loaded into the WebView.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // An ordinary link returns false, which leaves the WebView to load it itself, and nothing
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/other"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
