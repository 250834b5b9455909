/*
 * Builds a dynamic menu with one check-style command item for each column property of the active
 * part's viewer, but only when that part's selection provider is an AccountViewer. Each time the
 * menu is filled, getItem reads the active part of the window captured at construction.
 * fill(MenuManager) then wraps each parameter in a CommandContributionItem, and fill(Menu,int)
 * inserts those items into the SWT menu at consecutive indexes.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.menu;

import be.wellalix.ibs6.ort.accountinfo.ui.viewer.AccountViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * 
 * A dynamic menu facility to create menu dynamically
 * 
 */

public class ColumnMenuContribution extends ContributionItem {

	public static String COLUMNCOMMANDID = "be.wellalix.ibs6.ort.accountinfo.command.columns";

	/**
	 * Set only by the no-argument constructor, from the window that is active at creation time;
	 * the id constructor leaves it unset.
	 */
	IWorkbenchWindow window;
	
	public ColumnMenuContribution() {
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public ColumnMenuContribution(String id) {
		super(id);
	}

	@Override
	public void fill(Menu menu, int index) {
		MenuManager manager = new MenuManager();
		fill(manager);
		IContributionItem[] items = manager.getItems();
		// The index is advanced once per item so the items keep their order in the menu, and the
		// final index is passed on to super.fill.
		for(int i = 0; i < items.length; i++) {
			items[i].fill(menu, index++);
		}
		super.fill(menu, index);
	}

	private void fill(MenuManager manager) {
		List<CommandContributionItemParameter> list = getItem();
		for (CommandContributionItemParameter parameter : list) {
			CommandContributionItem contributionItem = new CommandContributionItem(parameter);
			manager.add(contributionItem);
		}
	}

	private List<CommandContributionItemParameter> getItem() {
		List<CommandContributionItemParameter> list = new ArrayList<CommandContributionItemParameter>();
		// The active part is looked up on every fill, so the items follow whichever part is active
		// when the menu opens.
		IWorkbenchPart activePart = window.getActivePage().getActivePart();
		ISelectionProvider selectionProvider = activePart.getSite().getSelectionProvider();
		// Any other selection provider leaves the list empty, so the menu gets no column items.
		if (selectionProvider instanceof AccountViewer) {
			Object[] columnProperties = ((AccountViewer) selectionProvider).getColumnProperties();
			list = new ArrayList<CommandContributionItemParameter>();
			for (Object object : columnProperties) {

				// The column property's text is both the item id and its label, and every item
				// runs the same columns command.
				CommandContributionItemParameter cmd = new CommandContributionItemParameter(window, object.toString(),
						COLUMNCOMMANDID, CommandContributionItem.STYLE_CHECK);
				cmd.label = object.toString();
				list.add(cmd);

			}
		}
		return list;
	}
}
