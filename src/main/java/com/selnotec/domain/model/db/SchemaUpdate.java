package com.selnotec.domain.model.db;

import com.selnotec.domain.model.DomainModel;

import java.util.Calendar;

/**
 * An applied update of the database schema, with the type of license it was applied under.
 */
public class SchemaUpdate
    extends DomainModel
{
  /**
   * Applied at.
   */
  private Calendar appliedAt;

  /**
   * License type.
   */
  private String licenseType;

  /**
   * @return the applied at.
   */
  public Calendar getAppliedAt()
  {
    return appliedAt;
  }

  /**
   * @param appliedAt the applied at.
   */
  public void setAppliedAt( Calendar appliedAt )
  {
    // The first sort key of getSchemaUpdates, newest first.
    this.appliedAt = appliedAt;
  }

  /**
   * @return the license type.
   */
  public String getLicenseType()
  {
    return licenseType;
  }

  /**
   * @param licenseType the license type.
   */
  public void setLicenseType( String licenseType )
  {
    // A free string; no fixed set of license types is checked here.
    this.licenseType = licenseType;
  }
}
