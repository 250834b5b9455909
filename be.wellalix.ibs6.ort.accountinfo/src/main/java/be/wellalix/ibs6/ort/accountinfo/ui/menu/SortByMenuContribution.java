/*
 * Builds a dynamic menu with one push-style sort command for each column property of the active
 * part's viewer, but only when that part's selection provider is an AccountViewer. getItem builds
 * the parameters from the window captured at construction. fill(MenuManager) turns them into
 * contribution items and drops those filtered out by workbench activities. fill(Menu,int) then
 * inserts the remaining items into the SWT menu at consecutive indexes.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.menu;

import be.wellalix.ibs6.ort.accountinfo.ui.viewer.AccountViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * 
 * A dynamic menu facility to create menu dynamically
 * 
 */

public class SortByMenuContribution extends ContributionItem {

	public static String SORTBYCOMMANDID = "be.wellalix.ibs6.ort.accountinfo.command.sorting";

	/**
	 * Set only by the no-argument constructor, from the window that is active at creation time;
	 * the id constructor leaves it unset.
	 */
	IWorkbenchWindow window;
	
	public SortByMenuContribution() {
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public SortByMenuContribution(String id) {
		super(id);
	}

	@Override
	public void fill(Menu menu, int index) {
		MenuManager manager = new MenuManager();
		fill(manager);
		IContributionItem[] items = manager.getItems();
		for(int i = 0; i < items.length; i++) {
			// The index is advanced once per item so the items keep their order, and the final
			// index is passed on to super.fill.
			items[i].fill(menu, index++);
		}
		super.fill(menu, index);
	}

	private void fill(MenuManager manager) {
		List<CommandContributionItemParameter> list = getItem();
		// getItem returns null when the active part's provider is not an AccountViewer, and the
		// menu then gets no sort items.
		if (list == null) {
			return;
		}
		for (CommandContributionItemParameter parameter : list) {
			CommandContributionItem contributionItem = new CommandContributionItem(parameter);
			// Items hidden by activity filtering never join the manager, so they are disposed
			// right away; only the rest are added.
			if(WorkbenchActivityHelper.filterItem(contributionItem)){
				contributionItem.dispose();
			}else{
				manager.add(contributionItem);
			}
		}
	}

	private List<CommandContributionItemParameter> getItem() {
		// Staying null, rather than becoming an empty list, is how this method reports that no
		// AccountViewer is active.
		List<CommandContributionItemParameter> list = null;
		IWorkbenchPart activePart = window.getActivePage().getActivePart();
		ISelectionProvider selectionProvider = activePart.getSite().getSelectionProvider();
		if (selectionProvider instanceof AccountViewer) {
			Object[] columnProperties = ((AccountViewer) selectionProvider).getColumnProperties();
			list = new ArrayList<CommandContributionItemParameter>();
			for (Object object : columnProperties) {

				// The column property's text serves as both the item id and its label, so two
				// equal properties would give two items with the same id.
				CommandContributionItemParameter cmd = new CommandContributionItemParameter(window, object.toString(),
						SORTBYCOMMANDID, CommandContributionItem.STYLE_PUSH);
				cmd.label = object.toString();
				
				// Each command gets its own map, and nothing is put into it here.
				HashMap<String,String> parameters = new HashMap<String,String>(); 
				cmd.parameters = parameters;
				
				list.add(cmd);

			}
		}
		return list;
	}

}
