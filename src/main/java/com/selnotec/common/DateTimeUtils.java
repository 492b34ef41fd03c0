package com.selnotec.common;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public final class DateTimeUtils
{
  private DateTimeUtils()
  {
  }

  /**
   * Adds the given amounts to a calendar, larger units first; an amount may be negative.
   *
   * @param calendar the calendar to change.
   * @return the same calendar.
   */
  public static Calendar add2Calendar( Calendar calendar, int years, int months, int days, int hours, int minutes,
                                       int seconds, int millis )
  {
    // Each add normalises at once, so order matters: in a non-leap year, Jan 30 plus one month and
    // one day gives Feb 28, then Mar 1. Adding the day first would give Feb 28.
    calendar.add( Calendar.YEAR, years );
    calendar.add( Calendar.MONTH, months );
    calendar.add( Calendar.DAY_OF_MONTH, days );
    calendar.add( Calendar.HOUR_OF_DAY, hours );
    calendar.add( Calendar.MINUTE, minutes );
    calendar.add( Calendar.SECOND, seconds );
    calendar.add( Calendar.MILLISECOND, millis );
    return calendar;
  }

  /**
   * Sets the time of day of a calendar to 00:00:00.000.
   *
   * @param calendar the calendar to change.
   * @return the same calendar.
   */
  public static Calendar trimToDay( Calendar calendar )
  {
    // HOUR_OF_DAY, not HOUR, so afternoon times also go to midnight.
    calendar.set( Calendar.HOUR_OF_DAY, 0 );
    calendar.set( Calendar.MINUTE, 0 );
    calendar.set( Calendar.SECOND, 0 );
    calendar.set( Calendar.MILLISECOND, 0 );
    return calendar;
  }

  /**
   * @return a calendar of the default time zone with all its fields cleared.
   */
  public static Calendar createResetCalendar()
  {
    Calendar calendar = Calendar.getInstance();
    // With every field cleared, the time falls back to 1970-01-01 00:00:00.000 in the default
    // zone.
    calendar.clear();
    return calendar;
  }
}
