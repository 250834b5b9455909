package be.wellalix.ibs6.ort.synchronization;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Synchronizes IBS6 accounts, statements and transactions into the local ort database. It also
 * keeps a record of completed synchronization ranges.
 */
public interface Ibs6SynchronizationService {

    /** Used in conjunction with SYNCHRONIZATION_PERIOD_CALENDAR_UNIT */
    int SYNCHRONIZATION_PERIOD_MAX_VALUE = 4;
    
    /** Used in conjunction with SYNCHRONIZATION_PERIOD_MAX_VALUE */
    int SYNCHRONIZATION_PERIOD_CALENDAR_UNIT = Calendar.MONTH;
    

    /**
     * Synchronize the ibs6 data with our local ort-database.<br/>
     * It is checked from the local ort-database until when the ibs6 data has already been retrieved.
     * If no data has been retrieved yet, the default 4 months is synchronized. 
     *
     * @param monitor   the progress monitor
     * @throws OperationCanceledException when the progress monitor is canceled.
     * @throws SynchronizationLockException when ort thinks that another synchronization process in ort is running.
     */
    void synchronizeIBS6Data(IProgressMonitor monitor);

    /**
     * Reimports the IBS6 accounts, transactions and statements for the given from- and to-date.
     * 
     * @param monitor
     * @param from          the starting date.
     * @param to            the end date.
     */
    void reimportIBS6Data(IProgressMonitor monitor, Calendar from, Calendar to);

    /**
     * Get last ibs6 synchronization date
     *
     * @return date    the last ibs6 synchronization date.
     */
    Date getLastSynchronizeDate();

    /**
     * Persist completed synchronization details to the database.
     *
     * @param fromDate the from-date
     * @param toDate the to-date
     */
    void setSynchronizationDone(Date fromDate, Date toDate);
}
