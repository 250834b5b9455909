/*
 * Builds an expandable panel, titled "Filters" and reporting index 2, that holds two hyperlinks,
 * one for filters and one for search. createControl creates both links and wires them to one
 * shared selection listener, which tells them apart by identity and passes the matching view id to
 * openView. openView first switches the active window to the account info perspective and then
 * shows the requested view in that window's active page.
 */
package be.wellalix.ibs6.ort.filter.control;

import be.wellalix.ibs6.ort.common.IExpandContributionItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class FilterExpandContributionItem implements IExpandContributionItem {

	/**
	 * Both links are set only by createControl, so the listener can match a link only after the
	 * panel has been built.
	 */
	Link filterLink;
	Link searchLink;

	SelectionAdapter listSelection = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {

			if (event.widget instanceof Link) {

				Link widget = (Link) event.widget;

				if (widget.equals(filterLink)) {

					openView("be.wellalix.ibs6.ort.filter.view");
				} else if (widget.equals(searchLink)) {

					openView("be.wellalix.ibs6.ort.filter.view.search");
				}
			}
		}
	};

	public Control createControl(Composite parent) {

		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.verticalSpacing = 10;
		panel.setLayout(layout);

		filterLink = new Link(panel, SWT.WRAP);
		filterLink.setText("<A>Filters</A>");
		filterLink.addSelectionListener(listSelection);

		searchLink = new Link(panel, SWT.WRAP);
		searchLink.setText("<A>Search</A>");
		searchLink.addSelectionListener(listSelection);

		return panel;
	}

	void openView(String viewId) {

		try {
			// Showing the perspective first means the active page fetched below belongs to that
			// perspective.
			PlatformUI.getWorkbench().showPerspective("be.wellalix.ibs6.ort.accountinfo.perspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());

			// The filter view is opened with secondary id "new" and VIEW_ACTIVATE, so the instance
			// keyed by that id is created or reused and brought to front. The search view opens as
			// its single primary instance.
			if (viewId.equals("be.wellalix.ibs6.ort.filter.view")) {

				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView(viewId,
								"new",
								IWorkbenchPage.VIEW_ACTIVATE);
			}
			else {

				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(viewId);
			}
		}
		catch (PartInitException e) {

			e.printStackTrace();
		}
		catch (WorkbenchException e) {

			e.printStackTrace();
		}
	}

	@Override
	public int getIndex() {
		return 2;
	}

	@Override
	public String getText() {
		return "Filters";
	}
}
