/*
 * Tests the connection DAO's folder tree, connections with their config entries, and
 * per-scheduler-type master entries, each step in a transaction of its own over the shared
 * database. Results are checked through the DAO in a later transaction, and the config table also
 * through raw SQL counts.
 */
package com.selnotec.dao.connection;

import static com.selnotec.domain.model.scheduler.SchedulerType.CRON;
import static com.selnotec.domain.model.scheduler.SchedulerType.QUARTZ;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoException;
import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.config.SchedulerConnectionMasterConfigEntry;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConnectionDaoTest
    extends DaoTestSupport
{
  /**
   * The tests expect a folder with this id to exist already and hang their folders below it.
   */
  private static final Long ROOT_FOLDER_ID = 1L;

  private final ConnectionDao dao = CONTEXT.getBean( ConnectionDao.class );

  /**
   * One config entry named host per value, each pointing back at the connection and added to its
   * list; no values gives a connection without config.
   */
  private static Connection connection( String... configValues )
  {
    Connection connection = new Connection();
    for ( String value : configValues )
    {
      ConnectionConfigEntry entry = new ConnectionConfigEntry();
      entry.setName( "host" );
      entry.setValue( value );
      entry.setConnection( connection );
      connection.getConfigEntry().add( entry );
    }
    return connection;
  }

  private static Long configCount( Long connectionId )
  {
    return JDBC.queryForObject( "SELECT COUNT(*) FROM qd_connection_config WHERE connection_id = ?", Long.class, connectionId );
  }

  @Test
  void foldersAreWrittenFoundAndDeleted()
  {
    Connection connection = connection( "a" );
    Long parentId = tx( () -> dao.insertFolder( ROOT_FOLDER_ID, "Parent" ) );
    Long childId = tx( () -> {
      dao.insertConnection( connection );
      // No update call follows: the connection added to the folder loaded in this transaction is
      // expected to be saved at commit.
      dao.getFolder( parentId ).getConnection().add( connection );
      return dao.insertFolder( parentId, "Child" );
    } );
    run( () -> dao.renameFolder( childId, "Renamed" ) );
    run( () -> {
      ConnectionFolder parent = dao.getFolder( parentId );
      assertEquals( List.of( "Renamed" ), parent.getChildrenFolder().stream().map( ConnectionFolder::getName ).toList() );
      assertEquals( List.of( connection.getId() ), parent.getConnection().stream().map( Connection::getId ).toList() );
      // The parent's parent is the root folder it was inserted under.
      assertEquals( ROOT_FOLDER_ID, parent.getParentFolder().getId() );
    } );
    // Deleting the parent is expected to take the child folder with it but leave the connection in
    // place.
    run( () -> dao.deleteFolder( parentId ) );
    assertNull( tx( () -> dao.getFolder( parentId ) ) );
    assertNull( tx( () -> dao.getFolder( childId ) ) );
    assertEquals( connection.getId(), tx( () -> dao.getConnection( connection.getId() ).getId() ) );
  }

  @Test
  void anUnknownFolderIsRefused()
  {
    // Id -1 names no folder; each operation is expected to fail with DaoException, which run
    // passes on.
    assertThrows( DaoException.class, () -> run( () -> dao.insertFolder( -1L, "Orphan" ) ) );
    assertThrows( DaoException.class, () -> run( () -> dao.renameFolder( -1L, "Nothing" ) ) );
    assertThrows( DaoException.class, () -> run( () -> dao.deleteFolder( -1L ) ) );
  }

  @Test
  void connectionsAreWrittenFoundAndDeletedWithTheirConfiguration()
  {
    Connection first = connection( "one" );
    Connection second = connection( "two" );
    Long id = tx( () -> dao.insertConnection( first ) );
    tx( () -> dao.insertConnection( second ) );
    Long bareId = tx( () -> dao.insertConnection( connection() ) );
    assertEquals( bareId, tx( () -> dao.getConnection( bareId ).getId() ) );
    // Just after insert both timestamps are equal.
    assertEquals( first.getCreatedAt(), first.getUpdatedAt() );

    first.getConfigEntry().get( 0 ).setValue( "changed" );
    // Waits a few milliseconds so the update time can be later than the creation time.
    sleep();
    run( () -> dao.updateConnection( first ) );
    run( () -> {
      Connection found = dao.getConnection( id );
      assertEquals( "changed", found.getConfigEntry().get( 0 ).getValue() );
      assertTrue( found.getUpdatedAt().after( found.getCreatedAt() ) );
      assertEquals( "changed", dao.getConfigEntry( "host", id ).getValue() );
      assertEquals( Set.of( id, second.getId() ), ids( dao.getConnections( Set.of( id, second.getId() ) ) ) );
      // An empty id set gives an empty result, not all connections.
      assertTrue( dao.getConnections( Set.of() ).isEmpty() );
      assertTrue( ids( dao.getAllConnections() ).containsAll( Set.of( id, second.getId() ) ) );
    } );
    run( () -> dao.deleteConnection( id ) );
    assertNull( tx( () -> dao.getConnection( id ) ) );
    // Deleting the connection removes only its own config rows; the other connection keeps its one
    // row.
    assertEquals( 0, configCount( id ) );
    assertEquals( 1, configCount( second.getId() ) );
  }

  private static Set<Long> ids( Collection<? extends Connection> connections )
  {
    return connections.stream().map( Connection::getId ).collect( Collectors.toSet() );
  }

  @Test
  void schedulerMasterEntriesOfTheirOwnTypeAreUpdated()
  {
    // The value type id is fixed at 1; the scheduler type id is set per row.
    String insert = "INSERT INTO qd_scheduler_connection_config_master (scheduler_type_id, cfg_key, cfg_value, cfg_value_type_id) VALUES (?, ?, ?, 1)";
    JDBC.update( insert, 1, "threads", "4" );
    JDBC.update( insert, 1, "instance", "main" );
    // This row's scheduler type differs from the first two, so it is expected only under CRON,
    // never under QUARTZ.
    JDBC.update( insert, 2, "expression", "* * * * *" );
    SchedulerConnectionMasterConfigEntry threads = tx( () -> dao.getSchedulerConnectionMasterConfigEntry( "threads", QUARTZ ) );
    SchedulerConnectionMasterConfigEntry expression = tx( () -> dao.getSchedulerConnectionMasterConfigEntry( "expression", CRON ) );
    assertNull( tx( () -> dao.getSchedulerConnectionMasterConfigEntry( "expression", QUARTZ ) ) );
    threads.setValue( "8" );
    expression.setValue( "0 * * * *" );
    // The CRON entry passed here under QUARTZ is expected to stay unchanged, as the last assertion
    // checks.
    run( () -> dao.updateSchedulerConnectionMasterConfigEntries( List.of( threads, expression ), QUARTZ ) );
    run( () -> {
      List<SchedulerConnectionMasterConfigEntry> entries = dao.getSchedulerConnectionMasterConfigEntries( QUARTZ );
      // Entries come sorted by name, so threads is at index 1.
      assertEquals( List.of( "instance", "threads" ), entries.stream().map( SchedulerConnectionMasterConfigEntry::getName ).toList() );
      assertEquals( "8", entries.get( 1 ).getValue() );
      assertEquals( "* * * * *", dao.getSchedulerConnectionMasterConfigEntry( "expression", CRON ).getValue() );
    } );
  }
}
