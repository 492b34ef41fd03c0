package com.selnotec.domain.model.system.ws;

import com.selnotec.domain.model.DomainModel;

import java.util.Calendar;

/**
 * An operation of a service endpoint with its invocation statistics (times in milliseconds).
 */
public class ServiceEndpointOperation
    extends DomainModel
{
  /**
   * Endpoint.
   */
  private ServiceEndpoint endpoint;

  /**
   * Name.
   */
  private String name;

  /**
   * Last started at.
   */
  private Calendar lastStartedAt;

  /**
   * Last finished at.
   */
  private Calendar lastFinishedAt;

  /**
   * Last duration.
   */
  private Long lastDuration;

  /**
   * Last error desc.
   */
  private String lastErrorDesc;

  /**
   * Count success.
   */
  private Long countSuccess = 0L;

  /**
   * Time success.
   */
  private Long timeSuccess = 0L;

  /**
   * Count error.
   */
  private Long countError = 0L;

  /**
   * Time error.
   */
  private Long timeError = 0L;

  /**
   * @return the endpoint.
   */
  public ServiceEndpoint getEndpoint()
  {
    return endpoint;
  }

  /**
   * @param endpoint the endpoint.
   */
  public void setEndpoint( ServiceEndpoint endpoint )
  {
    this.endpoint = endpoint;
  }

  /**
   * @return the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name the name.
   */
  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * @return the last started at.
   */
  public Calendar getLastStartedAt()
  {
    return lastStartedAt;
  }

  /**
   * @param lastStartedAt the last started at.
   */
  public void setLastStartedAt( Calendar lastStartedAt )
  {
    this.lastStartedAt = lastStartedAt;
  }

  /**
   * @return the last finished at.
   */
  public Calendar getLastFinishedAt()
  {
    return lastFinishedAt;
  }

  /**
   * @param lastFinishedAt the last finished at.
   */
  public void setLastFinishedAt( Calendar lastFinishedAt )
  {
    this.lastFinishedAt = lastFinishedAt;
  }

  /**
   * @return the last duration.
   */
  public Long getLastDuration()
  {
    return lastDuration;
  }

  /**
   * @param lastDuration the last duration.
   */
  public void setLastDuration( Long lastDuration )
  {
    // In milliseconds: a run from 10:00:00.000 to 10:00:01.250 lasts 1250. Nothing here computes
    // it from the two times.
    this.lastDuration = lastDuration;
  }

  /**
   * @return the last error desc.
   */
  public String getLastErrorDesc()
  {
    return lastErrorDesc;
  }

  /**
   * @param lastErrorDesc the last error desc.
   */
  public void setLastErrorDesc( String lastErrorDesc )
  {
    // Nothing here clears this after a success; it keeps the last error until the caller
    // overwrites it.
    this.lastErrorDesc = lastErrorDesc;
  }

  /**
   * @return the count success.
   */
  public Long getCountSuccess()
  {
    // Boxed Long; unboxing throws NullPointerException if null was set.
    return countSuccess;
  }

  /**
   * @param countSuccess the count success.
   */
  public void setCountSuccess( Long countSuccess )
  {
    // The counters start at 0L, so they can be added to without a null check; passing null here
    // undoes that.
    this.countSuccess = countSuccess;
  }

  /**
   * @return the time success.
   */
  public Long getTimeSuccess()
  {
    return timeSuccess;
  }

  /**
   * @param timeSuccess the time success.
   */
  public void setTimeSuccess( Long timeSuccess )
  {
    // Milliseconds, kept apart from timeError so success and error times never share one field.
    this.timeSuccess = timeSuccess;
  }

  /**
   * @return the count error.
   */
  public Long getCountError()
  {
    return countError;
  }

  /**
   * @param countError the count error.
   */
  public void setCountError( Long countError )
  {
    // Any value is accepted, including negative numbers and null.
    this.countError = countError;
  }

  /**
   * @return the time error.
   */
  public Long getTimeError()
  {
    return timeError;
  }

  /**
   * @param timeError the time error.
   */
  public void setTimeError( Long timeError )
  {
    // Milliseconds; starts at 0L, like the other totals.
    this.timeError = timeError;
  }
}
