/*
 * Loads IBS5 account and statement XML exports into local storage through the XML service, and
 * keeps a flag in the plugin's preference store that says whether that import is still pending.
 * Both public sync entry points open a progress task and call doSynchronize, which checks that the
 * location exists, persists accounts and then statements, and clears the flag. The flag reads true
 * until importIbs5DataCompleted stores false, and setToImportIbs5Data stores true again. The XML
 * and IBS5 facade services arrive through the OSGi bind and unbind methods and are used without
 * null checks, so they must be bound before a sync runs.
 */
package be.wellalix.ibs6.ort.synchronization;

import be.wellalix.ibs6.ort.ibs5.facade.Ibs5FacadeService;
import be.wellalix.ibs6.ort.ibs5.facade.Ibs5FileNotFoundException;
import be.wellalix.ibs6.ort.services.XmlService;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

public class Ibs5SynchronizationServiceImpl implements Ibs5SynchronizationService {

    private static final String IMPORT_IBS5_DATA = "IMPORT_IBS5_DATA";

    private final Logger log = Logger.getLogger(getClass());

    private XmlService xmlService;

    private Ibs5FacadeService ibs5FacadeService;

    /**
     * @see be.wellalix.ibs6.ort.synchronization.Ibs5SynchronizationService#importIbs5Data()
     */
    public boolean importIbs5Data() {
        final IPreferenceStore ps = getPreferenceStore();
        // setDefault only supplies the value used when nothing has been stored, so a fresh store
        // reads true, while a stored false from importIbs5DataCompleted takes precedence.
        ps.setDefault(IMPORT_IBS5_DATA, true);
        return ps.getBoolean(IMPORT_IBS5_DATA);
    }

    /**
     * @see be.wellalix.ibs6.ort.synchronization.Ibs5SynchronizationService#setToImportIbs5Data()
     */
    public void setToImportIbs5Data() {
        getPreferenceStore().setValue(IMPORT_IBS5_DATA, true);
    }

    /**
     * @see be.wellalix.ibs6.ort.synchronization.Ibs5SynchronizationService#importIbs5DataCompleted()
     */
    public void importIbs5DataCompleted() {
        log.info("Import IBS5 Data has been completed.");
        getPreferenceStore().setValue(IMPORT_IBS5_DATA, false);
    }

    public void synchronizeIbs5Data(IProgressMonitor progressMonitor, URL path) {
        progressMonitor.beginTask("Loading IBS5 data", IProgressMonitor.UNKNOWN);
        doSynchronize(progressMonitor, path);
        progressMonitor.done();
    }
    
    public void collectAndSynchronizeIbs5Data(IProgressMonitor progressMonitor) {
        progressMonitor.beginTask("Loading IBS5 data", IProgressMonitor.UNKNOWN);
        // The URL returned by the IBS5 collector becomes the export location and is checked and
        // parsed like a caller-given path.
        doSynchronize(progressMonitor, ibs5FacadeService.launchIBS5Collector());
        progressMonitor.done();
    }

    /**
     * The existence check comes first so that a missing location raises Ibs5FileNotFoundException
     * before anything is persisted. Accounts are stored before statements, and the pending flag is
     * cleared only if both parse calls return without throwing.
     */
    private void doSynchronize(IProgressMonitor progressMonitor, URL path) {
        checkFileExistence(path);
        xmlService.parseAndPersistAccounts(path);
        xmlService.parseAndPersistStatements(path);
        importIbs5DataCompleted();
    }
    
    
    public boolean isIBS5Installed() {
        return ibs5FacadeService.isIBS5Installed();
    }
    
    /**
     * Checks if the given location exists.
     * 
     * @throws Ibs5FileNotFoundException if the location does not exist.
     * @param dirUrl
     */
    private void checkFileExistence(URL dirUrl) {
        File dir;
        try {
            // new File(URI) accepts only absolute file: URIs. A URISyntaxException is only logged,
            // so the check is skipped and parsing still goes ahead with the same URL.
            dir = new File(dirUrl.toURI());
            if (!dir.exists()) {
                throw new Ibs5FileNotFoundException(dirUrl);
            }
        } catch (URISyntaxException e) {
            log.error(e, e);
        }
    }

    private IPreferenceStore getPreferenceStore() {
        // All three flag methods share this one activator-wide store.
        return SynchronizationActivator.getDefault().getPreferenceStore();
    }

    /**
     * OSGI Service setter
     * 
     * @param xmlService
     */
    public void bindXmlService(XmlService xmlService) {
        this.xmlService = xmlService;
    }

    /**
     * OSGI Service setter
     * 
     * @param xmlService
     */
    public void unbindXmlService(XmlService xmlService) {
        // The field is cleared only when the departing service is the one currently held, so a
        // late unbind of a replaced service leaves its successor in place.
        if (this.xmlService == xmlService) {
            this.xmlService = null;
        }
    }

    public void bindIbs5FacadeService(Ibs5FacadeService ibs5FacadeService) {
        this.ibs5FacadeService = ibs5FacadeService;        
    }

    public void unbindIbs5FacadeService(Ibs5FacadeService ibs5FacadeService) {
        if (this.ibs5FacadeService == ibs5FacadeService) {
            this.ibs5FacadeService = null;
        }
    }


}
