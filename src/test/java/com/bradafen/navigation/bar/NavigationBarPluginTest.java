package com.bradafen.navigation.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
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
    private int callbackId;

    @Before
    public void startApp() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class);
        controller.get().registerPlugin(NavigationBarPlugin.class);
        activity = controller.setup().get();
        window = activity.getWindow();
    }

    /** Posts the call to the bridge as the app's JavaScript does and returns the reply it sends back. */
    private JSONObject call(String method, String options) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        String id = String.valueOf(++callbackId);
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
                "{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"NavigationBar\",\"methodName\":\""
                        + method + "\",\"options\":" + options + "}");
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        JSONObject reply = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals(id, reply.getString("callbackId"));
        return reply;
    }

    @Test
    public void getInfoReportsTheBarAsTheAppStarts() throws Exception {
        window.setNavigationBarDividerColor(0x80123456);

        JSONObject info = call("getInfo", "{}").getJSONObject("data");

        assertTrue(info.getBoolean("visible"));
        assertFalse(info.getBoolean("overlays"));
        assertEquals(String.format("#%06X", 0xFFFFFF & window.getNavigationBarColor()), info.getString("color"));
        assertEquals("#123456", info.getString("divider_color"));
    }
}
