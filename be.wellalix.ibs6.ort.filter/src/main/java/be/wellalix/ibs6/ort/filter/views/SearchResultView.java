/*
 * An Eclipse view that lists search-result transactions in a checkable tree, shows the selected
 * one in a detail panel, and prints them as a PDF through a BIRT report service. addFilter passes
 * a list to populateAccount, which sets the tree input on the UI thread and shows the first
 * transaction's details. The print button, or a double-click on a row, calls runPrintInJob; that
 * job runs printSearchResult off the UI thread. printSearchResult takes the checked rows (or every
 * top-level row when none is checked) and converts them to report data. It reads column order and
 * widths on the UI thread, builds a dynamic design, renders the PDF and hands it to PrintRenderer.
 * dataSetMap, filled in init, links column keys to data set fields and must be filled before
 * printing.
 */
package be.wellalix.ibs6.ort.filter.views;

import be.wellalix.ibs6.ort.birt.service.BirtReportService;
import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.controls.PrintRenderer;
import be.wellalix.ibs6.ort.common.controls.TransactionDetailControl;
import be.wellalix.ibs6.ort.common.ui.ViewPartWithConfirmationOnClose;
import be.wellalix.ibs6.ort.common.utils.FileUtil;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.filter.FilterActivator;
import be.wellalix.ibs6.ort.filter.content.FilterSearchTreeContentProvider;
import be.wellalix.ibs6.ort.filter.viewers.SearchResultTreeViewer;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.pojo.ORTReportData;
import be.wellalix.ibs6.ort.model.pojo.TransactionForXML;
import be.wellalix.ibs6.ort.model.pojo.TransactionsForXML;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.Bundle;

public class SearchResultView extends ViewPartWithConfirmationOnClose {

	public static final String ID = "be.wellalix.ibs6.ort.filter.view.searchresult"; //$NON-NLS-1$

	Logger logger = Logger.getLogger(SearchResultView.class);

	private FormToolkit toolkit;
	private Form searchResultsForm;
	SearchResultTreeViewer viewer;

	private TransactionDetailControl txDetailControl;

	Button printButton;
	Button closeButton;

	/**
	 * The leading empty header is the check-box column; getColumnNames skips creation index 0, and
	 * getColumnsWidth skips columns whose header text is empty, so this column never reaches the
	 * report.
	 */
	String[] columnNames = { "", //$NON-NLS-1$
			SearchColumnName.ACCOUNTNUMBER.getKey(), SearchColumnName.ACCOUNTALIAS.getKey(), SearchColumnName.BANK.getKey(),
			SearchColumnName.BOOKDATE.getKey(), SearchColumnName.VALUEDATE.getKey(), SearchColumnName.AMOUNT.getKey(),
			SearchColumnName.CURRENCY.getKey(), SearchColumnName.DESCRIPTION.getKey() };

	// name of the report, used for storing and accessing the filename
	private static final String NON_LOCALIZED_SEARCH_RESULT_NAME = "search_result"; //$NON-NLS-1$

	/**
	 * Filled in init and passed to createDynamicReportDesign to tie each column key to a field of
	 * the report data set; its keys are the non-empty entries of columnNames.
	 */
	Map<String, String> dataSetMap = new HashMap<>();

	/**
	 * Initializes the view and maps the column keys to the report data set fields.
	 *
	 * @throws PartInitException
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		// super.init must run first so the view site is set before anything else uses it.
		super.init(site);
		dataSetMap.put(SearchColumnName.ACCOUNTNUMBER.getKey(), "bankAccount"); //$NON-NLS-1$
		dataSetMap.put(SearchColumnName.ACCOUNTALIAS.getKey(), "alias"); //$NON-NLS-1$
		dataSetMap.put(SearchColumnName.BANK.getKey(), "bankService"); //$NON-NLS-1$
		dataSetMap.put(SearchColumnName.BOOKDATE.getKey(), "entryDate"); //$NON-NLS-1$
		dataSetMap.put(SearchColumnName.VALUEDATE.getKey(), "valueDate"); //$NON-NLS-1$
		dataSetMap.put(SearchColumnName.AMOUNT.getKey(), "amount"); //$NON-NLS-1$
		dataSetMap.put(SearchColumnName.CURRENCY.getKey(), "currency"); //$NON-NLS-1$
		dataSetMap.put(SearchColumnName.DESCRIPTION.getKey(), "description"); //$NON-NLS-1$
	}

	@Override
	public void createPartControl(Composite parent) {
		this.toolkit = new FormToolkit(parent.getDisplay());

		// Create a form.
		this.searchResultsForm = this.toolkit.createForm(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		this.searchResultsForm.getBody().setLayout(layout);

		// Create a section with title bar.
		Section section1 = this.toolkit.createSection(this.searchResultsForm.getBody(),
				Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section1.setText(Messages.getString("SearchResultsView.header")); //$NON-NLS-1$
		GridData data = new GridData(GridData.FILL_BOTH);
		section1.setLayoutData(data);

		// Create a container to contain client controls of the section.
		Composite sectionClient = this.toolkit.createComposite(section1);
		GridLayout layout1 = new GridLayout(1, false);
		// data is the same GridData object already set on section1, so these settings apply to
		// section1 and, from the line below, to sectionClient as well.
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		layout1.horizontalSpacing = 10;
		layout1.verticalSpacing = 10;
		sectionClient.setLayout(layout1);
		sectionClient.setLayoutData(data);

		// Use sash form to contain the two split parts
		SashForm sashForm = new SashForm(sectionClient, SWT.VERTICAL);
		sashForm.SASH_WIDTH = 5;
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Tree area of the sash form.
		Composite treeArea = this.toolkit.createComposite(sashForm);
		treeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Create the tree with all the columns (without adding content to
		// it)
		this.viewer = new SearchResultTreeViewer(treeArea, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// The mouse listener prints on double-click, and the selection listener refreshes the
		// detail panel; both buttons share the same selection listener.
		this.viewer.getTree().addMouseListener(this.treeMouseListener);
		this.viewer.getTree().addSelectionListener(this.selectionListener);
		this.viewer.addColumn(this.columnNames);
		this.viewer.setContentProvider(new FilterSearchTreeContentProvider());

		// Transaction detail control
		Composite txDetailsComposite = this.toolkit.createComposite(sashForm);
		txDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		txDetailsComposite.setLayout(new GridLayout());
		this.txDetailControl = new TransactionDetailControl(this.toolkit);
		this.txDetailControl.create(txDetailsComposite);

		// Create a container for the buttons.
		Composite controlsComposite = this.toolkit.createComposite(sectionClient);
		GridData data2 = new GridData();
		data2.horizontalAlignment = GridData.END;
		controlsComposite.setLayoutData(data2);
		controlsComposite.setLayout(new GridLayout(2, false));

		this.printButton = this.toolkit.createButton(controlsComposite, Messages.getString("ReportView.print"), SWT.PUSH); //$NON-NLS-1$
		this.printButton.addSelectionListener(this.selectionListener);

		this.closeButton = this.toolkit.createButton(controlsComposite, Messages.getString("ImportView.close"), SWT.PUSH); //$NON-NLS-1$
		this.closeButton.addSelectionListener(this.selectionListener);

		// Set the client of the section.
		section1.setClient(sectionClient);

		// A 10:5 ratio gives the tree two thirds of the sash height and the detail panel one
		// third.
		sashForm.setWeights(new int[] { 10, 5 });
	}

	/**
	 * One listener serves both buttons and the tree: buttons are matched against the two fields,
	 * and any tree selection shows the first selected element in the detail panel if it is a
	 * Transaction.
	 */
	SelectionAdapter selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			if (event.widget instanceof Button) {
				Button button = (Button) event.widget;
				if (button.equals(SearchResultView.this.printButton)) {
					// filter report
					runPrintInJob();
				} else if (button.equals(SearchResultView.this.closeButton)) {
					// close button
					getSite().getPage().hideView(SearchResultView.this);
				}
			} else if (event.getSource() instanceof Tree) {

				// update the details panel.
				ISelection selection = SearchResultView.this.viewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object object = ((IStructuredSelection) selection).getFirstElement();
					if (object instanceof Transaction) {
						Transaction transaction = (Transaction) object;
						SearchResultView.this.txDetailControl.updateTxDetails(transaction);
					}
				}
			}
		}
	};
	/**
	 * On double-click the check marks on top-level rows are cleared and the first selected row is
	 * checked if it holds a Transaction, so only that row prints. If the selected row is not a
	 * Transaction, nothing ends up checked and printSearchResult falls back to every top-level
	 * row.
	 */
	MouseListener treeMouseListener = new MouseAdapter() {
		@Override
		public void mouseDoubleClick(MouseEvent evt) {
			// getItems returns only top-level items, so checks on nested items are left untouched.
			TreeItem cur[] = SearchResultView.this.viewer.getTree().getItems();
			for (TreeItem ti : cur) {
				if (ti.getChecked()) {
					ti.setChecked(false);
				}
			}
			TreeItem sel[] = SearchResultView.this.viewer.getTree().getSelection();
			if (sel.length == 0) {
				return;
			}
			if (sel[0].getData() instanceof Transaction) {
				sel[0].setChecked(true);
			}
			// filter report
			runPrintInJob();
		}
	};

	/**
	 * Populate the search result tree with data.
	 *
	 * @param transactions
	 */
	private void populateAccount(final List<Transaction> transactions) {
		logger.debug("Populating the search table"); //$NON-NLS-1$

		// The job does no work of its own; it only posts the update to the UI thread with
		// asyncExec, because SWT widgets may be touched only there.
		Job job = new Job(Messages.getString("AccountInfoView.jobDescription")) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				SearchResultView.this.getSite().getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// A null or empty list leaves the tree and the detail panel as they were.
						if (transactions != null && transactions.size() > 0) {

							SearchResultView.this.viewer.setInput(transactions);

							// The first top-level item is selected and shown; the cast assumes
							// that item holds a Transaction.
							TreeItem item = SearchResultView.this.viewer.getTree().getItem(0);
							SearchResultView.this.viewer.getTree().setSelection(item);
							Transaction selectedTransaction = (Transaction) item.getData();
							// show the first transaction in the result
							SearchResultView.this.txDetailControl.updateTxDetails(selectedTransaction);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		// A user job reports its progress to the user instead of running silently.
		job.setUser(true);
		job.schedule();

	}

	/**
	 * Runs printSearchResult on a worker thread. The total work is UNKNOWN because the steps are
	 * not counted, and the returned status becomes the job's result.
	 */
	void runPrintInJob() {
		Job job = new Job(Messages.getString("ReportWizardView.waitPrintReport")) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("ReportWizardView.printing"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

				return printSearchResult(monitor);
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * All about printing the report
	 *
	 * @param monitor
	 */
	IStatus printSearchResult(IProgressMonitor monitor) {

		// Without the report service nothing can be rendered; a cancel status ends the job without
		// an error report.
		BirtReportService birtRS = FilterActivator.getBirtReportService();

		if (birtRS == null) {
			return Status.CANCEL_STATUS;
		}

		// Checked rows take priority, and an empty check list falls back to all rows. A null can
		// only come from a missing viewer, and then getAllTransaction returns null as well, so the
		// job cancels.
		List<Transaction> rawData = getTableSelection();

		if (rawData == null || rawData.isEmpty()) {
			rawData = getAllTransaction();
		}

		if (rawData == null) {
			return Status.CANCEL_STATUS;
		}
		// convert raw selection to report pojo
		ORTReportData reportData = getReportData(rawData);
		if (reportData == null) {
			return Status.CANCEL_STATUS;
		}

		// create report data file
		final File reportDataFile = birtRS.getReportDataFile(ICommonConstant.SEARCH_REPORT_DATA_PATH,
				SearchResultView.NON_LOCALIZED_SEARCH_RESULT_NAME, reportData, ORTReportData.class);

		// a simple POJO class that wraps the properties of the report
		// used for transporting the name, path,... info around
		final Report report = new Report();
		report.setName(Messages.getString("SearchResultView.searchResultName")); //$NON-NLS-1$ the report's name ( a fancy name)
		report.setPath(ICommonConstant.SEARCH_REPORT_PATH_SVD);
		report.setExportType("pdf"); //$NON-NLS-1$

		// syncExec is needed because column order and widths come from SWT widgets; the job thread
		// waits until both values are set on report.
		this.getSite().getShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Obtain column names.
				report.setColumns(getColumnNames());
				// obtain columns width
				report.setColumnsWidth(getColumnsWidth());
			}
		});

		Bundle bundle = Platform.getBundle("be.wellalix.ibs6.ort.filter"); //$NON-NLS-1$
		// The path inside the report project has to be UNIX based
		URL reportTemplate = bundle.getEntry("/filter_reports/SearchResult.rptdesign"); //$NON-NLS-1$

		// this is the design file for each page
		File dynamicDesignFile = FileUtil.getFile(report.getPath(), report.getName());
		String birtDesignFile = dynamicDesignFile.getPath() + ".rptdesign"; //$NON-NLS-1$
		// add the design file
		String designPath = birtRS.createDynamicReportDesign(report, reportDataFile,
				SearchResultView.NON_LOCALIZED_SEARCH_RESULT_NAME, reportTemplate, birtDesignFile, new String[] { "Report_Data_Set" }, //$NON-NLS-1$
				dataSetMap);

		// check for cancel
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// the name of the dynamic report that will be generated according
		// to the properties inside the report object
		String dynamicReportName = ICommonConstant.DEFAULTEXPORTPATH + SearchResultView.NON_LOCALIZED_SEARCH_RESULT_NAME
				+ "/" + SearchResultView.NON_LOCALIZED_SEARCH_RESULT_NAME + "." + "pdf"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// If PrintRenderer still holds this file, it is reset and checked again after one second.
		// If the file is still held, an error dialog is posted and the job cancels. An interrupted
		// sleep is only printed, and the second check still runs.
		if (PrintRenderer.getInstance().inUse(dynamicReportName)) {
			// reset the print view and check again after a short wait
			PrintRenderer.getInstance().reset();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (PrintRenderer.getInstance().inUse(dynamicReportName)) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog.openError(SearchResultView.this.getSite().getShell(),
								Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), "Search open inside ORT"); //$NON-NLS-1$ //$NON-NLS-2$
					}

				});
				return Status.CANCEL_STATUS;
			}
		}
		// A locked output file is not overwritten; the user is told the report is in use and the
		// job cancels.
		if (ORTUtil.hasLock(new File(dynamicReportName))) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					String messageDetail = report.getName() + " " + Messages.getString("CRUDHandler.reportinuse"); //$NON-NLS-1$ //$NON-NLS-2$
					MessageDialog.openInformation(SearchResultView.this.getSite().getShell(), Messages
							.getString("ReportRenderer.noDataForReportTitle"), messageDetail); //$NON-NLS-1$
				}
			});
			return Status.CANCEL_STATUS;
		}

		// generate the report using BIRT
		birtRS.generateReport("pdf", designPath, dynamicReportName); //$NON-NLS-1$
		// check for cancel
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		final File output = new File(dynamicReportName);
		// asyncExec lets the job finish without waiting for the print viewer to open.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// show the print
				PrintRenderer.getInstance().showPrint(output.getPath());
			}
		});
		return Status.OK_STATUS;
	}

	/**
	 * Copies each transaction, in list order, into a TransactionForXML. Nullable strings pass
	 * through defaultString, so null becomes "". Statement and bank-account fields are set only
	 * when those objects exist and otherwise stay unset. Currency is set first as is, then again
	 * through defaultString when an account exists. An empty list yields report data with an empty
	 * transaction list.
	 */
	ORTReportData getReportData(List<Transaction> raw) {
		List<TransactionForXML> txans = new ArrayList<>();
		for (Transaction t : raw) {
			TransactionForXML txan = new TransactionForXML();
			txan.setSequenceNumber(t.getSequenceNumber());
			txan.setAmount(t.getAmount());
			txan.setCurrency(t.getCurrency());
			txan.setValueDate(t.getValueDate());
			txan.setEntryDate(t.getEntryDate());
			txan.setCounterPartName(t.getCounterPartName());
			txan.setCounterPartyAccount(t.getCounterPartyAccount());

			txan.setTransactionType(StringUtils.defaultString(t.getTransactionType()));
			txan.setMessage(StringUtils.defaultString(t.getMessage()));
			txan.setDescription(StringUtils.defaultString(t.getDescription()));

			if (t.getStatement() != null) {
				txan.setStatementNumber(t.getStatement().getNumber());
			}

			if (t.getStatement() != null && t.getStatement().getBankAccount() != null) {
				txan.setAlias(StringUtils.defaultString(t.getStatement().getBankAccount().getAlias()));
				txan.setAccountCurrency(StringUtils.defaultString(t.getStatement().getBankAccount().getCurrency()));
				txan.setCurrency(StringUtils.defaultString(t.getCurrency()));
				txan.setAccountType(StringUtils.defaultString(t.getStatement().getBankAccount().getAccountType()));
				txan.setBankAccount(StringUtils.defaultString(t.getStatement().getBankAccount().getReportingDisplay()));
				txan.setBankAccountHolder(StringUtils.defaultString(t.getStatement().getBankAccount().getBankAccountHolder()));
				txan.setBankService(t.getStatement().getBankAccount().getBankService());
				txan.setStatementCurrency(StringUtils.defaultString(t.getStatement().getCurrency()));
			}
			txans.add(txan);
		}
		TransactionsForXML txns = new TransactionsForXML();
		txns.setTransactions(txans);

		ORTReportData reportData = new ORTReportData();
		reportData.setTransactions(txns);
		return reportData;
	}

	private List<String> getColumnNames() {
		List<String> columns = new ArrayList<>();

		// getColumnOrder gives creation indices in display order, so columns the user dragged keep
		// their new order. Index 0 is skipped wherever it is shown. A column's data string is
		// preferred over its header text.
		int[] columnOrder = this.viewer.getTree().getColumnOrder();
		for (int column : columnOrder) {

			if (column > 0) {
				String columnProperty = (String) this.viewer.getTree().getColumn(column).getData();
				columns.add(columnProperty == null ? this.viewer.getTree().getColumn(column).getText() : columnProperty);
			}
		}
		return columns;
	}

	/**
	 * This method returns a map with column name as key and column weight as value, both retrieved from SWT tree table
	 *
	 * @return column name and it's weight
	 */
	private Map<String, String> getColumnsWidth() {
		Map<String, String> columnsWidth = null;
		// Returns null when the tree is already disposed.
		if (this.viewer != null && this.viewer.getTree() != null && this.viewer.getTree().isDisposed()) {
			return columnsWidth;
		}
		TreeColumn[] treeColumns = this.viewer.getTree().getColumns();
		if (treeColumns != null) {
			columnsWidth = new HashMap<>();
		} else {
			return columnsWidth;
		}

		// Example: widths of 20 for the check box (empty header), 100 and 300 give a total of 400.
		// The two named columns then map to "25%" and "75%". Keys are the header texts.
		int totalWidthWithoutCheckBox = 0;
		// get total width of all the columns besides checkbox column
		for (TreeColumn column : treeColumns) {
			if (!column.getText().isEmpty()) {
				totalWidthWithoutCheckBox += column.getWidth();
			}
		}

		for (TreeColumn column : treeColumns) {
			if (!column.getText().isEmpty()) {
				columnsWidth.put(column.getText(), calculatePercentageWidth(column.getWidth(), totalWidthWithoutCheckBox));
			}
		}
		return columnsWidth;
	}

	/**
	 * Zero width or zero total gives null, which is stored as that column's value. Rounding is to
	 * the nearest percent, so three equal columns give "33%" each, and the sum can differ from
	 * 100.
	 */
	private String calculatePercentageWidth(int colWidth, int totalWidth) {
		if (colWidth == 0 || totalWidth == 0) {
			return null;
		}
		return Math.round(((double) colWidth / totalWidth) * 100) + "%"; //$NON-NLS-1$
	}

	/**
	 * Gets a <code>List</code> of the checked transactions in the tree.
	 *
	 * @return a list of checked transactions, or null if there is no viewer.
	 */
	List<Transaction> getTableSelection() {
		if (this.viewer == null) {
			return null;
		}
		final ArrayList<Transaction> itemList = new ArrayList<Transaction>();
		getSite().getShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				for (TreeItem ti : SearchResultView.this.viewer.getTree().getItems()) {
					if (ti.getChecked() && ti.getData() instanceof Transaction) {
						itemList.add((Transaction) ti.getData());
					}
				}
			}
		});
		return itemList;
	}

	/**
	 * Works like getTableSelection but ignores check state, collecting every top-level Transaction
	 * row.
	 */
	List<Transaction> getAllTransaction() {
		if (this.viewer == null) {
			return null;
		}
		final ArrayList<Transaction> itemList = new ArrayList<Transaction>();

		getSite().getShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				for (TreeItem ti : SearchResultView.this.viewer.getTree().getItems()) {
					if (ti.getData() instanceof Transaction) {
						itemList.add((Transaction) ti.getData());
					}
				}
			}
		});
		return itemList;
	}

	@Override
	public void setFocus() {
		// The print button exists only after createPartControl, hence the null check.
		if (this.printButton != null) {
			this.printButton.setFocus();
		}

	}

	@Override
	public void dispose() {
		// Listeners are removed only from buttons that still exist and are not yet disposed.
		super.dispose();
		if (this.printButton != null && !this.printButton.isDisposed()) {
			this.printButton.removeSelectionListener(this.selectionListener);
		}
		if (this.closeButton != null && !this.closeButton.isDisposed()) {
			this.closeButton.removeSelectionListener(this.selectionListener);
		}
	}

	@Override
	protected String getConfirmationMessage() {
		return Messages.getString("SearchResultView.suretoclose"); //$NON-NLS-1$
	}

	/**
	 * Entry point for new results; the tree is filled asynchronously, so it may still show old
	 * content when this returns.
	 */
	public void addFilter(List<Transaction> select) {
		populateAccount(select);
	}

}
