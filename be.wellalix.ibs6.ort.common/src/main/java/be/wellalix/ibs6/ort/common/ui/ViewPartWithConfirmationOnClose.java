/*
 * Uses the workbench save protocol only to ask a question when the view closes. The workbench sees
 * the view as dirty through isDirty and isSaveOnCloseNeeded, then calls promptToSaveOnClose. That
 * method shows the yes/no dialog and answers NO to close without saving, or CANCEL to stay open.
 * setDirty changes the flag and fires PROP_DIRTY so the workbench reads it again.
 */
package be.wellalix.ibs6.ort.common.ui;

import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.part.ViewPart;

/**
 * View that asks the user to confirm before it is closed. A new view is dirty: closing it from its
 * tab or through hideView shows getConfirmationMessage() as a yes/no question; yes closes the view
 * without saving, no keeps it open. Calling setDirty(false) lets the view close silently, as
 * FilterView does after applying its filter and the platform does before quitting. Nothing is
 * saved: the dirty flag only drives the confirmation.
 */
public abstract class ViewPartWithConfirmationOnClose extends ViewPart implements ISaveablePart2 {

	Logger logger = Logger.getLogger(ViewPartWithConfirmationOnClose.class);

	/**
	 * No caller ever marks these views dirty, so they start dirty in order to ask on close.
	 */
	private boolean dirty = true;

	/**
	 * Sets the dirty flag and tells the workbench when it changes.
	 * 
	 * @param dirty
	 *            true to ask for confirmation on close, false to close without asking.
	 */
	public void setDirty(boolean dirty) {
		// The property event fires only on a real change, so repeated setDirty(false) calls notify
		// nobody.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	/**
	 * @return the question asked when the dirty view is closed.
	 */
	protected abstract String getConfirmationMessage();

	/**
	 * Asks getConfirmationMessage(). Yes makes the view clean and closes it without saving (NO),
	 * anything else keeps it open (CANCEL).
	 */
	@Override
	public int promptToSaveOnClose() {
		// openQuestion blocks until the user answers; closing the dialog without an answer returns
		// false, so the view stays open.
		boolean close = MessageDialog.openQuestion(getSite().getShell(),
				Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), //$NON-NLS-1$
				getConfirmationMessage());
		logger.debug("Confirmation on close of " + getPartName() + ": " + close); //$NON-NLS-1$ //$NON-NLS-2$
		if (close) {
			// The 4.x workbench keeps the closed part: clean, a restart or quitting does not ask again.
			setDirty(false);
		}
		return close ? ISaveablePart2.NO : ISaveablePart2.CANCEL;
	}

	/**
	 * Nothing to save; the view stays dirty so that closing it still asks.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Save As is never offered, as nothing is saved.
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// Reads the same flag as isDirty, so after a yes answer both report false.
		return dirty;
	}
}
