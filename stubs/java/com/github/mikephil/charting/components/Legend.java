/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): where the series
 * label is drawn and the shape of its colour mark. Written from the app's calls only.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { ABOVE_CHART_LEFT, BELOW_CHART_LEFT }

    public enum LegendForm { SQUARE, CIRCLE }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
