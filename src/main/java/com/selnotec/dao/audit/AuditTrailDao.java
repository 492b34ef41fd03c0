package com.selnotec.dao.audit;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.type.TimePeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Audit trail entry DAO.
 *
 */
public class AuditTrailDao
        extends AbstractDao
{
  /**
   * Deletes the audit trail entry by entry ID.
   *
   * @param entryId   audit trail entry ID.
   * @param entryType audit trail entry type.
   */
  public <T extends AuditTrailEntry> void deleteEntry( Long entryId,
                                                       Class<T> entryType )
  {
    // This uses the session bound to the current context, so it must be called inside an active
    // transaction or session scope.
    Session session = getSessionFactory().getCurrentSession();

    // load may return an uninitialized proxy without querying the database up front. A nonexistent
    // ID surfaces as a Hibernate exception when the proxy is initialized during delete, not as a
    // null here. entryType must be the mapped subtype the ID belongs to.
    T entry = session.load( entryType, entryId );
    session.delete( entry );
  }

  /**
   * Returns all entries.
   *
   * @param fetchPeriod time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize upper limit on number of records returned.
   *
   * @return list of all audit trail entries.
   */
  public List<AuditTrailEntry> getAllEntries( TimePeriod fetchPeriod, Integer maxFetchSize )
  {
    // Both lists are appended, not merged. All general entries come first, then all Quartz
    // entries, each sorted newest first within its own part. The combined list is not globally
    // ordered by time.
    List<AuditTrailEntry> resultList = new ArrayList<>();

    // maxFetchSize is applied to each sub-query separately. The result can therefore hold up to
    // twice maxFetchSize entries, for example 2 × 50 = 100 when both tables have enough rows.
    resultList.addAll( getAllGeneralEntries( fetchPeriod, maxFetchSize ) );
    resultList.addAll( getAllQuartzEntries( fetchPeriod, maxFetchSize ) );

    return resultList;
  }

  /**
   * Returns all audit trail entries associated with the specific user ID.
   *
   * @param fetchPeriod  time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize upper limit on number of records returned.
   *
   * @return list of all audit trail entries associated with the user.
   */
  public List<AuditTrailEntry> getEntriesForUser( Long userId,
                                                  TimePeriod fetchPeriod,
                                                  Integer maxFetchSize )
  {
    // As in getAllEntries, general entries precede Quartz entries. Each part is limited to
    // maxFetchSize on its own, so the total can reach twice that limit.
    List<AuditTrailEntry> resultList = new ArrayList<>();

    resultList.addAll( getGeneralEntriesForUser( userId, fetchPeriod, maxFetchSize ) );
    resultList.addAll( getQuartzEntriesForUser( userId, fetchPeriod, maxFetchSize ) );

    return resultList;
  }

  /**
   * Returns all {@link GeneralAuditTrailEntry general audit trail entries} for the specified target object.
   *
   * @param category type of target object.
   * @param targetObjectId identifier of target object.
   * @param fetchPeriod time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize upper limit on number of records returned.
   *
   * @return list of audit trail entries.
   */
  public List<GeneralAuditTrailEntry> getGeneralEntriesForTargetObject( AuditTrailEntryCategory category,
                                                                        String targetObjectId,
                                                                        TimePeriod fetchPeriod,
                                                                        Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<GeneralAuditTrailEntry> query = session.createQuery(
                          "from " + GeneralAuditTrailEntry.class.getName() + " e " +
                          "where e.category = :category " +
                          "and e.targetObjectId = :targetObjectId " +
                          "and e.createdAt >= :fetchPeriodStart " +
                          "and e.createdAt < :fetchPeriodEnd " +
                          "order by e.createdAt desc",

                                                                               GeneralAuditTrailEntry.class );

    query.setParameter( "category", category );
    query.setParameter( "targetObjectId", targetObjectId );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    // With no period, the range runs from epoch millisecond 0 up to the current time pushed
    // forward by add2Calendar. The upper bound in the query is exclusive, so this shift keeps
    // entries created right now inside the range.
    if ( fetchPeriod == null )
    {
      // The reset calendar is overwritten with millisecond 0 right after, so only its time zone
      // and settings matter, not its fields.
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      // When a period is given, its start is inclusive and its end is exclusive, matching >= and <
      // in the query. Adjacent periods sharing a boundary therefore never return the same entry
      // twice.
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    // A null maxFetchSize means no practical limit. Integer.MAX_VALUE is passed instead of
    // skipping setMaxResults so that every query is built the same way.
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * Returns Quartz {@link QuartzAuditTrailEntry audit trail entries} associated with the specific job.
   *
   * @param schedObjectName scheduler object name.
   * @param jobGroupName    job group name.
   * @param jobName         job name.
   * @param fetchPeriod     time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize    upper limit on number of records returned.
   * @param fetchRelated    should related entries be fetched?
   *
   * @return list of audit trail entries.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForJob( String schedObjectName,
                                                             String jobGroupName,
                                                             String jobName,
                                                             TimePeriod fetchPeriod,
                                                             Integer maxFetchSize,
                                                             boolean fetchRelated )
  {
    Session session = getSessionFactory().getCurrentSession();

    // The set starts empty and is always filled by one of the two branches below. The IN list
    // bound later is therefore never empty.
    Set<AuditTrailEntryCategory> categories = EnumSet.noneOf( AuditTrailEntryCategory.class );
    // With fetchRelated, every category is accepted, so entries about other object types that
    // carry this job's scheduler and group names also match. Without it, only entries categorized
    // as QUARTZ_JOB are returned.
    if ( fetchRelated )
    {
      categories.addAll( EnumSet.allOf( AuditTrailEntryCategory.class ) );
    }
    else
    {
      categories.add( AuditTrailEntryCategory.QUARTZ_JOB );
    }

    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.category in (:categories) " +
                                "and e.targetSchedulerObjectName = :targetSchedulerObjectName " +
                                "and e.targetJobGroupName =:targetJobGroupName " +
                                "and (e.targetJobName =:targetJobName or e.targetJobName is null) " +
                                "and e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd " +
                                "order by e.createdAt desc",

                                                                                QuartzAuditTrailEntry.class );

    // setParameterList expands the collection into the IN clause. Passing the set through
    // setParameter would bind it as a single value.
    query.setParameterList( "categories", categories );

    query.setParameter( "targetSchedulerObjectName", schedObjectName );
    query.setParameter( "targetJobGroupName", jobGroupName );
    // A null jobName binds a null, and "= null" never holds in HQL. In that case only the "is
    // null" branch can match.
    query.setParameter( "targetJobName", jobName );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * Returns Quartz {@link QuartzAuditTrailEntry audit trail entries} associated with the specific job group.
   *
   * @param schedObjectName scheduler object name.
   * @param jobGroupName     job group name.
   * @param fetchPeriod     time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize    upper limit on number of records returned.
   *
   * @return list of audit trail entries.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForJobGroup( String schedObjectName,
                                                                  String jobGroupName,
                                                                  TimePeriod fetchPeriod,
                                                                  Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Unlike getQuartzEntriesForJob, there is no category filter here. Every Quartz entry with
    // this scheduler and job group matches, whatever its category.
    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.targetSchedulerObjectName = :targetSchedulerObjectName " +
                                "and e.targetJobGroupName =:targetJobGroupName " +
                                "and e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd " +
                                "order by e.createdAt desc",

                                                                                QuartzAuditTrailEntry.class );

    query.setParameter( "targetSchedulerObjectName", schedObjectName );
    query.setParameter( "targetJobGroupName", jobGroupName );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * Returns Quartz {@link QuartzAuditTrailEntry audit trail entries} associated with the specific scheduler object.
   *
   * @param schedObjectName scheduler object name.
   * @param fetchPeriod     time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize    upper limit on number of records returned.
   *
   * @return list of audit trail entries.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForScheduler( String schedObjectName,
                                                                   TimePeriod fetchPeriod,
                                                                   Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    // This matches on the scheduler name alone, so entries for all jobs, triggers and other
    // objects of that scheduler are included, newest first.
    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.targetSchedulerObjectName = :targetSchedulerObjectName " +
                                "and e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd " +
                                "order by e.createdAt desc",

                                                                                   QuartzAuditTrailEntry.class );

    query.setParameter( "targetSchedulerObjectName", schedObjectName );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * Returns {@link QuartzAuditTrailEntry Quartz audit trail entries} for the specified target object.
   *
   * @param schedObjectName scheduler object name.
   * @param category        type of target object.
   * @param targetObjectId  identifier of target object.
   * @param fetchPeriod     time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize    upper limit on number of records returned.
   *
   * @return list of audit trail entries.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTargetObject( String schedObjectName,
                                                                      AuditTrailEntryCategory category,
                                                                      String targetObjectId,
                                                                      TimePeriod fetchPeriod,
                                                                      Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    // All three of category, scheduler name and target object ID must match. The same target
    // object ID under another scheduler or category is excluded.
    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.category = :category " +
                                "and e.targetSchedulerObjectName = :targetSchedulerObjectName " +
                                "and e.targetObjectId = :targetObjectId " +
                                "and e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd order by e.createdAt desc",

                                                                                QuartzAuditTrailEntry.class );

    query.setParameter( "category", category );
    query.setParameter( "targetSchedulerObjectName", schedObjectName );
    query.setParameter( "targetObjectId", targetObjectId );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * Returns Quartz {@link QuartzAuditTrailEntry audit trail entries} associated with the specific trigger.
   *
   * @param schedObjectName    scheduler object name.
   * @param triggerGroupName   trigger group name.
   * @param triggerName        trigger name.
   * @param fetchPeriod        time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize       upper limit on number of records returned.
   * @param fetchRelated       should related entries be fetched?
   *
   * @return list of audit trail entries.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTrigger( String schedObjectName,
                                                                 String triggerGroupName,
                                                                 String triggerName,
                                                                 TimePeriod fetchPeriod,
                                                                 Integer maxFetchSize,
                                                                 boolean fetchRelated )
  {
    Session session = getSessionFactory().getCurrentSession();

    Set<AuditTrailEntryCategory> categories = EnumSet.noneOf( AuditTrailEntryCategory.class );
    // This mirrors getQuartzEntriesForJob. Related mode accepts every category, and otherwise only
    // QUARTZ_TRIGGER entries are returned.
    if ( fetchRelated )
    {
      categories.addAll( EnumSet.allOf( AuditTrailEntryCategory.class ) );
    }
    else
    {
      categories.add( AuditTrailEntryCategory.QUARTZ_TRIGGER );
    }

    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.category in (:categories) " +
                                "and e.targetSchedulerObjectName = :targetSchedulerObjectName " +
                                "and e.targetTriggerGroupName =:targetTriggerGroupName " +
                                "and (e.targetTriggerName =:targetTriggerName or e.targetTriggerName is null) " +
                                "and e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd " +
                                "order by e.createdAt desc",

                                                                                QuartzAuditTrailEntry.class );

    // The set is never empty, because either all categories or QUARTZ_TRIGGER is always added
    // above.
    query.setParameterList( "categories", categories );
    query.setParameter( "targetSchedulerObjectName", schedObjectName );
    query.setParameter( "targetTriggerGroupName", triggerGroupName );
    // If triggerName is null, only entries with a null trigger name in this group can match.
    query.setParameter( "targetTriggerName", triggerName );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * Returns Quartz {@link QuartzAuditTrailEntry audit trail entries} associated with the specific trigger group.
   *
   * @param schedObjectName    scheduler object name.
   * @param triggerGroupName   trigger group name.
   * @param fetchPeriod        time period for which to fetch the data or {@code null} to retrieve all transactions.
   * @param maxFetchSize       upper limit on number of records returned.
   *
   * @return list of audit trail entries.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTriggerGroup( String schedObjectName,
                                                                      String triggerGroupName,
                                                                      TimePeriod fetchPeriod,
                                                                      Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    // There is no category filter, so any Quartz entry referencing this trigger group under this
    // scheduler is returned.
    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.targetSchedulerObjectName = :targetSchedulerObjectName " +
                                "and e.targetTriggerGroupName =:targetTriggerGroupName " +
                                "and e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd " +
                                "order by e.createdAt desc",

                                                                                QuartzAuditTrailEntry.class );

    query.setParameter( "targetSchedulerObjectName", schedObjectName );
    query.setParameter( "targetTriggerGroupName", triggerGroupName );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * Inserts the audit trail entry.
   *
   * @param entry audit trail entry to insert.
   *
   * @return ID of the inserted audit trail entry.
   */
  public <T extends AuditTrailEntry> Long insertEntry( T entry )
  {
    Session session = getSessionFactory().getCurrentSession();
    // The cast assumes audit trail entities use a Long identifier. A mapping with another ID type
    // fails here with a ClassCastException. The ID may already be assigned after save, before the
    // flush, depending on the generator.
    return ( Long ) session.save( entry );
  }

  /**
   * Purges old audit trail entries.
   *
   * @param olderThanDate audit trail entries created before this date shall be purged.
   * @param maxBatchSize  maximum number of audit trail entries that should be purged.
   *
   * @return the number of entries that were actually purged.
   */
  public Integer purgeOldEntries( Calendar olderThanDate, Integer maxBatchSize )
  {
    int purgedCount = 0;

    int remainingCount = maxBatchSize - purgedCount;
    if ( remainingCount > 0 )
    {
      purgedCount += purgeOldEntries( GeneralAuditTrailEntry.class, olderThanDate, remainingCount );
    }

    // This is recomputed from the actual purged count, not the requested one. A short general
    // batch leaves more room for Quartz entries.
    remainingCount = maxBatchSize - purgedCount;
    if ( remainingCount > 0 )
    {
      purgedCount += purgeOldEntries( QuartzAuditTrailEntry.class, olderThanDate, remainingCount );
    }

    // This can be lower than maxBatchSize when fewer old entries exist. A caller looping until the
    // result is below the batch size stops once both tables have nothing older than olderThanDate.
    return purgedCount;
  }

  /**
   * Updates the audit trail entry.
   *
   * @param entry audit trail entry to update.
   */
  public <T extends AuditTrailEntry> void updateEntry( T entry )
  {
    Session session = getSessionFactory().getCurrentSession();
    // update reattaches a detached entry to the current session. If another instance with the same
    // ID is already associated with this session, Hibernate throws a NonUniqueObjectException.
    session.update( entry );
  }

  /**
   * This is the unfiltered counterpart of getAllQuartzEntries. Only the time range and the row
   * limit restrict it.
   */
  private List<GeneralAuditTrailEntry> getAllGeneralEntries( TimePeriod fetchPeriod, Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    // The table is scanned by createdAt alone, so with a null period and a null limit this loads
    // every general entry.
    Query<GeneralAuditTrailEntry> query = session.createQuery(
                          "from " + GeneralAuditTrailEntry.class.getName() + " e " +
                          "where e.createdAt >= :fetchPeriodStart " +
                          "and e.createdAt < :fetchPeriodEnd order by e.createdAt desc",
                                                                               GeneralAuditTrailEntry.class );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * This is the same as getAllGeneralEntries but for Quartz entries. getAllEntries relies on both
   * using the same range and limit rules.
   */
  private List<QuartzAuditTrailEntry> getAllQuartzEntries( TimePeriod fetchPeriod, Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd order by e.createdAt desc",
                                                                                QuartzAuditTrailEntry.class );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * This filters by userId only. A null userId binds a null, which matches no rows through "=".
   */
  private List<GeneralAuditTrailEntry> getGeneralEntriesForUser( Long userId,
                                                                 TimePeriod fetchPeriod,
                                                                 Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<GeneralAuditTrailEntry> query = session.createQuery(
                          "from " + GeneralAuditTrailEntry.class.getName() + " e " +
                          "where e.userId = :userId " +
                          "and e.createdAt >= :fetchPeriodStart " +
                          "and e.createdAt < :fetchPeriodEnd " +
                          "order by e.createdAt desc",
                                                                GeneralAuditTrailEntry.class );

    query.setParameter( "userId", userId );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * This is the Quartz half of getEntriesForUser. Its result is appended after the general
   * entries, not merged with them.
   */
  private List<QuartzAuditTrailEntry> getQuartzEntriesForUser( Long userId,
                                                               TimePeriod fetchPeriod,
                                                               Integer maxFetchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<QuartzAuditTrailEntry> query = session.createQuery(
                                "from " + QuartzAuditTrailEntry.class.getName() + " e " +
                                "where e.userId = :userId " +
                                "and e.createdAt >= :fetchPeriodStart " +
                                "and e.createdAt < :fetchPeriodEnd " +
                                "order by e.createdAt desc",
                                                                                QuartzAuditTrailEntry.class );

    query.setParameter( "userId", userId );

    Calendar fetchPeriodStart;
    Calendar fetchPeriodEnd;

    if ( fetchPeriod == null )
    {
      fetchPeriodStart = DateTimeUtils.createResetCalendar();
      fetchPeriodStart.setTimeInMillis( 0L );

      fetchPeriodEnd = Calendar.getInstance();
      DateTimeUtils.add2Calendar( fetchPeriodEnd, 1, 0, 0, 0, 0, 0, 0 );
    }
    else
    {
      fetchPeriodStart = fetchPeriod.getFrom().toCalendar();
      fetchPeriodEnd = fetchPeriod.getTo().toCalendar();
    }

    query.setParameter( "fetchPeriodStart", fetchPeriodStart );
    query.setParameter( "fetchPeriodEnd", fetchPeriodEnd );
    query.setMaxResults( maxFetchSize == null ? Integer.MAX_VALUE : maxFetchSize );

    return query.list();
  }

  /**
   * This is a two-step purge. It first selects at most maxBatchSize IDs, oldest first, then
   * deletes exactly those rows. The bulk HQL delete cannot take a row limit, so the ID selection
   * is what bounds each batch.
   */
  private Integer purgeOldEntries( Class<? extends DomainModel> entityType, Calendar olderThanDate, Integer maxBatchSize )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Ordering by createdAt ascending means the oldest entries go first, so repeated batches
    // steadily move the cutoff forward. The comparison is strict, so entries created exactly at
    // olderThanDate are kept.
    Query<Long> selectIdsQuery = session.createQuery(
                                "select e.id from " + entityType.getName() + " e " +
                                "where e.createdAt < :olderThanDate order by e.createdAt",
                                                                                   Long.class );

    selectIdsQuery.setParameter( "olderThanDate", olderThanDate );
    // The limit is applied to the ID select, not the delete. A non-positive value is never passed
    // from the public purgeOldEntries, which checks remainingCount > 0 first.
    selectIdsQuery.setMaxResults( maxBatchSize );

    List<Long> idList = selectIdsQuery.list();

    // When nothing matches, this returns before building the delete, so the delete never runs with
    // an empty IN list.
    if ( idList.isEmpty() )
    {
      return 0;
    }

    // This is a raw Query because a bulk delete returns no entity type. Its only result is the
    // affected row count.
    Query deleteQuery = session.createQuery(
                          "delete from " + entityType.getName() +
                          " e where e.id in (:idList)" );

    // The whole ID list is bound into one IN clause. maxBatchSize therefore also caps the number
    // of bound parameters in the statement.
    deleteQuery.setParameterList( "idList", idList );

    // This returns the number of rows the database reports as deleted. It can be lower than
    // idList.size() if some of those rows were removed between the select and the delete. The bulk
    // delete bypasses the session, so entities already loaded in this session are not updated by
    // it.
    return deleteQuery.executeUpdate();
  }
}
