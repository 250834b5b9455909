/*
 * Shows a document in an SWT Browser inside a JFace application window and remembers which
 * location it currently displays. showFile stores the location, opens the window, which builds the
 * browser in createContents the first time, and loads the URL; reset blanks the browser again.
 * Listeners hear about content changes from reset and about closing when the window content is
 * disposed, after which the list is emptied.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.event.IReportRenderListener;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * this is window to print a PDF documents
 *
 *
 *
 */
public class PrintWindow extends ApplicationWindow {

	public String fileLocation;

	/**
	 * A plain list, so a listener added twice is notified twice and remove drops one occurrence.
	 */
	List<IReportRenderListener> listener = new ArrayList<IReportRenderListener>();

	private Composite parent;

	private Browser browser;

	public PrintWindow(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Only stores the location; the browser exists only after showFile or open has built the
	 * contents.
	 */
	public PrintWindow(String fileLocation) {
		super(null);
		this.fileLocation = fileLocation;
	}

	@Override
	protected Control createContents(Composite parent) {
		this.parent = parent;
		getShell().setSize(600, 800);
		getShell().setText(
				Messages.getString("ReportRenderer.reportWindow")); //$NON-NLS-1$
		browser = new Browser(this.parent, SWT.NONE);

		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Closed is fired first, then reset sends content-changed, and only after both are
				// all listeners dropped.
				fireRendererClosed();
				reset();
				listener.clear();

			}

		});

		return super.createContents(parent);
	}

	public void showFile(String fileLocation) {
		this.fileLocation = fileLocation;
		// open builds the shell and browser on first use, so the null check below covers the case
		// where no contents were created.
		open();
		if (browser == null)
			return;
		browser.setUrl(fileLocation);

		// Restores a minimized window so the newly loaded document is visible.
		if (getShell().getMinimized())
			getShell().setMinimized(false);
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	/**
	 * The browser is blanked only when createContents has run and it is not yet disposed.
	 */
	public void reset() {
		fileLocation = null;
		if (browser != null && !browser.isDisposed())
			browser.setUrl("about:blank");
		fireRendererContentChanged();
	}

	public void addRendererListener(IReportRenderListener printRenderListener) {
		listener.add(printRenderListener);
	}

	public void removeRendererListener(
			IReportRenderListener printRenderListener) {
		listener.remove(printRenderListener);
	}

	void fireRendererClosed() {
		for (IReportRenderListener eachListener : listener) {
			eachListener.rendererClosed();
		}
	}

	void fireRendererContentChanged(){
		for (IReportRenderListener eachListener : listener) {
			eachListener.rendererContentChanged();
		}
	}

}
