/*
 * Starts an H2 in-memory database from the shipped schema script and gives it to the shipped XML
 * context as the dataSource singleton. It then runs a short series of DAO calls, each in its own
 * transaction from one TransactionTemplate. A user and group are written and read back, a config
 * row seeded by plain JDBC is updated and read back through ConfigDao, and an audit entry for the
 * user is inserted and listed. The user id from the first transaction is carried into the audit
 * steps.
 */
package com.selnotec.dao.example;

import com.selnotec.dao.audit.AuditTrailDao;
import com.selnotec.dao.config.ApplicationConfigDao;
import com.selnotec.dao.config.ConfigDao;
import com.selnotec.dao.security.GroupDao;
import com.selnotec.dao.security.UserDao;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ConfigEntry;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountStatus;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Does what a caller of the data-access layer does: defines an H2 in-memory data source with the
 * shipped schema, loads the shipped context over it, and writes and reads back through a few DAOs,
 * each step in a transaction of its own.
 */
public final class Example
{
  private Example()
  {
  }

  /**
   * Runs the example.
   *
   * @param args not used.
   */
  public static void main( String[] args )
  {
    EmbeddedDatabase dataSource = new EmbeddedDatabaseBuilder()
        .setType( EmbeddedDatabaseType.H2 )
        .addScript( "classpath:com/selnotec/dao/schema.sql" )
        .build();

    // Try-with-resources closes the context before the finally block runs, so the beans shut down
    // while the database is still up.
    try ( GenericXmlApplicationContext context = new GenericXmlApplicationContext() )
    {
      // Registered before load and refresh so that, on refresh, a bean named dataSource resolves
      // to this embedded database.
      context.getBeanFactory().registerSingleton( "dataSource", dataSource );
      context.load( "classpath:com/selnotec/dao/dao-context.xml" );
      context.refresh();

      // Each execute call commits when its callback returns and rolls back when it throws a
      // runtime exception, so each step stands alone.
      TransactionTemplate tx = new TransactionTemplate( context.getBean( PlatformTransactionManager.class ) );
      UserDao userDao = context.getBean( UserDao.class );
      GroupDao groupDao = context.getBean( GroupDao.class );

      // a user in a group that grants a permission
      Long userId = tx.execute( status -> {
        Group group = new Group();
        group.setName( "Operators" );
        Long groupId = groupDao.insertGroup( group );
        groupDao.updatePermissions( group, EnumSet.of( Permission.WRITE ) );

        User user = new User();
        user.setUsername( "Alice" );
        user.setAccountStatus( UserAccountStatus.ACTIVE );
        userDao.insertUser( user );
        // The user joins the group by the id that insertGroup returned.
        userDao.updateGroups( user, Set.of( groupId ) );
        // This id leaves the transaction as userId and ties the audit entry below to this user.
        return user.getId();
      } );
      tx.executeWithoutResult( status -> {
        User user = userDao.getUserByUsername( "alice" );
        // get(0) needs at least one group membership; printing inside the callback keeps these
        // reads in the lookup's transaction.
        System.out.println( "User " + user.getUsername() + " (" + user.getAccountStatus() + ") in group "
                            + user.getUserGroup().get( 0 ).getGroup().getName() + ", effective permissions: "
                            + userDao.getEffectivePermissionsSet( user ) );
      } );

      // an application config entry: the installer writes the supported names, the DAO the value
      new JdbcTemplate( dataSource ).update( "INSERT INTO qd_config_master VALUES ('mail.host', 'localhost', 1)" );
      // The master row goes in before the config row, whose value starts as NULL; both inserts run
      // through plain JDBC, outside the transaction template.
      new JdbcTemplate( dataSource ).update( "INSERT INTO qd_config VALUES ('mail.host', NULL)" );
      ApplicationConfigDao applicationConfigDao = context.getBean( ApplicationConfigDao.class );
      tx.executeWithoutResult( status -> {
        ApplicationConfigEntry entry = applicationConfigDao.getEntry( "mail.host" );
        entry.setValue( "mail.example.org" );
        applicationConfigDao.updateEntries( List.of( entry ) );
      } );
      // Reading in a new transaction shows the committed value, here mail.example.org against the
      // master default localhost.
      tx.executeWithoutResult( status -> {
        ConfigEntry entry = context.getBean( ConfigDao.class ).getEntry( "mail.host" );
        System.out.println( "Config " + entry.getName() + " = " + entry.getValue() + " (default "
                            + entry.getDefaultValue() + ", type " + entry.getValueType() + ")" );
      } );

      // an audit trail entry of that user
      AuditTrailDao auditTrailDao = context.getBean( AuditTrailDao.class );
      tx.executeWithoutResult( status -> {
        GeneralAuditTrailEntry entry = new GeneralAuditTrailEntry();
        entry.setCategory( AuditTrailEntryCategory.USER );
        entry.setCreatedAt( Calendar.getInstance() );
        entry.setUserId( userId );
        // The target object id is the text form of the same user id, so an id of 1 becomes "1".
        entry.setTargetObjectId( String.valueOf( userId ) );
        auditTrailDao.insertEntry( entry );
      } );
      // Runs in its own transaction, after the insert above has committed.
      tx.executeWithoutResult( status -> auditTrailDao.getEntriesForUser( userId, null, 10 ).forEach(
          entry -> System.out.println( "Audit trail entry " + entry.getId() + ": " + entry.getCategory()
                                       + " of user " + entry.getUserId() + " at " + entry.getCreatedAt().getTime() ) ) );
    }
    finally
    {
      dataSource.shutdown();
    }
  }
}
