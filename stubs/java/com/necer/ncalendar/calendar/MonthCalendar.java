// Stand-in for NCalendar's com.necer.ncalendar.calendar.MonthCalendar (library not available
// here); written from the app's callers (fragments.RemindFragment, activity.remind.RemindAddPage,
// activity.remind.RemindDetailPage), drawn with plain Android drawing.
package com.necer.ncalendar.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.necer.ncalendar.listener.OnMonthCalendarChangedListener;
import com.necer.ncalendar.listener.OnMonthCalendarScrolledListener;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A month grid: a row of week-day names (Sunday first) over six rows of days, all seven rows of
 * equal height. The selected day is drawn in a filled circle, today in the accent colour, and each
 * date given to {@link #setPointList} gets a dot under its number.
 * <p>
 * A tap on a day selects it and reports it to the Changed listener; a horizontal swipe shows the
 * previous (swipe right) or next (swipe left) month and reports its first day to the Scrolled
 * listener. {@link #toToday()} acts as a tap on today (reported unless today is already selected
 * and shown); {@link #setDate} selects a date without a Changed report, and reports Scrolled when
 * the month shown changes. Both work before the first layout.
 */
public class MonthCalendar extends View {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private LocalDate month;      // first day of the month shown
    private LocalDate selected;   // the selected day
    private final Set<LocalDate> points = new HashSet<>();
    private OnMonthCalendarChangedListener changedListener;
    private OnMonthCalendarScrolledListener scrolledListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX, downY;

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * density);
        selected = LocalDate.now();
        month = selected.withDayOfMonth(1);
        setClickable(true);
    }

    public void setOnMonthCalendarChangedListener(OnMonthCalendarChangedListener listener) {
        changedListener = listener;
    }

    public void setOnMonthCalendarScrolledListener(OnMonthCalendarScrolledListener listener) {
        scrolledListener = listener;
    }

    /** Dates as "yyyy-MM-dd" (also "yyyy-M-d"); replaces the dots shown. */
    public void setPointList(List<String> dates) {
        points.clear();
        for (String date : dates) {
            points.add(parse(date));
        }
        invalidate();
    }

    /** Shows and selects today, reported as a tap on it. */
    public void toToday() {
        LocalDate today = LocalDate.now();
        if (today.equals(selected) && today.withDayOfMonth(1).equals(month)) {
            return;
        }
        select(today);
    }

    /** Shows and selects the date "yyyy-M-d" or "yyyy-MM-dd". */
    public void setDate(String date) {
        selected = parse(date);
        LocalDate shown = selected.withDayOfMonth(1);
        invalidate();
        if (!shown.equals(month)) {
            showMonth(shown);
        }
    }

    private static LocalDate parse(String date) {
        String[] parts = date.trim().split("-");
        return new LocalDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]));
    }

    private void select(LocalDate date) {
        selected = date;
        month = date.withDayOfMonth(1);
        invalidate();
        if (changedListener != null) {
            changedListener.onMonthCalendarChanged(date);
        }
    }

    private void showMonth(LocalDate first) {
        month = first;
        invalidate();
        if (scrolledListener != null) {
            scrolledListener.OnMonthCalendarScrolled(first);
        }
    }

    /** Column of the month's first day (Sunday = 0). */
    private int offset() {
        return month.getDayOfWeek() % 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (7 * 48 * density), widthMeasureSpec);
        int height = resolveSize((int) (7 * 42 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int c = 0; c < 7; c++) {
            textPaint.setColor(Color.GRAY);
            canvas.drawText(WEEK[c], (c + 0.5f) * cellW, 0.5f * cellH + textOffset, textPaint);
        }
        LocalDate today = LocalDate.now();
        int days = month.dayOfMonth().getMaximumValue();
        for (int d = 1; d <= days; d++) {
            LocalDate date = month.withDayOfMonth(d);
            int pos = offset() + d - 1;
            float cx = (pos % 7 + 0.5f) * cellW;
            float cy = (pos / 7 + 1.5f) * cellH;
            if (date.equals(selected)) {
                fillPaint.setColor(0xFF1565C0);
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, fillPaint);
                textPaint.setColor(Color.WHITE);
            } else if (date.equals(today)) {
                textPaint.setColor(0xFFF57C00);
            } else {
                textPaint.setColor(Color.BLACK);
            }
            canvas.drawText(String.valueOf(d), cx, cy + textOffset, textPaint);
            if (points.contains(date)) {
                fillPaint.setColor(0xFFE53935);
                canvas.drawCircle(cx, cy + cellH * 0.32f, 2.5f * density, fillPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > 40 * density && Math.abs(dx) > Math.abs(dy)) {
                    showMonth(month.plusMonths(dx < 0 ? 1 : -1));
                } else {
                    tapAt(downX, downY);
                }
                return true;
            default:
                return true;
        }
    }

    private void tapAt(float x, float y) {
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / 7f)) - 1;
        if (row < 0 || col < 0 || col > 6) {
            return;
        }
        int d = row * 7 + col - offset() + 1;
        if (d >= 1 && d <= month.dayOfMonth().getMaximumValue()) {
            select(month.withDayOfMonth(d));
        }
    }
}
