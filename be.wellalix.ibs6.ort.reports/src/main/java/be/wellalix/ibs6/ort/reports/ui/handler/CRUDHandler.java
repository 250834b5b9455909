/*
 * Handles the New, Edit, Copy, Delete and Print commands of the report views by comparing each
 * command's name with English literals. New, Edit and Copy build a semicolon-separated string of
 * the English view title, the report name and the mode, then open the report wizard view with that
 * string. Delete removes the selected report after the user confirms. Print runs a background job
 * that checks the output file is free, designs and generates the report, shows it, and then asks
 * whether account statements should be marked as printed. The selected report and the shell are
 * fields shared by execute, the job and renderListener, so execute must set them before the
 * listener can prompt.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.controls.PrintRenderer;
import be.wellalix.ibs6.ort.common.controls.PrintWindow;
import be.wellalix.ibs6.ort.common.event.IReportRenderListener;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.library.exception.ErrorCode;
import be.wellalix.ibs6.ort.model.library.exception.OrtException;
import be.wellalix.ibs6.ort.model.library.util.NotYetPrintedCache;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.reports.renderer.ReportDataSet;
import be.wellalix.ibs6.ort.reports.util.LangUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This handler class is implemented to handle common operations such as delete,
 * new, edit, copy, print etc,
 */

public class CRUDHandler extends AbstractHandler implements IHandler {

	Logger logger = Logger.getLogger(CRUDHandler.class);
	/**
	 * Set only when the first element of the current selection is a Report. Otherwise the value
	 * from an earlier execute stays in place, and commands that need a report return early while
	 * it is null.
	 */
	Report selectedReport = null;
	PrintWindow renderer = null;
	/**
	 * Taken from the active part on each execute. renderListener does nothing until this is set.
	 */
	Shell shell;

	/**
	 * The print job attaches this listener to report windows. When a window closes, it asks
	 * whether to mark statements as printed, but only for the three named account statement types.
	 */
	IReportRenderListener renderListener = new IReportRenderListener() {

		@Override
		public void rendererClosed() {
			if (shell == null)
				return;
			// Reads the current selectedReport field rather than a copy made at print time, so a
			// later selection changes which type is checked.
			if (selectedReport.getType().equals("Full Account Statement")
					|| selectedReport.getType().equals("Listed Account Statement")
					|| selectedReport.getType().equals("Condensed Account Statement")) {
				openPrintConfirmationDialog(shell);
			}
		}

		// Left empty: content changes need no action here.
		public void rendererContentChanged() {

		}
	};

	/**
	 * This method opens a new, edit, copy, delete window and calls print method
	 * based on the user choice
	 * @param event This instance of execution event is to pass into method params
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		final IWorkbenchPart part = HandlerUtil.getActivePart(event);
		// Stored because renderListener needs a shell after execute has returned.
		shell = part.getSite().getShell();
		logger.debug("Report type :" + LangUtil.getEnglishName(part.getTitle()));

		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// An empty or non-structured selection leaves selectedReport unchanged.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {

			Object firstElement = ((IStructuredSelection) selection).getFirstElement();

			if (firstElement instanceof Report) {
				selectedReport = (Report) ((IStructuredSelection) selection).getFirstElement();
			}
		}

		try {
			// getName throws NotDefinedException when the command is undefined; the catch at the
			// bottom logs it and execute returns null.
			String commandName = event.getCommand().getName();
			logger.debug(
					"Command name is :" + commandName + " from properties " + Messages.getString("ReportView.new"));
			// Names are compared with English literals after trimming, so a command name that
			// matches none of them falls through and execute returns null.
			if (commandName.trim().equals("New")) {
				logger.debug("Creating new report of type :" + LangUtil.getEnglishName(part.getTitle()));
				// Example: a view whose English title is T yields "T;New T;" followed by
				// ICommonConstant.NEW, meaning type, proposed name and mode.
				StringBuilder newString = new StringBuilder();
				newString.append(LangUtil.getEnglishName(part.getTitle()));
				newString.append(";");
				newString.append("New ");
				newString.append(LangUtil.getEnglishName(part.getTitle()));
				newString.append(";");
				newString.append(ICommonConstant.NEW);
				openView(newString.toString());
				return null;
			} else if (commandName.trim().equals("Edit")) {
				if (selectedReport == null)
					return null;
				// Default reports cannot be edited; for them the command does nothing and shows no
				// message.
				if (!selectedReport.isDefaultReport()) {
					logger.debug("Editing the report :" + selectedReport.getName());
					editReport(part, selectedReport);
				}
				return null;
			} else if (commandName.trim().equals("Copy")) {
				if (selectedReport == null)
					return null;
				logger.debug("Copying the report :" + selectedReport.getName());
				// Built as English view title, report name and COPY, the same layout editReport
				// uses with EDIT.
				StringBuilder copyString = new StringBuilder();
				copyString.append(LangUtil.getEnglishName(part.getTitle()));
				copyString.append(";");
				copyString.append(selectedReport.getName());
				copyString.append(";");
				copyString.append(ICommonConstant.COPY);

				// account statement reports also pass the statement type; the generic type becomes a full statement
				if (LangUtil.getEnglishName(part.getTitle()).equals("Account statements reports")) {
					copyString.append(";");
					if (selectedReport.getType().equals("Account statements reports"))
						copyString.append("Full Account Statement");
					else
						copyString.append(selectedReport.getType());
				}

				openView(copyString.toString());
				return null;
			} else if (commandName.trim().equals("Delete")) {
				if (selectedReport == null)
					return null;
				logger.debug("Deleting the report :" + selectedReport.getName());
				// The confirmation message takes the report name as its only argument.
				if (MessageDialog.openConfirm(part.getSite().getShell(),
						Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"),
						Messages.$("CRUDHandler.sureToDelete", new String[] { selectedReport.getName() }))) {
					deleteReport(selectedReport);
				}
				return null;
			} else if (commandName.trim().equals("Print")) {
				if (selectedReport == null)
					return null;
				logger.debug("Printing the report :" + selectedReport.getName());
				// the generic account statements type is printed as a full statement
				if (selectedReport.getType().equals("Account statements reports"))
					selectedReport.setType("Full Account Statement");

				// The type change above is made on the shared Report object itself, so the job and
				// later commands see Full Account Statement. The job runs off the UI thread, so
				// every dialog inside it is opened through Display.asyncExec.
				Job waitPrintJob = new Job(Messages.getString("ReportWizardView.waitPrintReport")) {

					// Copies the field when the job is created, so a later execute that changes
					// selectedReport does not change the report this job prints.
					private final Report selectedReport = CRUDHandler.this.selectedReport;

					@Override
					protected IStatus run(final IProgressMonitor monitor) {

						// UNKNOWN gives an indeterminate progress bar, because the steps have no
						// measurable size.
						monitor.beginTask(Messages.getString("ReportWizardView.printing"), IProgressMonitor.UNKNOWN);
						// The output path depends on the report's type, name and export type, and
						// it is checked before anything is written.
						final String reportOutputFilePath = ReportsPathHandler.getReportOutputFilePath(
								selectedReport.getType(), selectedReport.getName(), selectedReport.getExportType());
						// If the print renderer holds the file, the job resets the renderer once
						// and checks again; only a second hit cancels the job.
						if (PrintRenderer.getInstance().inUse(reportOutputFilePath)) {
							PrintRenderer.getInstance().reset();
							if (PrintRenderer.getInstance().inUse(reportOutputFilePath)) {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openInformation(
												part.getSite().getShell(), Messages
														.getString("ReportRenderer.noDataForReportTitle"),
												"Failed to release the file"//$NON-NLS-1$
										);
									}
								});
								return Status.CANCEL_STATUS;
							}

						} else {
							File file = new File(reportOutputFilePath);
							// When the print renderer does not hold the file, any other lock on it
							// also cancels the job, with a message naming the report.
							if (ORTUtil.hasLock(file)) {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										String msg = selectedReport.getName() + " "
												+ Messages.getString("CRUDHandler.reportinuse");
										MessageDialog.openInformation(
												part.getSite().getShell(), Messages
														.getString("ReportRenderer.noDataForReportTitle"),
												msg);
									}
								});
								return Status.CANCEL_STATUS;
							}
						}

						// createReportDesign receives the field mapping from ReportDataSet, and
						// its result is the file name used below unless generation replaces it.
						ReportHandler reh = new ReportHandler();
						String fileName = null;
						try {
							// IOException and ParseException are printed and cancel the job. Any
							// OrtException cancels, but only NO_DATA_FOUND shows a message.
							fileName = reh.createReportDesign(selectedReport, ReportDataSet.getReportDataSet());
							// Cancellation is checked after each long step, so a cancelled job
							// shows nothing.
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}

						} catch (IOException e) {
							e.printStackTrace();
							return Status.CANCEL_STATUS;
						} catch (ParseException e) {
							e.printStackTrace();
							return Status.CANCEL_STATUS;
						} catch (final OrtException e) {
							// Other error codes cancel the job without telling the user.
							if (e.getErrorCode().equals(ErrorCode.NO_DATA_FOUND)) {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openInformation(part.getSite().getShell(),
												Messages.getString("ReportRenderer.noDataForReportTitle"),
												Messages.getString("ReportRenderer.noDataForReportMessage"));
									}
								});
							}
							return Status.CANCEL_STATUS;
						}

						// For pdf and xls the generated file replaces the design result. Other
						// export types show the createReportDesign result directly.
						if (selectedReport.getExportType().equals("pdf")
								|| selectedReport.getExportType().equals("xls"))
							fileName = reh.generateReport(selectedReport);
						// A null name skips showing the report, but the closing question below
						// still runs.
						if (fileName != null) {

							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}

							PrintWindow window = reh.showReport(fileName, selectedReport.getExportType());

							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}

							// showReport may return null; then closing the report triggers no
							// prompt. A report printed again into the open window keeps one listener.
							if (window != null) {
								window.removeRendererListener(renderListener);
								window.addRendererListener(renderListener);
							}
						}

						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						// This final step runs on the UI thread. For non-pdf reports whose type
						// ends in Account Statement, it asks right away whether to mark them
						// printed. For pdf output, that question is left to renderListener when
						// the window closes.
						Display.getDefault().asyncExec(new Runnable() {

							public void run() {
								if (selectedReport.getType().endsWith("Account Statement")
										&& !selectedReport.getExportType().equals("pdf")) {
									// open print message confirmation dialog
									if (MessageDialog.openQuestion(part.getSite().getShell(),
											Messages.getString(
													"ReportRenderer.accountStatementsPrintConfirmationTitle"),
											Messages.getString(
													"ReportRenderer.accountStatementsPrintConfirmationMessage"))) {
										// mark the statements as printed
										StatementDao sDao = ReportsActivator.getStatementDao();
										// Without a statement DAO, a Yes answer is ignored and the
										// cache is kept.
										if (sDao != null) {
											sDao.setStatementsPrinted(NotYetPrintedCache.getStmtIds());
											NotYetPrintedCache.clearCache();
										}
									}
								}
							}
						});
						// The job returns OK even when no file name came back.
						return Status.OK_STATUS;
					}

				};
				// Making it a user job lets Eclipse show its progress to the user.
				waitPrintJob.setUser(true);
				waitPrintJob.schedule();
				// execute returns at once; results reach the user through the job's asyncExec
				// calls.
				return null;
			}
		} catch (NotDefinedException e) {
			// An undefined command is only logged at debug level.
			logger.debug("Error occurred :", e);
		}
		return null;
	}

	private void deleteReport(Report report) {
		ReportDao reportDao = ReportsActivator.getReportDao();
		// Without a DAO the delete is skipped and no message is shown.
		if (reportDao == null)
			return;
		reportDao.remove(report);
	}

	/**
	 * This method opens up a instance of ReportWizard and passes a string
	 * containing the values of report type, name and mode of action
	 *
	 * @param part Instance of IWorkBench part
	 * @param selectedReport A instance of selected Report
	 */
	private void editReport(IWorkbenchPart part, Report selectedReport) {
		// Example: English title T and report R give "T;R;" plus EDIT. Account statement views get
		// a fourth part holding the statement type.
		StringBuilder editString = new StringBuilder();
		editString.append(LangUtil.getEnglishName(part.getTitle()));
		editString.append(";");
		editString.append(selectedReport.getName());
		editString.append(";");
		editString.append(ICommonConstant.EDIT);

		// account statement reports also pass the statement type; the generic type becomes a full statement
		if (LangUtil.getEnglishName(part.getTitle()).equals("Account statements reports")) {
			editString.append(";");
			if (selectedReport.getType().equals("Account statements reports"))
				editString.append("Full Account Statement");
			else
				editString.append(selectedReport.getType());
		}
		openView(editString.toString());
	}

	/**
	 * This method creates an instance of ReportWizardView with specific Id and
	 * String value
	 * 
	 * @param string  A string with values of mode of action, report type, name
	 */
	private void openView(String string) {
		try {
			// The string becomes the view's secondary id, so each distinct combination of type,
			// name and mode gets its own wizard view instance. A failure to create the view is
			// only printed.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
					"be.wellalix.ibs6.ort.reports.reportwizardview", string, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/*
	 * open print message confirmation dialog
	 */
	private void openPrintConfirmationDialog(Shell shell) {

		// Asks the same question and does the same marking as the print job's last step, here for
		// when a report window closes.
		if (MessageDialog.openQuestion(shell,
				Messages.getString("ReportRenderer.accountStatementsPrintConfirmationTitle"),
				Messages.getString("ReportRenderer.accountStatementsPrintConfirmationMessage"))) {
			// mark the statements as printed
			StatementDao sDao = ReportsActivator.getStatementDao();
			if (sDao != null) {
				// Marks every id held in NotYetPrintedCache as printed, then empties the cache.
				sDao.setStatementsPrinted(NotYetPrintedCache.getStmtIds());
				NotYetPrintedCache.clearCache();
			}
		}
	}

	/**
	 * This method removes the render listener and calls super.dispose
	 * 
	 */
	@Override
	public void dispose() {
		// Detaches renderListener from renderer, when one is set, before the base class disposes
		// the handler.
		if (renderer != null) {
			renderer.removeRendererListener(renderListener);
		}
		super.dispose();
	}

}
