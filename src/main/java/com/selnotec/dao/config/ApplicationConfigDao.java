package com.selnotec.dao.config;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ApplicationMasterConfigEntry;
import com.selnotec.domain.model.config.ConfigEntry;
import com.selnotec.domain.model.config.MasterConfigEntry;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Access Object for application configuration.
 */
public class ApplicationConfigDao
    extends AbstractDao
{
  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( ApplicationConfigDao.class );

  /**
   * Returns all application configuration config entries.
   *
   * @return an ordered list of configuration entries.
   */
  public List<ApplicationConfigEntry> getEntries()
  {
    Session session = getSessionFactory().getCurrentSession();

    // Sorting by name gives callers a stable order on each call.
    Query<ApplicationConfigEntry> query = session.createQuery(
        "from " + ApplicationConfigEntry.class.getName() + " e" + " order by e.name",
        ApplicationConfigEntry.class );
    return query.list();
  }

  /**
   * Returns the application configuration entry specified by its name.
   *
   * @param name the configuration entry name.
   * @return the configuration entry with the specified name or null if not found.
   */
  public ApplicationConfigEntry getEntry( String name )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<ApplicationConfigEntry> query =
        session.createQuery( "from " + ApplicationConfigEntry.class.getName() + " e where e.name=:name",
        ApplicationConfigEntry.class );
    query.setParameter( "name", name );
    // uniqueResult() returns null when no row matches and throws if more than one row has this
    // name.
    return query.uniqueResult();
  }

  /**
   * Returns all master application configuration config entries.
   *
   * @return an ordered list of configuration entries.
   */
  public List<ApplicationMasterConfigEntry> getMasterEntries()
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<ApplicationMasterConfigEntry> query =
        session.createQuery( "from "
            + ApplicationMasterConfigEntry.class.getName() + " e" + " order by e.name",
            ApplicationMasterConfigEntry.class );
    return query.list();
  }

  /**
   * Returns the master application configuration entry specified by its name.
   *
   * @param name the configuration entry name.
   * @return the configuration entry with the specified name or null if not found.
   */
  public ApplicationMasterConfigEntry getMasterEntry( String name )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<ApplicationMasterConfigEntry> query = session.createQuery(
        "from " + ApplicationMasterConfigEntry.class.getName() + " e where e.name=:name",
        ApplicationMasterConfigEntry.class );
    query.setParameter( "name", name );
    return query.uniqueResult();
  }

  /**
   * Updates application configuration entries.
   *
   * @param entries configuration entries.
   */
  public void updateEntries( final Collection<ApplicationConfigEntry> entries )
  {
    Session session = getSessionFactory().getCurrentSession();

    // The allowed names are read from the master entry table, so an entry whose name has no master
    // row is skipped with a warning instead of being written.
    Set<String> supportedEntryNames = getSupportedEntryNames();

    // Entries are checked one by one; an unrecognized name never aborts the loop, so the others
    // are still updated.
    for ( ConfigEntry entry : entries )
    {
      if ( supportedEntryNames.contains( entry.getName() ) )
      {
        // update() reattaches a detached entry; it is written at flush or commit, not here.
        session.update( entry );
      }
      else
      {
        log.warn( "Application configuration entry name: {} is not recognized and the entry will not be updated.", entry.getName() );
      }
    }
  }

  /**
   * Updates master application configuration entries.
   *
   * @param entries master configuration entries.
   */
  public void updateMasterEntries( final Collection<ApplicationMasterConfigEntry> entries )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Master entries are checked against the master table itself, so only names that already exist
    // there can be updated and none are created.
    Set<String> supportedEntryNames = getSupportedEntryNames();

    for ( MasterConfigEntry entry : entries )
    {
      if ( supportedEntryNames.contains( entry.getName() ) )
      {
        session.update( entry );
      }
      else
      {
        log.warn( "Application master configuration entry name: {} is not recognized and the entry will not be updated.", entry.getName() );
      }
    }
  }

  /**
   * Returns a {@code Set<String>} of supported application configuration entry names.
   *
   * @return a {@code Set<String>} of supported application configuration entry names.
   */
  private Set<String> getSupportedEntryNames()
  {
    // Selects only the names, so no full entities are loaded; duplicate names collapse in the set.
    Session session = getSessionFactory().getCurrentSession();

    Query<String> query =
        session.createQuery( "select e.name from " + ApplicationMasterConfigEntry.class.getName() + " e", String.class );

    List<String> supportedNames = query.list();
    return new HashSet<>( supportedNames );
  }
}
