package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.model.Report;

import java.util.List;

/**
 * DAO for the Report entity. getByName searches on the task name, and getReportsByType returns an
 * empty list when no report matches.
 */
public interface ReportDao extends GenericDao<Report> {
    /**
     * Returns the {@link Report} with the given taskName.
     * 
     * @param taskName
     *            the name to search for.
     * @return The {@link Report} corresponding with the given taskName.
     */
    Report getByName(String taskName);


    /**
     * Returns the {@link Report}s with the given type.
     * 
     * @param type
     *            The task type attached to the report
     * @return The {@link Report}s corresponding with the given type. Empty list
     *         if no matching report could be found.
     */
    List<Report> getReportsByType(String type);
}
