/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves. Written
 * from this app's calls: line charts that hold their data and draw it plainly.
 */
package com.github.mikephil.charting.components;

/** The chart's description label; this stand-in holds no text, only whether it is shown. */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
