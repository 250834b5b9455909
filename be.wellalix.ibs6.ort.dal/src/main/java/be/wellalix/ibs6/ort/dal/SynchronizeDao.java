package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.model.Synchronize;

import java.util.Date;

/**
 * DAO for the {@link Synchronize} entity.
 * 
 */
public interface SynchronizeDao extends GenericDao<Synchronize> {

    /**
     * Returns the latest {@link Synchronize}, null if no synchronization was
     * yet created.
     * 
     * @return the latest {@link Synchronize}; null if none.
     */
    Synchronize getLatest();

    /**
     * Returns a Synchronize greater than the given date ordered by date descending, null if no synchronization was
     * yet created.
     *
     * @param date to compare
     * @return the {@link Synchronize} after the given date; null if none.
     */
    Synchronize synchronizationsAfter(Date date);
}
