/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components): where the x
 * labels go. A label is drawn under (or over) every bar and no grid lines are drawn. Written from
 * the app's calls only.
 */
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** No grid lines are drawn here. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** Every bar gets its label here. */
    public void setLabelCount(int count) {
    }
}
