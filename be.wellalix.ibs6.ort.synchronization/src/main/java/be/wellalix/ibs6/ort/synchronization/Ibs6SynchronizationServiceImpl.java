package be.wellalix.ibs6.ort.synchronization;

import be.wellalix.ibs6.ort.cis.facade.CisFacadeService;
import be.wellalix.ibs6.ort.dal.EntityAttributeCacheLoader;
import be.wellalix.ibs6.ort.dal.SynchronizeDao;
import be.wellalix.ibs6.ort.model.Synchronize;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.services.XmlService;
import be.wellalix.ibs6.ort.util.IOUtil;
import be.wellalix.ibs6.ort.util.LogUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Pulls IBS6 data through the CIS facade in 14-day periods and persists it with the XML service. A
 * lock file guards against concurrent runs.
 */
public class Ibs6SynchronizationServiceImpl implements Ibs6SynchronizationService {

    /** Integer defining how many days 1 period should contain for IBS6 Sync. */
    private final int REQUEST_PERIOD_SIZE_IN_DAYS = 14;
    
    private final Logger log = Logger.getLogger(getClass());

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    private FileLock lock = null;

    private FileChannel channel = null;

    /** The isabel specific environment information */
    private IsabelEnvironment isabelEnvironment;

    /** The CIS backend or facade */
    private CisFacadeService cisFacadeService;

    /** The cacher with lookupable data */
    private EntityAttributeCacheLoader entityAttributeCacheLoader;

    /** The Event Admin service */
    private EventAdmin eventAdmin;
    
    /** The XML service */
    private XmlService xmlService;
    
    /** The DAO service for accessing the Synchronize entity data */
    private SynchronizeDao synchronizeDao;
    
    /**
     * @see be.wellalix.ibs6.ort.synchronization.Ibs6SynchronizationService#synchronizeIBS6Data(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void synchronizeIBS6Data(IProgressMonitor monitor) {
        // The range runs from the later of "now minus 4 months" and the last recorded to-date, up
        // to the current UTC time.
        updateIBS6Data(monitor, getSynchronizationStartingDate(), GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")), Kind.SYNC);
    }

    /**
     * @see be.wellalix.ibs6.ort.synchronization.Ibs6SynchronizationService#reimportIBS6Data(org.eclipse.core.runtime.IProgressMonitor, java.util.Calendar, java.util.Calendar)
     */
    public void reimportIBS6Data(IProgressMonitor monitor, Calendar from, Calendar to) {
        updateIBS6Data(monitor, from, to, Kind.REIMPORT);
    }

    /**
     * Update IBS6 data, request from IBS6 & persist to ort-database
     * 
     * @param monitor
     * @param from the starting date.
     * @param to the end date.
     * @param kind of action (sync or reimport).
     */
    private void updateIBS6Data(IProgressMonitor monitor, Calendar from, Calendar to, Kind kind) {
        log.info("Starting IBS6 " + kind.name + " for the period " + from.getTime() + " - " + to.getTime());
        // There are 100 ticks in total: 1 for the lock, 4 for collecting accounts, 10 for parsing
        // them and 80 shared across the periods.
        monitor.beginTask(Messages.$("ImportView.synchronizing"), 100);
        try {
            lockSynchronization();
            monitor.worked(1);
            monitor.subTask(Messages.getString("ServiceUtil.collectAccounts"));
            Map<Long, Date> accounts = synchronizeIBS6BankAccounts(monitor, null);
            List<Long> synchronizedAccounts = null;
            // A null or empty account map leaves synchronizedAccounts null, and that null is
            // passed on to the facade for every period.
            if (accounts != null && accounts.size() > 0) {
            synchronizedAccounts = new ArrayList<Long>(accounts.keySet());
            }

            throwOperationCanceledExceptionWhenMonitorCanceled(monitor);

            // Preparation of our breakdown
            List<Period> periods = Period.splitIntoPeriods(from, to, REQUEST_PERIOD_SIZE_IN_DAYS);
            // splitIntoPeriods must return at least one period. For example, 9 periods get 80 / 9
            // = 8 ticks each, 72 in all, and the integer remainder is never reported.
            int monitorTickPerPeriod = 80 / periods.size();

            // Request & persist statements & transactions for each period
            for (Period period: periods) {
                throwOperationCanceledExceptionWhenMonitorCanceled(monitor);
                synchronizeIBS6StatementsAndTransactions(new SubProgressMonitor(monitor, monitorTickPerPeriod, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), synchronizedAccounts, period.getFrom(), period.getTo(), kind);
            }
            
            // If it concerns a synchronization, store this for later ...
            if (Kind.SYNC.equals(kind)) {
                log.info("Persisting synchronization completed details for period" + from.getTime() + " - " + to.getTime());
                // This is reached only after every period has been persisted. A failure or cancel
                // in any period skips it, so the next sync starts again from the previous recorded
                // to-date.
                this.setSynchronizationDone(from.getTime(), to.getTime());
            }

            monitor.done();

            // In verbose mode the downloaded XML files are left in the temp directory.
            if (!isVerboseMode()) {
                deleteTempFiles();
            }
            log.info("Ended the IBS6 synchronization for the period " + from.getTime() + " - " + to.getTime());
        } finally {
            unlockSynchronization();
            cisFacadeService.closeSession();
            entityAttributeCacheLoader.loadCaches();
            fireBankAccountRefreshEvent();
        }
    }

    /**
     * Synchronize bank account information
     * 
     * @param monitor ProgressMonitor
     * @param since
     * @return the bank accounts and the date they were last changed till.
     * @throws OperationCanceledException when the user has canceled the synchronization
     */
    private Map<Long, Date> synchronizeIBS6BankAccounts(IProgressMonitor monitor, Calendar since) {
        URL bankAccountsUrl = collectIBS6Accounts(since);
        monitor.worked(4);

        throwOperationCanceledExceptionWhenMonitorCanceled(monitor);

        Map<Long, Date> bankAccountIds = processIBS6BankAccountFile(bankAccountsUrl);
        monitor.worked(10);
        return bankAccountIds;
    }

    /**
     * Collects IBS6 accounts
     * 
     * @param since if null all accounts should be retrieved
     * @return the URL to a temporary BankAccount file.
     */
    private URL collectIBS6Accounts(Calendar since) {
        // A null since asks the facade for all accounts. This class always passes null.
        log.debug("Collecting all IBS6 accounts" + (since == null ? "" : " since " + since.getTime()));

                if (cisFacadeService == null) {
                    log.debug("the CisFacadeService not found " + CisFacadeService.class.getName());
                    throw new RuntimeException("CisFacadeService not found");
                }

        URL result = cisFacadeService.getReportingAccountList(since, isVerboseMode());
        log.debug("Collecting IBS6 account synchronization finished. The response xml can be found at " + result);
        return result;
    }


    /**
     * Processes a file containing BankAccount information
     *
     * @param bankAccountsUrl An URL to the file concerned.
     * @return the parsed bank accounts
     */
    private Map<Long, Date> processIBS6BankAccountFile(URL bankAccountsUrl) {
        log.debug("Processing IBS6 BankAccounts file " + bankAccountsUrl);
        Map<Long, Date> bankAccountIds = null;
        bankAccountIds = xmlService.parseAndPersistAccounts(bankAccountsUrl);
        if (bankAccountIds != null) {
            log.debug("Total account parsed are " + bankAccountIds.size());
        }
        log.debug("Processing of IBS6 BankAccounts completed");
        return bankAccountIds;
    }

    /**
     * NB: The synchronization of the statements & transactions is done per period.
     * @param monitor
     * @param synchronizedAccounts
     * @param from
     * @param to
     * @param kind of action (sync or reimport)
     */
    private void synchronizeIBS6StatementsAndTransactions(IProgressMonitor monitor, List<Long> synchronizedAccounts, Calendar from, Calendar to, Kind kind) {
        // The sub-monitor has 100 ticks: 20 for collecting the files and 80 shared across them.
        monitor.beginTask("", 100);
        String from_string = simpleDateFormat.format(from.getTime());
        String to_string = simpleDateFormat.format(to.getTime());
        monitor.subTask(Messages.$("ServiceUtil.collectSttxFrom", new String[]{from_string, to_string}));

        if (log.isDebugEnabled()) {
            log.debug("Synchronizing IBS6 statement and transaction information from " + from_string + " to " + to_string + " for bankAccountIds" + synchronizedAccounts);
        }
        
        List<URL> statementFiles = collectIBS6StsAndTxs(synchronizedAccounts, from, to, kind);
        monitor.worked(20);

        // The facade must return at least one URL. For example, 3 files get 80 / 3 = 26 ticks
        // each.
        int ticksPerFile = 80 / statementFiles.size();
        int count = 1;
        throwOperationCanceledExceptionWhenMonitorCanceled(monitor);
        
        for (URL statementUrl : statementFiles) {
            monitor.subTask(Messages.$("ServiceUtil.persistSttxFrom", new String[]{from_string, to_string, Integer.toString(count), Integer.toString(statementFiles.size())}));
            processIBS6StatementsFile(statementUrl);
            monitor.worked(ticksPerFile);
            count++;
            throwOperationCanceledExceptionWhenMonitorCanceled(monitor);
        }
        monitor.done();
        log.debug("Synchronizing IBS6 statement and transaction information from " + from_string + " to " + to_string + "finised");
    }

    /**
     * Collect the statements for the given parameters.<br/>
     *
     * @param bankAccountIds    A list of account ids for which the statements should be gathered
     * @param from the starting date
     * @param to the end date
     * @return a list of URL referring to XML files containing statement information.
     */
    private List<URL> collectIBS6StsAndTxs(List<Long> bankAccountIds, Calendar from, Calendar to, Kind kind) {

        log.debug("Collecting statements/transactions synch for period from " + from.getTime() + " to " + to.getTime());

        List<URL> result = null;
                if (cisFacadeService == null) {
                    log.debug("the CisFacadeService not found " + CisFacadeService.class.getName());
                    throw new RuntimeException("CisFacadeService not found");
                }
        
        // The last argument is true only for a SYNC, so the facade can tell a synchronization from
        // a reimport.
        result = cisFacadeService.getStatementsAndTransactions(bankAccountIds, from, to, isVerboseMode(), kind == Kind.SYNC);
        log.debug("Collecting IBS6 statements/transactions synchronization finished. The response xmls can be found at "+ result);
        return result;
    }

    /**
     * Process a IBS6 files: persist these to the local ort data base
     * <p/>
     * If parsing fails, an exception is thrown and the synchronization doesn't store the
     * last periods it has synched.
     *
     * @param url the file to process
     */
    private void processIBS6StatementsFile(URL url) {
        log.debug("processing " + url);
        xmlService.parseAndPersistStatements(url);
    }


    private Calendar getSynchronizationStartingDate() {
        Calendar to = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Goes back 4 months in UTC. synchronizedUntil then moves the date forward to the last
        // recorded to-date if a record lies after this cutoff.
        to.add(SYNCHRONIZATION_PERIOD_CALENDAR_UNIT,-SYNCHRONIZATION_PERIOD_MAX_VALUE);
        return synchronizedUntil(to);
    }

    private void throwOperationCanceledExceptionWhenMonitorCanceled(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
    
    private boolean isVerboseMode() {
        return LogUtil.isVerboseLoggingEnabled(isabelEnvironment);
    }

    private void deleteTempFiles() {
        // Deletes every file in the JVM temp directory whose name starts with "ort" and ends with
        // ".xml", not only files from this run. Failed deletes are ignored.
        File tmpdir = new File(System.getProperty("java.io.tmpdir"));
        File[] files = null;
        if (tmpdir.exists() && tmpdir.isDirectory()) {
            files = tmpdir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    if (pathname.getName().startsWith("ort") && pathname.getName().endsWith(".xml")) {
                        return true;
                    }
                    return false;
                }
            });
        }

        if (files == null) {
            return;
        }
        for (File file: files) {
            file.delete();
        }
    }
    
    /**
     * Fire an event to refresh the bank account downstream components
     */
    private void fireBankAccountRefreshEvent() {
        // Without a bound EventAdmin, no refresh event is sent and nothing is reported.
        if ( eventAdmin == null ) {
            return;
        }
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("NAME", "REFRESH");
        Event event = new Event("be/isabel/ibs6/ort/BankAccount/REFRESH", props);
        // postEvent delivers asynchronously, so listeners may refresh after this method returns.
        eventAdmin.postEvent(event);
    }
    
    /**
     * Make sure at database / file level that other ORT processes can't synchronize simultaneously. <br>
     * Before synchronizing, a lock file is created in the database location and locked.
     * @throws SynchronizationLockException
     */
    private void lockSynchronization() {
        try {
            String dblocation = isabelEnvironment.getDatabaseLocation();
            File outfile = new File(dblocation, "sync.lck");
            // Only a leftover that no run holds is deleted; a held file is locked as it is.
            if (outfile.exists() && !IOUtil.isFileLocked(outfile)) {
                outfile.delete(); // leftover lock file
            }
            channel = new RandomAccessFile(outfile, "rw").getChannel();
            // channel.lock() blocks until no other process holds a lock on this file.
            lock = channel.lock();
        } catch (IOException e) {
            log.warn("Failed to lock the synchronization lock file", e);
            throw new SynchronizationLockException("Failed to lock the synchronization lock file", e);
        }
    }

    /**
     * Unlock the synchronization event
     */
    private void unlockSynchronization() {
        try {
            String dblocation = isabelEnvironment.getDatabaseLocation();
            File outfile = new File(dblocation, "sync.lck");
            if (outfile != null && outfile.exists()) {
                // The lock and channel are released only while sync.lck still exists.
                if (lock != null)
                    lock.release();
                if (channel != null)
                    channel.close();
                outfile.delete();
            }
        } catch (IOException e) {
            log.warn("Failed to unlock the synchronization lock file", e);
            throw new SynchronizationLockException("Failed to unlock the synchronization lock file", e);
        }
    }

    /**
     * Sets-up a cross-reference to the isabel environment service
     * 
     * @param isabelEnvironment the isabel specific environment service
     */
    public void bindIsabelEnvironment(IsabelEnvironment isabelEnvironment) {
        this.isabelEnvironment = isabelEnvironment;
    }

    /**
     * Helper called on the reference being removed.
     * Sets a null value in the environment service
     * @param isabelEnvironment the isabel specific environment service
     */
    public void unbindIsabelEnvironment(IsabelEnvironment isabelEnvironment) {
        if (this.isabelEnvironment==isabelEnvironment) {
            this.isabelEnvironment=null;
        }
    }

    /**
     * Sets-up a cross-reference to the ORT synchronize DAO for synchronization meta-data storage
     * 
     * @param synchronizeDao
     */
    public void bindSynchronizeDao(SynchronizeDao synchronizeDao) {
        this.synchronizeDao = synchronizeDao;
    }

    /**
     * Helper called on the reference being removed.
     * Sets to null ORT synchronize DAO
     *
     * @param synchronizeDao
     */
    public void unbindSynchronizeDao(SynchronizeDao synchronizeDao) {
        if (this.synchronizeDao == synchronizeDao) {
            this.synchronizeDao = null;
        }
    }
    
    /**
     * Sets-up a cross-reference to the CIS Facade
     * 
     * @param cisFacadeService Service that represents the CIS
     */
    public void bindCisFacadeService(CisFacadeService cisFacadeService) {
        this.cisFacadeService = cisFacadeService;
    }

    /**
     * Helper called on the reference being removed.
     * 
     * @param cisFacadeService Service that represents the CIS
     */
    public void unbindCisFacadeService(CisFacadeService cisFacadeService) {
        if (this.cisFacadeService == cisFacadeService) {
            this.cisFacadeService = null;
        }
    }
    
    /**
     * Sets-up a cross-reference to the ent attr cache loader
     */
    public void bindEntityAttributeCacheLoader(EntityAttributeCacheLoader entityAttributeCacheLoader) {
        this.entityAttributeCacheLoader = entityAttributeCacheLoader;
    }
    
    /**
     * Helper called on the reference being removed.
     */
    public void unbindEntityAttributeCacheLoader(EntityAttributeCacheLoader entityAttributeCacheLoader) {
        if ( this.entityAttributeCacheLoader == entityAttributeCacheLoader ) {
            this.entityAttributeCacheLoader = null;
        }
    }

    /**
     * Sets-up a cross-reference to the event admin
     */
    public void bindEventAdmin(EventAdmin eventAdmin) {
        this.eventAdmin = eventAdmin;
    }
    
    /**
     * Helper called on the reference being removed.
     */
    public void unbindEventAdmin(EventAdmin eventAdmin) {
        if ( this.eventAdmin == eventAdmin ) {
            this.eventAdmin = null;
        }
    }
    
    /**
     * Sets-up a cross-reference to the XML service
     * 
     * @param xmlService Service that represents the XML (parser) service.
     */
    public void bindXmlService(XmlService xmlService) {
        this.xmlService = xmlService;
    }

    /**
     * Helper called on the reference being removed.
     * 
     * @param xmlService Service that represents the XML (parser) service.
     */
    public void unbindXmlService(XmlService xmlService) {
        if (this.xmlService == xmlService) {
            this.xmlService = null;
        }
    }


    /**
     * Set the date for when the synchronization finished
     *
     * @param fromDate the from-date
     * @param toDate the to-date
     */
    public void setSynchronizationDone(Date fromDate, Date toDate) {
        Synchronize sync = new Synchronize();
        sync.setFromDate(fromDate);
        sync.setToDate(toDate);
        // The synchronize date is set to the range's to-date, so getLastSynchronizeDate reports
        // the end of the last synchronized range.
        sync.setSynchronizeDate(toDate);
        this.synchronizeDao.save(sync);
    }

    /**
     * Get the date up to which synchronization has been done.
     *
     * @param to the oldest date for which sync info is relevant
     * @return the latest synchronized date or the oldest possible date
     */
    Calendar synchronizedUntil(Calendar to) {

        // Relies on the DAO to return a record that lies after the cutoff, or null. Its to-date
        // becomes the new starting point.
        Synchronize sync = this.synchronizeDao.synchronizationsAfter(to.getTime());
        if (sync == null) {
            log.debug("No latest sync date was found or it was older that max limit -> use max limit");
            return to;
        }
            
        Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(sync.getToDate());
        return cal;

    }

    /**
     * @see be.wellalix.ibs6.ort.synchronization.Ibs6SynchronizationService#getLastSynchronizeDate()
     */
    public Date getLastSynchronizeDate() {
        Synchronize latest = this.synchronizeDao.getLatest();
        // Returns null when no synchronization has ever been recorded.
        if (latest == null)  {
            return null;
        }
        return latest.getSynchronizeDate();
    }

    /**
     * name is used only in log messages.
     */
    private static enum Kind {
        SYNC("synchronization"), REIMPORT("reimport of data");
        private final String name;
        private Kind(String name){
            this.name = name;
        }
    }

}
