package be.wellalix.ibs6.ort.common;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMessages;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Progress dialog whose button bar holds at most the run-in-background button; the inherited
 * buttons are never created because the override does not call super.
 */
public class ProgressMonitorWithoutButtonDialog extends ProgressMonitorDialog {

	Job job;

	/**
	 * Create the dialog.
	 * 
	 * @param shell
	 * @param job
	 */
	public ProgressMonitorWithoutButtonDialog(Shell shell, Job job) {
		super(shell);
		this.job = job;
	}

	/**
	 * Create contents of the button bar: only the run in background button,
	 * and only when a job is set.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// With a null job no button is added, since the background button's handler uses the job.
		if (job != null)
			createRunBackgroundButton(parent);
	}

	/**
	 * Create the button for running in the background
	 * 
	 * @param parent
	 *            the parent widget.
	 */
	void createRunBackgroundButton(Composite parent) {
		// Run in Background
		Button backgroundButton = createButton(parent,
				IDialogConstants.CLOSE_ID,
				ProgressMessages.ProgressMonitorFocusJobDialog_RunInBackgroundButton, true);
		backgroundButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				/*
				 * Mark the job as no longer running in the dialog.
				 */
				job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG,
						Boolean.FALSE);
				// This only closes the dialog; the job keeps running.
				// The 4.x workbench has no animation towards the progress area.
				finishedRun();
			}
		});
	}

	/**
	 * Opens the receiver and schedules the job. Does nothing when no job
	 * is set.
	 */
	public void show() {
		if (job == null)
			return;

		// The dialog is opened before the job is scheduled, so it already exists when the job
		// starts.
		this.open();
		job.schedule();
	}

	/**
	 * The job run is done, this dialog gets closed.
	 */
	public void finishedRun() {
		// Closing only the dialog does not cancel the job.
		close();
	}
}
