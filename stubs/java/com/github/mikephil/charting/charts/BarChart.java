/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts, v3.0.0-beta1 API):
 * a View that draws plain bars for the entries it holds, with plain Canvas calls: one bar per
 * entry at its x position, x labels under them, the legend (colour mark and label) above and the
 * description below. No animation, no touch. Written from the app's calls only.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * The right axis is handed out but never read when drawing, and no axis is drawn at all, while
 * MPAndroidChart draws both y axes with value labels unless they are turned off.
 */
public class BarChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "Description";
    private float descriptionTextSize = 8f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** The bars here always fit the width (half a bar of room at each end). */
    public void setFitBars(boolean enabled) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The size in dp, as the library takes it. */
    public void setDescriptionTextSize(float size) {
        this.descriptionTextSize = size;
    }

    /** The bars are drawn at once; there is no animation here. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float text = 12 * density;
        paint.setTextSize(text);
        float left = getPaddingLeft() + 8 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + text * 2;
        float bottom = getHeight() - getPaddingBottom() - text * 2;
        if (data == null || data.getDataSetCount() == 0 || right <= left || bottom <= top) {
            paint.setColor(0xFF888888);
            canvas.drawText("No chart data available.", left, (getHeight() + text) / 2, paint);
            return;
        }
        // Only the first data set is drawn; MPAndroidChart draws every set the BarData holds.
        BarDataSet set = data.getDataSetByIndex(0);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (axisLeft.isAxisMinCustom()) {
            minY = axisLeft.getAxisMinimum();
        }
        // The top of the chart is exactly the largest value, with no room above it, whereas
        // MPAndroidChart by default leaves space over the highest bar.
        if (maxY <= minY) {
            maxY = minY + 1f;
        }
        float half = data.getBarWidth() / 2;
        float spanX = set.getEntryCount() == 0 ? 1f : (maxX - minX) + 2 * half;
        float unit = (right - left) / spanX;
        float zeroY = bottom - (Math.max(0f, minY) - minY) / (maxY - minY) * (bottom - top);
        // legend: a colour mark and the label, above the bars
        paint.setColor(set.getColor());
        if (legend.getForm() == Legend.LegendForm.CIRCLE) {
            canvas.drawCircle(left + text / 2, getPaddingTop() + text / 2, text / 3, paint);
        } else {
            canvas.drawRect(left, getPaddingTop() + text / 6, left + text * 2 / 3, getPaddingTop() + text * 5 / 6, paint);
        }
        paint.setColor(0xFF333333);
        if (set.getLabel() != null) {
            canvas.drawText(set.getLabel(), left + text * 1.2f, getPaddingTop() + text * 0.9f, paint);
        }
        // bars and x labels
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            float cx = left + (e.getX() - minX + half) * unit;
            float y = bottom - (Math.max(minY, e.getY()) - minY) / (maxY - minY) * (bottom - top);
            paint.setColor(set.getColor());
            canvas.drawRect(cx - half * unit, Math.min(y, zeroY), cx + half * unit, Math.max(y, zeroY), paint);
            paint.setColor(0xFF333333);
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + text * 1.2f : top - text * 0.3f;
            canvas.drawText(String.valueOf((int) e.getX()), cx, labelY, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(left, zeroY, right, zeroY, paint);
        if (description != null && !description.isEmpty()) {
            paint.setTextSize(descriptionTextSize * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, getHeight() - getPaddingBottom() - 2 * density, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
