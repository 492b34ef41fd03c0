/*
 * Checks RandomKeyDao, which creates typed keys with a random value and an end of validity. It
 * finds them by id or type and deletes them by id, by type or once they have expired. The table is
 * emptied before every test, so the type queries and deleteInvalidKeys see only the keys that test
 * made.
 */
package com.selnotec.dao.system;

import static com.selnotec.domain.model.system.RandomKeyType.LICENSE_ACTIVATION;
import static com.selnotec.domain.model.system.RandomKeyType.LICENSE_CHECK_BROADCAST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.system.RandomKey;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RandomKeyDaoTest
    extends DaoTestSupport
{
  private final RandomKeyDao dao = CONTEXT.getBean( RandomKeyDao.class );

  @BeforeEach
  void clear()
  {
    // Without this, keys left by another test would appear in getKeysByType and in the deletion
    // result lists.
    JDBC.update( "DELETE FROM qd_random_key" );
  }

  @Test
  void keysAreGeneratedWithFreshValuesAndTheirValidity()
  {
    Long activationId = tx( () -> dao.generateLicenseActivationKey( "node-1" ).getId() );
    Long broadcastId = tx( () -> dao.generateLicenseCheckBroadcastKey( "node-1", 90000 ).getId() );
    // The expected end of an activation key is midnight on today's date 100 years ahead: the year
    // is advanced, then the time-of-day fields and milliseconds are zeroed.
    Calendar dayAhead = Calendar.getInstance();
    dayAhead.add( Calendar.YEAR, 100 );
    dayAhead.set( dayAhead.get( Calendar.YEAR ), dayAhead.get( Calendar.MONTH ), dayAhead.get( Calendar.DAY_OF_MONTH ), 0, 0, 0 );
    dayAhead.set( Calendar.MILLISECOND, 0 );
    run( () -> {
      RandomKey activation = dao.getKeyById( activationId );
      RandomKey broadcast = dao.getKeyById( broadcastId );
      assertEquals( dayAhead.getTimeInMillis(), activation.getValidTo().getTimeInMillis() );
      // validTo and createdAt come from two clock readings, which may fall a millisecond or more apart.
      assertEquals( 90000, broadcast.getValidTo().getTimeInMillis() - broadcast.getCreatedAt().getTimeInMillis(), 1000 );
      assertEquals( "node-1", broadcast.getCreatedBy() );
      assertEquals( LICENSE_ACTIVATION, activation.getType() );
      // Both values must parse as UUIDs and must differ.
      assertNotEquals( UUID.fromString( activation.getValue() ), UUID.fromString( broadcast.getValue() ) );
    } );
  }

  @Test
  void keysAreFoundAndDeletedByType()
  {
    RandomKey first = tx( () -> dao.generateLicenseCheckBroadcastKey( "node-1", 60000 ) );
    sleep();
    // The second broadcast key must be created after the first for the ordering and most-recent
    // checks below to hold.
    RandomKey second = tx( () -> dao.generateLicenseCheckBroadcastKey( "node-2", 60000 ) );
    RandomKey activation = tx( () -> dao.generateLicenseActivationKey( "node-1" ) );
    run( () -> {
      // getKeysByType lists keys oldest first, so the later key comes second; the activation key
      // is of another type and is left out.
      assertEquals( List.of( first.getId(), second.getId() ),
                    dao.getKeysByType( LICENSE_CHECK_BROADCAST ).stream().map( RandomKey::getId ).toList() );
      assertEquals( second.getId(), dao.getMostRecentKeyByType( LICENSE_CHECK_BROADCAST ).getId() );
    } );
    // deleteKeysByType returns the values of the keys it removed, not their ids, in the same
    // order.
    assertEquals( List.of( first.getValue(), second.getValue() ), tx( () -> dao.deleteKeysByType( LICENSE_CHECK_BROADCAST ) ) );
    assertNull( tx( () -> dao.getMostRecentKeyByType( LICENSE_CHECK_BROADCAST ) ) );
    run( () -> dao.deleteKeyById( activation.getId() ) );
    assertNull( tx( () -> dao.getKeyById( activation.getId() ) ) );
    // Deleting an id that no longer exists is expected to raise a HibernateException rather than
    // do nothing.
    assertThrows( HibernateException.class, () -> run( () -> dao.deleteKeyById( activation.getId() ) ) );
  }

  @Test
  void onlyExpiredKeysAreInvalid()
  {
    // A negative validity gives a key that ends 1000 before its creation, so it has already
    // expired. deleteInvalidKeys removes it and returns its value, leaving the key that is valid
    // for 60000.
    RandomKey expired = tx( () -> dao.generateLicenseCheckBroadcastKey( "node-1", -1000 ) );
    RandomKey valid = tx( () -> dao.generateLicenseCheckBroadcastKey( "node-1", 60000 ) );
    assertEquals( List.of( expired.getValue() ), tx( dao::deleteInvalidKeys ) );
    assertEquals( valid.getId(), tx( () -> dao.getMostRecentKeyByType( LICENSE_CHECK_BROADCAST ).getId() ) );
  }
}
