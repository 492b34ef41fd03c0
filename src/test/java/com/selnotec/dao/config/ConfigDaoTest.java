/*
 * Tests the two config DAOs over rows inserted once by raw SQL: a master row with default and
 * value type per key, a value row per key, and one value row with no master. Tests share these
 * rows and some change them, so each asserts only values that no other test writes.
 */
package com.selnotec.dao.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ApplicationMasterConfigEntry;
import com.selnotec.domain.model.config.ConfigEntry;
import com.selnotec.domain.model.config.MasterConfigEntry;
import com.selnotec.domain.model.config.ValueType;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ApplicationConfigDao and ConfigDao over the same rows, which an installer writes.
 */
class ConfigDaoTest
    extends DaoTestSupport
{
  private final ApplicationConfigDao applicationConfigDao = CONTEXT.getBean( ApplicationConfigDao.class );

  private final ConfigDao configDao = CONTEXT.getBean( ConfigDao.class );

  @BeforeAll
  static void install()
  {
    for ( String key : List.of( "mail.port", "mail.host", "mail.user", "web.port", "web.host" ) )
    {
      // Keys ending in port get type id 2, which the tests expect back as ValueType.INTEGER; the
      // others get 1.
      JDBC.update( "INSERT INTO qd_config_master VALUES (?, ?, ?)", key, "default of " + key, key.endsWith( "port" ) ? 2 : 1 );
      JDBC.update( "INSERT INTO qd_config VALUES (?, ?)", key, "value of " + key );
    }
    // A value with no master row, used to show that updates leave it unchanged.
    JDBC.update( "INSERT INTO qd_config VALUES (?, ?)", "orphan", "30" );
  }

  private static List<String> names( List<? extends ConfigEntry> entries )
  {
    return entries.stream().map( ConfigEntry::getName ).toList();
  }

  /**
   * Only checks order and the presence of the mail keys, since the shared database may hold other
   * rows.
   */
  private static void assertSorted( List<String> names )
  {
    assertEquals( names.stream().sorted().toList(), names );
    assertTrue( names.containsAll( List.of( "mail.host", "mail.port", "mail.user" ) ) );
  }

  @Test
  void applicationEntriesAreReadByName()
  {
    run( () -> {
      assertSorted( names( applicationConfigDao.getEntries() ) );
      assertSorted( applicationConfigDao.getMasterEntries().stream().map( MasterConfigEntry::getName ).toList() );
      assertEquals( "value of mail.host", applicationConfigDao.getEntry( "mail.host" ).getValue() );
      ApplicationMasterConfigEntry master = applicationConfigDao.getMasterEntry( "mail.port" );
      assertEquals( "default of mail.port", master.getValue() );
      assertEquals( ValueType.INTEGER, master.getValueType() );
      // Unknown names give null rather than an exception.
      assertNull( applicationConfigDao.getEntry( "unknown" ) );
      assertNull( applicationConfigDao.getMasterEntry( "unknown" ) );
    } );
  }

  @Test
  void applicationEntriesOfKnownNamesAreUpdated()
  {
    // Read in separate transactions, so the entries are changed outside any transaction and
    // written back only by the update calls.
    ApplicationConfigEntry entry = tx( () -> applicationConfigDao.getEntry( "mail.user" ) );
    ApplicationMasterConfigEntry master = tx( () -> applicationConfigDao.getMasterEntry( "mail.user" ) );
    ApplicationConfigEntry unknown = new ApplicationConfigEntry();
    unknown.setName( "unknown" );
    entry.setValue( "alice" );
    master.setValue( "nobody" );
    run( () -> {
      // The unknown name has no row; the last assertion expects it not to be created.
      applicationConfigDao.updateEntries( List.of( entry, unknown ) );
      applicationConfigDao.updateMasterEntries( List.of( master ) );
    } );
    assertEquals( "alice", tx( () -> applicationConfigDao.getEntry( "mail.user" ).getValue() ) );
    assertEquals( "nobody", tx( () -> applicationConfigDao.getMasterEntry( "mail.user" ).getValue() ) );
    assertNull( tx( () -> applicationConfigDao.getEntry( "unknown" ) ) );
  }

  @Test
  void entriesComeWithTheirDefaultsAndType()
  {
    // The entry carries both the value row's value and the master row's default and type.
    ConfigEntry entry = tx( () -> configDao.getEntry( "web.port" ) );
    assertEquals( "value of web.port", entry.getValue() );
    assertEquals( "default of web.port", entry.getDefaultValue() );
    assertEquals( ValueType.INTEGER, entry.getValueType() );
    assertNull( tx( () -> configDao.getEntry( "unknown" ) ) );
    assertSorted( names( tx( configDao::getEntries ) ) );
  }

  @Test
  void entriesAreUpdatedInTheCallersTransaction()
  {
    List<ConfigEntry> entries = List.of( new ConfigEntry().withName( "web.host" ).withValue( "example.org" ),
                                         new ConfigEntry().withName( "orphan" ).withValue( "77" ) );
    // Same transaction, so the ApplicationConfigDao read must already see the change.
    run( () -> {
      configDao.updateEntries( entries );
      assertEquals( "example.org", applicationConfigDao.getEntry( "web.host" ).getValue() );
    } );
    assertEquals( "example.org", tx( () -> configDao.getEntry( "web.host" ).getValue() ) );
    // orphan has no master row, and its value is expected to stay 30.
    assertEquals( "30", tx( () -> applicationConfigDao.getEntry( "orphan" ).getValue() ) );

    // The exception thrown after the update makes the transaction roll back, and run passes it on
    // to assertThrows.
    assertThrows( IllegalStateException.class, () -> run( () -> {
      configDao.updateEntries( List.of( new ConfigEntry().withName( "web.host" ).withValue( "rolled back" ) ) );
      throw new IllegalStateException( "roll back" );
    } ) );
    // The rolled-back write leaves the earlier committed value.
    assertEquals( "example.org", tx( () -> applicationConfigDao.getEntry( "web.host" ).getValue() ) );
  }
}
