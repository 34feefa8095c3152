/*
 * Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data, v3 API): one bar, its
 * x position and its y value. Written from the app's calls only.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
