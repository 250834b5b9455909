/*
 * Starts the desktop application: it creates the SWT display, prepares the database behind a
 * progress dialog, and maps each database failure state to an error dialog and early exit, or, for
 * a newer database, to a scheduled update. It then lets the update manager ask about restarting as
 * administrator and takes an exclusive file lock in the configuration area, so that only the
 * instance holding the lock runs the workbench. In a finally block the display is disposed and the
 * lock released. stop() closes the workbench on the UI thread and also releases the lock.
 */
package be.wellalix.ibs6.ort.platform;

import be.wellalix.ibs6.ort.database.DBState;
import be.wellalix.ibs6.ort.database.DatabaseException;
import be.wellalix.ibs6.ort.database.DatabaseManager;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.platform.activator.PlatformActivator;
import be.wellalix.ibs6.ort.platform.p2.UpdateManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class Application implements IApplication {
	private final Logger log = Logger.getLogger(getClass());
	/**
	 * The channel and lock stay open for the whole workbench run; releaseLock can be reached from
	 * both start and stop, so it checks each for null before closing.
	 */
	private FileChannel channel;
	private FileLock lock;

	public Object start(IApplicationContext context) throws Exception {
		log.info("Start Acme Offline Reporting Application v3.1.0-535"); //$NON-NLS-1$
		// CHECK IF WE ALREADY HAVE AN ACTIVE DATABASE
		Display display = PlatformUI.createDisplay();
		// Stays EXIT_OK unless the workbench actually runs and returns a restart code.
		int result = IApplication.EXIT_OK;
		final UpdateManager updateManager = PlatformActivator.getUpdateManager();
		DatabaseManager databaseManager = PlatformActivator.getDatabaseManager();
		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(new Shell(display));
		// The dialog is opened before preparation so the database work can report progress through
		// its monitor; every path out of the try closes it.
		dialog.open();
		try {
			databaseManager.prepareDatabase(dialog.getProgressMonitor());
			dialog.close();
		} catch (DatabaseException e) {
			dialog.close();
			DBState state = e.getDbState();
			switch (state) {
			case PILOT:
				MessageDialog.openError(new Shell(display), Messages.$("p2.db.inconsistent.title"), Messages.$("p2.db.inconsistent.message")); //$NON-NLS-1$ //$NON-NLS-2$
				return IApplication.EXIT_OK;
			case NEWER:
				// Only this state lets startup continue; the update is just scheduled here and
				// carried out later in the workbench advisor's preStartup.
				log.warn("The db is newer than the current software, scheduling update.");
				updateManager.scheduleUpdate();
				break;
			case INCONSISTENT:
				MessageDialog.openError(new Shell(display), Messages.$("p2.db.inconsistent.title"), Messages.$("p2.db.inconsistent.message")); //$NON-NLS-1$ //$NON-NLS-2$
				return IApplication.EXIT_OK;
			case IN_USE:
				MessageDialog.openError(new Shell(display), Messages.$("databaseInUse.messageTitle"), Messages.$("databaseInUse.messageBody")); //$NON-NLS-1$ //$NON-NLS-2$
				return IApplication.EXIT_OK;
			// Any other state ends the application silently with EXIT_OK.
			default:
				return IApplication.EXIT_OK;
			}
		} catch (Exception e) {
			// Any non-database exception during preparation is logged as fatal and shown with the
			// same inconsistent-database message.
			log.fatal("Failed to prepare the Database.", e);
			MessageDialog.openError(new Shell(display), Messages.$("p2.db.inconsistent.title"), Messages.$("p2.db.inconsistent.message")); //$NON-NLS-1$ //$NON-NLS-2$
			return IApplication.EXIT_OK;
		}
		updateManager.askToRestartAsAdminIfNeededForUpdates();
		try {
			// createLock returns false when another process, or this JVM, already holds the lock
			// file; the workbench is then not started and result stays EXIT_OK.
			if (createLock()) {
				result = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor(updateManager));
			} else {
				MessageDialog.openInformation(new Shell(display), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages.getString("Application.error.alreadyActive"));
				// Tells the launcher that the application is running, which among other things
				// lets it take down a splash screen.
				context.applicationRunning();
			}

			// Translates the workbench restart code into the Equinox restart code so the launcher
			// starts the application again.
			if (result == PlatformUI.RETURN_RESTART) {
				result = IApplication.EXIT_RESTART;
			}
		} finally {
			// Because this runs in finally, the lock is released even if the workbench run throws.
			display.dispose();
			releaseLock();
		}
		log.info("Stop Acme Offline Reporting Application v3.1.0-535"); //$NON-NLS-1$
		return result;
	}

	public void stop() {
		log.info("Stop Acme Offline Reporting Application v3.1.0-535"); //$NON-NLS-1$

		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		final Display display = workbench.getDisplay();
		// workbench.close must run on the display thread, so it is sent there synchronously; the
		// isDisposed check skips it once the display is gone.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
		releaseLock();
	}

	private boolean createLock() throws IOException {
		boolean result = false;

		// The lock file lives in the configuration location, so instances sharing that
		// configuration area exclude each other.
		String filePath = Platform.getConfigurationLocation().getURL().getPath();
		File lck = new File(filePath + File.separator + "ort.lck");
		if (!lck.exists()) {
			lck.createNewFile();
		}

		RandomAccessFile raf = new RandomAccessFile(lck, "rw");
		channel = raf.getChannel();

		try {
			// tryLock returns null instead of blocking when another process holds the lock, and
			// this JVM holding it raises OverlappingFileLockException; both count as failure.
			lock = channel.tryLock();
			if (lock != null) {
				result = true;
			}
		} catch (OverlappingFileLockException e) {
			result = false;
		}

		return result;
	}

	private void releaseLock() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			log.error("Error occured while releasing the lock.", e);
		}
	}
}
