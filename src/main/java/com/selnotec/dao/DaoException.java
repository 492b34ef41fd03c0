package com.selnotec.dao;

/**
 * Thrown when a DAO call cannot be carried out, e.g. for an unknown object.
 */
public class DaoException
    extends RuntimeException
{
  /**
   * @param message what went wrong.
   */
  public DaoException( String message )
  {
    // Unchecked, so DAO methods need not declare it.
    super( message );
  }
}
