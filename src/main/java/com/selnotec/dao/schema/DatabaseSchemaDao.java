package com.selnotec.dao.schema;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.db.SchemaUpdate;

import java.util.List;

/**
 * Reads the updates applied to the database schema.
 */
public class DatabaseSchemaDao
    extends AbstractDao
{
  /**
   * @return the applied schema updates, most recent {@link SchemaUpdate#getAppliedAt() appliedAt} first.
   */
  public List<SchemaUpdate> getSchemaUpdates()
  {
    return getSessionFactory().getCurrentSession()
        .createQuery( "from " + SchemaUpdate.class.getName() + " u order by u.appliedAt desc, u.id desc", SchemaUpdate.class )
        .list();
  }
}
