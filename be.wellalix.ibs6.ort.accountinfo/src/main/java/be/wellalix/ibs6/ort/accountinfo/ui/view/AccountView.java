/*
 * An Eclipse workbench view that shows bank accounts in a tree grouped by bank service, with a
 * filter row above the tree. init builds the hidden-column list from the plugin preference store
 * and registers preference, part and perspective listeners. createPartControl then builds the
 * form, the filter row and the tree, and populateAccount loads accounts in a background job and
 * hands them to the tree on the display thread. Filters shown in the combo are mirrored in
 * filterTrackerList, and addFilter, updateFilter and removeFilter keep both in step. hideColumns
 * is shared state: read from preferences in init, edited by the preference listener and written
 * back in saveState.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.view;

import be.wellalix.ibs6.ort.accountinfo.activator.AccountActivator;
import be.wellalix.ibs6.ort.accountinfo.model.AccountTreeContentProvider;
import be.wellalix.ibs6.ort.accountinfo.ui.viewer.AccountTreeViewer;
import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.content.assist.control.CommonContentAssistCombo;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.FilterDao;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * This class provides the layout for the account information view
 * 
 */

public class AccountView extends ViewPart {

	/**
	 * Type: Logger
	 * 
	 */
	Logger logger = Logger.getLogger(AccountView.class);

	/**
	 * The view id
	 * 
	 */
	public static final String ID = "be.wellalix.ibs6.ort.accountinfo.accounttreeview"; //$NON-NLS-1$

	/**
	 * Type: FormToolkit
	 * 
	 */
	private FormToolkit toolkit;

	/**
	 * Type: Form
	 * 
	 */
	private Form form;

	/**
	 * Type: Section
	 * 
	 */
	private Section tableSection;

	/**
	 * Type: AccountTreeViewer
	 * 
	 */
	private AccountTreeViewer viewer;

	/**
	 * Name of the columns in the table.
	 * 
	 */
	private final String[] columnNames = new String[] {
			"IAccountInfoConstant.bank", "IAccountInfoConstant.accountNumber",
			"IAccountInfoConstant.alias",
			"IAccountInfoConstant.accountHolder",
			"IAccountInfoConstant.bookDate",
			"IAccountInfoConstant.bookBalance",
			"IAccountInfoConstant.valueBalance" };
	
	/**
	 * Type: List<String>
	 * 
	 */
	private List<String> hideColumns;


	/**
	 * Looked up from the workbench window on the first command execution, then reused by both
	 * command methods.
	 */
	private IHandlerService handlerService;

	/**
	 * Looked up lazily together with handlerService; excuteParameterizedCommand needs it to
	 * resolve the filter command.
	 */
	private ICommandService commandService;

	/**
	 * Its text is the active filter name, and empty text means the tree shows all accounts; the
	 * button-state methods read it.
	 */
	Combo filterCombo;

	/**
	 * Wraps filterCombo; its input is the list of Filter objects from the DAO, shown by name and
	 * sorted without regard to case.
	 */
	ComboViewer filterViewer;

	Button newFilterBtn;

	Button editFilterBtn;

	Button clearFilterBtn;

	/**
	 * Mirrors the filters shown in the combo so findFilter can match them by name; created in init
	 * and filled in createFilterSection, so init must run first.
	 */
	private List<Filter> filterTrackerList;

	/**
	 * One adapter serves the three filter buttons and the combo, and branches on the type and
	 * identity of event.widget.
	 */
	SelectionAdapter buttonSelection = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			if (event.widget instanceof Button) {
				Button widget = (Button) event.widget;
				if (widget.equals(newFilterBtn)) {
					// The New button passes the literal "new" as the filter command parameter
					// instead of a filter name.
					excuteParameterizedCommand("new");  //$NON-NLS-1$
				}
				if (widget.equals(editFilterBtn)) {
					// Edit passes the current combo text as the parameter, so the command receives
					// the name of the filter being shown.
					excuteParameterizedCommand(filterCombo.getText());
				} else if (widget.equals(clearFilterBtn)) {
					// Clear empties the text, reloads all accounts, disables Edit and Clear and
					// then returns keyboard focus to the tree.
					filterCombo.setText("");
					populateAccount(null);
					updateEditClearButton(false);
					if (viewer != null) {
						viewer.getControl().setFocus();
					}
				}
			} else if (event.widget instanceof Combo) {

				// A combo selection resolves the chosen name through the DAO, so the filter that
				// is applied is the stored one, not the combo item.
				logger.debug("Filter combo is selected with name: " + filterCombo.getText()); //$NON-NLS-1$
				// Any exception from the lookup is swallowed, which leaves the tree and the
				// buttons as they were.
				try {
					FilterDao filterDao = AccountActivator.getFilterDao();
					if (filterDao != null) {
						Filter filter = filterDao.getByName(filterCombo.getText());
						// A known name applies the filter and enables Edit and Clear; an unknown
						// name only disables both buttons, and the tree keeps its content.
						if (filter != null) {
							populateAccount(filter);
							updateEditClearButton(true);
						} else {
							editFilterBtn.setEnabled(false);
							clearFilterBtn.setEnabled(false);
						}
					}
				} catch (Exception e) {
					// ignored
				}
			}
		}
	};

	/**
	 * Created in init, registered on the plugin preference store and removed again in dispose.
	 */
	IPropertyChangeListener preferencesListener;

	/**
	 * Registered on the page in init and removed in dispose; only its activation callback does any
	 * work.
	 */
	IPartListener partListener;

	/**
	 * Registered on the workbench window in init and removed in dispose if it was created.
	 */
	private IPerspectiveListener perspectiveListener;

	/**
	 * Opens the statement view for the tree selection on double-click; the Enter key handler in
	 * createTable runs the same command.
	 */
	MouseListener mouseListener = new MouseAdapter() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
		 */
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			excuteCommand("be.wellalix.ibs6.ort.accountinfo.command.accounttreeview.showstatement"); //$NON-NLS-1$
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The parent init must run first so that getSite is available for the listener
		// registrations below.
		super.init(site, memento);
		// Must run before createPartControl, because createTable hides the columns listed in
		// hideColumns.
		reStorePreferences();
		/*
		 * Preference listener: shows or hides the table column whose preference value changed.
		 */
		preferencesListener = new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// The new visibility is read back from the store rather than taken from the event.
				// False records the preference key in hideColumns and collapses the column; true
				// restores the width saved when it was hidden. storeValues writes hideColumns back
				// under the same keys.
				if (event.getProperty().equals("IAccountInfoConstant.alias")) {
					// Each branch is keyed by a string that is also the column's entry in
					// columnNames. For example, setting bookDate to false adds
					// "IAccountInfoConstant.bookDate" to hideColumns and shrinks that column to
					// width 0.
					TreeColumn column = viewer
							.getTreeColumn("IAccountInfoConstant.alias");
					if (!getPreferenceStore().getBoolean(
							"IAccountInfoConstant.alias")) {
						hideColumns.add(event.getProperty());
						hideColumn(column);
					} else {
						// The column is shown before its key is removed; showColumn restores the
						// width that hideColumn stored in the column data.
						showColumn(column);
						hideColumns.remove(event.getProperty());
					}
				} else if (event.getProperty().equals(
						"IAccountInfoConstant.accountHolder")) {
					TreeColumn column = viewer
							.getTreeColumn("IAccountInfoConstant.accountHolder");
					if (!getPreferenceStore().getBoolean(
							"IAccountInfoConstant.accountHolder")) {
						hideColumns.add(event.getProperty());
						hideColumn(column);
					} else {
						showColumn(column);
						hideColumns.remove(event.getProperty());
					}
				} else if (event.getProperty().equals(
						"IAccountInfoConstant.accountNumber")) {
					TreeColumn column = viewer
							.getTreeColumn("IAccountInfoConstant.accountNumber");
					if (!getPreferenceStore().getBoolean(
							"IAccountInfoConstant.accountNumber")) {
						hideColumns.add(event.getProperty());
						hideColumn(column);
					} else {
						showColumn(column);
						hideColumns.remove(event.getProperty());
					}
				} else if (event.getProperty().equals("IAccountInfoConstant.bank")) {
					TreeColumn column = viewer
							.getTreeColumn("IAccountInfoConstant.bank");
					if (!getPreferenceStore().getBoolean("IAccountInfoConstant.bank")) {
						hideColumns.add(event.getProperty());
						hideColumn(column);
					} else {
						showColumn(column);
						hideColumns.remove(event.getProperty());
					}
				} else if (event.getProperty().equals(
						"IAccountInfoConstant.bookDate")) {
					TreeColumn column = viewer
							.getTreeColumn("IAccountInfoConstant.bookDate");
					if (!getPreferenceStore().getBoolean(
							"IAccountInfoConstant.bookDate")) {
						hideColumns.add(event.getProperty());
						hideColumn(column);
					} else {
						showColumn(column);
						hideColumns.remove(event.getProperty());
					}
				} else if (event.getProperty().equals(
						"IAccountInfoConstant.bookBalance")) {
					TreeColumn column = viewer
							.getTreeColumn("IAccountInfoConstant.bookBalance");
					if (!getPreferenceStore().getBoolean(
							"IAccountInfoConstant.bookBalance")) {
						hideColumns.add(event.getProperty());
						hideColumn(column);
					} else {
						showColumn(column);
						hideColumns.remove(event.getProperty());
					}
				} else if (event.getProperty().equals(
						"IAccountInfoConstant.valueBalance")) {
					TreeColumn column = viewer
							.getTreeColumn("IAccountInfoConstant.valueBalance");
					if (!getPreferenceStore().getBoolean(
							"IAccountInfoConstant.valueBalance")) {
						hideColumns.add(event.getProperty());
						hideColumn(column);
					} else {
						showColumn(column);
						hideColumns.remove(event.getProperty());
					}
				}
			}
		};
		// This is the same store that getPreferenceStore returns, so the listener sees every
		// change that reStorePreferences and storeValues deal with.
		AccountActivator.getDefault().getPreferenceStore()
				.addPropertyChangeListener(preferencesListener);

		// Must exist before createPartControl, because createFilterSection adds the loaded filters
		// to it.
		filterTrackerList = new ArrayList<Filter>();
		partListener = new IPartListener() {
			
			@Override
			public void partOpened(IWorkbenchPart part) {
			}
			
			@Override
			public void partDeactivated(IWorkbenchPart part) {
			}
			
			@Override
			public void partClosed(IWorkbenchPart part) {
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}
			
			@Override
			public void partActivated(IWorkbenchPart part) {
				// Only activation of this view matters; the guard on the next line skips
				// activations before the combo exists or after it has been disposed.
				if (part instanceof AccountView) {
					if(filterCombo != null && !filterCombo.isDisposed()) {
						updateButtons();
					}
				}
				
			}
		};
		site.getPage().addPartListener(partListener);
		perspectiveListener = new IPerspectiveListener() {
				
				@Override
				public void perspectiveChanged(IWorkbenchPage page,
						IPerspectiveDescriptor perspective, String changeId) {
				}
				
				@Override
				public void perspectiveActivated(IWorkbenchPage page,
						IPerspectiveDescriptor perspective) {
					logger.debug("perspectiveActivated " +perspective.getId());
					if(perspective != null && perspective.getId() != null) {
						// Only the account info perspective triggers this. The activator's
						// synchronize flag gates a reload of the tree and a refresh of open
						// statement views, and it is cleared afterwards so a later activation does
						// not reload again.
						if(perspective.getId().equals("be.wellalix.ibs6.ort.accountinfo.perspective")) {
							// refresh the account table view if a synchronization is pending
							if(AccountActivator.getDefault().isSynchronize()) {
								refreshAccountTable();
								updateStatementViews();
								AccountActivator.getDefault().setSynchronize(false);
							}
						}
					}
				}
			};
		site.getWorkbenchWindow().addPerspectiveListener(perspectiveListener);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Writes the current hideColumns state back to the preference store each time the
		// workbench saves the view state.
		storeValues();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {

		// The toolkit creates every widget in this view and is disposed in dispose.
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);
		// The form body is a single-column grid, and the table section fills it.
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.marginBottom = 10;
		layout.verticalSpacing = 0;
		form.getBody().setLayout(layout);
		Composite body = form.getBody();
		addTableSection(body);
	}

	/**
	 * Fills the five-column grid from addTableSection in order: label, combo, then the New, Edit
	 * and Clear buttons.
	 */
	void createFilterSection(Composite section) {
		toolkit.createLabel(section, Messages.getString("FilterView.name")); //$NON-NLS-1$
		filterCombo = new Combo(section, SWT.BORDER | SWT.DROP_DOWN);
		filterCombo.setData("qtpid",
				"FilterCombo_Id");
		filterViewer = new ComboViewer(filterCombo);
		filterViewer.setData("qtpid",
				"FilterViewer_Id");
		filterViewer.setContentProvider(new ArrayContentProvider());
		// Filters show their name; any other element falls back to the default label text.
		filterViewer.setLabelProvider(new LabelProvider() {
			/**
			 * Returns the text
			 * 
			 * @param element
			 *            Type : Object
			 * @return String the text.
			 */
			@Override
			public String getText(Object element) {
				if (element instanceof Filter) {
					return ((Filter) element).getName();
				}
				return super.getText(element);
			}
		});
		// Casts both elements to Filter, so the input must contain only filters;
		// compareToIgnoreCase puts "alpha" before "Beta".
		filterViewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				return ((Filter) e1).getName().compareToIgnoreCase(
						((Filter) e2).getName());
			}
		});
		GridData data = new GridData();
		// A 275-pixel width hint for the combo; setTextLimit below caps typed text at 60
		// characters.
		data.widthHint = 275;
		filterCombo.setLayoutData(data);
		filterCombo.setTextLimit(60);

		List<Filter> filters = AccountActivator.getFilterDao().getAll();
		// A null list leaves the combo empty; otherwise the same filters go into the tracker and
		// become the viewer input.
		if (filters != null) {
			filterTrackerList.addAll(filters);
			filterViewer.setInput(filters);
		}

		// Adds content assist to the combo text.
		new CommonContentAssistCombo(filterCombo);
		// Routes combo selections to the Combo branch of buttonSelection.
		filterCombo.addSelectionListener(buttonSelection);

		newFilterBtn = toolkit.createButton(section, ICommonConstant.NEW,
				SWT.PUSH);
		newFilterBtn.addSelectionListener(buttonSelection);
		newFilterBtn.setData("qtpid", "NewFilterButton_Id");
		editFilterBtn = toolkit.createButton(section, ICommonConstant.EDIT, SWT.PUSH);
		editFilterBtn.addSelectionListener(buttonSelection);
		editFilterBtn.setData("qtpid", "EditFilterButton_Id");
		clearFilterBtn = toolkit.createButton(section, Messages.getString("FilterView.clear"), SWT.PUSH); //$NON-NLS-1$
		clearFilterBtn.addSelectionListener(buttonSelection);
		clearFilterBtn.setData("qtpid", "ClearFilterButton_Id");
		// Edit and Clear stay disabled until a filter is selected or applied.
		updateEditClearButton(false);
	}

	/**
	 * @return String the selected filter name.
	 */
	public String getSelectedFilterName() {
		// Returns null before createPartControl has built the combo; after that it returns the
		// combo text, which may be empty.
		if (filterCombo == null) {
			return null;
		}
		return filterCombo.getText();
	}

	/**
	 * @param enabled
	 *            Type : boolean Enable / Disable the Edit and Clear button
	 */
	private void updateEditClearButton(boolean enabled) {
		// Requires createFilterSection to have created both buttons.
		editFilterBtn.setEnabled(enabled);
		clearFilterBtn.setEnabled(enabled);
	}

	/**
	 * Add the table section.
	 * 
	 * @param body
	 *            Type: Composite
	 */
	private void addTableSection(Composite body) {
		// An expanded section with a title bar that holds the filter row and the tree in one
		// client composite.
		tableSection = toolkit.createSection(body, Section.TITLE_BAR
				| Section.DESCRIPTION | Section.EXPANDED);
		tableSection.setText(Messages.getString("AccountInfoView.tableHeaderTitle")); //$NON-NLS-1$
		Composite client = toolkit.createComposite(tableSection);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		// Makes the section fill the available space in both directions and span eight rows of the
		// body grid.
		data.verticalSpan = 8;
		tableSection.setLayoutData(data);

		GridLayout layout = new GridLayout();
		client.setLayout(layout);

		Composite filterClient = toolkit.createComposite(client, 4);
		// Five columns match the label, the combo and the three buttons that createFilterSection
		// adds.
		filterClient.setLayout(new GridLayout(5, false));
		createFilterSection(filterClient);

		Composite tableClient = toolkit.createComposite(client);
		tableClient.setLayoutData(data);
		// The tree is built after the filter row, so the filter row sits above it in the
		// single-column client grid.
		createTable(tableClient);
		tableSection.setClient(client);
	}

	/**
	 * Creates the above section containing table.
	 * 
	 * @param tableClient
	 *            Type: Composite
	 */
	private void createTable(Composite tableClient) {
		viewer = new AccountTreeViewer(tableClient, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.MULTI);
		viewer.setData("qtpid",
				"AccountTreeViewer_Id");
		// Columns are created with the keys as identifiers, and getTreeColumn later finds them by
		// these same keys.
		viewer.addColumn(columnNames);
		// Must follow addColumn, since every key in hideColumns must already resolve to a column.
		showColumnFromPreferences();
		viewer.setColumnProperties(columnNames);
		viewer.setContentProvider(new AccountTreeContentProvider());
		// Sets only the sort indicator direction on the tree; the grouping order comes from
		// createGroup.
		viewer.getTree().setSortDirection(SWT.UP);
		viewer.getTree().addMouseListener(mouseListener);
		viewer.getTree().addTraverseListener(new TraverseListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt.events.TraverseEvent)
			 */
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Enter on the tree opens the statement view, the same as a double-click.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					logger.debug("Enter key pressed to open the statement view"); //$NON-NLS-1$
					excuteCommand("be.wellalix.ibs6.ort.accountinfo.command.accounttreeview.showstatement"); //$NON-NLS-1$
				}
			}
		});
		// The first load uses no filter, so the tree starts with all accounts.
		populateAccount(null);
		// Makes the tree the site's selection provider, so the commands run from this view can
		// read the selected accounts.
		getSite().setSelectionProvider(viewer);
		hookContextMenu(viewer, getSite());
	}

	/**
	 * call findall method of a dao then call create group to group the bank accounts
	 * 
	 * @param filter
	 * 			  Type: Filter
	 */
	private void populateAccount(final Filter filter) {
		// Accounts load in a background job and reach the tree on the display thread through
		// asyncExec. A missing DAO cancels the job. A null result leaves the previous tree input
		// in place, while an empty result clears the tree.
		Job job = new Job(Messages.getString("AccountInfoView.jobDescription")) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// Runs on the job thread; a missing DAO cancels the job before any query is made.
				BankAccountDao accountDao = AccountActivator.getBankAccountDao();
				if (accountDao == null) {
					return Status.CANCEL_STATUS;
				}
				// Final so the display runnable below can capture it.
				final List<BankAccount> accounts;
				if(filter == null) {
					accounts = accountDao.getAll();
				} else {
					accounts = accountDao.getByFilter(filter);
				}
				
				
				// Widgets may only be touched on the display thread, so the grouped input is set
				// there asynchronously, after this job may already have returned.
				getSite().getShell().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						try {
							if (accounts != null) {
								List<BankAccount> list = new ArrayList<BankAccount>(accounts);
								// The grouped collection becomes the tree input, and expandAll
								// opens every bank group so that each account is visible.
								viewer.setInput(createGroup(list));
								viewer.expandAll();
							}
						} catch (Exception e) {
							// Failures while building or setting the input are logged, and the
							// tree keeps its previous content.
							logger.error("Error : ", e); //$NON-NLS-1$
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated, so the platform may show progress for it.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Group the bank accounts by bank service and sort the accounts of each group by the names of the account holders
	 * 
	 * @param bankModelsList
	 *            type: List<BankAccount>
	 * @return Collection<List> the list contains the grouped bank accounts by the bank service
	 */
	Collection<List<BankAccount>> createGroup(List<BankAccount> bankModelsList) {

		// Groups by bank service using a HashMap, so group order follows hashing, not names. For
		// example, accounts (X, "bob"), (Y, "Carl") and (X, "alice") give X: [alice, bob] and Y:
		// [Carl].
		Map<String, List<BankAccount>> bankMap = new HashMap<String, List<BankAccount>>();

		for (BankAccount bankModel : bankModelsList) {
			String bankName = bankModel.getBankService();
			if (bankMap.containsKey(bankName)) {
				bankMap.get(bankName).add(bankModel);
			} else {
				List<BankAccount> models = new ArrayList<BankAccount>();
				models.add(bankModel);
				bankMap.put(bankName, models);
			}
		}
		// The live values view of the map is sorted in place and returned as the tree input.
		Collection<List<BankAccount>> values = bankMap.values();
		for (List<BankAccount> list : values) {
			Collections.sort(list, new Comparator<BankAccount>() {

				@Override
				public int compare(BankAccount account1, BankAccount account2) {
					// Sorts each group by account holder without regard to case, so "alice" comes
					// before "Bob".
					return account1.getBankAccountHolder().compareToIgnoreCase(account2.getBankAccountHolder());
				}
			});
		}
		return values;
	}

	/**
	 * Hide the table columns that are disabled in the preferences
	 */
	private void showColumnFromPreferences() {
		// Each entry was added by reStorePreferences under a column key; hideColumn runs
		// asynchronously on the display thread.
		for (String column : hideColumns) {
			TreeColumn treeColumn = viewer.getTreeColumn(column);
			hideColumn(treeColumn);
		}
	}

	private void reStorePreferences() {
		// A fresh list each time: a key whose boolean reads false (including a key with no stored
		// or default value) is recorded as a hidden column.
		hideColumns = new ArrayList<String>();
		IPreferenceStore store = getPreferenceStore();
		if (!store.getBoolean("IAccountInfoConstant.alias")) {
			hideColumns.add("IAccountInfoConstant.alias");
		}

		if (!store.getBoolean("IAccountInfoConstant.accountHolder")) {
			hideColumns.add("IAccountInfoConstant.accountHolder");
		}

		if (!store.getBoolean("IAccountInfoConstant.accountNumber")) {
			hideColumns.add("IAccountInfoConstant.accountNumber");
		}

		if (!store.getBoolean("IAccountInfoConstant.bank")) {
			hideColumns.add("IAccountInfoConstant.bank");
		}

		if (!store.getBoolean("IAccountInfoConstant.bookDate")) {
			hideColumns.add("IAccountInfoConstant.bookDate");
		}

		if (!store.getBoolean("IAccountInfoConstant.bookBalance")) {
			hideColumns.add("IAccountInfoConstant.bookBalance");
		}

		if (!store.getBoolean("IAccountInfoConstant.valueBalance")) {
			hideColumns.add("IAccountInfoConstant.valueBalance");
		}
	}

	/**
	 * store the current state of the preference values.
	 */
	private void storeValues() {
		// The inverse of reStorePreferences: every key in hideColumns is stored as false, and
		// every other key as true.
		IPreferenceStore store = getPreferenceStore();
		if (hideColumns.contains("IAccountInfoConstant.alias")) {
			store.setValue("IAccountInfoConstant.alias", false);
		} else {
			store.setValue("IAccountInfoConstant.alias", true);
		}

		if (hideColumns.contains("IAccountInfoConstant.accountHolder")) {
			store.setValue("IAccountInfoConstant.accountHolder", false);
		} else {
			store.setValue("IAccountInfoConstant.accountHolder", true);
		}

		if (hideColumns.contains("IAccountInfoConstant.accountNumber")) {
			store.setValue("IAccountInfoConstant.accountNumber", false);
		} else {
			store.setValue("IAccountInfoConstant.accountNumber", true);
		}

		if (hideColumns.contains("IAccountInfoConstant.bank")) {
			store.setValue("IAccountInfoConstant.bank", false);
		} else {
			store.setValue("IAccountInfoConstant.bank", true);
		}

		if (hideColumns.contains("IAccountInfoConstant.bookBalance")) {
			store.setValue("IAccountInfoConstant.bookBalance", false);
		} else {
			store.setValue("IAccountInfoConstant.bookBalance", true);
		}

		if (hideColumns.contains("IAccountInfoConstant.bookDate")) {
			store.setValue("IAccountInfoConstant.bookDate", false);
		} else {
			store.setValue("IAccountInfoConstant.bookDate", true);
		}

		if (hideColumns.contains("IAccountInfoConstant.valueBalance")) {
			store.setValue("IAccountInfoConstant.valueBalance", false);
		} else {
			store.setValue("IAccountInfoConstant.valueBalance", true);
		}

	}

	/**
	 * @return IPreferenceStore the preference store
	 */
	IPreferenceStore getPreferenceStore() {
		// The plugin-wide store that holds the column visibility keys and to which
		// preferencesListener is attached.
		return AccountActivator.getDefault().getPreferenceStore();
	}

	/**
	 * @param viewer
	 *            Type: StructuredViewer
	 * @param site
	 *            Type: IWorkbenchPartSite
	 */
	private void hookContextMenu(StructuredViewer viewer, IWorkbenchPartSite site) {
		MenuManager menuMgr = new MenuManager();
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// Adds the standard additions group marker where menu contributions registered
				// below can appear.
				manager.add(new Separator(
						IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// The section uses the same menu, so right-clicking its title bar shows the tree's context
		// menu.
		tableSection.setMenu(menu);
		// Registers the menu for the tree's selection so that extensions can contribute to it.
		site.registerContextMenu(menuMgr, viewer);
	}

	private void hideColumn(final TreeColumn column) {
		column.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Saves the current width under "width" so that showColumn can restore it; for
				// example, a column 120 pixels wide is stored as 120 and then set to 0.
				column.setData("width", column.getWidth()); // store current width
				// The column layout gives the last column of a GTK tree its weight back at the next
				// layout unless its data holds the new width.
				((TreeColumnLayout) column.getParent().getParent().getLayout()).setColumnData(column, new ColumnPixelData(0));
				column.setWidth(0);
			}
		});
	}

	private void showColumn(final TreeColumn column) {
		// A disposed column is left untouched.
		if (column.isDisposed()) {
			return;
		}
		// retrieve width
		final int width = (Integer) column.getData("width");
		column.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				((TreeColumnLayout) column.getParent().getParent().getLayout()).setColumnData(column, new ColumnPixelData(width));
				// Sets the saved width on the column and in the layout data, so the next layout
				// keeps it, for example back to 120 pixels.
				column.setWidth(width);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Before createPartControl has run there is no viewer, and the call does nothing.
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		// Disposing the toolkit releases the resources it allocated for this view's widgets.
		if (toolkit != null) {
			toolkit.dispose();
		}
		// remove preference listener
		AccountActivator.getDefault().getPreferenceStore()
				.removePropertyChangeListener(preferencesListener);
		// Each listener is removed only from a control that still exists.
		if (newFilterBtn != null && !newFilterBtn.isDisposed()) {
			newFilterBtn.removeSelectionListener(buttonSelection);
		}
		if (filterCombo != null && !filterCombo.isDisposed()) {
			filterCombo.removeSelectionListener(buttonSelection);
		}
		if (viewer != null && viewer.getTree() != null
				&& !viewer.getTree().isDisposed()) {
			viewer.getTree().removeMouseListener(mouseListener);
		}
		// Part and perspective listeners are removed from the page and window they were added to
		// in init.
		if(getSite() != null && getSite().getPage() != null) {
			getSite().getPage().removePartListener(partListener);
		}
		if (getSite() != null && perspectiveListener != null) {
			getSite().getWorkbenchWindow().removePerspectiveListener(perspectiveListener);
		}
		// The parent dispose runs last, after all of the view's own cleanup.
		super.dispose();
	}

	/**
	 * Executes the command with the given id.
	 * 
	 * @param id
	 *            Type: String
	 */
	private void excuteCommand(String id) {
		// Both services are fetched once and cached in the fields shared with
		// excuteParameterizedCommand.
		if (handlerService == null) {
			handlerService = (IHandlerService) getSite().getWorkbenchWindow()
					.getService(IHandlerService.class);
		}
		if (commandService == null) {
			commandService = (ICommandService) getSite().getWorkbenchWindow()
					.getService(ICommandService.class);
		}
		// The command runs only when both services were found, with a null trigger event;
		// otherwise nothing happens.
		if (handlerService != null && commandService != null) {
			try {
				handlerService.executeCommand(id, null);
			} catch (ExecutionException e) {
				// Each command failure is only logged; the view state is unchanged.
				logger.error("Error : ", e); //$NON-NLS-1$
			} catch (NotDefinedException e) {
				logger.error("Error : ", e); //$NON-NLS-1$
			} catch (NotEnabledException e) {
				logger.error("Error : ", e); //$NON-NLS-1$
			} catch (NotHandledException e) {
				logger.error("Error : ", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Executes the filter command with the given filter name as parameter.
	 * @param filterName
	 */
	void excuteParameterizedCommand(String filterName) {
		if (handlerService == null) {
			handlerService = (IHandlerService) getSite().getWorkbenchWindow().getService(IHandlerService.class);
		}
		if (commandService == null) {
			commandService = (ICommandService) getSite().getWorkbenchWindow().getService(ICommandService.class);
		}
		try {
			// Resolves the filter command and its parameter by id, then binds the given name as
			// the single parameter value.
			Command command = commandService.getCommand("be.wellalix.ibs6.ort.filter.command"); 
			IParameter parameter = command.getParameter("be.wellalix.ibs6.ort.filter.commandParameter");
			// The value is either "new" from the New button or the current combo text from the
			// Edit button.
			Parameterization parameterization = new Parameterization(parameter, filterName);
			ParameterizedCommand parmCommand = new ParameterizedCommand(command, new Parameterization[]{parameterization});
			// Failures are only logged, in the same way as in excuteCommand.
			handlerService.executeCommand(parmCommand, null);
		} catch (ExecutionException e) {
			logger.error("Error : ", e); //$NON-NLS-1$
		} catch (NotDefinedException e) {
			logger.error("Error : ", e); //$NON-NLS-1$
		} catch (NotEnabledException e) {
			logger.error("Error : ", e); //$NON-NLS-1$
		} catch (NotHandledException e) {
			logger.error("Error : ", e); //$NON-NLS-1$
			
		}
	}
	
	/*
	 * refresh the account view
	 */
	public void refreshAccountTable() {
		// Reloads all accounts in the background; the block below then clears the filter text to
		// match.
		populateAccount(null);
		logger.debug("Account Info view is refreshed ");
		// syncExec blocks the caller until the combo has been cleared on the display thread.
		getSite().getShell().getDisplay().syncExec(new Runnable() {
		
			@Override
			public void run() {
				if(filterCombo.getText() != null || !filterCombo.getText().isEmpty()) {
					// Clearing the text lets checkItems disable Edit and Clear, since the tree no
					// longer shows a filtered list.
					filterViewer.getCombo().setText("");
					checkItems();
				}
			}
			
		});
	}
	
	/**
	 * Shows the accounts matching the given adhoc filter.
	 * @param filter
	*/
	public void addAdhocFilter(Filter filter) {
		// An ad hoc filter only sets the combo text; it is not added to the combo items or to
		// filterTrackerList.
		filterCombo.setText(filter.getName());
		populateAccount(filter);
		// When the text is "[adhoc filter]", updateButtons enables only Clear.
		updateButtons();
	}

	/**
	 * Adds the stored filter with the given name to the filter combo and applies it.
	 * @param filterName
	 */
	public void addFilter(String filterName) {
		// Returns quietly when the DAO is missing or the name is unknown, and leaves the combo
		// untouched.
		FilterDao filterDao = AccountActivator.getFilterDao();
		if (filterDao == null) {
			return;
		}
		Filter filter = filterDao.getByName(filterName);
		if (filter == null) {
			return;
		}
		// Adds the filter to the tracker and the viewer together so both stay in step; the viewer
		// sorter places it by name.
		filterTrackerList.add(filter);
		filterViewer.add(filter);
		filterCombo.setText(filter.getName());
		populateAccount(filter);
		updateButtons();
	}

	/**
	 * Reloads the filter with the given name and applies it.
	 * @param filterName
	 */
	public void updateFilter(String filterName) {
		FilterDao filterDao = AccountActivator.getFilterDao();
		if (filterDao == null) {
			return;
		}
		// Reads the current stored version, which supplies the new criteria.
		Filter filter = filterDao.getByName(filterName);
		if (filter == null) {
			return;
		}
		// Matches the tracked instance by trimmed name; a name that is not tracked skips straight
		// to updateButtons.
		Filter oldfilter = findFilter(filter.getName());
		logger.debug("In domainUpdated event Filter found: " + oldfilter);
		if (oldfilter != null) {
			// Copies name and criteria into the tracked instance, so the combo keeps the same
			// element object.
			oldfilter = updateFilter(filter, oldfilter);
			// Removing and re-adding the same object moves it to the end of the tracker list.
			filterTrackerList.remove(oldfilter);
			filterTrackerList.add(oldfilter);
			logger.debug("Filter updated :" + oldfilter.getName());
			// Refreshes only that item's label in the combo viewer.
			filterViewer.update(oldfilter, null);
			// Both branches apply the updated filter; the else branch first makes the combo show
			// its name.
			if (filter.getName().equals(filterCombo.getText())) {
				populateAccount(filter);
			} else {
				filterCombo.setText(filter.getName());
				populateAccount(filter);
			}
		}
		updateButtons();
	}

	/**
	 * Removes the filter with the given name from the filter combo.
	 * @param filterName
	 */
	public void removeFilter(String filterName) {
		// Looks the filter up in the tracker, because the viewer needs the exact instance it holds
		// in order to remove it.
		Filter filter = findFilter(filterName);
		if (filter != null) {
			filterViewer.remove(filter);
			filterTrackerList.remove(filter);
			filterViewer.getCombo().setText("");
			// The text was just cleared, so the tree is reloaded with all accounts.
			if (filterCombo.getText().isEmpty()) {
				populateAccount(null);
			}
		}
		// Runs even when no filter matched, which updates the buttons for the current combo text.
		checkItems();
	}

	/**
	 * Disables the edit and clear button when no filter is selected in the combo.
	 */
	private void checkItems() {
		// Disables Edit and Clear when the combo text is empty; non-empty text leaves both buttons
		// as they are.
		if (filterCombo.getText().isEmpty() || filterCombo.getItemCount() < 0) {
			updateEditClearButton(false);
		}
	}

	/**
	 * This method update the button as per the case
	 */
	private void updateButtons() {
		// Empty text returns without changing either button.
		if (filterCombo.getText() == null  || filterCombo.getText().isEmpty()) {
			return;
		}
		
		clearFilterBtn.setEnabled(true);
		// Example: "Savings" enables both buttons, while "[adhoc filter]" enables Clear but not
		// Edit.
		if(filterCombo.getText().equals("[adhoc filter]")){
			editFilterBtn.setEnabled(false);
		}else{
			editFilterBtn.setEnabled(true);
		}
	}	

	/**
	 * Finds the tracked filter with the given name.
	 * @param filterName
	 * @return the filter, or null when none matches
	 */
	private Filter findFilter(String filterName) {
		// A linear scan of the tracker in insertion order.
		Iterator<Filter> iterator = filterTrackerList.iterator();
		while (iterator.hasNext()) {
			Filter filter = iterator.next();
			if (filter.getName() == null) {
				return filter;
			}
			// Compares trimmed names case-sensitively, so " Savings " matches "Savings" but
			// "savings" does not.
			if (filter.getName().trim().equals(filterName.trim())) {
				logger.debug("Filter found: " + filterName);
				return filter;
			}
		}
		return null;
	}
	
	/**
	 * Copies name and criteria of the given filter into the filter to be updated.
	 * @param filter
	 * @param filterTobeUpdated
	 * @return the updated filter
	 */
	private Filter updateFilter(Filter filter, Filter filterTobeUpdated) {
		// Changes the tracked instance in place and returns it, so callers keep the object
		// identity the combo viewer uses.
		filterTobeUpdated.setName(filter.getName());
		filterTobeUpdated.setFilterCriteria(filter.getFilterCriteria());
		return filterTobeUpdated;
	}
	
	private void updateStatementViews() {
		 // Scans the view references of the active page for statement views.
		 IViewReference[] views = PlatformUI.getWorkbench()
		 .getActiveWorkbenchWindow().getActivePage().getViewReferences();

				if (views != null) {
					for (IViewReference reference : views) {
						if (reference.getId().equals("be.wellalix.ibs6.ort.accountinfo.statementview")) {
							// getView(false) does not restore a view that has not been created
							// yet, so only statement views that have already been created are
							// refreshed.
							StatementView statementView = (StatementView) reference.getView(false);
							if (statementView != null) {
								statementView.refresh();
							}
						}
					}
				}
	}
	
}
