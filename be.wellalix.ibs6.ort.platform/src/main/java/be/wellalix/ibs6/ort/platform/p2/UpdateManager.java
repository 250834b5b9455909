/*
 * Keeps the update state for the installed application in the shared config from
 * IsabelEnvironment: the UPDATE_SCHEDULED and P2_SETUP keys, each counted as set only when equal
 * to the string "true". bindIsabelEnvironment must run before any other method, because every
 * method reads that environment and binding it also copies the install p2 folder to the shared
 * location once. The public entry points check the schedule flag and isUpdateEnabled, then either
 * run UpdateJob, ask for an elevated restart or post a notice. The updateDelayed field lasts for
 * this instance only, so a refused restart holds off updates until the next run.
 */
package be.wellalix.ibs6.ort.platform.p2;

import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.util.IOUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;
import be.wellalix.ibs6.ort.util.notifier.NotificationType;
import be.wellalix.ibs6.ort.util.notifier.NotifierDialog;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UpdateManager {
	private final Logger log = Logger.getLogger(getClass());
	
	private final String UPDATE_DISABLED = "UPDATE_DISABLED";
	private final String UPDATE_SCHEDULED = "UPDATE_SCHEDULED";
	private final String P2_SETUP = "P2_SETUP";
	private final String P2_FOLDER = "p2";

	private IsabelEnvironment isabelEnvironment;
	private ProvisioningContextManager provisioningContextManager;

	/**
	 * Set when the user declines the elevated restart; never reset, so performScheduledUpdate
	 * stays inert for the rest of this instance's life.
	 */
	private boolean updateDelayed = false;

	/**
	 * Copies the p2 folder only when P2_SETUP is not "true"; for install location X and shared
	 * location Y it copies X/p2 into Y/p2.
	 */
	private void setupP2Folder() {
		if (!isP2Setup()) {
			log.info("Setup of the shared P2 folder");
			File installFolder = new File(isabelEnvironment
					.getInstallLocation() + File.separator + P2_FOLDER);
			File sharedFolder = new File(isabelEnvironment.getSharedLocation()
					+ File.separator + P2_FOLDER);

			log.info("P2 install location = " + installFolder);
			log.info("P2 shared location = " + sharedFolder);

			try {
				log
						.info("Copying the P2 folder from the install to the shared location");
				FileUtils.copyDirectory(installFolder, sharedFolder);
			} catch (IOException e) {
				log.fatal("Failed to setup the P2 in the shared location.", e);
				// Throwing before markP2Setup leaves the flag unset, so the next bind tries the
				// copy again.
				throw new RuntimeException(
						"Failed to setup the P2 in the shared location.", e);
			}

			markP2Setup();
		}
	}

	/**
	 * Offers an elevated restart only when an update is scheduled, updates are enabled and the
	 * install folder cannot be written.
	 */
	public void askToRestartAsAdminIfNeededForUpdates() {
		if (!isUpdateScheduled())
			return;

		if (isUpdateEnabled()) {
			if (!canUpdate()) {
				restartAsAdmin();
			}
		}
	}

	public void performScheduledUpdate() {
		if (!isUpdateScheduled())
			return;

		if (isUpdateEnabled()) {
			// Set by restartAsAdmin after a refusal, so the user is not asked again in this run.
			if (updateDelayed)
				return;

			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display
					.getDefault().getActiveShell());
			dialog.open();

			IProgressMonitor progressMonitor = dialog.getProgressMonitor();

			progressMonitor.beginTask(Messages.$("p2.update.install"),
					IProgressMonitor.UNKNOWN);

			UpdateJob job = new UpdateJob(this, provisioningContextManager,
					isabelEnvironment);
			// run executes the job on this thread with a null monitor, so the dialog shows only
			// the indeterminate task started above.
			IStatus result = job.run(new NullProgressMonitor());

			progressMonitor.done();

			if (result.isOK()) {
				MessageDialog.openInformation(new Shell(Display.getDefault()),
						Messages.$("p2.update.succes.title"),
						Messages.$("p2.update.succes.message"));
				// On success the workbench is closed so the updated install is used on the next
				// start.
				PlatformUI.getWorkbench().close();
			} else {
				// A cancel is only logged, while any other non-OK status shows the failure dialog.
				if (result.getSeverity() == IStatus.CANCEL) {
					log.info("The user canceled the update");
				} else {
					MessageDialog.openError(new Shell(Display.getDefault()),
							Messages.$("p2.update.failure.title"), Messages
									.$("p2.update.failure.message"));
				}
			}

			dialog.close();
		}
	}

	/**
	 * An unscheduled update starts UpdateJob as a non-user background job; when one is already
	 * scheduled and the install folder cannot be written, the user is reminded instead.
	 */
	public void liveUpdate() {
		log.info("Trying to do a live update.");
		if (isUpdateEnabled()) {
			if (!isUpdateScheduled()) {
				UpdateJob job = new UpdateJob(this, provisioningContextManager,
						isabelEnvironment);
				job.setUser(false);
				job.schedule();
			} else {
				if (!canUpdate())
					notifyUpdateAvailable();
			}
		}
	}

	/**
	 * Writability is probed twice: through canWrite, then by creating and deleting a "writeTest"
	 * file in the install folder. Any exception from that probe gives false. If the file already
	 * exists, createNewFile returns false without throwing, so the result stays true.
	 */
	public boolean canUpdate() {
		boolean result = true;
		File installLocation = new File(Platform.getInstallLocation().getURL()
				.getFile());
		if (installLocation.canWrite()) {
			try {
				File tempFile = new File(installLocation.getAbsolutePath()
						+ File.separator + "writeTest");
				tempFile.createNewFile();
				tempFile.delete();
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = false;
		}

		log.info(result ? "The current user has enough privileges to perform the update"
				: "The current user does not have enough privileges to perform the update");

		return result;
	}

	/**
	 * A yes launches an elevated instance and closes this workbench, while a no sets
	 * updateDelayed.
	 */
	private void restartAsAdmin() {
		log.info("Requesting the user to restart as admin.");

		if (MessageDialog.openQuestion(new Shell(Display.getDefault()),
				Messages.$("p2.update.restart.admin.title"), Messages
						.$("p2.update.restart.admin.message"))) {
			isabelEnvironment.launchElevated();
			PlatformUI.getWorkbench().close();
		} else {
			log
					.info("The user didn't want to restart as admin. The update remains scheduled but will not be pefomed during this program execution.");
			updateDelayed = true;
		}
	}

	/**
	 * The flag is written to the shared config and saved before the notice is posted, so a later
	 * isUpdateScheduled sees it.
	 */
	public void scheduleUpdate() {
		log.debug("Scheduling update");
		Properties props = isabelEnvironment.getSharedConfig();
		props.setProperty(UPDATE_SCHEDULED, "true");
		isabelEnvironment.saveSharedConfig(props);

		notifyUpdateAvailable();
	}

	/**
	 * Stores "false" rather than removing the key; isUpdateScheduled treats both the same.
	 */
	public void unscheduleUpdate() {
		log.debug("Unscheduling updates");
		Properties props = isabelEnvironment.getSharedConfig();
		props.setProperty(UPDATE_SCHEDULED, "false");
		isabelEnvironment.saveSharedConfig(props);

		notifyUpdateDone();
	}

	public boolean isUpdateScheduled() {
		Properties props = isabelEnvironment.getSharedConfig();
		// A missing key or any value other than exactly "true" counts as not scheduled.
		boolean result = "true".equals(props.getProperty(UPDATE_SCHEDULED));
		log.info(result ? "An update has been scheduled"
				: "There are no updates scheduled");
		return result;
	}

	private boolean isUpdateEnabled() {
		// Updates are currently always disabled.
		return false;
	}

	private boolean isP2Setup() {
		Properties props = isabelEnvironment.getSharedConfig();
		boolean result = "true".equals(props.getProperty(P2_SETUP));
		log.info(result ? "P2 has already been setup"
				: "P2 has not yet been setup");
		return result;
	}

	private void markP2Setup() {
		Properties props = isabelEnvironment.getSharedConfig();
		props.setProperty(P2_SETUP, "true");
		isabelEnvironment.saveSharedConfig(props);
	}

	public void notifyUpdateDone() {
		// The notice goes through the workbench display, so this needs a running workbench, unlike
		// notifyUpdateAvailable.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				NotifierDialog.notify(Messages
						.$("p2.update.notification.title"), Messages
						.$("p2.update.notification.message"),
						NotificationType.HINT);
			}
		});
	}

	private void notifyUpdateAvailable() {
		// Called before the workbench exists when the database is newer: the notice waits for the
		// display's event loop.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				NotifierDialog.notify(Messages
						.$("p2.update.available.notification.title"), Messages
						.$("p2.update.available.notification.message"),
						NotificationType.HINT);
			}
		});
	}

	/**
	 * Zips the database location into a fixed file name in the shared location.
	 */
	public void backupBeforeUpdate() {
		log.info("Backing up the DB before we perform the update.");
		IOUtil.archiveToZip(isabelEnvironment.getDatabaseLocation(),
				isabelEnvironment.getSharedLocation() + File.separator
						+ "IOR-before-update.iorbackup");
	}

	/**
	 * Setting the field first is required because setupP2Folder reads it through isP2Setup and the
	 * location getters.
	 */
	public void bindIsabelEnvironment(IsabelEnvironment isabelEnvironment) {
		this.isabelEnvironment = isabelEnvironment;

		setupP2Folder();
	}

	public void unbindIsabelEnvironment(IsabelEnvironment isabelEnvironment) {
		// The field is cleared only when the same instance is unbound, so unbinding an old
		// environment after a new one was bound keeps the new one.
		if (this.isabelEnvironment == isabelEnvironment) {
			this.isabelEnvironment = null;
		}
	}

	public void bindProvisioningContextManager(
			ProvisioningContextManager provisioningContextManager) {
		this.provisioningContextManager = provisioningContextManager;
	}

	/**
	 * Uses the same identity check as unbindIsabelEnvironment.
	 */
	public void unbindProvisioningContextManager(
			ProvisioningContextManager provisioningContextManager) {
		if (this.provisioningContextManager == provisioningContextManager) {
			this.provisioningContextManager = null;
		}
	}
}
