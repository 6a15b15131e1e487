/*
 * Exercises the navigation bar plugin end to end under Robolectric, through the same JSON message
 * path the web layer uses. Before each test, a BridgeActivity is built with the plugin registered.
 * The call helper then posts a message into the WebView's androidBridge interface and drains the
 * loopers. It parses the reply out of the last evaluated script. Each test checks both that reply
 * and the real Window state, so plugin results and side effects are verified together.
 */
package com.bradafen.navigation.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Runs each call as an app does: Capacitor's BridgeActivity, a message from JavaScript, a reply. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarPluginTest {

    private BridgeActivity activity;
    private Window window;
    /**
     * JUnit makes a fresh instance per test, so ids restart at 0 and the first call in every test
     * uses "1".
     */
    private int callbackId;

    @Before
    public void startApp() {
        // Installed before the activity is built, so any WebView package lookup during bridge
        // setup returns a named, versioned package.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class);
        // Registration has to precede setup(), which runs onCreate, where the bridge is created
        // with its plugins.
        controller.get().registerPlugin(NavigationBarPlugin.class);
        activity = controller.setup().get();
        window = activity.getWindow();
    }

    /** Posts the call to the bridge as the app's JavaScript does and returns the reply it sends back. */
    private JSONObject call(String method, String options) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        // Pre-increment gives each call in a test a distinct id, starting at "1".
        String id = String.valueOf(++callbackId);
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
                "{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"NavigationBar\",\"methodName\":\""
                        + method + "\",\"options\":" + options + "}");
        // Non-main loopers are idled first so work queued there can run and post to the main
        // looper; idling main first could leave window changes or the reply script unrun.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Keeps the text between the first '(' and the last ')', so a script like
        // fn({"callbackId":"1"}) yields that JSON object.
        JSONObject reply = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // Matching the id makes a stale script from an earlier call fail instead of being read as
        // this call's reply.
        assertEquals(id, reply.getString("callbackId"));
        return reply;
    }

    private JSONObject info() throws Exception {
        return call("getInfo", "{}").getJSONObject("data");
    }

    @Test
    public void getInfoReportsTheBarAsTheAppStarts() throws Exception {
        // The alpha byte 0x80 is set so the test can check that only the RGB part, #123456, is
        // reported.
        window.setNavigationBarDividerColor(0x80123456);

        JSONObject info = info();

        assertTrue(info.getBoolean("visible"));
        assertFalse(info.getBoolean("overlays"));
        // Masking with 0xFFFFFF drops alpha and %06X zero-pads, so 0xFF000000 is expected as
        // "#000000".
        assertEquals(String.format("#%06X", 0xFFFFFF & window.getNavigationBarColor()), info.getString("color"));
        assertEquals("#123456", info.getString("divider_color"));
    }

    @Test
    public void getStatusBarHeightResolvesTheSystemHeightInDp() throws Exception {
        Resources resources = activity.getResources();
        int px = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));

        JSONObject reply = call("getStatusBarHeight", "{}");

        // Pixels are divided by density and rounded, e.g. 63 px at density 2.625 gives 24.
        assertEquals(Math.round(px / resources.getDisplayMetrics().density), reply.getJSONObject("data").getInt("height"));
    }

    @Test
    public void setColorColorsTheNavigationBar() throws Exception {
        assertTrue(call("setColor", "{\"color\":\"#ff8800\"}").getBoolean("success"));

        // The six-digit hex becomes an opaque colour, and getInfo reports it in upper case.
        assertEquals(0xFFFF8800, window.getNavigationBarColor());
        assertEquals("#FF8800", info().getString("color"));
    }

    @Test
    public void setDividerColorColorsTheDivider() throws Exception {
        assertTrue(call("setDividerColor", "{\"color\":\"#00ff00\"}").getBoolean("success"));

        assertEquals(Color.GREEN, window.getNavigationBarDividerColor());
    }

    @Test
    public void hideAndShowToggleTheBarAndKeepOtherFlags() throws Exception {
        View decorView = window.getDecorView();
        // A low-profile flag is set first to prove hide and show touch only their own flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        call("hide", "{}");
        // Hide adds the immersive and hide-navigation flags on top of the existing one; show must
        // clear exactly those.
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                decorView.getSystemUiVisibility());
        assertFalse(info().getBoolean("visible"));

        call("show", "{}");
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decorView.getSystemUiVisibility());
        assertTrue(info().getBoolean("visible"));
    }

    @Test
    public void setOverlaysWebViewTurnsTheOverlayOnAndOffAgain() throws Exception {
        // Both bar colours are set to non-default values first, so restoring them after the
        // overlay is switched off is observable.
        call("setColor", "{\"color\":\"#ff8800\"}");
        window.setStatusBarColor(0xFF112233);

        // With no overlay option the call turns the overlay on, making both bars transparent.
        call("setOverlaysWebView", "{}");
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertTrue(info().getBoolean("overlays"));

        call("setOverlaysWebView", "{\"overlay\":false}");
        assertEquals(0xFFFF8800, window.getNavigationBarColor());
        assertEquals(0xFF112233, window.getStatusBarColor());
        assertFalse(info().getBoolean("overlays"));
    }

    @Test
    public void setOverlaysWebViewRestoresTheStartColorsWhenOffBeforeOnOrOnTwice() throws Exception {
        int navigationColor = window.getNavigationBarColor();
        int statusColor = window.getStatusBarColor();

        // Switching off before any switch on must leave the status colour as it started.
        call("setOverlaysWebView", "{\"overlay\":false}");
        assertEquals(statusColor, window.getStatusBarColor());

        // Two switch-ons in a row, then a switch-off, must still restore the start colours, not
        // the transparent ones.
        call("setOverlaysWebView", "{}");
        call("setOverlaysWebView", "{}");
        call("setOverlaysWebView", "{\"overlay\":false}");
        assertEquals(navigationColor, window.getNavigationBarColor());
        assertEquals(statusColor, window.getStatusBarColor());
    }

    @Test
    public void colorCallsRejectAMissingOrUnparsableColor() throws Exception {
        int before = window.getNavigationBarColor();

        // A missing colour and a colour that does not parse give different messages; neither
        // changes the bar, as the check below shows.
        assertEquals("color must be provided", call("setColor", "{}").getJSONObject("error").getString("message"));
        assertEquals("Invalid color provided. Must be a hex string (ex: #ff0000",
                call("setColor", "{\"color\":\"#12345\"}").getJSONObject("error").getString("message"));
        assertEquals("Invalid color provided. Must be a hex string (ex: #ff0000",
                call("setColor", "{\"color\":\"\"}").getJSONObject("error").getString("message"));
        assertEquals(before, window.getNavigationBarColor());
        // The divider call uses the same missing-colour check.
        assertEquals("color must be provided", call("setDividerColor", "{}").getJSONObject("error").getString("message"));
    }
}
