// Stand-in for NCalendar's com.necer.ncalendar.listener.OnMonthCalendarChangedListener
// (library not available here); written from the app's callers.
package com.necer.ncalendar.listener;

import org.joda.time.LocalDate;

/**
 * Told the day the user picked on a MonthCalendar (a tap on a day, or toToday()).
 */
public interface OnMonthCalendarChangedListener {
    void onMonthCalendarChanged(LocalDate dateTime);
}
