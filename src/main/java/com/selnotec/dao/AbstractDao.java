package com.selnotec.dao;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the DAOs: holds the Hibernate session factory and, for plain JDBC, a template over the
 * data source.
 */
public abstract class AbstractDao
{
  /**
   * Null until setSessionFactory is called.
   */
  private SessionFactory sessionFactory;

  private JdbcTemplate jdbcTemplate;

  /**
   * @return the Hibernate session factory.
   */
  public SessionFactory getSessionFactory()
  {
    return sessionFactory;
  }

  /**
   * @param sessionFactory the Hibernate session factory.
   */
  public void setSessionFactory( SessionFactory sessionFactory )
  {
    this.sessionFactory = sessionFactory;
  }

  /**
   * @return a JDBC template over the data source.
   */
  public JdbcTemplate getJdbcTemplate()
  {
    return jdbcTemplate;
  }

  /**
   * @param dataSource the data source for plain JDBC.
   */
  public void setDataSource( DataSource dataSource )
  {
    // The only way to get a template: getJdbcTemplate returns null until a data source is set.
    this.jdbcTemplate = new JdbcTemplate( dataSource );
  }

  /**
   * Removes the repeated instances from a collection, keeping the first of each in its order.
   *
   * @param collection the collection to change.
   */
  protected void removeDuplicates( Collection<?> collection )
  {
    // Identity, not equals: two equal but distinct objects both stay.
    Set<Object> seen = Collections.newSetFromMap( new IdentityHashMap<>() );
    // removeIf walks in iteration order, so the first instance of each stays. The collection must
    // support removal.
    collection.removeIf( element -> !seen.add( element ) );
  }
}
