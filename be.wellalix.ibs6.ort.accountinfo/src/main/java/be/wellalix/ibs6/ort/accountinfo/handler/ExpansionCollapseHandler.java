package be.wellalix.ibs6.ort.accountinfo.handler;

import be.wellalix.ibs6.ort.accountinfo.ui.viewer.AccountTreeViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The handler used to expand or collapse all tree viewer levels. The given
 * tree viewer should be an instance of AccountTreeViewer.
 */
public class ExpansionCollapseHandler extends AbstractHandler implements
		IHandler {

	/**
	 * Instantiates a new handler to expand or collapse the tree viewer levels.
	 */
	public ExpansionCollapseHandler() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchPart part = HandlerUtil.getActivePart(event);

		StructuredViewer viewer = (StructuredViewer) part.getSite()
				.getSelectionProvider();

		// Other viewer types are ignored, so the command does nothing outside the account tree.
		if (viewer instanceof AccountTreeViewer) {
			TreeViewer treeViewer = (TreeViewer) viewer;
			Command command = event.getCommand();

			// One handler serves both commands; the command id selects collapse or expand.
			if (command
					.getId()
					.equals("be.wellalix.ibs6.ort.accountinfo.command.collapseall"))
				treeViewer.collapseAll();
			if (command.getId().equals(
					"be.wellalix.ibs6.ort.accountinfo.command.expandall"))
				treeViewer.expandAll();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}
}
