package be.wellalix.ibs6.ort.synchronization;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Tracks whether IBS5 data still has to be imported, and loads IBS5 XML exports either from a
 * given location or from the location the IBS5 Collector returns.
 */
public interface Ibs5SynchronizationService {

    /**
     * @return true if the application was launched for the first time or first time after an IBS5 import; false otherwise.
     */
    boolean importIbs5Data();

    /**
     * Set the import IBS5 flag to true.
     */
    void setToImportIbs5Data();

    /**
     * Set the import IBS5 flag to false and perform any clean up after the import.
     */
    void importIbs5DataCompleted();

    /**
     * Load the IBS5 accounts & transactions stored at the path parameter.
     *
     * @param progressMonitor
     * @param path the location which contains the xml exports
     */
    void synchronizeIbs5Data(IProgressMonitor progressMonitor, URL path);

    /**
     *  Launches the IBS5 Collector tool for doing the synchronization 
     * @param progressMonitor
     */
    void collectAndSynchronizeIbs5Data(IProgressMonitor progressMonitor);

    /**
     * @return true if IBS5 is installed, false otherwise.
     */
    boolean isIBS5Installed();

}
