package com.selnotec.dao.connection;

import com.selnotec.dao.AbstractDao;
import com.selnotec.dao.DaoException;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.config.MasterConfigEntry;
import com.selnotec.domain.model.config.SchedulerConnectionMasterConfigEntry;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.internal.util.collections.IdentitySet;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Access Object for connection.
 */
public class ConnectionDao
    extends AbstractDao
{
  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( ConnectionDao.class );

  /**
   * Delete connection specified by its ID.
   *
   * @param connectionId connection ID.
   */
  public <T extends Connection> void deleteConnection( Long connectionId )
  {
    Session session = getSessionFactory().getCurrentSession();

    // load() returns a proxy without querying; a missing ID shows up only as an exception once
    // delete needs the row.
    T connection = (T) session.load( Connection.class, connectionId );
    session.delete( connection );
  }

  /**
   * Deletes folder specified by its ID.
   *
   * @param folderId folder ID.
   */
  public void deleteFolder( Long folderId )
  {
    Session session = getSessionFactory().getCurrentSession();

    ConnectionFolder folder = session.get( ConnectionFolder.class, folderId );
    if ( folder == null )
    {
      throw new DaoException( "Folder with ID: " + folderId + " not found." );
    }

    ConnectionFolder parentFolder = folder.getParentFolder();
    if ( parentFolder == null )
    {
      throw new DaoException( "Folder with ID: " + folderId + " has no parent folder." );
    }
    Iterator<ConnectionFolder> iter = parentFolder.getChildrenFolder().iterator();

    while ( iter.hasNext() )
    {
      ConnectionFolder childFolder = iter.next();
      // The folder is detached from its parent's children before it is deleted, so the parent's
      // collection no longer holds a deleted row. When no child has the ID, nothing is deleted.
      if ( childFolder.getId().equals( folderId ) )
      {
        iter.remove();
        session.delete( folder );
        break;
      }
    }
  }

  public <T extends Connection> List<T> getAllConnections()
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<Connection> query = session.createQuery( "from " + Connection.class.getName() + " c order by c.id", Connection.class );
    return (List<T>) query.list();
  }

  public ConnectionConfigEntry getConfigEntry( String name, Long connectionId )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<ConnectionConfigEntry> query =
        session.createQuery( "from "
            + ConnectionConfigEntry.class.getName()
            + " c where c.name=:name and c.connection.id=:connectionId", ConnectionConfigEntry.class );

    query.setParameter( "name", name );
    query.setParameter( "connectionId", connectionId );

    return query.uniqueResult();
  }

  /**
   * Returns the connection identified by its ID. The returned connection is complete, i.e. populated with the configuration.
   *
   * @param connectionId connection ID.
   * @return the identified connection.
   */
  public <T extends Connection> T getConnection( Long connectionId )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Left join fetch loads the config entries, if any, in the same query. Each connection still
    // comes back as one instance, since uniqueResult() removes the repeated joined rows.
    Query<Connection> query = session.createQuery( "from "
            + Connection.class.getName()
            + " c left join fetch c.configEntry where c.id=:connectionId",
            Connection.class );

    query.setParameter( "connectionId", connectionId );
    return (T) query.uniqueResult();
  }

  public <T extends Connection> Set<T> getConnections( Set<Long> connectionIds )
  {
    // An empty "in ()" list is not valid in a query, so an empty input returns an empty set
    // without querying.
    if ( connectionIds.isEmpty() )
    {
      return Collections.<T>emptySet();
    }

    Session session = getSessionFactory().getCurrentSession();

    Query<Connection> query = session.createQuery( "from " + Connection.class.getName() + " c where c.id in (:connectionIds)", Connection.class );
    query.setParameterList( "connectionIds", connectionIds );

    // An identity set compares by reference, so entities whose equals() treats them as equal are
    // all kept.
    Set<T> result = new IdentitySet();
    result.addAll( (List<T>) query.list() );

    return result;
  }

  /**
   * Returns folder specified by its ID.
   *
   * @param folderId folder ID.
   * @return connection folder.
   */
  public ConnectionFolder getFolder( Long folderId )
  {
    Session session = getSessionFactory().getCurrentSession();

    ConnectionFolder folder = session.get( ConnectionFolder.class, folderId );
    if ( folder != null )
    {
      // The collections may hold the same entity more than once, so duplicates are removed before
      // the folder is returned.
      removeDuplicates( folder.getChildrenFolder() );
      removeDuplicates( folder.getConnection() );
    }

    return folder;
  }

  public List<SchedulerConnectionMasterConfigEntry> getSchedulerConnectionMasterConfigEntries( SchedulerType schedulerType )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<SchedulerConnectionMasterConfigEntry> query =
        session.createQuery( "from "
            + SchedulerConnectionMasterConfigEntry.class.getName() + " e" + " where e.schedulerType=:schedulerType"
            + " order by e.name", SchedulerConnectionMasterConfigEntry.class );

    query.setParameter( "schedulerType", schedulerType );
    return query.list();
  }

  public SchedulerConnectionMasterConfigEntry getSchedulerConnectionMasterConfigEntry( String name, SchedulerType schedulerType )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<SchedulerConnectionMasterConfigEntry> query =
        session.createQuery( "from "
            + SchedulerConnectionMasterConfigEntry.class.getName() + " c"
            + " where c.name=:name and c.schedulerType=:schedulerType", SchedulerConnectionMasterConfigEntry.class );

    query.setParameter( "name", name );
    query.setParameter( "schedulerType", schedulerType );

    return query.uniqueResult();
  }

  public <T extends Connection> Long insertConnection( T connection )
  {
    Session session = getSessionFactory().getCurrentSession();

    // One Calendar instance is used for both stamps, so a new connection has the created and
    // updated time equal.
    Calendar now = Calendar.getInstance();
    connection.setCreatedAt( now );
    connection.setUpdatedAt( now );

    return (Long) session.save( connection );
  }

  /**
   * Creates a new connection folder.
   *
   * @param parentFolderId parent folder ID.
   * @param folderName new folder name.
   * @return ID of the new folder.
   */
  public Long insertFolder( Long parentFolderId, String folderName )
  {
    Session session = getSessionFactory().getCurrentSession();

    ConnectionFolder parentFolder = session.get( ConnectionFolder.class, parentFolderId );
    if ( parentFolder == null )
    {
      throw new DaoException( "Parent folder with ID: " + parentFolderId + " not found." );
    }

    ConnectionFolder folder = new ConnectionFolder()
        .withName( folderName ).withParentFolder( parentFolder );

    // add the folder as a child of its parent
    parentFolder.getChildrenFolder().add( folder );

    return (Long) session.save( folder );
  }

  /**
   * Renames a folder specified by its ID.
   *
   * @param folderId folder ID.
   * @param folderName new folder name.
   */
  public void renameFolder( Long folderId, String folderName )
  {
    Session session = getSessionFactory().getCurrentSession();

    ConnectionFolder folder = session.get( ConnectionFolder.class, folderId );
    if ( folder == null )
    {
      throw new DaoException( "Folder with ID: " + folderId + " not found." );
    }

    folder.setName( folderName );
    session.update( folder );
  }

  public <T extends Connection> void updateConnection( T connection )
  {
    Session session = getSessionFactory().getCurrentSession();

    // The update time is stamped each time, even when no other field has changed.
    connection.setUpdatedAt( Calendar.getInstance() );
    session.update( connection );
  }

  public void updateSchedulerConnectionMasterConfigEntries( final Collection<SchedulerConnectionMasterConfigEntry> entries,
                                                            SchedulerType schedulerType )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Names are limited to the given scheduler type, so an entry that belongs to another type is
    // skipped with a warning.
    Set<String> supportedEntryNames = getSupportedConfigEntryNames( schedulerType );

    for ( MasterConfigEntry entry : entries )
    {
      if ( supportedEntryNames.contains( entry.getName() ) )
      {
        session.update( entry );
      }
      else
      {
        log.warn( "Scheduler connection master configuration entry name: {} is not recognized and the entry will not be updated.", entry.getName() );
      }
    }
  }

  /**
   * Returns a {@code Set<String>} of supported scheduler connection master configuration entry names
   * for the given scheduler type.
   *
   * @param schedulerType scheduler type.
   * @return a {@code Set<String>} of supported scheduler connection master configuration entry names.
   */
  private Set<String> getSupportedConfigEntryNames( SchedulerType schedulerType )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<String> query =
        session.createQuery( "select e.name from " + SchedulerConnectionMasterConfigEntry.class.getName()
            + " e where e.schedulerType=:schedulerType", String.class );
    query.setParameter( "schedulerType", schedulerType );

    List<String> supportedNames = query.list();
    return new HashSet<>( supportedNames );
  }
}
