// Stand-in for NCalendar's com.necer.ncalendar.listener.OnMonthCalendarScrolledListener
// (library not available here); written from the app's callers.
package com.necer.ncalendar.listener;

import org.joda.time.LocalDate;

/**
 * Told that a MonthCalendar now shows another month (a swipe, or setDate() to another month);
 * the date given is the first day of the month shown.
 */
public interface OnMonthCalendarScrolledListener {
    void OnMonthCalendarScrolled(LocalDate dateTime);
}
