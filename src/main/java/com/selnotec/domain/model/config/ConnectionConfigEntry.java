package com.selnotec.domain.model.config;

import com.selnotec.domain.model.connection.Connection;

/**
 * A configuration entry of a connection.
 */
public class ConnectionConfigEntry
    extends ConfigEntry
{
  /**
   * Connection.
   */
  private Connection connection;

  /**
   * @return the connection.
   */
  public Connection getConnection()
  {
    return connection;
  }

  /**
   * @param connection the connection.
   */
  public void setConnection( Connection connection )
  {
    // Sets only this side; the entry is not added to the connection's list.
    this.connection = connection;
  }
}
