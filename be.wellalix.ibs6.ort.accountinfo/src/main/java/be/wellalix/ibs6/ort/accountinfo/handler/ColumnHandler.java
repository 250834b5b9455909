package be.wellalix.ibs6.ort.accountinfo.handler;

import be.wellalix.ibs6.ort.accountinfo.ui.viewer.AccountViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Show/hide columns of the account table. A hidden column is resized to width
 * '0' and its former width is kept so it can be restored. This only applies
 * when the selection provider is an AccountViewer.
 * 
 * 
 */
public class ColumnHandler extends AbstractHandler implements IHandler,
		IElementUpdater {

	/**
	 * Parallel toggle state: a command id and parameter pair that is present means that column is
	 * currently hidden.
	 */
	List<String> cmdIds = new ArrayList<String>();
	List<String> cmdPrm = new ArrayList<String>();

	/**
	 * Instantiates a new handler to show or hide columns.
	 */
	public ColumnHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		final Command cmd = event.getCommand();
		String prm = event.getParameter(cmd.getId());

		// The first execution for a parameter hides its column and the next one shows it again.
		if (cmdIds.contains(cmd.getId()) && cmdPrm.contains(prm)) {
			cmdPrm.remove(prm);
			cmdIds.remove(cmd.getId());
		} else {
			cmdIds.add(cmd.getId());
			cmdPrm.add(prm);
		}

		IWorkbenchPart part = HandlerUtil.getActivePart(event);

		// Columns are only changed when the active part's selection provider is an AccountViewer;
		// the toggle state changes either way.
		StructuredViewer viewer = (StructuredViewer) part.getSite()
				.getSelectionProvider();
		if (viewer instanceof AccountViewer) {
			AccountViewer accountViewer = (AccountViewer) viewer;
			Table table = accountViewer.getTable();

			TableColumn[] tableColumnArr = table.getColumns();
			for (TableColumn tc : tableColumnArr) {
				// A column is matched by comparing its header text with the parameter, ignoring
				// case.
				if (tc.getText().equalsIgnoreCase(prm) && cmdPrm.contains(prm)) {
					hideColumn(tc.getWidth(), tc);

				} else if (tc.getText().equalsIgnoreCase(prm)
						&& !cmdPrm.contains(prm)) {
					// Reads the width that hideColumn stored under the "width" key before it set
					// the width to 0.
					Integer width = (Integer) tc.getData("width");
					if (width != null) {
						showColumn(width, tc);
					}
				}
			}
		}

		ICommandService cmdService = (ICommandService) HandlerUtil
				.getActiveWorkbenchWindowChecked(event).getService(
						ICommandService.class);
		// Triggers updateElement so the menu check marks follow the new toggle state.
		cmdService.refreshElements(cmd.getId(), null);

		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {

		// Every known command id is checked, and each one overwrites the checked state, so the
		// last id in the list decides.
		for (String id : cmdIds) {
			// this is the value of the table selection
			String prm = (String) parameters.get(id);

			if (prm != null) { // ie. command has been called
				if (cmdPrm.contains(prm)) { // this handler should be checked
					element.setChecked(true);
				} else
					element.setChecked(false);
			} else {
				element.setChecked(false);
			}
		}
	}

	/**
	 * Hide the column.
	 * 
	 * @param columnwidth
	 *            the columnwidth
	 * @param column
	 *            the column
	 */
	void hideColumn(final int columnwidth, final TableColumn column) {
		column.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The width is stored in the same runnable that collapses the column, so
				// showColumn can restore it later.
				column.setData("width", new Integer(columnwidth));
				column.setWidth(0);
			}
		});
	}

	/**
	 * Show the column.
	 * 
	 * @param width
	 *            the width
	 * @param column
	 *            the column
	 */
	void showColumn(final int width, final TableColumn column) {
		// Queues width + 1 separate updates that grow the column one pixel at a time; for example,
		// width 80 queues 81 runnables that end at 80.
		for (int i = 0; i <= width; i++) {
			final int currentWidth = i;
			column.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					column.setWidth(currentWidth);
				}
			});
		}
	}
}
