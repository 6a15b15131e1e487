/*
 * Exposes navigation bar control to a Capacitor web app as the "NavigationBar" plugin. load must
 * run first, since it sets the window and the NavigationBar instance that the other methods use.
 * Methods that change the window post their work to the main thread through the bridge and resolve
 * only after it has run, while getStatusBarHeight and getInfo resolve directly. Color strings are
 * parsed as hex, and parse failures reject the call.
 */
package com.bradafen.navigation.bar;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.util.WebColor;

import java.util.Locale;

@CapacitorPlugin(name = "NavigationBar")
public class NavigationBarPlugin extends Plugin {

    private Window window;
    /**
     * Created in load from the same activity, and holds the colors to restore after an overlay.
     */
    private NavigationBar implementation;

    @Override
    public void load() {
        super.load();
        window = this.getActivity().getWindow();
        implementation = new NavigationBar(this.getActivity());
    }

    @PluginMethod
    public void getStatusBarHeight(PluginCall call) {
        Resources resources = this.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height;

        // getIdentifier returns 0 when the platform defines no such dimension.
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        } else {
            // No system dimension available: fall back to the default status bar height in dp
            float density = resources.getDisplayMetrics().density;

            // Above API 23 the fallback is 24dp, otherwise 25dp.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                height = (int) Math.ceil(24 * density);
            } else {
                height = (int) Math.ceil(25 * density);
            }
        }

        // Report the height in dp, rounded
        call.resolve(new JSObject().put("height", (int) ((height / resources.getDisplayMetrics().density) + 0.5)));
    }

    @PluginMethod
    public void setColor(PluginCall call) {
        final String color = call.getString("color");
        if (color == null) {
            call.reject("color must be provided");
            return;
        }

        getBridge().executeOnMainThread(() -> {
            try {
                // Uppercased before parsing; strings that fail to parse throw and are turned into
                // a rejection.
                int c = WebColor.parseColor(color.toUpperCase(Locale.ROOT));
                window.setNavigationBarColor(c);
                call.resolve();
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException ex) {
                call.reject("Invalid color provided. Must be a hex string (ex: #ff0000");
            }
        });
    }

    @PluginMethod
    public void setDividerColor(PluginCall call) {
        final String color = call.getString("color");
        if (color == null) {
            call.reject("color must be provided");
            return;
        }
        final int finalColor;
        try {
            // Parsed before leaving this thread, so an invalid color is rejected right away.
            finalColor = Color.parseColor(color);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException ex) {
            call.reject("Invalid color provided. Must be a hex string (ex: #ff0000)");
            return;
        }

        getBridge().executeOnMainThread(() -> {
            // Below API 28 the divider cannot be set, yet the call still resolves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.setNavigationBarDividerColor(finalColor);
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void hide(PluginCall call) {
        getBridge().executeOnMainThread(() -> {
            implementation.hide();
            call.resolve();
        });
    }

    @PluginMethod
    public void show(PluginCall call) {
        getBridge().executeOnMainThread(() -> {
            implementation.show();
            call.resolve();
        });
    }

    @PluginMethod
    public void getInfo(PluginCall call) {
        final NavigationBarInfo info = implementation.getInfo();

        JSObject ret = new JSObject();
        ret.put("visible", info.isVisible());
        // divider_color is null below API 28.
        ret.put("divider_color", info.getDividerColor());
        ret.put("color", info.getColor());
        ret.put("overlays", info.isOverlays());
        call.resolve(ret);
    }

    @PluginMethod
    public void setOverlaysWebView(PluginCall call) {
        // Defaults to true when the caller omits overlay.
        final Boolean overlay = call.getBoolean("overlay", true);

        getBridge().executeOnMainThread(() -> {
            implementation.setOverlaysWebView(overlay);
            call.resolve();
        });
    }

}
