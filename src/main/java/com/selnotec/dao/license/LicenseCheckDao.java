package com.selnotec.dao.license;

import com.selnotec.dao.AbstractDao;
import com.selnotec.dao.schema.DatabaseSchemaDao;
import com.selnotec.domain.model.db.SchemaUpdate;
import com.selnotec.license.v1_0.domain.LicenseType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Answers whether the trial period has been overrun, using the run of most recent schema updates
 * that carry a temporary license key.
 */
public class LicenseCheckDao extends AbstractDao
{
  private static final Logger log = LoggerFactory.getLogger(LicenseCheckDao.class);

  /**
   * Maximum length of a trial period in days.
   */
  private static final int TRIAL_MAX_LENGTH_IN_DAYS = 60;

  private DatabaseSchemaDao databaseSchemaDao;

  public LicenseCheckDao()
  {
  }

  public Calendar getMaxTrialEndDate()
  {
    Calendar trialStartDate = getTrialStartDate();
    if (trialStartDate == null)
    {
      // With no trial-key updates there is no trial start, so there is no end date either.
      return null;
    }
    else
    {
      // Work on a clone so that adding days never changes the Calendar returned by the schema
      // update.
      Calendar maxTrialEndDate = (Calendar) trialStartDate.clone();
      maxTrialEndDate.setLenient(true);
      // Lenient mode lets the day count roll over month and year ends. For example, a start of 10
      // March plus 60 days gives 9 May.
      maxTrialEndDate.add(Calendar.DAY_OF_MONTH, TRIAL_MAX_LENGTH_IN_DAYS);
      return maxTrialEndDate;
    }
  }

  public Calendar getTrialStartDate()
  {
    List<SchemaUpdate> schemaUpdates = getRecentSchemaUpdatesWithTempLicenseKeys();
    if (schemaUpdates.isEmpty())
    {
      return null;
    }
    else
    {
      // The list is most recent first, so its last element is the oldest update in the run. That
      // update marks when the trial began.
      return schemaUpdates.get(schemaUpdates.size() - 1).getAppliedAt();
    }
  }

  public boolean isTrialAbusedByUsageLength()
  {
    Calendar maxTrialEndDate = getMaxTrialEndDate();
    if (maxTrialEndDate == null)
    {
      // With no trial start there is nothing to measure, so this is never treated as abuse.
      return false;
    }
    else
    {
      Calendar now = Calendar.getInstance();
      // The check is strictly after, so the exact end instant itself still counts as within the
      // trial.
      return now.after(maxTrialEndDate);
    }
  }

  /**
   * Injects the Database Schema DAO used to perform database schema operations.
   *
   * @param databaseSchemaDao Database Schema DAO.
   */
  @Required
  public void setDatabaseSchemaDao(DatabaseSchemaDao databaseSchemaDao)
  {
    this.databaseSchemaDao = databaseSchemaDao;
  }

  /**
   * Gets recently applied database schema updates containing temporary/trial license keys.
   * Schema updates are returned sorted by {@link SchemaUpdate#appliedAt} - most recent first.
   *
   * @return recently applied database schema updates containing temporary/trial license keys.
   */
  private List<SchemaUpdate> getRecentSchemaUpdatesWithTempLicenseKeys()
  {
    List<SchemaUpdate> schemaUpdates = databaseSchemaDao.getSchemaUpdates();

    List<SchemaUpdate> result = new ArrayList<>();

    // schemaUpdates list is sorted by appliedAt in descending order
    for (SchemaUpdate schemaUpdate : schemaUpdates)
    {
      // assuming that all temporary/trial licenses are installed one right after the other
      if (!LicenseType.TEMPORARY.value().equals(schemaUpdate.getLicenseType()))
      {
        // The loop stops at the first update with a non-temporary license. Trial keys applied
        // before that update are ignored.
        break;
      }

      result.add(schemaUpdate);
    }

    return result;
  }
}
