package be.wellalix.ibs6.ort.reports.renderer;

import be.wellalix.ibs6.ort.common.controls.PDFBrowser;
import be.wellalix.ibs6.ort.common.event.IReportRenderListener;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.model.library.util.NotYetPrintedCache;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This class renders the report file to Report view
 */
public class ReportRenderer extends ApplicationWindow {

	/**
	 * This String field is to give file type
	 */
	public String fileType;
	/**
	 * This String field is to the file path
	 */
	public String file;
	/**
	 * Defaults to false, so the two-argument constructor never asks whether to mark statements as
	 * printed.
	 */
	private boolean showPrintQuestion;

	List<IReportRenderListener> listener = new ArrayList<IReportRenderListener>();

	/**
	 * This constructor is passing the shell object of the parent object
	 * 
	 * @param parentShell Shell Object of parent component
	 */
	public ReportRenderer(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * This constructor is assigning fileType and file values
	 * 
	 * @param fileType File type of the report to render
	 * @param file     Output file of the report to render
	 */
	public ReportRenderer(String fileType, String file) {
		// The window is created without a parent shell.
		super(null);
		this.fileType = fileType;
		this.file = file;
	}

	/**
	 * @param fileType    File type of the report to render
	 * @param file        Output file of the report to render
	 * @param askToMarked Asks Yes or No question whether to mark the statements
	 *                    as printed when the window closes
	 */
	public ReportRenderer(String fileType, String file, boolean askToMarked) {
		this(fileType, file);
		this.showPrintQuestion = askToMarked;
	}

	/**
	 * This method adds the report content to the report view
	 */
	@Override
	protected Control createContents(Composite parent) {
		Shell shell = getShell();
		shell.setSize(600, 800);
		shell.setText(Messages.getString("ReportRenderer.reportWindow"));

		// fileType must not be null, and the match is exact and case-sensitive. For "xls" the file
		// goes to the operating system's associated program and nothing is added to parent. Any
		// other type is loaded in an embedded browser.
		if (fileType.equals("pdf"))
			showPDF(parent);
		else if (fileType.equals("xls"))
			Program.launch(file);
		else
			showFile(parent, file);
		// Order on disposal: close the window, notify listeners, then ask the print question.
		// Listeners therefore run before the statements can be marked.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				close();
				fireRendererClosed();
				openPrintConfirmationDialog();
			}
		});

		// The default window contents are created after the report content.
		return super.createContents(parent);
	}

	void showPDF(Composite parent) {
		final PDFBrowser browser = new PDFBrowser(parent);
		browser.createPDFBrowser();
		browser.showFile(file);

		// Ties the PDF browser's lifetime to parent, so closing the view also closes the browser.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				browser.close();
			}

		});
	}

	void showFile(Composite parent, String url) {
		Browser browser = new Browser(parent, SWT.NONE);
		// url is passed as given, here the report file path.
		browser.setUrl(url);

	}

	/**
	 * This method opens the Yes or No dialog box asking whether to mark the statements as printed
	 */
	private void openPrintConfirmationDialog() {
		// The dialog opens only when showPrintQuestion is true. Yes marks every id held in
		// NotYetPrintedCache as printed.
		if (showPrintQuestion && MessageDialog.openQuestion(getShell(),
				Messages.getString("ReportRenderer.accountStatementsPrintConfirmationTitle"),
				Messages.getString("ReportRenderer.accountStatementsPrintConfirmationMessage"))) {
			// mark the statements as printed
			StatementDao sDao = ReportsActivator.getStatementDao();
			sDao.setStatementsPrinted(NotYetPrintedCache.getStmtIds());
			// Cleared only after marking, since clearing first would leave no ids to mark.
			// Clearing also keeps a later Yes from marking the same ids again.
			NotYetPrintedCache.clearCache();
		}
	}
	/**
	 * Add the renderer listener to the listener list
	 */
	public void addRendererListener(IReportRenderListener listener) {
		// Duplicates are kept, so a listener added twice is notified twice. remove drops only one
		// entry.
		this.listener.add(listener);
	}

	/**
	 * Remove the renderer listener from the listener list
	 */
	public void removeRendererListener(IReportRenderListener listener) {
		this.listener.remove(listener);
	}

	/**
	 * Notifies all listeners that the renderer was closed
	 */
	void fireRendererClosed() {
		// Iterates the live list, so a listener that adds or removes listeners during notification
		// gets a ConcurrentModificationException.
		for (IReportRenderListener l : listener)
			l.rendererClosed();
	}

}
