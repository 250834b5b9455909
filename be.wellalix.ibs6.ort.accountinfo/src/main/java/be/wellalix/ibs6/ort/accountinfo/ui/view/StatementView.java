/*
 * Shows one statement of a single bank account at a time in an Eclipse view: header labels,
 * balance and total fields, a transaction table and a transaction detail pane. init reads column
 * preferences and schedules a background job. That job resolves the account from the view's
 * secondary id, loads the two newest statements and renders the first through setValues on the UI
 * thread; setValues fills the widgets that createPartControl builds. The statements list holds the
 * newest first, and currentIndex, offset and allStatementsFetched together track which statement
 * is shown and how far loading has gone. The date widget and browse buttons report through
 * customListener, which moves currentIndex, loads older statements on demand under a progress
 * dialog and re-renders.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.view;

import be.wellalix.ibs6.ort.accountinfo.activator.AccountActivator;
import be.wellalix.ibs6.ort.accountinfo.model.StatementContentProvider;
import be.wellalix.ibs6.ort.accountinfo.ui.viewer.StatementViewer;
import be.wellalix.ibs6.ort.common.controls.BrowseControl;
import be.wellalix.ibs6.ort.common.controls.RelativeDateWidget;
import be.wellalix.ibs6.ort.common.controls.TransactionDetailControl;
import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.event.ICustomControlListener;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import com.ibm.icu.text.SimpleDateFormat;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledFormText;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * This class represents a view that gives the overview of the attributes and
 * the transactions of one bank statement. This is a composite view which
 * consists of sections.
 * 
 * It is possible to view a specific statement, different days, previous or
 * next day and also you can go the last or first statement regarding to all
 * fetched statements.
 * 
 * Only the newest statement will be filled at start up
 */

public class StatementView extends ViewPart implements ISelectionListener {

	/**
	 * Part id of this view; the secondary id of each instance is parsed by setValuesInJob as the
	 * bank account key.
	 */
	public static final String ID = "be.wellalix.ibs6.ort.accountinfo.statementview";

	Logger logger = Logger.getLogger(StatementView.class);

	private FormToolkit toolkit;

	private Form form;

	private Section headerSection;

	private StatementViewer viewer;

	private Label aliasAcctNumber;

	private Label bank;

	private Label number;

	private Label date;

	private RelativeDateWidget control;

	private BrowseControl browseControl;

	/**
	 * Statements loaded so far, newest at index 0 and older ones at higher indexes; it grows at
	 * the end as older statements are fetched, and fetchAllStatements replaces it whole.
	 */
	private List<Statement> statements;

	/**
	 * Statement currently rendered; changeStatement keeps it when asked for a position outside the
	 * list.
	 */
	private Statement currentStatement;

	/**
	 * Position of currentStatement in statements: 0 is the newest, statements.size() - 1 the
	 * oldest loaded.
	 */
	private int currentIndex = 0;

	/**
	 * Set by fetchAllStatements, after which neither fetch method queries again until refresh
	 * clears it.
	 */
	private boolean allStatementsFetched = false;

	/**
	 * Number of statements already taken from the DAO, used as the paging offset for the next
	 * older fetch.
	 */
	private int offset = 0;

	/**
	 * Number of older statements fetched per step when browsing back one statement at a time.
	 */
	private static final int FETCH_SIZE = 1;

	/**
	 * Keys of the columns whose preference was false at init; they are hidden once the table
	 * exists.
	 */
	private List<String> hideColumns;

	private Text openingBKBlncTxt;

	private Text openingVlBlncTxt;

	private Text closingBKBlncTxt;

	private Text closingVlBlncTxt;

	private Text totalDbAmntTxt;

	private Text totalDbTxt;

	private Text totalCrAmntTxt;

	private Text totalCrTxt;

	private Text totalBkAmntTxt;

	/**
	 * Count of negative-amount transactions in the shown statement, written as a side effect of
	 * calculateTotalDebitAmount.
	 */
	private int totalDebitCount;

	/**
	 * Count of positive-amount transactions in the shown statement, written as a side effect of
	 * calculateTotalCreditAmount.
	 */
	private int totalCreditCount;

	private Button viewAttachedInfo;

	private Button closeButton;

	private Button closeViewButton;

	private TransactionDetailControl txDetailControl;

	FormText freeMessageText;

	/**
	 * Set only when a rendered statement carries a non-empty free message; read by showFreeMessage
	 * and by the no-match path of changeStatementWithDate.
	 */
	private String freeMessage;

	/**
	 * Number of the statement whose free message is held, appended to the popup title.
	 */
	private String stNumber;

	/**
	 * Popup opened by showFreeMessage; the close button inside it closes and disposes this shell
	 * through buttonSelection.
	 */
	Shell freeMessageShell;

	ScrolledFormText scrolledDescriptionText;

	/**
	 * Taken from the activator when the view object is created; every paged statement query goes
	 * through it.
	 */
	private StatementDao statementDao = AccountActivator.getStatementDao();

	/**
	 * Account resolved by setValuesInJob; all later statement fetches query through it.
	 */
	private BankAccount bankAccount;

	/**
	 * Keeps table column visibility in step with the preference store. For each of the four column
	 * keys it reads the stored boolean, shows the column when true and hides it when false. Any
	 * other property key is ignored.
	 */
	IPropertyChangeListener preferencesListener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(
					"IStatementInfoConstant.bookDate")) {
				if (getPreferenceStore().getBoolean(
						"IStatementInfoConstant.bookDate")) {
					showColumn(viewer
							.getTableColumn("IStatementInfoConstant.bookDate"));
				} else {
					hideColumn(viewer
							.getTableColumn("IStatementInfoConstant.bookDate"));
				}
			} else if (event.getProperty().equals(
					"IStatementInfoConstant.valueDate")) {
				if (getPreferenceStore().getBoolean(
						"IStatementInfoConstant.valueDate")) {
					showColumn(viewer
							.getTableColumn("IStatementInfoConstant.valueDate"));
				} else {
					hideColumn(viewer
							.getTableColumn("IStatementInfoConstant.valueDate"));
				}
			} else if (event.getProperty().equals(
					"IStatementInfoConstant.amount")) {
				if (getPreferenceStore().getBoolean(
						"IStatementInfoConstant.amount")) {
					showColumn(viewer
							.getTableColumn("IStatementInfoConstant.amount"));
				} else {
					hideColumn(viewer
							.getTableColumn("IStatementInfoConstant.amount"));
				}
			} else if (event.getProperty().equals(
					"IStatementInfoConstant.description")) {
				if (getPreferenceStore().getBoolean(
						"IStatementInfoConstant.description")) {
					showColumn(viewer
							.getTableColumn("IStatementInfoConstant.description"));
				} else {
					hideColumn(viewer
							.getTableColumn("IStatementInfoConstant.description"));
				}
			}
		}
	};

	/**
	 * Pushes the first selected table row into the detail pane when that row is a Transaction; a
	 * default selection, such as a double-click, takes the same path.
	 */
	SelectionListener listener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			ISelection selection = viewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				Object firstElement = ((IStructuredSelection) selection)
						.getFirstElement();
				if (firstElement instanceof Transaction) {
					txDetailControl.updateTxDetails((Transaction) firstElement);
				}
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

	};

	/**
	 * Receives events from both the browse buttons and the date widget. Index 0 is the newest
	 * statement, so "next" and "last" move towards index 0, while "previous" and "first" move
	 * towards older statements at higher indexes.
	 */
	ICustomControlListener customListener = new ICustomControlListener() {

		public void controlClicked(CustomControlEvent event) {

			if (event.getSource() instanceof Button) {
				Button button = (Button) event.getSource();
				// Moving to a newer statement needs no fetch, since every statement newer than the
				// current one is already loaded.
				if (button.getData().equals("next")) {
					if (currentIndex == 0) {
						return;
					} else {
						currentIndex--;
						changeStatement(currentIndex);
					}

				} else if (button.getData().equals("first")) {
					// first button
					if (statements == null || statements.isEmpty()) {
						return;
					} else if (currentIndex == statements.size() - 1) {
						return;
					} else {
						// The oldest statement is only known once every statement is loaded, so
						// the whole list is fetched before jumping to its end.
						fetchAllStatements();
						currentIndex = statements.size() - 1;
						changeStatement(currentIndex);
					}
				} else if (button.getData().equals("previous")) {
					if (isCurrentIndexAtLastStatement()) {
						return;
					} else {
						// After stepping back, if this is now the oldest loaded statement, one
						// older statement is fetched. This keeps an entry at currentIndex + 1 for
						// the opening value balance and the browse state. Example: with two
						// loaded, moving from 0 to 1 fetches one more at offset 2.
						currentIndex++;
						if (isCurrentIndexAtLastStatement()) {
							fetchPreviousStatement();
						}
						changeStatement(currentIndex);
					}
				} else if (button.getData().equals("last")) {
					// last Button
					currentIndex = 0;
					// Index 0 is always loaded, so jumping to the newest needs no fetch.
					changeStatement(currentIndex);
				}
			}
		}

		// Loads FETCH_SIZE older statements starting at offset, appends them to statements and
		// advances offset by the number received; a null or empty result changes neither. The
		// query runs as a forked, non-cancelable runnable inside a progress dialog that is opened
		// before and closed after it. Any failure is only logged, so the caller carries on with
		// the list as it was.
		@SuppressWarnings("unchecked")
		private void fetchPreviousStatement() {
			if (allStatementsFetched) { // no more statements
				return;
			}
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					getSite().getShell());

			dialog.open();
			try {
				dialog.run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						monitor.beginTask(
								Messages.$("StatementView.fetchPreviousStatements"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						 
						List<Statement> olderStatements = statementDao.getByBankAccount(bankAccount, FETCH_SIZE, offset);
						if(olderStatements == null || olderStatements.isEmpty()) {
							return;
						}
						// Each fetched statement's transactions are requested while still inside
						// the runnable; the returned list is discarded, so only the call itself
						// matters here.
						for(Statement s : olderStatements) {
							s.getTransactions();
						}
						statements.addAll(olderStatements);
						offset = offset + olderStatements.size();
					}
				});
			} catch (Exception e) {
				logger.fatal("Failed to fetch previous statements", e);
			}
			dialog.close();
		}

		/**
		 * Fetches all statements of the bank account.
		 */
		private void fetchAllStatements() {
			if (allStatementsFetched) {
				return; // all statements are already fetched
			}
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					getSite().getShell());
			dialog.open();
			try {
				dialog.run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						monitor.beginTask(
								Messages.$("StatementView.fetchAllStatements"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

						// Replaces the partial list with the account's whole statement list;
						// offset becomes its size, so any later paging starts past it.
						statements = bankAccount.getStatements();
						offset = statements.size();

					}
				});
			} catch (Exception e) {
				logger.fatal("Failed to fetch all statements", e);
			}
			dialog.close();
			// The flag is set after the dialog closes, whatever the runnable's outcome.
			allStatementsFetched = true;
		}

		// True when currentIndex points at the oldest loaded statement; statements must be
		// non-null when this is called.
		private boolean isCurrentIndexAtLastStatement() {
			if (currentIndex == statements.size() - 1) {
				return true;
			}
			return false;
		}

		// The event source carries the date text from the widget in dd/MM/yyyy form. When it
		// equals the date label, which setValues fills with the same pattern, the shown statement
		// already matches and nothing happens. Text that fails to parse is logged and ignored.
		public void controlValueChanged(CustomControlEvent event) {
			if (date.getText().equals(event.getSource())) {
				return;
			}

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date dateAsObject;
			try {
				dateAsObject = formatter.parse((String) event.getSource());
				changeStatementWithDate(dateAsObject);
			} catch (ParseException e) {
				logger.error("Error with date parsing");
			}

		}

		// Shows the statement at pos and does nothing while no statements are loaded; a pos
		// outside 0..size-1 keeps currentStatement and only re-renders it.
		void changeStatement(int pos) {
			if (statements == null || statements.isEmpty()) {
				return;
			}

			if (pos >= 0 && pos <= statements.size() - 1) {
				currentStatement = statements.get(pos);
			}
			setValues(currentStatement);
		}

		// Loads every statement, then shows the first one whose closing balance date falls on the
		// same calendar day as param, with currentIndex set to its position. If none matches, the
		// user is told and the date widget is set back to the shown statement's date. That date is
		// read into closinBalanceDate before the search, because only a match changes
		// currentStatement. Does nothing while no statement is shown.
		void changeStatementWithDate(Date param) {
			boolean dateAvailable = false;
			if (currentStatement == null) {
				return;
			}
			fetchAllStatements();
			Date closinBalanceDate = currentStatement.getClosingBalanceDate(); // keep
																				// cached
																				// date
			if (statements == null || statements.isEmpty()) {
				return;
			}
			int i = 0;
			for (Statement statement : statements) {
				if (DateUtils
						.isSameDay(param, statement.getClosingBalanceDate())) {
					dateAvailable = true;
					currentStatement = statement;
					currentIndex = i;
					setValues(currentStatement);
					break;
				}
				i++;
			}
			if (!dateAvailable) { // restore the cached date
				viewAttachedInfo.setEnabled(false); // freemessage should not
													// show when date not
													// available.Must do it
													// before sending message to
													// GUI.
				String paramString = ORTUtil.getFormattedStringDate(
						"dd/MM/yyyy", param);
				MessageDialog.openInformation(getSite().getShell(), Messages
						.$("ApplicationWorkbenchWindowAdvisor.windowTitle"),
						Messages.$("StatementView.nostatementavailable",
								new String[] { paramString }));
				control.setText(ORTUtil.getFormattedStringDate("dd/MM/yyyy",
						closinBalanceDate));

				// The attached-info button comes back only if a free message is held from an
				// earlier render.
				if (freeMessage != null) {
					viewAttachedInfo.setEnabled(true);
				} else {
					viewAttachedInfo.setEnabled(false);
				}

			}
		}
	};

	/**
	 * Tells the three plain buttons apart by identity. The attached-info button opens the free
	 * message popup, the popup's close button closes and disposes it, and the view's close button
	 * hides this view from its page.
	 */
	SelectionAdapter buttonSelection = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			if (event.widget instanceof Button) {
				Button button = (Button) event.widget;
				if (button.equals(viewAttachedInfo)) {
					showFreeMessage();
				} else if (button.equals(closeButton)) {
					freeMessageShell.close();
					freeMessageShell.dispose();
				} else if (button.equals(closeViewButton)) {
					getSite().getPage().hideView(StatementView.this);
				}
			}
		}
	};

	public static final String NO_DES = "<form></form>";

	/**
	 * Column preferences are read before the load job starts and before any widget exists, because
	 * addTableSection applies hideColumns when it builds the table. The preference listener added
	 * here is removed in dispose.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		reStorePreferences();
		setValuesInJob();
		AccountActivator.getDefault().getPreferenceStore()
				.addPropertyChangeListener(preferencesListener);
	}

	/**
	 * Background job that resolves the account, sets the part title and loads the first
	 * statements. The view's secondary id must be a decimal bank account key. A missing DAO, an
	 * unknown account or an empty statement list ends the job with CANCEL_STATUS and leaves the
	 * view unfilled. Widget updates go through syncExec because a Job runs on a worker thread, not
	 * the UI thread.
	 */
	private void setValuesInJob() {
		Job getTransactionjob = new Job(
				Messages.getString("StatementView.jobDescription")) {
			@SuppressWarnings("unchecked")
			protected IStatus run(IProgressMonitor monitor) {

				String bankAccountId = StatementView.this.getViewSite()
						.getSecondaryId().trim();
				BankAccountDao bankAccountDao = AccountActivator
						.getBankAccountDao();
				if (bankAccountDao == null) {
					return Status.CANCEL_STATUS;
				}
				long bankAccountKey = Long.parseLong(bankAccountId);
				bankAccount = bankAccountDao.get(bankAccountKey);
				if (bankAccount == null) {
					return Status.CANCEL_STATUS;
				}

				// The title is the header text followed by "-alias" and "-reporting display" when
				// each is present; for example header H, alias A and display R give "H-A-R", and
				// no alias gives "H-R".
				String headerLabel = Messages
						.getString("StatementView.accountStatementHeaderTitle"); //$NON-NLS-1$
				if (bankAccount.getAlias() != null
						&& !bankAccount.getAlias().isEmpty()) {
					headerLabel = headerLabel + "-" + bankAccount.getAlias(); //$NON-NLS-1$
				}
				if (bankAccount.getReportingDisplay() != null
						&& !bankAccount.getReportingDisplay().isEmpty()) {
					headerLabel = headerLabel + "-" //$NON-NLS-1$
							+ bankAccount.getReportingDisplay(); //$NON-NLS-1$
				}
				final String partName = headerLabel;
				Display.getDefault().syncExec(new Runnable() {

					public void run() {
						setPartName(partName); // set the title of the view
					}
				});

				// The two newest statements are loaded so that the newest one's opening value
				// balance, read from the next older entry, is available at once; offset is set to
				// 2 to match that page size.
				statements = new ArrayList<Statement>(statementDao.getByBankAccount(bankAccount, 2, offset));
				offset = 2;
				currentIndex = 0;
				if (statements == null || statements.isEmpty()) {
					return Status.CANCEL_STATUS;
				}
				currentStatement = statements.get(currentIndex);
				Display.getDefault().syncExec(new Runnable() {

					public void run() {
						setValues(currentStatement);
					}
				});
				return Status.OK_STATUS;
			}
		};
		// Marking the job as user-initiated makes the workbench show its progress to the user.
		getTransactionjob.setUser(true);
		getTransactionjob.schedule();
	}

	/**
	 * Builds the form whose single-column body holds the header section; all other widgets are
	 * created under addHeaderSection.
	 */
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);

		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.marginBottom = 10;
		layout.verticalSpacing = 0;
		form.getBody().setLayout(layout);

		addHeaderSection();
	}

	/**
	 * Hides each column listed by reStorePreferences; the viewer and its columns must already
	 * exist.
	 */
	private void showColumnFromPreferences() {
		for (String columnToHide : hideColumns) {
			hideColumn(viewer.getTableColumn(columnToHide));
		}
	}

	/**
	 * Collects the key of every column whose boolean preference is false, for
	 * showColumnFromPreferences to hide once the table is built.
	 */
	private void reStorePreferences() {
		hideColumns = new ArrayList<String>();
		IPreferenceStore preferenceStore = getPreferenceStore();
		if (!preferenceStore
				.getBoolean("IStatementInfoConstant.bookDate")) {
			hideColumns.add("IStatementInfoConstant.bookDate");
		}
		if (!preferenceStore
				.getBoolean("IStatementInfoConstant.valueDate")) {
			hideColumns.add("IStatementInfoConstant.valueDate");
		}
		if (!preferenceStore
				.getBoolean("IStatementInfoConstant.amount")) {
			hideColumns.add("IStatementInfoConstant.amount");
		}
		if (!preferenceStore
				.getBoolean("IStatementInfoConstant.description")) {
			hideColumns.add("IStatementInfoConstant.description");
		}

	}

	IPreferenceStore getPreferenceStore() {
		return AccountActivator.getDefault().getPreferenceStore();
	}

	/**
	 * Creates the expanded title-bar section that fills the form body and passes its client
	 * composite to addHeaderBody.
	 */
	private void addHeaderSection() {
		headerSection = toolkit.createSection(form.getBody(),
				Section.TITLE_BAR | Section.EXPANDED);
		headerSection.setText(Messages
				.getString("StatementView.accountStatementHeaderTitle")); //$NON-NLS-1$

		Composite body = toolkit.createComposite(headerSection);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		headerSection.setLayoutData(gd);

		body.setLayout(new GridLayout(1, true));
		addHeaderBody(body);
		headerSection.setClient(body);
	}

	/**
	 * Lays out the header body from top to bottom. First come the alias and bank labels and a
	 * separator. Next is a two-column row with number and date on the left and the date widget and
	 * browse control on the right. Then come the four-column block of balances and totals, a sash
	 * with the transaction table beside the detail pane, and the close button. The controls that
	 * report user actions are wired to customListener and buttonSelection here.
	 */
	private void addHeaderBody(Composite body) {

		GridData gd1 = new GridData();
		gd1.horizontalSpan = 2;
		gd1.grabExcessHorizontalSpace = true;
		gd1.horizontalAlignment = SWT.FILL;
		Composite group1 = toolkit.createComposite(body);
		group1.setLayoutData(gd1);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 1;
		layout.marginHeight = 1;

		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 10;
		group1.setLayout(layout);

		GridData gd = null;
		gd = new GridData(GridData.FILL_BOTH);
		aliasAcctNumber = toolkit.createLabel(group1,
				"");
		aliasAcctNumber.setData("qtpid", "AliasAccountNumberLabel_Id");
		gd.grabExcessHorizontalSpace = true;
		aliasAcctNumber.setLayoutData(gd);

		bank = toolkit.createLabel(group1, "");
		bank.setData("qtpid", "BankLabel_Id");
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		bank.setLayoutData(gd);

		Composite sep1 = toolkit.createCompositeSeparator(body);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.FILL;
		gd.heightHint = 3;
		sep1.setLayoutData(gd);

		Composite group2 = toolkit.createComposite(body);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		group2.setLayoutData(gd);
		group2.setLayout(new GridLayout(2, true));

		Composite composite = toolkit.createComposite(group2);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalIndent = 1;
		composite.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, true);
		gl.marginWidth = 1;
		gl.marginHeight = 1;

		gl.verticalSpacing = 2;
		gl.horizontalSpacing = 20;
		composite.setLayout(gl);

		toolkit.createLabel(composite,
				Messages.getString("StatementView.statementNumberLabel")); //$NON-NLS-1$
		number = toolkit.createLabel(composite,
				"");
		number.setData("qtpid", "NumberLabel_Id");
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		number.setLayoutData(gd);

		toolkit.createLabel(composite,
				Messages.getString("StatementView.bookDateLabel")); //$NON-NLS-1$
		date = toolkit.createLabel(composite,
				"");
		date.setData("qtpid", "DateLabel_Id");
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		date.setLayoutData(gd);

		Composite composite2 = toolkit.createComposite(group2, SWT.FLAT);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		composite2.setLayoutData(gd);
		composite2.setLayout(new GridLayout(2, false));

		control = new RelativeDateWidget(composite2, SWT.NONE,
				Messages.getString("StatementView.goto"));
		control.setData("qtpid", "ControlDateWidget_Id");
		// Both custom controls share customListener, which tells them apart by event source type:
		// a Button for browsing, a String for a typed date.
		control.addCustomControlListener(customListener);

		browseControl = new BrowseControl(composite2, SWT.NONE);
		browseControl.setData("qtpid", "BrowseControl_Id");
		browseControl.addCustomControlListener(customListener);

		// middle part of the view
		Composite generalBlockGroup = toolkit.createComposite(body);
		gd = new GridData();
		gd.verticalIndent = 0;
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.FILL;
		generalBlockGroup.setLayoutData(gd);
		GridLayout generalBlockGroupgl = new GridLayout(4, true);
		generalBlockGroupgl.verticalSpacing = 1;
		generalBlockGroup.setLayout(generalBlockGroupgl);
		generalBlockGroup.setBackground(headerSection.getTitleBarBackground());
		addGeneralBody(generalBlockGroup);

		// bottom part of view
		Composite bottomGroup = toolkit.createComposite(body);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		bottomGroup.setLayoutData(gd);
		bottomGroup.setLayout(new GridLayout());

		SashForm sashForm = new SashForm(bottomGroup, SWT.HORIZONTAL);
		sashForm.SASH_WIDTH = 5;
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTableUI(sashForm);

		txDetailControl = new TransactionDetailControl(toolkit);
		txDetailControl.create(sashForm);

		// Equal weights give the table and the detail pane half the width each.
		sashForm.setWeights(new int[] { 1, 1 });

		// close Button
		closeViewButton = toolkit.createButton(bottomGroup,
				Messages.getString("ImportWizard.close"), 8388619);
		closeViewButton.setData("qtpid", "CloseViewButton_Id");
		closeViewButton.addSelectionListener(buttonSelection); // close the view
																// completely
		closeViewButton.setAlignment(SWT.CENTER);
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		closeViewButton.setLayoutData(gd);

	}

	/**
	 * Wraps the table in its own filling composite on the left side of the sash.
	 */
	void createTableUI(Composite leftPart) {
		Composite composite = toolkit.createComposite(leftPart);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addTableSection(composite);
	}

	/**
	 * Renders statement into every widget and sets the browse buttons from currentIndex; a null
	 * statement only disables browsing. It must run on the UI thread. Both calculateTotal methods
	 * run before the count fields are written, because they set totalDebitCount and
	 * totalCreditCount.
	 */
	private void setValues(Statement statement) {
		if (statement == null) {
			browseControl.disableAll();
			return;
		}
		
		// Browse state by position: a single statement disables all buttons. At the oldest loaded
		// index "first" is off and "last" on; at index 0 "last" is off and "first" on; anywhere in
		// between both are on. Example: with two loaded at index 0, last is disabled and first
		// enabled.
		if (statements == null || statements.isEmpty()) {
			// nothing to browse
		} else if (statements.size() == 1) {
			browseControl.disableAll();
		} else if (currentIndex == statements.size() - 1) {
			browseControl.disable("first"); // reached end
			browseControl.enable("last"); // can be enabled as no
											// matter how many
											// statements available
		} else if (currentIndex < statements.size() - 1) {
			if (currentIndex == 0) {
				browseControl.disable("last"); // reached top
				browseControl.enable("first"); // can be enabled as
												// no matter how
												// many statements
												// available
			} else {
				browseControl.enable("last");
				browseControl.enable("first");
			}
		}

		String bankService = "";
		String openingBKBalance = "";
		String closingBkBalnce = "";

		// The account line joins alias, trimmed reporting display and account holder with " - ";
		// for example A, R and H give "A - R - H", and no alias with R and H gives "R - H".
		StringBuilder aliasandNumber = new StringBuilder();
		if (statement.getBankAccount() != null) {

			if (statement.getBankAccount().getAlias() != null
					&& !statement.getBankAccount().getAlias().isEmpty()) {
				aliasandNumber.append(statement.getBankAccount().getAlias());
 
			}

			if (statement.getBankAccount().getReportingDisplay() != null
					&& !statement.getBankAccount().getReportingDisplay()
							.trim().isEmpty()) {
				if (statement.getBankAccount().getAlias() != null
						&& !statement.getBankAccount().getAlias().isEmpty()) {
					aliasandNumber.append(" - ");
				}
				aliasandNumber.append(statement.getBankAccount()
						.getReportingDisplay().trim());
			}
			
			if(statement.getBankAccount().getBankAccountHolder() != null
					&& !statement.getBankAccount().getBankAccountHolder().isEmpty()) {
				if (statement.getBankAccount().getReportingDisplay() != null
						&& !statement.getBankAccount().getReportingDisplay()
								.trim().isEmpty()) {
					aliasandNumber.append(" - ");
				}
				aliasandNumber.append(statement.getBankAccount().getBankAccountHolder());
			}
			
			
			// Balances are formatted for the statement's currency, then suffixed with a space and
			// the currency when the formatter returns text; without a bank account they stay
			// empty.
			bankService = statement.getBankAccount().getBankService();
			openingBKBalance = ORTUtil.getFormattedAmount(statement.getOpeningBalance(), 
					statement.getCurrency());
			if(openingBKBalance != null && !openingBKBalance.isEmpty()) {
				openingBKBalance = openingBKBalance + 
						" " + statement.getCurrency();
			}
			
			
			closingBkBalnce = ORTUtil.getFormattedAmount(statement.getClosingBalance(),
					statement.getCurrency());
			if(closingBkBalnce != null && !closingBkBalnce.isEmpty()) {
				closingBkBalnce = closingBkBalnce + 
						" " + statement.getCurrency();
			}
		}

		aliasAcctNumber.setText(aliasandNumber.toString());

		bank.setText(bankService);

		if (statement.getNumber() != null) {
			number.setText(String.valueOf(statement.getNumber()));
		} else {
			number.setText("");
		}

		openingBKBlncTxt.setText(openingBKBalance);
		openingBKBlncTxt.setData("qtpid", "OpeningBKBlncTxt_Id");
		// The opening value balance comes from the next older loaded statement, not from this one.
		openingVlBlncTxt.setText(calculateOpeningValueBalance(statement));

		closingBKBlncTxt.setText(closingBkBalnce);
		closingBKBlncTxt.setData("qtpid", "ClosingBKBlncTxt_Id");

		String closingaAvailaBal = ORTUtil.getFormattedAmount(statement.getClosingAvailableBalance(), 
				statement.getCurrency());
		if(closingaAvailaBal != null && !closingaAvailaBal.isEmpty()) {
			closingaAvailaBal = closingaAvailaBal + 
					" " + statement.getCurrency();
		}
		closingVlBlncTxt
				.setText(closingaAvailaBal);

		BigDecimal totalDebitAmount = this.calculateTotalDebitAmount(statement);
		BigDecimal totalCreditAmount = this
				.calculateTotalCreditAmount(statement);
		// Debits are summed as negative numbers, so adding them to credits gives the net movement.
		// Example: amounts +100, -30 and -20 give debit -50 over 2, credit 100 over 1 and a book
		// total of 50; a zero amount counts in neither.
		BigDecimal totalBookAmount = totalCreditAmount.add(totalDebitAmount);

		String formattedTotalDebitAmount = ORTUtil.getFormattedAmount(totalDebitAmount, 
				statement.getCurrency());
		if(formattedTotalDebitAmount != null && !formattedTotalDebitAmount.isEmpty()) {
			formattedTotalDebitAmount = formattedTotalDebitAmount + " "
					+ statement.getCurrency();
		}
		
		totalDbAmntTxt.setText(formattedTotalDebitAmount);
		totalDbAmntTxt.setData("qtpid", "TotalDbAmntTxt_Id");
		
		
		String formattedTotalCreditAmount = ORTUtil.getFormattedAmount(totalCreditAmount, 
				statement.getCurrency());
		if(formattedTotalCreditAmount != null && !formattedTotalCreditAmount.isEmpty()) {
			formattedTotalCreditAmount = formattedTotalCreditAmount + " "
					+ statement.getCurrency();
		}
		
		totalCrAmntTxt.setText(formattedTotalCreditAmount);
		totalCrAmntTxt.setData("qtpid", "TotalCrAmntTxt_Id");

		totalDbTxt.setText(String.valueOf(totalDebitCount));
		totalDbTxt.setData("qtpid", "TotalDbTxt_Id");

		totalCrTxt.setText(String.valueOf(totalCreditCount));
		totalCrTxt.setData("qtpid", "TotalCrTxt_Id");
		
		String formattedTotalBookAmount = ORTUtil.getFormattedAmount(totalBookAmount, 
				statement.getCurrency());
		if(formattedTotalBookAmount != null && !formattedTotalBookAmount.isEmpty()) {
			formattedTotalBookAmount = formattedTotalBookAmount + " "
					+ statement.getCurrency();
		}
		
		totalBkAmntTxt.setText(formattedTotalBookAmount);
		totalBkAmntTxt.setData("qtpid", "TotalBkAmntTxt_Id");

		// The same dd/MM/yyyy text goes to the label and to the date widget; controlValueChanged
		// compares against the label to skip jumping to the statement already shown.
		date.setText(ORTUtil.getFormattedStringDate("dd/MM/yyyy",
				statement.getClosingBalanceDate()));
		date.setData("qtpid", "Date_Id");
		control.setText(ORTUtil.getFormattedStringDate("dd/MM/yyyy",
				statement.getClosingBalanceDate()));
		control.setData("qtpid", "Control_Id");
		// The viewer receives the statement itself, and StatementContentProvider turns it into
		// rows.
		viewer.setInput(statement);
		viewer.refresh();

		// The first row is selected so the detail pane shows something at once; the pane update is
		// posted with asyncExec, so it runs later on the UI thread. An empty table hides the pane
		// instead.
		TableItem[] items = viewer.getTable().getItems();
		if (items == null || items.length == 0) {
			txDetailControl.hideSection();

		} else { // select first item and update tx details
			viewer.getTable().setSelection(items[0]);
			final Object object = items[0].getData();
			if (object instanceof Transaction) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						StatementView.this.txDetailControl
								.updateTxDetails((Transaction) object);
					}
				});
			}
		}

		if (statement.getFreeMessage() != null
				&& !statement.getFreeMessage().isEmpty()) { // contains free
															// style message
			freeMessage = statement.getFreeMessage(); // update the message
			stNumber = statement.getNumber(); // update the st number
			viewAttachedInfo.setEnabled(true);

		} else {
			viewAttachedInfo.setEnabled(false);

		}

	}

	/**
	 * The opening value balance of the statement at currentIndex is the closing available balance
	 * of the entry at currentIndex + 1. It is formatted in that older statement's currency and
	 * suffixed with the shown statement's currency. At the oldest loaded index it returns an empty
	 * string. Example: with three loaded and index 1, index 2 supplies the value.
	 */
	private String calculateOpeningValueBalance(
			Statement statement) {
		if (currentIndex < statements.size() - 1) {
			Statement previousStatement = statements.get(currentIndex + 1);
			if (previousStatement != null) {
				String closingAvailableBalance = ORTUtil.getFormattedAmount(
						previousStatement.getClosingAvailableBalance(), 
						previousStatement.getCurrency());
				
				if(closingAvailableBalance != null && !closingAvailableBalance.isEmpty()) {
					closingAvailableBalance = closingAvailableBalance + 
							" " + statement.getCurrency();
				}
				return closingAvailableBalance;
			}
		}
		return "";
	}

	/**
	 * Resets totalDebitCount, then sums and counts the strictly negative transaction amounts,
	 * starting from 0.0; the transactions list must be non-null.
	 */
	private BigDecimal calculateTotalDebitAmount(Statement statement) {
		BigDecimal totalDebitAmount = new BigDecimal("0.0");
		totalDebitCount = 0;
		List<Transaction> transactions = statement.getTransactions();
		for (Transaction transaction : transactions) {
			if (transaction.getAmount().compareTo(new BigDecimal(0.0)) < 0) {
				totalDebitAmount = totalDebitAmount.add(transaction.getAmount());
				totalDebitCount++;
			}
		}
		return totalDebitAmount;
	}

	/**
	 * Resets totalCreditCount, then sums and counts the strictly positive transaction amounts,
	 * starting from 0.0; the transactions list must be non-null.
	 */
	private BigDecimal calculateTotalCreditAmount(Statement statement) {
		BigDecimal totalCreditAmount = new BigDecimal("0.0");
		totalCreditCount = 0;
		List<Transaction> transactions = statement.getTransactions();
		for (Transaction transaction : transactions) {
			if (transaction.getAmount().compareTo(new BigDecimal(0.0)) > 0) {
				totalCreditAmount = totalCreditAmount.add(transaction.getAmount());
				totalCreditCount++;
			}
		}
		return totalCreditAmount;
	}

	/**
	 * Fills the four-column block with nine pairs of a label and a read-only right-aligned text,
	 * two pairs per row. An empty label and the attached-info button fill the last row, giving 20
	 * cells in five rows. All labels and texts share one GridData instance.
	 */
	private void addGeneralBody(Composite composite) {
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.minimumHeight = 18;
		Label l1 = toolkit.createLabel(composite,
				Messages.getString("StatementView.openingBookBalanceLabel"));
		l1.setData("qtpid", "OpeningBkBlncLb_Id");
		l1.setBackground(composite.getBackground());
		l1.setLayoutData(gd);

		openingBKBlncTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		openingBKBlncTxt.setData("qtpid", "OpeningBKBlncTxt_Id");
		openingBKBlncTxt.setLayoutData(gd);
		openingBKBlncTxt.setEditable(false);

		Label l2 = toolkit.createLabel(composite,
				Messages.getString("StatementView.openingValueBalance")); //$NON-NLS-1$
		l2.setData("qtpid", "OpeningVlBlncLb_Id");
		l2.setBackground(composite.getBackground());
		l2.setLayoutData(gd);

		openingVlBlncTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		openingVlBlncTxt.setData("qtpid", "OpeningVlBlncTxt_Id");
		openingVlBlncTxt.setLayoutData(gd);
		openingVlBlncTxt.setEditable(false);

		Label l3 = toolkit.createLabel(composite,
				Messages.getString("StatementView.closingBookBalanceLabel")); //$NON-NLS-1$
		l3.setData("qtpid", "ClosingBkBlncLb_Id");
		l3.setBackground(composite.getBackground());
		l3.setLayoutData(gd);

		closingBKBlncTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		closingBKBlncTxt.setData("qtpid", "ClosingBKBlncTxt_Id");
		closingBKBlncTxt.setLayoutData(gd);
		closingBKBlncTxt.setEditable(false);

		Label l4 = toolkit.createLabel(composite,
				Messages.getString("StatementView.closingValueBalanceLabel")); //$NON-NLS-1$
		l4.setData("qtpid", "ClosingVlBlncLb_Id");
		l4.setBackground(composite.getBackground());
		l4.setLayoutData(gd);
		closingVlBlncTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		closingVlBlncTxt.setData("qtpid", "ClosingVlBlncTxt_Id");
		closingVlBlncTxt.setLayoutData(gd);
		closingVlBlncTxt.setEditable(false);

		Label l5 = toolkit.createLabel(composite,
				Messages.getString("StatementView.totalDebitAmountLabel")); //$NON-NLS-1$
		l5.setData("qtpid", "TotalDbAmntLb_Id");
		l5.setBackground(composite.getBackground());
		l5.setLayoutData(gd);
		totalDbAmntTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		totalDbAmntTxt.setData("qtpid", "TotalDbAmntTxt_Id");
		totalDbAmntTxt.setLayoutData(gd);
		totalDbAmntTxt.setEditable(false);

		Label l6 = toolkit.createLabel(composite,
				Messages.getString("StatementView.totalsDebitsLabel")); //$NON-NLS-1$
		l6.setData("qtpid", "TotalDbLb_Id");
		l6.setBackground(composite.getBackground());
		l6.setLayoutData(gd);
		totalDbTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		totalDbTxt.setData("qtpid", "TotalDbTxt_Id");
		totalDbTxt.setLayoutData(gd);
		totalDbTxt.setEditable(false);

		Label l7 = toolkit.createLabel(composite,
				Messages.getString("StatementView.totalCreditAmountLabel")); //$NON-NLS-1$
		l7.setData("qtpid", "TotalCrAmntLb_Id");
		l7.setBackground(composite.getBackground());
		l7.setLayoutData(gd);
		totalCrAmntTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		totalCrAmntTxt.setData("qtpid", "TotalCrAmntTxt_Id");
		totalCrAmntTxt.setLayoutData(gd);
		totalCrAmntTxt.setEditable(false);

		Label l8 = toolkit.createLabel(composite,
				Messages.getString("StatementView.totalCreditsLabel")); //$NON-NLS-1$
		l8.setData("qtpid", "TotalCrLb_Id");
		l8.setBackground(composite.getBackground());
		l8.setLayoutData(gd);
		totalCrTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		totalCrTxt.setData("qtpid", "TotalCrTxt_Id");
		totalCrTxt.setLayoutData(gd);
		totalCrTxt.setEditable(false);

		Label l9 = toolkit.createLabel(composite,
				Messages.getString("StatementView.totalBookAmountLabel")); //$NON-NLS-1$
		l9.setData("qtpid", "TotalBkAmntLb_Id");
		l9.setBackground(composite.getBackground());
		l9.setLayoutData(gd);
		totalBkAmntTxt = toolkit.createText(composite,
				"",
				SWT.RIGHT);
		totalBkAmntTxt.setData("qtpid", "TotalBkAmntTxt_Id");
		totalBkAmntTxt.setLayoutData(gd);
		totalBkAmntTxt.setEditable(false);

		Label l10 = toolkit.createLabel(composite,
				"");
		l10.setData("qtpid", "EmptyLabel_Id");
		l10.setBackground(composite.getBackground());
		l10.setLayoutData(gd);

		GridData gdViewAttachedInfo = new GridData();
		gdViewAttachedInfo.grabExcessHorizontalSpace = true;
		gdViewAttachedInfo.grabExcessVerticalSpace = true;
		gdViewAttachedInfo.horizontalAlignment = GridData.END;
		gdViewAttachedInfo.minimumHeight = 18;
		viewAttachedInfo = toolkit.createButton(composite, Messages
				.getString("StatementView.viewattachedinfo"), SWT.PUSH);
		viewAttachedInfo.setData("qtpid", "ViewAttachedInfo_Id");
		viewAttachedInfo.setAlignment(SWT.LEFT);
		// Stays disabled until setValues shows a statement with a free message.
		viewAttachedInfo.setEnabled(false);
		viewAttachedInfo.setLayoutData(gdViewAttachedInfo);
		viewAttachedInfo.addSelectionListener(buttonSelection);

	}

	/**
	 * Columns are added before the content provider and before showColumnFromPreferences, which
	 * looks columns up by their key.
	 */
	private void addTableSection(Composite composite) {
		viewer = new StatementViewer(composite, 68112);
		viewer.setData("qtpid", "StatementViewer_Id");
		viewer.addColumn("IStatementInfoConstant.bookDate",
				"IStatementInfoConstant.valueDate",
				"IStatementInfoConstant.amount",
				"IStatementInfoConstant.description");
		viewer.setContentProvider(new StatementContentProvider());
		viewer.getTable().addSelectionListener(listener);
		showColumnFromPreferences();

	}

	/**
	 * Selection in other parts has no effect on this view.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}

	/**
	 * Focus goes to the table only once createPartControl has built the viewer.
	 */
	public void setFocus() {
		if (viewer != null && viewer.getControl() != null) {
			viewer.getTable().setFocus();
		}
	}

	/**
	 * Hides by width instead of removing the column. The current width is saved under the "width"
	 * data key for showColumn, then the layout data and width are set to 0. The work is posted to
	 * the UI thread and checks disposal again there, since the column may be gone by then. The
	 * column's parent's parent must carry a TableColumnLayout.
	 */
	private void hideColumn(final TableColumn column) {
		if (column.isDisposed()) {
			return;
		}
		column.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (column.isDisposed()) {
					return;
				}
				column.setData("width", column.getWidth());
				// The column layout gives the last column of a GTK table its weight back at the
				// next layout unless its data holds the new width.
				((TableColumnLayout) column.getParent().getParent().getLayout()).setColumnData(column, new ColumnPixelData(0));
				column.setWidth(0);
			}
		});
	}

	/**
	 * Shows the given column by restoring the width stored when it was hidden.
	 * @see #hideColumn(TableColumn)
	 * @param column
	 *            {@link TableColumn} to show
	 */
	private void showColumn(final TableColumn column) {
		if (column.isDisposed()) {
			return;
		}
		// The saved width is unboxed, so hideColumn must have stored it for this column first.
		final int width = (Integer) column.getData("width");
		column.getDisplay().asyncExec(new Runnable() {
			public void run() {
				((TableColumnLayout) column.getParent().getParent().getLayout()).setColumnData(column, new ColumnPixelData(width));
				column.setWidth(width);
			}
		});
	}

	/**
	 * Releases the toolkit's resources and detaches the preference listener added in init. It also
	 * removes customListener from both custom controls and drops the statement list, then hands
	 * over to the part's own dispose.
	 */
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
		}
		AccountActivator.getDefault().getPreferenceStore()
				.removePropertyChangeListener(preferencesListener);
		hideColumns.clear();
		hideColumns = null;
		if (control != null && !control.isDisposed()) {
			control.removeCustomControlListener(customListener);
		}

		if (browseControl != null && !browseControl.isDisposed()) {
			browseControl.removeCustomControlListener(customListener);
		}
		statements = null;
		super.dispose();
	}

	/**
	 * Shows the free style message in a popup shell
	 */
	private void showFreeMessage() {
		freeMessageShell = new Shell(getSite().getShell(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL | SWT.RESIZE);
		freeMessageShell.setText(Messages
				.getString("StatementView.freemessagepopuptitle")
				+ " " + stNumber);
		freeMessageShell.setLayout(new GridLayout(1, false));
		// The shell is sized 710 by 250 and placed at a third of its default width and half its
		// default height, both read before the bounds are set.
		Rectangle rect = new Rectangle(freeMessageShell.getSize().x / 3,
				freeMessageShell.getSize().y / 2, 710, 250);
		freeMessageShell.setBounds(rect);

		Text descriptionText = new Text(freeMessageShell, SWT.MULTI
				| SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		descriptionText.setData("qtpid", "Text_Id");
		descriptionText.setBackground(new Color(null, 255, 255, 255));
		descriptionText.setText(freeMessage);
		descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;

		// The closeButton field is replaced with each new popup, and buttonSelection compares
		// against it to close this shell.
		closeButton = toolkit.createButton(freeMessageShell, Messages
				.getString("StatementView.freemessagepopupclose"), SWT.PUSH);
		closeButton.setData("qtpid", "CloseButton_Id");
		closeButton.setEnabled(true);
		closeButton.addSelectionListener(buttonSelection);
		closeButton.setLayoutData(gd);
		closeButton.setFocus();

		freeMessageShell.open();

	}

	/**
	 * Reloads from the start: offset goes back to 0 and the job queries the two newest statements
	 * again, and the all-fetched flag is cleared so browsing loads older statements again.
	 */
	public void refresh() {
		offset = 0;
		setValuesInJob();
		allStatementsFetched = false;
	}

	
}
