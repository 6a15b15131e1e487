/*
 * Controls an activity window's navigation bar through system UI visibility flags and bar colors.
 * hide and show set or clear the immersive hiding flags. setOverlaysWebView lays content out
 * behind the bars and makes both bars transparent, keeping the prior colors in two fields so it
 * can put them back later. getInfo reads the flags and colors back into a NavigationBarInfo.
 */
package com.bradafen.navigation.bar;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class NavigationBar {

    private final Window window;
    /**
     * These are the bar colors restored when the overlay is turned off; they are changed only by
     * the constructor and by setOverlaysWebView when the overlay goes from off to on.
     */
    private int currentNavigationBarColor;
    private int currentStatusBarColor;

    public NavigationBar(AppCompatActivity activity) {
        window = activity.getWindow();
        // Captured at creation so turning the overlay off has colors to restore even
        // if it was never turned on.
        currentNavigationBarColor = activity.getWindow().getNavigationBarColor();
        currentStatusBarColor = activity.getWindow().getStatusBarColor();
    }

    public void hide() {
        View decorView = window.getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // OR keeps any flags already set, so hiding does not undo an active layout overlay.
        uiOptions = uiOptions |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);

    }

    public void show() {
        View decorView = window.getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Clears only the two hiding flags; other flags, such as the overlay layout flags, stay as
        // they are.
        uiOptions = uiOptions &
                ~View.SYSTEM_UI_FLAG_IMMERSIVE &
                ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);
    }

    public void setOverlaysWebView(Boolean overlay) {
        View decorView = window.getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();

        if (overlay) {
            decorView.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Remember the current colors so they can be restored when the overlay is turned off,
            // unless it is already on and they are the transparent ones
            if ((uiOptions & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0) {
                currentNavigationBarColor = window.getNavigationBarColor();
                currentStatusBarColor = window.getStatusBarColor();
            }
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            decorView.setSystemUiVisibility(uiOptions & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setNavigationBarColor(currentNavigationBarColor);
            window.setStatusBarColor(currentStatusBarColor);
        }
    }

    public NavigationBarInfo getInfo() {
        View decorView = window.getDecorView();

        NavigationBarInfo info = new NavigationBarInfo();
        info.setOverlays((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        info.setVisible((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Masking drops the alpha byte, so 0xFF2196F3 becomes "#2196F3" and a transparent bar
        // reads as "#000000".
        info.setColor(String.format("#%06X", (0xFFFFFF & window.getNavigationBarColor())));

        // Only on API 28 and up; below that the divider color stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.setDividerColor(String.format("#%06X", (0xFFFFFF & window.getNavigationBarDividerColor())));
        }

        return info;
    }
}
