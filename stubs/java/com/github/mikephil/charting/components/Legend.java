/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): the shape of the
 * series' colour mark. The legend is always drawn above the bars, on the left. Written from the
 * app's calls only.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { ABOVE_CHART_LEFT }

    public enum LegendForm { SQUARE, CIRCLE }

    private LegendForm form = LegendForm.SQUARE;

    /** The legend is drawn above the bars on the left whatever is set. */
    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
