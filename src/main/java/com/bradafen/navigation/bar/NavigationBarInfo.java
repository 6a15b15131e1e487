package com.bradafen.navigation.bar;

/**
 * Holds a navigation bar snapshot built by NavigationBar.getInfo and read by the plugin's getInfo;
 * colors are "#RRGGBB" strings.
 */
public class NavigationBarInfo {
    private boolean visible;
    private boolean overlays;
    private String color;
    /**
     * Null below API 28, where getInfo never sets it.
     */
    private String dividerColor;

    public String getColor() {
        return color;
    }

    public String getDividerColor() { return dividerColor; }

    public boolean isOverlays() {
        return overlays;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setColor(String color) { this.color = color; }

    public void setDividerColor(String dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setOverlays(boolean overlays) {
        this.overlays = overlays;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
