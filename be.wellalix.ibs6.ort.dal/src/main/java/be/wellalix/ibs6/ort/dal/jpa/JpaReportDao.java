/*
 * Report persistence on top of the generic JPA DAO, adding lookups by name and by type. It
 * replaces removal so that the REMOVED event also carries the report's type and export type.
 * Removal runs in its own transaction, and the event is posted only after the commit succeeds.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.model.Report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;
import org.osgi.service.event.Event;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JpaReportDao extends JpaGenericDao<Report> implements ReportDao
{
	protected final Logger log = Logger.getLogger(getClass());

	public JpaReportDao()
	{
		super( Report.class );
	}

	@Override
	public void remove(Report report)
	{

		getEntityManager().getTransaction().begin();

		try
		{
			// Name, type and export type are read before the entity is removed, so the event sent
			// after the commit can still carry them. A report without a name is removed without
			// any event.
			String name = report.getName();
			String reportType = report.getType();
			String reportExportType = report.getExportType();
			getEntityManager().remove(report);
			getEntityManager().getTransaction().commit();

			if(name != null){
				raiseEvent("REMOVED",name,reportType,reportExportType);
			}

		}
		catch ( RuntimeException re )
		{
			log.error( re, re );
			throw re;

		}
		finally {
			if(getEntityManager().getTransaction().isActive() )
			{
				getEntityManager().getTransaction().rollback();
			}
		}
	}

	// Uses the same topic pattern as the generic DAO, e.g. be/wellalix/ibs6/ort/Report/REMOVED,
	// and posts nothing while no EventAdmin is bound.
	private void raiseEvent(String action, String name, String reportType, String reportExportType){
		if( eventAdmin != null )
		{
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("NAME", name);
			properties.put("REPORT_TYPE", reportType);
			properties.put("REPORT_EXPORT_TYPE", reportExportType);

			Event event = new Event("be/wellalix/ibs6/ort/" + typeName +"/" + action, properties);
			eventAdmin.postEvent(event);
		}
	}



	@Override
	public Report getByName(String name) {
		// LIKE without wildcards matches the exact name, while % or _ in the argument act as
		// patterns; only the first row is returned.
		TypedQuery query = getEntityManager().createQuery("select r from Report r where r.name like ?1", Report.class);
		query.setParameter(1, name);
		List<Report> result = (List<Report>) query.getResultList();
		return result!= null && !result.isEmpty() ? result.get(0) : null;

	}

	@Override
	public List<Report> getReportsByType(String reportType)
	{
		TypedQuery query = getEntityManager().createQuery("select r from Report r where r.type like ?1", Report.class);
		query.setParameter(1, reportType);
		return query.getResultList();
	}

}
