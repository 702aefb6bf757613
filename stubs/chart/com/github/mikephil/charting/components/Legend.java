// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), written for this
// project: it holds only the members the app calls (plus the getters its own drawing needs).
package com.github.mikephil.charting.components;

/** The chart legend; only its on/off switch. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
