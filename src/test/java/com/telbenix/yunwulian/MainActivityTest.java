/*
 * Robolectric tests that drive MainActivity's WebView through its client callbacks and key events,
 * covering the start URL, in-app links, back navigation, the offline dialog with its delayed error
 * view, and refresh.
 */
package com.telbenix.yunwulian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String HOME = "http://www.shop.example/mobile/", LINK = HOME + "a";
    /**
     * JUnit makes a new test instance for each test, so every test gets a freshly set-up activity
     * and new shadows.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    WebView webView = (WebView) activity.findViewById(R.id.webView);
    ShadowWebView web = shadowOf(webView);
    WebViewClient client = web.getWebViewClient();
    View error = activity.findViewById(R.id.frameLayoutE);

    @Test
    public void start() {
        assertEquals(HOME, web.getLastLoadedUrl());
        assertFalse(error.isShown());
    }

    @Test
    public void linkOpensInside() {
        // Returning true means the client took the link and loaded it in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, LINK));
        assertEquals(LINK, web.getLastLoadedUrl());
        client.onPageStarted(webView, LINK, null);
        // Page start logs the URL under the MainActivity tag.
        assertEquals(LINK, ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }

    @Test
    public void back() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.setCanGoBack(true);
        client.onPageStarted(webView, LINK, null);
        // On a page other than HOME with history available, back steps back in the WebView and
        // shows no toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
        client.onPageStarted(webView, HOME, null);
        // On HOME, the first back press only shows the exit hint and does not finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offline() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.onPageStarted(webView, HOME, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请设置您的网络", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        dialog.findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        client.onPageFinished(webView, HOME);
        assertFalse(error.isShown());
        // The error view stays hidden when the page finishes and appears once the looper advances
        // three seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(error.isShown());
    }

    @Test
    public void errorAndRefresh() {
        client.onReceivedError(webView, null, null);
        assertTrue(error.isShown());
        activity.findViewById(R.id.tv_sx).performClick();
        assertEquals(1, web.getReloadInvocations());
        // Refresh reloads the page and shows a dialog; page finish then dismisses it and hides the
        // error view.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(webView, HOME);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(error.isShown());
    }
}
