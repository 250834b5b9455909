/*
 * Synchronize queries that each return one row, or null when none matches. One returns the most
 * recent row by synchronizeDate; the other returns the row with the latest toDate among those
 * strictly after the given date.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.SynchronizeDao;
import be.wellalix.ibs6.ort.model.Synchronize;

import java.util.Date;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

public class JpaSynchronizeDao extends JpaGenericDao<Synchronize> implements SynchronizeDao
{

	public JpaSynchronizeDao()
	{
		super( Synchronize.class );
	}

	@Override
	public Synchronize getLatest(){
		TypedQuery<Synchronize> query = getEntityManager().createQuery("select s from Synchronize s order by s.synchronizeDate DESC", Synchronize.class);
		query.setMaxResults(1);
		try {
			return query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public Synchronize synchronizationsAfter(final Date date)
	{
		// setMaxResults(1) with the descending order makes getSingleResult return the latest match
		// instead of failing on several rows.
		TypedQuery<Synchronize> query = getEntityManager().createQuery("select s from Synchronize s where s.toDate>:date order by s.toDate DESC", Synchronize.class);
		query.setParameter("date", date);
		query.setMaxResults(1);
		try {
			return query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
}
