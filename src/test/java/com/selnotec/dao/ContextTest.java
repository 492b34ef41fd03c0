/*
 * Checks, through a real transaction and a plain JDBC read, that an enum-typed property is written
 * as a numeric code and mapped back to the same constant on load.
 */
package com.selnotec.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.selnotec.dao.system.RandomKeyDao;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;

import org.junit.jupiter.api.Test;

class ContextTest
    extends DaoTestSupport
{
  @Test
  void anEnumIsStoredAsItsCodeAndReadBackAsTheConstant()
  {
    RandomKeyDao dao = CONTEXT.getBean( RandomKeyDao.class );
    Long id = tx( () -> dao.generateLicenseCheckBroadcastKey( "node", 1000 ).getId() );

    // The raw column, read past the mapping, is expected to hold 2.
    assertEquals( 2, JDBC.queryForObject( "SELECT key_type_id FROM qd_random_key WHERE id = ?", Integer.class, id ) );
    assertSame( RandomKeyType.LICENSE_CHECK_BROADCAST, tx( () -> dao.getKeyById( id ).getType() ) );
  }
}
