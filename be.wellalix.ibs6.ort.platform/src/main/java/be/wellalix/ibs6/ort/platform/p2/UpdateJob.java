/*
 * Background job that checks for p2 updates and, if the update manager allows it and the user
 * agrees, installs them. run first rebuilds the provisioning context, then resolves an
 * UpdateOperation on half of a 200-tick progress budget and branches on the result. A cancel
 * throws, nothing to update returns, and an OK result either schedules the update for later or
 * asks the user through a dialog on the UI thread. If the user confirms, a backup is made and the
 * provisioning job runs on the remaining ticks. The UpdateManager records the outcome through
 * scheduleUpdate and unscheduleUpdate.
 */
package be.wellalix.ibs6.ort.platform.p2;

import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class UpdateJob extends Job {

	private final Logger log = Logger.getLogger(getClass());
	private UpdateManager updateManager;
	private ProvisioningContextManager provisioningContextManager;
	private IsabelEnvironment isabelEnvironment;
	
	/**
	 * Written by the dialog runnable on the UI thread and read on the job thread. It has to be a
	 * field because the anonymous runnable cannot assign a local variable.
	 */
	private boolean allowUpdate;
	
	
	public UpdateJob( UpdateManager updateManager, ProvisioningContextManager provisioningContextManager, IsabelEnvironment isabelEnvironment) {
		super(Messages.$("p2.update.install"));
		// isabelEnvironment is not checked here, yet the dialog's release-note link reads it.
		if (provisioningContextManager == null || updateManager == null) {
			throw new IllegalArgumentException("An ProvisioningContextManager and UpdateManager must be provided");
		}
		this.updateManager = updateManager;
		this.provisioningContextManager = provisioningContextManager;
		this.isabelEnvironment = isabelEnvironment;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@SuppressWarnings("null")
	@Override
	public IStatus run(IProgressMonitor monitor) {
		
		monitor.beginTask(Messages.$("p2.update.check"), IProgressMonitor.UNKNOWN);
		
		// Retrieve the provisioning context
		provisioningContextManager.initProvisioningContext();
		
		// Check for updates
		UpdateOperation operation = new UpdateOperation(new ProvisioningSession(provisioningContextManager.getAgent()));
		
		log.info("Checking for updates.");
		// 200 ticks are split as 100 for resolving and 100 for running the provisioning job.
		SubMonitor sub = SubMonitor.convert(monitor, Messages.$("p2.update.check"), 200);
		IStatus statusCheck = operation.resolveModal(sub.newChild(100));
		
		log.info("Resolving the update operation resulted in " + statusCheck );		
		// A cancelled resolve ends the job by throwing rather than by returning the CANCEL status.
		if (statusCheck.getSeverity() == IStatus.CANCEL) {
			log.info("The update operation has been canceled.");
			throw new OperationCanceledException("The autoupdate has been canceled.");
		} else if (statusCheck.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			log.info("There is nothing to update.");
			return statusCheck;
		} else if (statusCheck.getSeverity() == IStatus.OK) { // Update available
			
			// Check if p2 should perform the update
			if (updateManager.canUpdate()) {

				// syncExec blocks this job thread until the dialog closes, so allowUpdate holds
				// the user's answer when it is read below.
				Display.getDefault().syncExec( new Runnable() {
					@Override
					public void run() {
						MessageDialog dialog = new ConfirmUpdateMessageDialog();
						// open returns the index of the pressed button; Yes has index 0, which
						// equals MessageDialog.OK, so only Yes sets allowUpdate to true.
						allowUpdate = ( dialog.open() == MessageDialog.OK );
					}
				});
				

				if (allowUpdate) {

					// Create a backup of the installation before updating
					updateManager.backupBeforeUpdate();
					
					log.info("Executing a provisioning job to update the application.");
					// The backup has already been made when this null check runs, and a null job
					// ends the run as a cancel.
					final ProvisioningJob provisioningJob = operation.getProvisioningJob(sub);
					sub.setTaskName(Messages.$("p2.update.install"));
					if (provisioningJob == null) {
						log.fatal("There is no provisioning job available. You are probably trying an update to an IOR instance launched from an eclipse workspace");
						throw new OperationCanceledException("The autoupdate has been canceled.");
					}

					IStatus statusProvisioning = null;
					// Runtime failures are logged and rethrown, so the job ends by exception
					// without scheduling or unscheduling.
					try { statusProvisioning = provisioningJob.runModal(sub.newChild(100)); }
					catch (RuntimeException e) {
						log.fatal(e, e);
						throw e;
					}

					log.info("The provisioning job resulted in " + statusProvisioning );
					
					// When the user cancels provisioning, the update is scheduled again before the
					// cancel exception is thrown.
					if (statusProvisioning.getSeverity() == IStatus.CANCEL) {
						
						// abort the update on cancel and schedule it again
						log.info("The provisioning job has been canceled");
						updateManager.scheduleUpdate();
						throw new OperationCanceledException("The autoupdate has been canceled.");
						
					} else if (statusProvisioning.getSeverity() != IStatus.ERROR) {
						
						// the update was applied successfully
						log.info("The provisioning of application updates was succesful.");
						updateManager.unscheduleUpdate(); 
						return statusProvisioning;

					} else {
						
						// the error is only logged, the update stays scheduled
						log.fatal( "Unhandled provisioning status while executing job (" + statusProvisioning + ")" );
						// On ERROR the status is returned as it is and no unscheduleUpdate call is
						// made.
						return statusProvisioning;
						
					}
					
				} else { 
					
					// the user didn't want to install the available updates at this time
					log.info("The user didn't want to install the available updates");
					// When the user declines, the job returns CANCEL_STATUS without scheduling the
					// update.
					return Status.CANCEL_STATUS;
				}
				
			} else {
				// schedule the update for later
				updateManager.scheduleUpdate();
			}
		}

		// This is reached after scheduling when canUpdate is false, or when the resolve severity
		// is neither CANCEL nor OK.
		return statusCheck;
	}
	
	/**
	 * Non-static inner class, so the link listener can read the enclosing job's isabelEnvironment.
	 */
	private class ConfirmUpdateMessageDialog extends MessageDialog {

		public ConfirmUpdateMessageDialog() {
			// A new Shell serves as parent each time. The message is null because createDialogArea
			// supplies the text, and Yes (index 0) is the default button.
			super(new Shell(Display.getDefault()),
					Messages.$("p2.update.available.title"), null,
					null,
					MessageDialog.CONFIRM,
					new String[] {
						IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {

		    // A Link renders the anchor markup in the message as clickable text.
		    Link link = new Link(parent, SWT.NONE);
		    link.setText(Messages.$("p2.update.available.message"));
		    link.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// Program.launch opens the release-note URL with the program the operating
					// system associates with it.
					Program.launch(isabelEnvironment.getReleaseNoteUrl());
				}
			});
			return link;
		}

	}
}
