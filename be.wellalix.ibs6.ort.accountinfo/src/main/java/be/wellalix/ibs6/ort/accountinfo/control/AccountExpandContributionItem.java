/*
 * Builds an expand bar panel of three hyperlinks and, when one is clicked, switches to the account
 * perspective and opens the matching view. The filter link takes an extra path: if the account
 * tree view is open and has a selected filter name, it runs the filter command with that name as
 * its parameter. If there is no name, or the command fails, it opens the filter view under the
 * secondary id "new". The handler and command services are looked up on first use and cached in
 * fields for later clicks.
 */
package be.wellalix.ibs6.ort.accountinfo.control;

import be.wellalix.ibs6.ort.accountinfo.ui.view.AccountView;
import be.wellalix.ibs6.ort.common.IExpandContributionItem;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * This class used as extension to display the panel items on expand bar.
 * 
 *
 */
public class AccountExpandContributionItem implements
		IExpandContributionItem {

	Logger logger = Logger.getLogger(AccountExpandContributionItem.class);
	Link filterLink;
	Link searchLink;
	Link listLink;
	private IHandlerService handlerService;
	private ICommandService commandService;
	/**
	 * One listener serves all three links and tells them apart by comparing the event widget with
	 * the fields assigned in createControl, so it only works after createControl has run.
	 * Selections from anything other than a Link are ignored.
	 */
	SelectionAdapter listSelection = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent event) {
			if (!(event.widget instanceof Link)) {
				return;
			}
			Link selectedLink = (Link) event.widget;
			if (selectedLink.equals(filterLink)) {
				openView("be.wellalix.ibs6.ort.filter.view");
			} else if (selectedLink.equals(searchLink)) {
				openView("be.wellalix.ibs6.ort.filter.view.search");
			} else if (selectedLink.equals(listLink)) {
				openView("be.wellalix.ibs6.ort.accountinfo.accounttreeview");
			}
		}
	};

	@Override
	public Control createControl(Composite parent) {
		// A 10-pixel margin on every side and 10 pixels between the stacked links.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		listLink = new Link(composite, SWT.WRAP);
		listLink.setData("qtpid", "AccountStatementLink_Id");
		// The label is wrapped in anchor tags so the whole text is the clickable part of the Link,
		// which is what fires the selection event.
		listLink.setText("<A>" + Messages.getString("AccountExpandContributionItem.list") //$NON-NLS-1$ //$NON-NLS-2$
				+ "</A>"); //$NON-NLS-1$
		listLink.addSelectionListener(listSelection);

		filterLink = new Link(composite, SWT.WRAP);
		filterLink.setData("qtpid", "FilterLink_Id");
		filterLink.setText("<A>" + Messages.getString("FilterView.header") //$NON-NLS-1$ //$NON-NLS-2$
				+ "</A>"); //$NON-NLS-1$
		filterLink.addSelectionListener(listSelection);

		searchLink = new Link(composite, SWT.WRAP);
		searchLink.setData("qtpid", "SearchLink_Id");
		searchLink.setText("<A>" + Messages.getString("SearchView.search") //$NON-NLS-1$ //$NON-NLS-2$
				+ "</A>"); //$NON-NLS-1$
		searchLink.addSelectionListener(listSelection);

		return composite;
	}

	/**
	 * Open the view with the given id in the account perspective.
	 * 
	 * @param viewId String view id.
	 */
	private void openView(String viewId) {
		try {
			// The perspective is shown first so the view opens in that perspective's active page;
			// this call can throw WorkbenchException, which is caught below.
			PlatformUI
					.getWorkbench()
					.showPerspective(
							"be.wellalix.ibs6.ort.accountinfo.perspective",
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow());

			// Only the filter view id goes through the selected-filter check; every other id is
			// opened directly.
			if (viewId.equals("be.wellalix.ibs6.ort.filter.view")) {
				IViewPart accountView = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.findView("be.wellalix.ibs6.ort.accountinfo.accounttreeview");
				// The filter name comes from the account tree view only if that view is already
				// open; findView does not create it.
				if ((accountView != null) && accountView instanceof AccountView) {
					String filterName = ((AccountView) accountView)
							.getSelectedFilterName();

					// A null or empty name, for example when nothing is selected in the account
					// view, falls back to a plain filter view.
					if ((filterName != null) && !(filterName.isEmpty())) {
						excuteParameterizedCommand(filterName);
					} else {
						openFilterView();
					}
				} else {
					// Open the filter view if not already open
					openFilterView();
				}
			} else {
				// Without a secondary id, showView opens the single instance of the view or
				// activates it if it is already open.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().showView(viewId);
			}

		} catch (PartInitException e) {
			// PartInitException is caught before its superclass WorkbenchException. Both are only
			// printed, so a failed open leaves the workbench unchanged.
			e.printStackTrace();
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Excute parameterized open filter command.
	 * 
	 * @param filterName String filter name.
	 * @throws PartInitException
	 */
	private void excuteParameterizedCommand(String filterName)
			throws PartInitException {
		// Fetched lazily from the active window on the first filter command and reused afterwards.
		if (handlerService == null) {
			handlerService = (IHandlerService) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow()
					.getService(IHandlerService.class);
		}
		if (commandService == null) {
			commandService = (ICommandService) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow()
					.getService(ICommandService.class);
		}
		try {

			Command cmd = commandService
					.getCommand("be.wellalix.ibs6.ort.filter.command");
			IParameter param = cmd
					.getParameter("be.wellalix.ibs6.ort.filter.commandParameter");
			// Binds the filter name to the command's declared parameter; the command is then run
			// with no triggering event.
			Parameterization parm = new Parameterization(param, filterName);

			ParameterizedCommand command = new ParameterizedCommand(cmd,
					new Parameterization[] { parm });

			handlerService.executeCommand(command, null);

		} catch (ExecutionException e) {
			// All four command failures are logged and then handled the same way, by opening the
			// filter view instead.
			logger.error("Error : " + e.getMessage());
			// Open the filter view if not already open
			openFilterView();
		} catch (NotDefinedException e) {
			logger.error("Error : " + e.getMessage());
			// Open the filter view if not already open
			openFilterView();
		} catch (NotEnabledException e) {
			logger.error("Error : " + e.getMessage());
			// Open the filter view if not already open
			openFilterView();
		} catch (NotHandledException e) {
			logger.error("Error : " + e.getMessage());
			// Open the filter view if not already open
			openFilterView();
		}
	}

	/**
	 * Open filter view.
	 * @throws PartInitException
	 */
	private void openFilterView() throws PartInitException {
		// Because the secondary id is always "new", repeated calls reuse and activate the same
		// filter view instance instead of stacking new ones.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("be.wellalix.ibs6.ort.filter.view", "new",
						IWorkbenchPage.VIEW_ACTIVATE);
	}

	@Override
	public String getText() {
		return Messages.getString("AccountExpandContributionItem.name");
	}

	@Override
	public int getIndex() {
		// Fixed position reported for this panel among the expand bar contributions.
		return 1;
	}

}
