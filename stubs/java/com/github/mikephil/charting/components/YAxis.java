/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components): the lowest value
 * the bars start from. The axis line, its labels and grid lines are not drawn. Written from the
 * app's calls only.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private Float axisMinValue;

    /** The axis itself is not drawn here. */
    public void setEnabled(boolean enabled) {
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    /** No grid lines are drawn here. */
    public void setDrawGridLines(boolean enabled) {
    }

    public boolean isAxisMinCustom() {
        return axisMinValue != null;
    }

    public float getAxisMinimum() {
        return axisMinValue == null ? 0f : axisMinValue;
    }
}
