/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components): whether the axis
 * is shown, its lowest value and its grid lines. Written from the app's calls only.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private Float axisMinValue;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isAxisMinCustom() {
        return axisMinValue != null;
    }

    public float getAxisMinimum() {
        return axisMinValue == null ? 0f : axisMinValue;
    }
}
