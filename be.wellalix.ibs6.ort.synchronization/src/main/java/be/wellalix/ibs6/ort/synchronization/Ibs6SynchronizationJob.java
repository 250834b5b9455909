/*
 * Runs an IBS6 synchronization as an Eclipse background job through the injected service and
 * reports the outcome to the user in dialogs. When both dates are set it reimports that range;
 * otherwise it runs the default synchronization. In run, each failure type is mapped to a log
 * entry and an information or error dialog. Cancellation is the only case that returns
 * CANCEL_STATUS. Because run executes on a job worker thread, the dialogs are posted to the SWT
 * display thread asynchronously. CIS error codes are turned into texts through message keys
 * prefixed with CIS_ERROR_.
 */
package be.wellalix.ibs6.ort.synchronization;

import be.wellalix.ibs6.ort.model.library.exception.BackEndException;
import be.wellalix.ibs6.ort.model.library.exception.CISException;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.Calendar;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Ibs6SynchronizationJob extends Job {

    /** The message key prefix of CIS error code messages */
    public static final String CIS_ERROR_KEY = "CIS_ERROR_";

    private final Logger log = Logger.getLogger(getClass());

    /** The synchronization service used to assist in the syncing. */
    private Ibs6SynchronizationService ibs6SynchronizationService;

    /** The from-date to import to. */
    private Calendar from;

    /** The to-date to import to. */
    private Calendar to;

    /**
     * This constructor leaves from and to null, so run takes the default synchronization path.
     */
    public Ibs6SynchronizationJob(Ibs6SynchronizationService ibs6SynchronizationService) {
        super(Messages.$("ImportView.synchronizing"));
        this.ibs6SynchronizationService = ibs6SynchronizationService;
        init();
    }

    /**
     * Both dates must be non-null for run to reimport; if either one is null, the default
     * synchronization runs instead.
     */
    public Ibs6SynchronizationJob(Calendar from, Calendar to, Ibs6SynchronizationService ibs6SynchronizationService) {
        super(Messages.$("ImportView.synchronizing"));
        this.from = from;
        this.to = to;
        this.ibs6SynchronizationService = ibs6SynchronizationService;
        init();
    }

    private void init() {
        // Marking the job as a user job and not a system job makes it visible in the platform's
        // progress reporting.
        setUser(true);
        setSystem(false);
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        try {
            if (from != null && to != null) {
                ibs6SynchronizationService.reimportIBS6Data(monitor, from, to);
            } else {
            ibs6SynchronizationService.synchronizeIBS6Data(monitor);
            }
            // The success dialog is reached only when the service call returns normally.
            openInformationDialog(Messages.$("ImportView.synchsuccessful"));
        } catch (OperationCanceledException e) {
            log.info("The Synchronization has been canceled by the user");
            // Cancellation ends the job with CANCEL_STATUS and shows no dialog.
            return Status.CANCEL_STATUS;
        } catch (NoDataFoundException e) {
            // This repeats the from/to test in run so the log names the range that was actually
            // requested.
            if (from != null && to != null) {
              log.info("No data was found for the period " + from.getTime() + " - " + to.getTime());
            } else {
                log.info("No data was found for the default synchronization period");
            }
            openInformationDialog(Messages.$("ImportView.nodatafound"));
        } catch (SynchronizationLockException e) {
            log.error("An other synchronization process was already running");
            openErrorDialog(Messages.$("ApplicationWorkbenchContent.anotherSyncInstance")); //$NON-NLS-1$
        } catch (CISException e) {
            // Math.abs makes negative and positive codes share one message key, so an error of -12
            // looks up CIS_ERROR_12.
            int errorCode = Math.abs(e.getError());
            log.error("CIS Error Code: " + errorCode, e);
            openErrorDialog(getCisErrorMessage(errorCode));
        } catch (BackEndException e) {
            String errorMessageKey = e.getMessage();
            log.error("Backend exception: "+ errorMessageKey);
            // This one backend key is a missing subscription and is shown as information; any
            // other key is shown as the generic sync error followed by the raw key.
            if ("Exception.MC_CISUserNotSubscribedToApplicationModule".equals(errorMessageKey)) {
                openInformationDialog(Messages.$("ApplicationWorkbenchContent.noSubscriptionInfo")); //$NON-NLS-1$
            } else {
                openErrorDialog(Messages.$("ImportView.IBS6Syncherror") + "\n" + errorMessageKey); //$NON-NLS-1$
            }
        } catch (Exception e) {
            openErrorDialog(Messages.$("ImportView.IBS6Syncherror")); //$NON-NLS-1$
        }
        // Every handled failure except cancellation still returns OK_STATUS, so the dialogs are
        // the user's only sign that something went wrong.
        return Status.OK_STATUS;
    }

    /**
     * Opens an information (OK) dialog
     *
     * @param key the information text to display.
     */
    private void openInformationDialog(final String key) {
        // asyncExec queues the runnable on the UI thread and returns at once, so run does not wait
        // for the user to dismiss the dialog.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                MessageDialog.openInformation(new Shell(Display.getDefault()), Messages
                        .$("ApplicationWorkbenchWindowAdvisor.windowTitle"), key); //$NON-NLS-1$
            }
        });
    }

    /**
     * Opens an error (OK) dialog
     *
     * @param key the error text to display.
     */
    private void openErrorDialog(final String key) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(new Shell(Display.getDefault()), Messages
                        .$("ApplicationWorkbenchWindowAdvisor.windowTitle"), key); //$NON-NLS-1$
            }
        });
    }

    /**
     * A translation counts as missing when Messages.$ returns the key unchanged; for example, with
     * no entry for CIS_ERROR_12, code 12 falls back to the generic IBS6 sync error text.
     */
    public static String getCisErrorMessage(int cisErrorCode) {
        String key = CIS_ERROR_KEY + cisErrorCode;
        String value = Messages.$(key);
        if (key.equals(value)) {
            value = Messages.$("ImportView.IBS6Syncherror");
        }
        return value;
    }
}
