package com.selnotec.dao.schema;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.db.SchemaUpdate;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;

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
    // The current session is tied to the running transaction, so call this inside one.
    Session session = getSessionFactory().getCurrentSession();

    // id desc breaks ties between updates applied at the same instant, so the order is stable.
    Query<SchemaUpdate> query = session.createQuery( "from " + SchemaUpdate.class.getName() +
                                                     " u order by u.appliedAt desc, u.id desc", SchemaUpdate.class );
    return query.list();
  }
}
