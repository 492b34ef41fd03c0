package com.selnotec.dao.system;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.random.UUID;
import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;

public class RandomKeyDao
  extends AbstractDao
{
  /**
   * Deletes all invalid random keys.
   *
   * @return the list of random key values of the deleted (invalidated) random keys.
   */
  public List<String> deleteInvalidKeys()
  {
    // Keys whose validTo is strictly before this instant count as invalid; a key expiring exactly
    // now survives.
    Calendar now = Calendar.getInstance();

    Session session = getSessionFactory().getCurrentSession();

    Query<RandomKey> query = session.createQuery( "from " + RandomKey.class.getName() +
                                                  " k where k.validTo < :validTo " +
                                                  "order by k.validTo desc", RandomKey.class );
    query.setParameter( "validTo", now );

    List<String> randomKeyValues = new ArrayList<String>();

    // read all expired random keys so that we could return them and make querying easier (even though these
    // keys will never be used again)
    for ( RandomKey randomKey : query.list() )
    {
      // The loop deletes entities individually so only the key values, not the entities, are
      // returned to the caller.
      randomKeyValues.add( randomKey.getValue() );
      session.delete( randomKey );
    }

    return randomKeyValues;
  }

  /**
   * Deletes a random key.
   *
   * @param id ID of the key to delete.
   *
   * @throws HibernateException if the key does not exist or it cannot be deleted.
   */
  public void deleteKeyById( Long id )
  {
    Session session = getSessionFactory().getCurrentSession();
    // load yields a proxy; a nonexistent ID fails at flush time rather than on this line.
    RandomKey randomKey = session.load( RandomKey.class, id );
    session.delete( randomKey );
  }

  /**
   * Deletes all random keys of a given type.
   *
   * @param type type of the keys to delete.
   *
   * @return the list of random key values of the deleted (invalidated) random keys.
   */
  public List<String> deleteKeysByType( RandomKeyType type )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Ordering by id makes the returned value list follow insertion order for a sequential ID
    // generator.
    Query<RandomKey> query = session.createQuery( "from " + RandomKey.class.getName() +
                                                  " k where k.type = :type order by k.id", RandomKey.class );
    query.setParameter( "type", type );

    List<String> deletedKeyValues = new ArrayList<String>();

    // read all deleted keys to be able to return them and make the querying easier
    for ( RandomKey randomKey : query.list() )
    {
      deletedKeyValues.add( randomKey.getValue() );
      session.delete( randomKey );
    }

    return deletedKeyValues;
  }

  /**
   * Generates a new license activation random key. The key's validity ends at the start of a day in the future.
   *
   * @param requestedBy ID of the application node initiating the license activation process.
   *
   * @return a newly generated {@link RandomKey} instance.
   */
  public RandomKey generateLicenseActivationKey( String requestedBy )
  {
    Calendar validTo = Calendar.getInstance();
    // Adds 100 of the unit in the first position of add2Calendar, then trimToDay drops the time
    // part so validity ends at a day boundary.
    DateTimeUtils.add2Calendar( validTo, 100, 0, 0, 0, 0, 0, 0 );
    DateTimeUtils.trimToDay( validTo );

    return generate( RandomKeyType.LICENSE_ACTIVATION, requestedBy, validTo );
  }

  /**
   * Generates a new license check broadcast key.
   *
   * @param requestedBy node ID of the application node initiating the license check broadcast.
   * @param validForMillis number of milliseconds from now the key should be valid.
   *
   * @return a newly generated {@link RandomKey} instance.
   */
  public RandomKey generateLicenseCheckBroadcastKey( String requestedBy, int validForMillis )
  {
    return generate( RandomKeyType.LICENSE_CHECK_BROADCAST, requestedBy, validForMillis );
  }

  /**
   * Returns a random key given its ID.
   *
   * @param randomKeyId random key ID.
   *
   * @return the random key, or {@code null} if the random key was not found.
   */
  public RandomKey getKeyById( Long randomKeyId )
  {
    Session session = getSessionFactory().getCurrentSession();
    return session.get( RandomKey.class, randomKeyId );
  }

  /**
   * Returns all random keys of a given type.
   *
   * @param type type of the keys to return.
   *
   * @return the list of random keys of the given type.
   */
  public List<RandomKey> getKeysByType( RandomKeyType type )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<RandomKey> query = session.createQuery( "from " + RandomKey.class.getName() + " k where k.type = :type " +
                                                  "order by k.id", RandomKey.class );
    query.setParameter( "type", type );
    return query.list();
  }

  /**
   * Returns the most recent random key of a given type (the one that has been created last).
   *
   * @param type type of the keys to return.
   *
   * @return the most recent random key of the given type, or {@code null} if no keys of the given type exist.
   */
  public RandomKey getMostRecentKeyByType( RandomKeyType type )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<RandomKey> query = session.createQuery( "from " + RandomKey.class.getName() +
                                                  " k where k.type = :type order by k.createdAt desc", RandomKey.class );
    query.setParameter( "type", type );
    // Only the newest row is fetched; ties on createdAt pick an arbitrary one of them.
    query.setMaxResults( 1 );

    List<RandomKey> list = query.list();

    return list.isEmpty() ? null : list.get( 0 );
  }

  /**
   * Generates a new random key of a given type. The random key will be valid until the specified date/time.
   *
   * @param type            type of the key to generate.
   * @param requestedBy     identifier of the party requesting the key.
   * @param validTo         date/time the key is valid until.
   *
   * @return a newly generated {@link RandomKey} instance.
   */
  private RandomKey generate( RandomKeyType type, String requestedBy, Calendar validTo )
  {
    Calendar now = Calendar.getInstance();

    // The key value is a fresh UUID string, so each generated key has a distinct value.
    String value = UUID.create().toString();
    RandomKey randomKey = new RandomKey()
        .withCreatedAt( now )
        .withCreatedBy( requestedBy )
        .withValidTo( validTo )
        .withType( type )
        .withValue( value );

    Session session = getSessionFactory().getCurrentSession();

    // save assigns the ID immediately; the entity itself is inserted when the session flushes.
    Long randomKeyId = ( Long ) session.save( randomKey );

    // Re-reading by ID returns the same instance held in the session cache, not a fresh database
    // row.
    return getKeyById( randomKeyId );
  }

  /**
   * Generates a new random key of a given type. The random key will be valid for a given number of milliseconds.
   *
   * @param type            type of the key to generate.
   * @param requestedBy     identifier of the party requesting the key.
   * @param validForMillis  number of milliseconds from now the key should be valid for.
   *
   * @return a newly generated {@link RandomKey} instance.
   */
  private RandomKey generate( RandomKeyType type, String requestedBy, int validForMillis )
  {
    Calendar now = Calendar.getInstance();

    // Cloning keeps now unchanged so createdAt and validTo are independent objects.
    Calendar validTo = ( Calendar ) now.clone();
    // Lenient mode lets a large millisecond amount roll over into seconds, minutes and days; e.g.
    // 90000 ms adds 1 minute 30 seconds.
    validTo.setLenient( true );
    validTo.add( Calendar.MILLISECOND, validForMillis );

    return generate( type, requestedBy, validTo );
  }
}
