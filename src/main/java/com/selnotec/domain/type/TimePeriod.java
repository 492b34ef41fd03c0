package com.selnotec.domain.type;

/**
 * A period of time: its start is in it, its end is not.
 */
public final class TimePeriod
{
  private final TimeInstant from;

  private final TimeInstant to;

  /**
   * @param from the start, within the period.
   * @param to   the end, outside the period.
   */
  public TimePeriod( TimeInstant from, TimeInstant to )
  {
    // Neither value is checked: a null or reversed pair is stored as given.
    this.from = from;
    this.to = to;
  }

  /**
   * @return the start, within the period.
   */
  public TimeInstant getFrom()
  {
    return from;
  }

  /**
   * @return the end, outside the period.
   */
  public TimeInstant getTo()
  {
    return to;
  }
}
