/*
 * Reads and writes configuration values kept in qd_config, each joined to its row in
 * qd_config_master, which supplies the default value and the value type id. Both read methods map
 * each joined row to a ConfigEntry in the same way. Writes first load the keys present in the
 * master table. They then send one JDBC batch of updates for the entries whose names are in that
 * set, and log the rest as a warning instead of writing them.
 */
package com.selnotec.dao.config;

import com.selnotec.common.CommonConst;
import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.convert.enums.ValueTypeConverter;
import com.selnotec.domain.model.config.ConfigEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ConfigDao
    extends AbstractDao
{
  private static final Logger log = LoggerFactory.getLogger( ConfigDao.class );

  /**
   * Because of the inner join, a key in qd_config with no qd_config_master row yields no row here,
   * so getEntry returns null for it just as for an unknown key.
   */
  private static final String SQL_SELECT_ENTRY = "SELECT c.cfg_key, c.cfg_value, m.cfg_value AS cfg_value_default, m.cfg_value_type_id " +
                                                 "FROM qd_config c " +
                                                 "INNER JOIN qd_config_master m " +
                                                 "ON c.cfg_key=m.cfg_key " +
                                                 "WHERE c.cfg_key=?";

  /**
   * Sorted by key so callers get a stable listing; the same inner join drops keys with no master
   * row.
   */
  private static final String SQL_SELECT_ENTRIES = "SELECT c.cfg_key, c.cfg_value, m.cfg_value AS cfg_value_default, m.cfg_value_type_id " +
                                                   "FROM qd_config c " +
                                                   "INNER JOIN qd_config_master m " +
                                                   "ON c.cfg_key=m.cfg_key " +
                                                   "ORDER BY c.cfg_key";

  private static final String SQL_SELECT_SUPPORTED_ENTRY_KEYS = "SELECT m.cfg_key " +
                                                                "FROM qd_config_master m";

  /**
   * Only existing qd_config rows change; a key listed in the master table but absent from
   * qd_config matches nothing, and no row is inserted.
   */
  private static final String SQL_UPDATE_ENTRY_VALUE = "UPDATE qd_config " +
                                                       "SET cfg_value=? " +
                                                       "WHERE cfg_key=?";


  public ConfigEntry getEntry(final String key)
  {
    List<ConfigEntry> entries = getJdbcTemplate().query(SQL_SELECT_ENTRY, new RowMapper<ConfigEntry>()
    {
      public ConfigEntry mapRow(ResultSet rs, int rowNum) throws SQLException
      {
        // getInt reads SQL NULL as 0, which is then passed to fromInt like any other type id.
        return new ConfigEntry().
            withName( rs.getString( "cfg_key" ) ).
            withValue( rs.getString( "cfg_value" ) ).
            withDefaultValue( rs.getString( "cfg_value_default" ) ).
            withValueType( ValueTypeConverter.INSTANCE.fromInt( rs.getInt( "cfg_value_type_id" ) ) );
      }
    }, key );

    // An empty result gives null; if the join returns several rows, only the first is used.
    return entries.isEmpty() ? null : entries.get( 0 );
  }


  public List<ConfigEntry> getEntries()
  {
    return getJdbcTemplate().query( SQL_SELECT_ENTRIES, new RowMapper<ConfigEntry>()
    {
      public ConfigEntry mapRow( ResultSet rs, int rowNum ) throws SQLException
      {
        return new ConfigEntry().
            withName( rs.getString( "cfg_key" ) ).
            withValue( rs.getString( "cfg_value" ) ).
            withDefaultValue( rs.getString( "cfg_value_default" ) ).
            withValueType( ValueTypeConverter.INSTANCE.fromInt( rs.getInt( "cfg_value_type_id" ) ) );
      }
    } );
  }


  public void updateEntries( final Collection<ConfigEntry> entries )
  {
    JdbcTemplate template = getJdbcTemplate();

    // Master keys are fetched once per call, so each entry costs a set lookup rather than a query.
    Set<String> supportedEntryKeys = getSupportedEntryKeys();

    // Unsupported entries are gathered here so they can be logged after the batch runs; the batch
    // takes the supported entries only.
    List<ConfigEntry> unsupportedEntries = new ArrayList<ConfigEntry>( entries.size() );
    final List<ConfigEntry> entryList = new ArrayList<ConfigEntry>( entries.size() );

    for ( final ConfigEntry entry : entries )
    {
      if ( !supportedEntryKeys.contains( entry.getName() ) )
      {
        unsupportedEntries.add( entry );
      }
      else
      {
        entryList.add( entry );
      }
    }

    // one batch over the supported entries, one statement per entry
    // No supported entry skips the batch call entirely, so no zero-size batch is sent to the driver.
    if ( !entryList.isEmpty() )
    {
      template.batchUpdate( SQL_UPDATE_ENTRY_VALUE, new BatchPreparedStatementSetter()
      {
        public void setValues( PreparedStatement ps, int i ) throws SQLException
        {
          // i runs from 0 to getBatchSize() - 1 in the order the entries were iterated; for a name
          // given twice, both updates run and the later value is left.
          ConfigEntry entry = entryList.get( i );
          ps.setString( 1, entry.getValue() );
          ps.setString( 2, entry.getName() );
        }

        public int getBatchSize()
        {
          return entryList.size();
        }
      } );
    }

    if ( !unsupportedEntries.isEmpty() )
    {
      StringBuilder sb = new StringBuilder();
      for ( int i = 0; i < unsupportedEntries.size(); i++ )
      {
        ConfigEntry entry = unsupportedEntries.get( i );
        sb.append( entry.getName() ).append( '=' ).append( entry.getValue() );
        if ( i < unsupportedEntries.size() - 1 )
        {
          sb.append( CommonConst.NL );
        }
      }

      // The first NL puts the list on its own line; for unsupported entries a=1 and b=2 the
      // message ends NL, "a=1", NL, "b=2", with no trailing separator because of the check above.
      log.warn( "Following configuration entries are not recognized and have not been updated:{}{}",
                CommonConst.NL,
                sb );
    }


  }


  private Set<String> getSupportedEntryKeys()
  {
    List<String> supportedKeyList = getJdbcTemplate().queryForList( SQL_SELECT_SUPPORTED_ENTRY_KEYS, String.class );

    // The HashSet drops duplicate keys and gives constant-time lookups in updateEntries.
    return new HashSet<String>( supportedKeyList );
  }
}
