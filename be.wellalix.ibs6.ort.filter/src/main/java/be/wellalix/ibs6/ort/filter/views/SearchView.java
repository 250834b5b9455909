/*
 * Builds an Eclipse view split by a horizontal sash. The left side is a scrolled form of
 * transaction search criteria: date, amount, counterparty, message, reference, currency and type.
 * The right side picks bank accounts, either through a saved filter or from the full account list.
 * Pressing search validates the inputs, requires at least one checked account, turns the widget
 * values into a FilterCriteria and passes it with the accounts to a background SearchJob, which
 * queries the transaction DAO and posts the result through OSGi EventAdmin. Reads of currencies
 * and accounts run in Jobs and hand their results to the UI thread with asyncExec, while
 * filterTrackerList mirrors the combo's filters so outside callers can find them by name.
 */
package be.wellalix.ibs6.ort.filter.views;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.content.assist.control.CommonContentAssistCombo;
import be.wellalix.ibs6.ort.common.controls.AmountSectionControl;
import be.wellalix.ibs6.ort.common.controls.DualDateSectionControl;
import be.wellalix.ibs6.ort.common.controls.FilterSelectionTextControl;
import be.wellalix.ibs6.ort.common.controls.IQueryControl;
import be.wellalix.ibs6.ort.common.controls.ListSectionControl;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.FilterDao;
import be.wellalix.ibs6.ort.dal.TransactionDao;
import be.wellalix.ibs6.ort.filter.FilterActivator;
import be.wellalix.ibs6.ort.filter.content.FilterSearchTreeContentProvider;
import be.wellalix.ibs6.ort.filter.viewers.SearchSelectAccountsViewer;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.criteria.AmountCriterion;
import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.CounterpartyCriterion;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.criteria.RelativeDateCriterion;
import be.wellalix.ibs6.ort.model.criteria.StringCriterion;
import be.wellalix.ibs6.ort.model.criteria.TransactionEntryDateCriterion;
import be.wellalix.ibs6.ort.model.criteria.TransactionTypeCriterion;
import be.wellalix.ibs6.ort.model.library.exception.ErrorCode;
import be.wellalix.ibs6.ort.model.library.exception.OrtException;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Workbench view that gathers search criteria and target accounts and launches the transaction
 * search; the widget fields below are filled during createPartControl and read again when the
 * search button is pressed.
 */
public class SearchView extends ViewPart {
	/**
	 * View identifier; hideView in close() and any code opening this view refer to the part
	 * registered under this id.
	 */
	public static final String ID = "be.wellalix.ibs6.ort.filter.view.search";

	Logger logger = Logger.getLogger(SearchView.class);

	private FormToolkit toolkit;
	private ScrolledForm searchForm;
	private Form accountForm;

	// date control
	private DualDateSectionControl dualDateSectionControl;

	// amount control
	private AmountSectionControl amountSectionControl;
	/**
	 * Built in createPartControl before either pane, because every criteria section and the
	 * account-pane composites are created through it.
	 */
	private ListSectionControl listSectionControl;

	private Text transactionReference;
	private Combo currencyCombo;
	private ComboViewer currencyViewer;

	private Text transactionType;

	private Button searchButton;
	private Button cancelButton;
	private SearchSelectAccountsViewer viewer;

	// filter buttons
	Button showAccountListButton;
	/**
	 * Radio button, selected by default, that makes the account list come from the filter chosen
	 * in filterCombo; its selection state is also checked by the search branch to demand a chosen
	 * filter.
	 */
	Button useFilterButton;
	/**
	 * Name of the last filter whose accounts were loaded from the combo; set only in
	 * updateTableOnSelection.
	 */
	String selectedFilter;
	private Combo filterCombo;
	private ComboViewer filterViewer;
	/**
	 * Holds the same Filter instances given to filterViewer, so removal and in-place update act on
	 * objects the combo viewer already knows; created in init so it exists before
	 * createAccountFilterPane fills it.
	 */
	private List<Filter> filterTrackerList;

	// Search Filter Text Area
	private FilterSelectionTextControl transactionMessageControl;
	private FilterSelectionTextControl counterpartyControl;
	private Section counterpartySection;
	private Section transactionMessageSection;

	/**
	 * Reassigned on each createAdvanceQueryControlSection call, so after part creation it refers
	 * to the composite of the last query control built, the transaction message one.
	 */
	Composite queryControlComposite;

	/**
	 * Initialize the part.
	 * 
	 * @param site
	 *            The part's site
	 * @throws PartInitException
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		// Calls super first so the site is bound before the part keeps any state of its own.
		super.init(site);
		filterTrackerList = new ArrayList<Filter>();
	}

	@Override
	public void createPartControl(Composite container) {
		// One toolkit, tied to the container's display, creates every form widget of the view and
		// is disposed in dispose().
		toolkit = new FormToolkit(container.getDisplay());
		listSectionControl = new ListSectionControl(toolkit);

		SashForm sashForm = new SashForm(container, SWT.HORIZONTAL);
		// Sets the divider thickness between the two panes to five pixels.
		sashForm.SASH_WIDTH = 5;
		// The search pane must be created first: SashForm weights follow child order, so {2, 1}
		// gives it two thirds of the width and the accounts pane one third.
		createSearchPane(sashForm);
		createAccountsPane(sashForm);

		// Set widths of the sash form
		int[] weights = new int[] { 2, 1 };
		sashForm.setWeights(weights);
	}

	/**
	 * Creates the Search pane
	 * 
	 * @param container
	 */
	private void createSearchPane(Composite container) {
		// searchForm is assigned before the transaction section is built, because
		// createAdvanceQueryControlSection passes it to each FilterSelectionTextControl.
		searchForm = toolkit.createScrolledForm(container);

		TableWrapLayout twLayout = new TableWrapLayout();
		twLayout.makeColumnsEqualWidth = true;
		twLayout.leftMargin = 5;
		twLayout.rightMargin = 5;
		twLayout.numColumns = 1;
		searchForm.getBody().setLayout(twLayout);

		// A single expanded section holds the date, amount and transaction sections, stacked top
		// to bottom in call order.
		Section section = toolkit.createSection(searchForm.getBody(),
				Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section.setText(Messages.$("SearchView.searchpane")); //$NON-NLS-1$
		section.setDescription(Messages.$("SearchView.searchpaneheader")); //$NON-NLS-1$
		// layoutData is set to grabbing horizontal split, otherwise the section
		// might get shrink
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		td.grabHorizontal = true;
		section.setLayoutData(td);
		section.setLayout(new FillLayout());

		// section client
		Composite sectionClient = toolkit.createComposite(section);
		TableWrapLayout layout = new TableWrapLayout();
		sectionClient.setLayout(layout);

		createBookDateControl(sectionClient);

		createAmountControl(sectionClient);

		createTransactionControl(sectionClient);

		section.setClient(sectionClient);

	}

	/**
	 * Create the Book date and Value Date control section
	 * 
	 * @param searchPane
	 */
	private void createBookDateControl(Composite searchPane) {

		// The date section spans two columns; its FillLayout lets the DualDateSectionControl take
		// all of it.
		Composite filterDateSection = listSectionControl.createSection(
				searchPane, ICommonConstant.DATE, 2, true);
		filterDateSection.setLayout(new FillLayout());
		dualDateSectionControl = new DualDateSectionControl(filterDateSection,
				SWT.NONE);

	}

	/**
	 * Create the filter amount section
	 * 
	 * @param searchPane
	 */
	private void createAmountControl(Composite searchPane) {

		Composite filterAmountSection = listSectionControl.createSection(
				searchPane, ICommonConstant.AMOUNT, 2, true);
		filterAmountSection.setLayout(new FillLayout());

		// No currency selected
		String[] currencyArr = new String[] { "" }; //$NON-NLS-1$

		amountSectionControl = new AmountSectionControl(filterAmountSection,
				SWT.NONE, currencyArr);

	}

	/**
	 * Creates the transaction attribute control section with following controls
	 * <ol>
	 * <li>Counter Party</li>
	 * <li>Transaction Message</li>
	 * <li>Transaction reference</li>
	 * <li>Transaction Currency</li>
	 * <li>Transaction type</li>
	 * </ol>
	 * 
	 * @param searchPane
	 */
	private void createTransactionControl(Composite searchPane) {

		Composite transactionAttributeSection = listSectionControl
				.createSection(searchPane,
						Messages.$("SearchView.transactionattribute"), 2, true); //$NON-NLS-1$
		// Two columns: the counterparty and message sections span both, while reference, currency
		// and type each place a label in the left column and an input in the right.
		transactionAttributeSection.setLayout(new GridLayout(2, false));

		new GridData(SWT.FILL, SWT.FILL, false, true);

		GridData gdForHorizontalSpan = new GridData(SWT.FILL, SWT.FILL,
				false, true);
		gdForHorizontalSpan.horizontalSpan = 2;

		// Counter party
		counterpartySection = listSectionControl.createSection(
				transactionAttributeSection, ICommonConstant.COUNTERPARTY, 2);
		counterpartySection.setLayoutData(gdForHorizontalSpan);
		counterpartyControl = createAdvanceQueryControlSection(counterpartySection);

		// Transaction message
		GridData gdForTxMessage = new GridData(SWT.FILL, SWT.FILL, false,
				true);
		gdForTxMessage.horizontalSpan = 2;
		transactionMessageSection = listSectionControl.createSection(
				transactionAttributeSection,
				ICommonConstant.TRANSACTIONMESSAGE, 2);
		transactionMessageSection.setLayoutData(gdForTxMessage);

		transactionMessageControl = createAdvanceQueryControlSection(transactionMessageSection);

		// Transaction Reference

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);

		toolkit.createLabel(transactionAttributeSection,
				ICommonConstant.REFERENCE);

		transactionReference = toolkit.createText(transactionAttributeSection,
				"", SWT.BORDER); //$NON-NLS-1$
		transactionReference.setLayoutData(gridData);

		// transactionCurrency

		toolkit.createLabel(transactionAttributeSection,
				ICommonConstant.TRACNSACTIONCURRENCY);

		currencyCombo = new Combo(transactionAttributeSection, SWT.BORDER
				| SWT.DROP_DOWN);

		currencyViewer = new ComboViewer(currencyCombo);
		currencyViewer.setContentProvider(new ArrayContentProvider());
		// Shows currency values as they are; any non-String element falls back to its toString.
		currencyViewer.setLabelProvider(new LabelProvider() {

			public String getText(Object element) {

				if (element instanceof String) {
					return (String) element;

				} else {
					return super.getText(element);
				}

			}

		});

		// Orders the currency list alphabetically and case-sensitively; the cast assumes the DAO
		// returns only Strings.
		currencyViewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				return ((String) e1).compareTo((String) e2);
			}
		});

		// Loads distinct transaction currencies off the UI thread so view creation does not wait
		// on the database; until the job finishes, the combo has no entries but still accepts
		// typed text.
		Job job = new Job("Loading transaction currencies") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final List transactionCurrencies = FilterActivator
						.getTransactionDao()
						.getDistinctValuesByEntityAttribute(
								EntityAttribute.TRANSACTION_CURRENCY);
				// A null result leaves the viewer without input, so the combo stays empty.
				if (transactionCurrencies != null) {
					// setInput touches a widget and so must run on the UI thread, hence asyncExec
					// from the job thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							currencyViewer.setInput(transactionCurrencies);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		// A system-style job: it runs without a progress dialog for the user.
		job.setUser(false);
		job.schedule();

		currencyCombo.setLayoutData(gridData);

		// transaction type

		toolkit.createLabel(transactionAttributeSection,
				Messages.$("IReportConstant.transactiontype")); //$NON-NLS-1$

		transactionType = toolkit.createText(transactionAttributeSection, "", //$NON-NLS-1$
				SWT.BORDER);
		transactionType.setLayoutData(gridData);

	}

	/**
	 * Creates an advanced query control inside the given section.
	 * 
	 * @param section
	 * @return the created query control
	 */
	private FilterSelectionTextControl createAdvanceQueryControlSection(
			Section section) {

		// Each query control gets its own composite with a one-column GridLayout, and the control
		// grabs all space in both directions.
		queryControlComposite = listSectionControl.createComposite(section);
		queryControlComposite.setLayout(new GridLayout());
		FilterSelectionTextControl control = new FilterSelectionTextControl(
				toolkit, searchForm, queryControlComposite, SWT.FLAT);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return control;
	}

	/**
	 * Creates the account pane
	 * 
	 * @param Composite
	 */
	private void createAccountsPane(Composite container) {
		// The accounts pane uses a plain Form rather than a scrolled one, and its section fills
		// the whole pane.
		accountForm = toolkit.createForm(container);
		accountForm.getBody().setLayout(new GridLayout());

		Section section = toolkit.createSection(accountForm.getBody(),
				Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		section.setText(Messages.$("SearchView.accountpane")); //$NON-NLS-1$
		section.setDescription(Messages.$("SearchView.accountpaneheader")); //$NON-NLS-1$
		section.setLayout(new GridLayout());

		// section client

		Composite sectionClient = toolkit.createComposite(section);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		sectionClient.setLayoutData(gridData);
		// Two columns: the use-filter radio and the filter combo share the first row, and the
		// later rows (account-list radio, account tree, button bar) span both columns.
		sectionClient.setLayout(new GridLayout(2, false));

		// The filter controls must be added before the account list so they take the top row of
		// the two-column grid.
		createAccountFilterPane(sectionClient);
		createAccountList(sectionClient);

		Composite searchAreaComposite = toolkit.createComposite(sectionClient);
		GridData gdAccountButtonPane = new GridData();
		gdAccountButtonPane.horizontalAlignment = GridData.END;
		gdAccountButtonPane.horizontalSpan = 2;
		// The button bar spans both columns and is right-aligned; its two equal columns hold
		// Search and Cancel.
		searchAreaComposite.setLayoutData(gdAccountButtonPane);
		searchAreaComposite.setLayout(new GridLayout(2, true));

		searchButton = toolkit.createButton(searchAreaComposite,
				Messages.$("SearchView.search"), SWT.PUSH);
		searchButton.addSelectionListener(buttonSelection);

		cancelButton = toolkit.createButton(searchAreaComposite,
				Messages.$("Cancel"), SWT.PUSH); //$NON-NLS-1$
		cancelButton.addSelectionListener(buttonSelection);

		section.setClient(sectionClient);
	}

	/**
	 * Shared listener for the four buttons and the filter combo, telling sources apart by widget
	 * identity. Radio buttons notify on both selection and deselection, which is why the radio
	 * branches check getSelection().
	 */
	SelectionAdapter buttonSelection = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			logger.debug("The selection is made by widget: " + event.widget); //$NON-NLS-1$
			if (event.widget instanceof Button) {
				Button button = (Button) event.widget;
				// Show account list on selecting show account list button
				if (button.equals(showAccountListButton)) {
					// Switching to the account list disables the filter combo and loads every
					// account (null filter), so nothing is checked until the user ticks rows.
					if (button.getSelection()) {
						logger.debug("The Use account List is selected "); //$NON-NLS-1$
						filterCombo.setEnabled(false);
						populateAccount(null);
						viewer.unCheckImage();
					}
				} else if (button.equals(searchButton)) {
					logger.debug("The search button hit:"); //$NON-NLS-1$

					// Invalid dates or amounts stop the search here; any message to the user comes
					// from the validating controls, not from this listener.
					if (!validateValues()) {
						return;
					}

					if (useFilterButton != null
							&& !useFilterButton.isDisposed()
							&& useFilterButton.getSelection()) {

						// In filter mode an empty combo text means no filter was chosen, so the
						// search is refused with an information dialog.
						if (filterCombo.getText().isEmpty()) {
							MessageDialog
									.openInformation(
											getSite().getShell(),
											Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages.$("SearchView.selectfilter")); //$NON-NLS-1$ //$NON-NLS-2$
							return;
						}

					}

					// Only root tree items that are checked and carry a BankAccount count; an
					// empty list stops the search with a prompt to pick an account.
					List<BankAccount> selecedAccounts = getSelectedBankAccounts();

					if (selecedAccounts == null || selecedAccounts.isEmpty()
							|| selecedAccounts.size() < 1) {

						MessageDialog.openInformation(getSite().getShell(), Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), //$NON-NLS-1$
								Messages.$("SearchView.plzslct1accnt")); //$NON-NLS-1$ 
						return;
					}

					// With no DAO service available the search silently does nothing.
					TransactionDao transactionDao = FilterActivator
							.getTransactionDao();

					if (transactionDao == null) {
						return;
					}

					FilterCriteria filterCriteria = getFilterCriteria();

					// The criteria are built on the UI thread because they read widget values;
					// only the query itself runs in the job, which is user-visible so a progress
					// dialog can appear.
					SearchJob searchJob = new SearchJob(transactionDao,
							filterCriteria, selecedAccounts);
					searchJob.setUser(true);
					searchJob.schedule();

				} else if (button.equals(useFilterButton)) {
					logger.debug("The use filter option is hit:"); //$NON-NLS-1$
					// The combo is enabled before the selection check; with a filter name already
					// in the combo its accounts are reloaded, otherwise the tree is cleared.
					filterCombo.setEnabled(true);
					if (button.getSelection()) {
						if (filterCombo.getText() != null
								&& !filterCombo.getText().trim().isEmpty()) {
							updateTableOnSelection();
						} else {
							viewer.unCheckImage();
							showEmptyTable();
						}
					}
				} else if (button.equals(cancelButton)) {
					close();
				}

			} else if (event.widget instanceof Combo) {
				logger.debug("Filter combo is selected:" //$NON-NLS-1$
						+ filterCombo.getText());

				// Choosing a combo entry reloads the accounts of the filter with that name.
				updateTableOnSelection();
			}
		}
	};

	/**
	 * Creates the filter selection controls of the account pane
	 * 
	 * @param section
	 */
	void createAccountFilterPane(Composite section) {

		// SWT.RADIO buttons made in the same parent form one group, so this button and
		// showAccountListButton exclude each other.
		useFilterButton = toolkit.createButton(section,
				Messages.$("SearchView.usefilter"), SWT.RADIO); //$NON-NLS-1$
		filterCombo = new Combo(section, SWT.BORDER | SWT.DROP_DOWN
				| SWT.READ_ONLY);

		filterViewer = new ComboViewer(filterCombo);
		filterViewer.setContentProvider(new ArrayContentProvider());
		// Shows each Filter by its name.
		filterViewer.setLabelProvider(new LabelProvider() {

			public String getText(Object element) {

				if (element instanceof Filter) {
					return ((Filter) element).getName();

				} else {
					return super.getText(element);
				}
			}
		});

		// Orders filters by name; Filter objects added later through addFilter are placed by this
		// sorter too.
		filterViewer.setSorter(new ViewerSorter() {

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				return ((Filter) e1).getName().compareTo(((Filter) e2).getName());
			}
		});

		GridData gd = new GridData();
		gd.widthHint = 100;

		filterCombo.setLayoutData(gd);

		// Filters are read on the UI thread during part creation; the same list feeds both the
		// viewer and filterTrackerList, so both hold identical instances.
		FilterDao filterDao = FilterActivator.getFilterDao();

		if (filterDao != null) {
			List<Filter> filterList = filterDao.getAll();
			if (filterList != null) {
				filterTrackerList.addAll(filterList);

				filterViewer.setInput(filterList);

			}
		}

		new CommonContentAssistCombo(filterCombo);

		filterCombo.addSelectionListener(buttonSelection);

		// filter button is enable by default
		filterCombo.setEnabled(true);

		showAccountListButton = toolkit.createButton(section,
				Messages.$("SearchView.useaccountlist"), SWT.RADIO); //$NON-NLS-1$
		GridData gdbutton = new GridData();
		gdbutton.horizontalSpan = 2;
		showAccountListButton.setLayoutData(gdbutton);

		useFilterButton.addSelectionListener(buttonSelection);
		showAccountListButton.addSelectionListener(buttonSelection);

		// use filter button selected by default
		useFilterButton.setSelection(true);

	}

	/**
	 * This method update table on selection of the filter
	 */
	private void updateTableOnSelection() {
		// Any exception from the DAO or the viewer is logged and swallowed, leaving the tree as it
		// was.
		try {
			FilterDao filterDao = FilterActivator.getFilterDao();

			if (filterDao == null) {
				return;
			}

			// Looks the filter up by the combo's current text; no match clears the account tree.
			Filter filter = filterDao.getByName(filterCombo.getText());

			if (filter != null) {
				selectedFilter = filter.getName();
				populateAccount(filter);
				// Called right after populateAccount schedules its job, so this runs before the
				// filtered rows reach the tree.
				viewer.checkImage();

			} else {
				showEmptyTable();
			}
		} catch (Exception e) {
			logger.error("Error : ", e); //$NON-NLS-1$

		}
	}

	/**
	 * Clears the account tree; it does nothing before the tree exists.
	 */
	private void showEmptyTable() {

		if (viewer == null) {
			return;
		}
		viewer.setInput(null);
		viewer.refresh();

	}

	/**
	 * Creates the Account list view
	 * 
	 * @param account
	 *            pane
	 */
	void createAccountList(Composite section) {

		Composite groupAccountPane = toolkit.createComposite(section);
		GridData gdaccount = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdaccount.horizontalSpan = 2;
		gdaccount.grabExcessHorizontalSpace = true;
		gdaccount.grabExcessVerticalSpace = true;

		gdaccount.verticalAlignment = SWT.FILL;

		groupAccountPane.setLayoutData(gdaccount);
		groupAccountPane.setBackground(groupAccountPane.getDisplay()
				.getSystemColor(SWT.COLOR_BLUE));

		// SWT.CHECK gives every tree row a checkbox; getSelectedBankAccounts and
		// setTableSelectionChecked work on these check states.
		viewer = new SearchSelectAccountsViewer(groupAccountPane,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);

		// The first title is empty, and the same array serves as the column headers and as the
		// viewer's column properties.
		String[] titles = { "", "IAccountInfoConstant.accountNumber", "IAccountInfoConstant.alias", "IAccountInfoConstant.accountHolder", }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		viewer.addColumn(titles);
		viewer.setColumnProperties(titles);

		viewer.setContentProvider(new FilterSearchTreeContentProvider());
		// Row order comes from the comparator in populateAccount; this only sets the tree's sort
		// direction flag.
		viewer.getTree().setSortDirection(SWT.UP);
	}

	/**
	 * This method will populate the account for the selected filter
	 * 
	 * @param filter
	 */
	private void populateAccount(final Filter filter) {

		Job job = new Job(Messages.$("AccountInfoView.jobDescription")) { //$NON-NLS-1$

			// Runs on a worker thread: a null filter loads all accounts, otherwise only the
			// accounts of that filter; a missing DAO cancels the job.
			protected IStatus run(IProgressMonitor monitor) {
				BankAccountDao bankAccountDao = FilterActivator
						.getBankAccountDao();

				if (bankAccountDao == null) {
					return Status.CANCEL_STATUS;
				}

				final List<BankAccount> accounts;

				if (filter == null) {
					accounts = bankAccountDao.getAll();
				} else {
					accounts = bankAccountDao.getByFilter(filter);
				}

				// Tree updates must happen on the UI thread; the DAO list is copied before sorting
				// so the sort never alters it.
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {

							// A null or empty result leaves the tree's previous rows in place.
							if (accounts != null && accounts.size() > 0) {
								List<BankAccount> bankAccountList = new ArrayList<BankAccount>(
										accounts);

								Collections.sort(bankAccountList,
										new Comparator<BankAccount>() {
											public int compare(
													BankAccount account1,
													BankAccount account2) {
												String display1 = account1
														.getReportingDisplay();
												String display2 = account2
														.getReportingDisplay();

												// Case-insensitive order on the reporting display,
												// with null displays first: for null against "Acc",
												// -1 puts the null one first, and two nulls compare
												// equal.
												if (display1 != null) {
													return display2 == null ? 1 : display1
															.compareToIgnoreCase(display2);
												} else if (display2 != null) {
													return -1;
												}
												return 0;
											}
										});

								viewer.setInput(bankAccountList);

								// Rows loaded from a filter start fully checked; the full list
								// loaded for the account-list mode starts unchecked.
								if (filter != null) {
									setTableSelectionChecked();

								}

							}
						} catch (Exception e) {
							logger.error("Error : ", e); //$NON-NLS-1$

						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();

	}

	/**
	 * Returns null only when the tree was never built; otherwise a possibly empty list of the
	 * checked root accounts, in tree order.
	 */
	private List<BankAccount> getSelectedBankAccounts() {

		if (viewer == null) {
			return null;
		}

		List<BankAccount> selectedBankAccount = new ArrayList<BankAccount>();
		TreeItem[] rootItems = viewer.getTree().getItems();

		for (TreeItem treeItem : rootItems) {
			if (treeItem.getChecked() && treeItem.getData() instanceof BankAccount) {
				selectedBankAccount.add((BankAccount) treeItem.getData());
			}
		}

		return selectedBankAccount;

	}

	/**
	 * Checks every bank account item of the tree
	 */
	private void setTableSelectionChecked() {

		if (viewer == null) {
			return;
		}

		// Only root items are visited, matching how getSelectedBankAccounts reads the checks back.
		TreeItem[] rootItems = viewer.getTree().getItems();

		for (TreeItem treeItem : rootItems) {
			if (treeItem.getData() instanceof BankAccount) {
				treeItem.setChecked(true);
			}
		}

		viewer.refresh();
	}

	/**
	 * Turns each filled-in widget into one criterion and adds it to a new FilterCriteria; blank
	 * fields add nothing, so a form with nothing filled yields no criteria at all.
	 */
	private FilterCriteria getFilterCriteria() {
		FilterCriteria filterCriteria = new FilterCriteria();

		// For date criteria

		if (dualDateSectionControl.getFirstDate() != null
				|| dualDateSectionControl.getSecondDate() != null) {

			// Book date
			if (ICommonConstant.BOOKDATE.equals(dualDateSectionControl
					.getDateType())) {
				TransactionEntryDateCriterion transactionEntryDateCriterion = new TransactionEntryDateCriterion();
				transactionEntryDateCriterion
						.setRelativeStartDate(dualDateSectionControl
								.getFirstDateString());

				if (dualDateSectionControl.getSecondDate() != null) {
					transactionEntryDateCriterion
							.setRelativeEndDate(dualDateSectionControl
									.getSecondDateString());
					transactionEntryDateCriterion
							.setCondition(ConditionalOperator.BETWEEN);

				} else {
					transactionEntryDateCriterion
							.setCondition(ConditionalOperator.EQUALS);
				}

				filterCriteria.addCriterion(transactionEntryDateCriterion);

			} else {
				// value date

				RelativeDateCriterion dateCriterion = new RelativeDateCriterion();
				dateCriterion.setRelativeStartDate(dualDateSectionControl
						.getFirstDateString());
				dateCriterion
						.setEntityAttribute(EntityAttribute.TRANSACTION_VALUEDATE);

				if (dualDateSectionControl.getSecondDate() != null) {
					dateCriterion.setRelativeEndDate(dualDateSectionControl
							.getSecondDateString());
					dateCriterion.setCondition(ConditionalOperator.BETWEEN);

				} else {
					dateCriterion.setCondition(ConditionalOperator.EQUALS);
				}

				filterCriteria.addCriterion(dateCriterion);

			}

		}

		// currency

		if (StringUtils.isNotBlank(currencyCombo.getText())) {
			StringCriterion stringCriterion = new StringCriterion();
			stringCriterion
					.setEntityAttribute(EntityAttribute.TRANSACTION_CURRENCY);
			stringCriterion.setStringValue(currencyCombo.getText());
			stringCriterion.setCondition(ConditionalOperator.CONTAINS);
			filterCriteria.addCriterion(stringCriterion);
		}

		// Transaction Type

		if (StringUtils.isNotBlank(transactionType.getText())) {
			StringCriterion stringCriterion = new TransactionTypeCriterion();
			stringCriterion.setStringValue(transactionType.getText());
			stringCriterion.setCondition(ConditionalOperator.CONTAINS);
			filterCriteria.addCriterion(stringCriterion);
		}

		// Transaction reference

		if (StringUtils.isNotBlank(transactionReference.getText())) {

			StringCriterion stringCriterion = new StringCriterion();
			stringCriterion
					.setEntityAttribute(EntityAttribute.TRANSACTION_REFERENCE);
			stringCriterion.setStringValue(transactionReference.getText());
			stringCriterion.setCondition(ConditionalOperator.CONTAINS);
			filterCriteria.addCriterion(stringCriterion);
		}

		// Amount search criteria

		if (StringUtils.isNotBlank(amountSectionControl.getFirstAmount())
				|| amountSectionControl.isDebit()) {

			AmountCriterion amountCriterion = new AmountCriterion();
			amountCriterion.setDebit(amountSectionControl.isDebit());
			amountCriterion
					.setEntityAttribute(EntityAttribute.TRANSACTION_AMOUNT);

			amountCriterion.setCondition(ConditionalOperator.EQUALS);
			amountCriterion.setStartNumber(amountSectionControl
					.getLowestAmount());

			if (StringUtils.isNotBlank(amountSectionControl.getSecondAmount())) {
				amountCriterion.setCondition(ConditionalOperator.BETWEEN);
				amountCriterion.setEndNumber(amountSectionControl
						.getAbsoluteMinimunAmount());
			}

			filterCriteria.addCriterion(amountCriterion);
		}

		// Message and counterparty rows are appended last, after the fixed-field criteria.
		setFilterControlValuesInQuery(transactionMessageControl,
				EntityAttribute.TRANSACTION_MESSAGE, filterCriteria);
		setFilterControlValuesInCounterparty(counterpartyControl,
				EntityAttribute.TRANSACTION_COUNTERPARTY, filterCriteria);

		return filterCriteria;
	}

	/**
	 * Adds one StringCriterion per query row that has a non-empty value, each carrying that row's
	 * logical and conditional operator. With rows "rent" and "" only one criterion is added.
	 */
	private void setFilterControlValuesInQuery(
			FilterSelectionTextControl queryControl,
			EntityAttribute entityAttribute, FilterCriteria filterCriteria) {

		if (queryControl == null) {
			return;
		}

		if (!queryControl.containValue()) {
			return;
		}

		List<IQueryControl> queryliControlList = queryControl
				.getQueryControls();
		StringCriterion stringCriterion = null;

		for (IQueryControl iQueryControl : queryliControlList) {
			if (iQueryControl.getValue() != null
					&& !iQueryControl.getValue().isEmpty()) {

				stringCriterion = new StringCriterion();
				stringCriterion.setEntityAttribute(entityAttribute);
				stringCriterion.setLogicalOperation(iQueryControl
						.getLogicalOperator());
				stringCriterion.setCondition(iQueryControl
						.getConditionalOperator());
				stringCriterion.setStringValue(iQueryControl.getValue());
				filterCriteria.addCriterion(stringCriterion);
			}

		}
	}

	/**
	 * Same row-to-criterion rule as setFilterControlValuesInQuery, but builds
	 * CounterpartyCriterion objects for the counterparty attribute.
	 */
	private void setFilterControlValuesInCounterparty(
			FilterSelectionTextControl counterpartyQueryControl,
			EntityAttribute entityAttribute, FilterCriteria filterCriteria) {

		if (counterpartyQueryControl == null) {
			return;
		}

		if (!counterpartyQueryControl.containValue()) {
			return;
		}

		List<IQueryControl> queryliControlList = counterpartyQueryControl
				.getQueryControls();
		CounterpartyCriterion stringCriterion = null;

		for (IQueryControl iQueryControl : queryliControlList) {
			if (iQueryControl.getValue() != null
					&& !iQueryControl.getValue().isEmpty()) {

				stringCriterion = new CounterpartyCriterion();
				stringCriterion.setEntityAttribute(entityAttribute);
				stringCriterion.setLogicalOperation(iQueryControl
						.getLogicalOperator());
				stringCriterion.setCondition(iQueryControl
						.getConditionalOperator());
				stringCriterion.setStringValue(iQueryControl.getValue());
				filterCriteria.addCriterion(stringCriterion);
			}

		}

	}

	private boolean validateValues() {

		// Short-circuits: when the dates fail, the amount check does not run.
		if (!dualDateSectionControl.validateDates()
				|| !amountSectionControl.validateAmount()) {
			return false;
		}

		return true;

	}

	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Disposing the toolkit releases its shared resources; the combo listener is removed only
		// while the widget is alive, then the superclass finishes disposal.
		if (toolkit != null) {
			toolkit.dispose();
		}

		if (filterCombo != null && !filterCombo.isDisposed()) {
			filterCombo.removeSelectionListener(buttonSelection);
		}

		super.dispose();
	}

	/**
	 * Fetches the stored filter by name and adds it to both the combo viewer and the tracker list;
	 * an unknown name or missing DAO changes nothing.
	 */
	public void addFilter(String aFilterName) {

		// Get the updated filter object
		FilterDao filterDao = FilterActivator.getFilterDao();
		if (filterDao == null) {
			return;
		}

		Filter addedFilter = filterDao.getByName(aFilterName);
		if (addedFilter == null) {
			return;
		}

		filterViewer.add(addedFilter);

		filterTrackerList.add(addedFilter);
	}

	/**
	 * Reloads the named filter, copies its name and criteria into the instance already shown so
	 * the viewer keeps the same object, refreshes its label, and reloads the accounts for the
	 * fresh filter.
	 */
	public void updateFilter(String aUpdatedFilterName) {

		// Get the updated filter object
		FilterDao filterDao = FilterActivator.getFilterDao();
		if (filterDao == null) {
			return;
		}

		Filter updatedFilter = filterDao.getByName(aUpdatedFilterName);
		if (updatedFilter == null) {
			return;
		}

		logger.debug("The domainUpdated event recieved filter: " //$NON-NLS-1$
				+ updatedFilter.getName());

		Filter filter = findFilter(updatedFilter.getName());
		logger.debug("In domainUpdated event Filter already found: " + filter); //$NON-NLS-1$

		if (filter != null) {

			Filter filterUpdated = updateFilter(updatedFilter, filter);

			filterViewer.update(filterUpdated, null);

			// The tracked object is removed and then added back, so it moves to the end of
			// filterTrackerList.
			filterTrackerList.remove(filter);

			filterTrackerList.add(filterUpdated);
			logger.debug("Filter updated :" + filterUpdated.getName()); //$NON-NLS-1$

			populateAccount(updatedFilter);
		}

	}

	/**
	 * Removes the named filter from viewer and tracker list, then blanks the combo and clears the
	 * account tree when the combo text is empty.
	 */
	public void removeFilter(String filterName) {

		Filter filter = findFilter(filterName);

		if (filter != null) {
			filterViewer.remove(filter);
			filterTrackerList.remove(filter);

			filterViewer.getCombo().setText(""); //$NON-NLS-1$

			if (filterCombo.getText().isEmpty()) {
				showEmptyTable();
			}

		}

	}
	
	/**
	 * Linear scan of filterTrackerList comparing trimmed names; the first match wins, and null
	 * means not found.
	 */
	private Filter findFilter(String filterName) {

		for (Filter filter : filterTrackerList) {
			if (filter.getName() == null) {
				return filter;
			}
			if (filter.getName().trim().equals(filterName.trim())) {
				logger.debug("Filter found: " + filterName); //$NON-NLS-1$
				return filter;
			}
		}

		return null;
	}

	/**
	 * Mutates and returns the tracked instance rather than the fresh one, so references held by
	 * the combo viewer stay valid.
	 */
	private Filter updateFilter(Filter domainFilter, Filter toBeUpdatedFilter) {

		toBeUpdatedFilter.setName(domainFilter.getName());
		toBeUpdatedFilter.setFilterCriteria(domainFilter.getFilterCriteria());

		return toBeUpdatedFilter;
	}

	/**
	 * Hides the view only after the user confirms in a question dialog.
	 */
	private void close() {
		boolean goAhead = MessageDialog.openQuestion(getSite().getShell(),
				Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), //$NON-NLS-1$
				Messages.$("SearchView.sureToClose")); //$NON-NLS-1$
		if (goAhead) {
			getSite().getPage().hideView(this);
		}

	}

	/**
	 * Background job that runs the transaction query for the given criteria and accounts and
	 * passes the result on as an event. Dialogs are opened on the UI thread, and the job returns
	 * OK in every handled case.
	 */
	static class SearchJob extends Job {

		private final Logger logger = Logger.getLogger(this.getClass());

		private TransactionDao transactionDao;

		private FilterCriteria filterCriteria;
		private List<BankAccount> bankAccounts;
		/**
		 * Written on the UI thread inside syncExec and read by the job thread after syncExec
		 * returns, so the value is set before it is read.
		 */
		boolean showMoreThan100Results;

		public SearchJob(TransactionDao transactionDao,
				FilterCriteria filterCriteria, List<BankAccount> bankAccounts) {
			super(Messages.$("SearchView.search")); //$NON-NLS-1$
			this.transactionDao = transactionDao;
			this.filterCriteria = filterCriteria;
			this.bankAccounts = bankAccounts;

		}

		public IStatus run(IProgressMonitor aMonitor) {

			aMonitor.beginTask(Messages.$("SearchView.search"), //$NON-NLS-1$
					IProgressMonitor.UNKNOWN);

			try {

				List<Transaction> transactions = transactionDao
						.getByFilterCriteria(filterCriteria, bankAccounts);

				// No rows: shows an information dialog asynchronously and posts no event.
				if (transactions == null || transactions.isEmpty()) {

					Display.getDefault().asyncExec(new Runnable() {

						public void run() {

							MessageDialog
									.openInformation(
											new Shell(Display.getDefault()),
											Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), //$NON-NLS-1$
											Messages.$("SearchView.notrnsctnmatch")); //$NON-NLS-1$
						}
					});

					return Status.OK_STATUS;
				} else if (transactions.size() > 100) {
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							showMoreThan100Results = MessageDialog
									.openConfirm(
											new Shell(Display.getDefault()),
											Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages.$("SearchView.morthn100trnsctn")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					});
					if (showMoreThan100Results) {
						fireSearchEvent(transactions);
					}
				} else {
					fireSearchEvent(transactions);
				}
			} catch (OrtException e) {
				// Handle NO_DATA_FOUND exception (displays a message)
				logger.debug("No result found catches ORTException"); //$NON-NLS-1$

				// Only NO_DATA_FOUND shows a message; any other error code ends the job after the
				// debug log, with no dialog.
				if (e.getErrorCode().equals(ErrorCode.NO_DATA_FOUND)) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog
									.openInformation(
											new Shell(Display.getDefault()),
											Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"), //$NON-NLS-1$
											Messages.$("FilterView.noresult")); //$NON-NLS-1$
						}
					});
				}
			}

			return Status.OK_STATUS;
		}

		/**
		 * Posts the search result as an event.
		 * 
		 * @param transactions
		 */
		private void fireSearchEvent(List<Transaction> transactions) {

			// Without an EventAdmin service the result is dropped. postEvent delivers
			// asynchronously, with the transaction list under the "FILTER" key and "SEARCH_FILTER"
			// under "NAME".
			EventAdmin eventAdmin = FilterActivator.getEventAdmin();
			if (eventAdmin == null) {
				return;
			}
			Map<String, Object> eventProperties = new HashMap<String, Object>();

			eventProperties.put("NAME", "SEARCH_FILTER"); //$NON-NLS-1$ //$NON-NLS-2$
			eventProperties.put("FILTER", transactions); //$NON-NLS-1$
			Event event = new Event("be/isabel/ibs6/ort/Filter/SEARCH", eventProperties); //$NON-NLS-1$
			eventAdmin.postEvent(event);
		}

	}
}
