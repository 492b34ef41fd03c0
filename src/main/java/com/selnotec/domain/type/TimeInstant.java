package com.selnotec.domain.type;

import java.util.Calendar;

/**
 * An instant in time.
 */
public final class TimeInstant
{
  private final long millis;

  /**
   * @param calendar the instant of this calendar.
   */
  public TimeInstant( Calendar calendar )
  {
    // Copies only the instant, so the calendar's zone is dropped and later changes to it are not
    // seen here.
    this.millis = calendar.getTimeInMillis();
  }

  /**
   * @return a new calendar of the default time zone set to this instant.
   */
  public Calendar toCalendar()
  {
    // Each call returns a new calendar in the default zone, not the zone of the one passed in.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis( millis );
    return calendar;
  }
}
