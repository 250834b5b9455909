/*
 * Checkbox tree viewer for account filters that manages its own columns. The constructor puts a
 * TreeColumnLayout on the parent composite, so that composite should hold only this tree.
 * addColumn registers a width weight for each new column in that layout. Opening an element with a
 * double-click or Enter toggles it. Columns are keyed by their message key, stored as widget data,
 * which getTreeColumn and removeColumn use to find them.
 */
package be.wellalix.ibs6.ort.filter.viewers;

import be.wellalix.ibs6.ort.filter.content.FilterTreeColorLabelProvider;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class AccountFilterTreeViewer extends ContainerCheckedTreeViewer {

	Logger logger = Logger.getLogger(AccountFilterTreeViewer.class);

	TreeColumnLayout layout = new TreeColumnLayout();

	IOpenListener openListener = new IOpenListener() {

		@Override
		public void open(OpenEvent event) {

			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			Object obj = selection.getFirstElement();

			// An expanded element collapses through all of its levels, while a collapsed one opens
			// only one level.
			if(getExpandedState(obj)) {

				collapseToLevel(obj, ALL_LEVELS);
			}
			else {

				expandToLevel(obj,1);
			}
		}
	};

	public AccountFilterTreeViewer(Composite parent, int style) {
		super(parent, style);

		parent.setLayout(layout);

		getTree().setHeaderVisible(true);
		getTree().setLinesVisible(true);

		addOpenListener(openListener);

		addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {

				// Only a check is pushed down to the whole subtree. An uncheck is left to the
				// viewer's own handling.
				if (event.getChecked()) {

					setSubtreeChecked(event.getElement(), true);
				}
			}
		});
	}

	public void addColumn(String... columnKeys) {

		TreeViewerColumn column = null;
		for (String columnKey : columnKeys) {

			column = new TreeViewerColumn(this, SWT.LEFT);
			column.getColumn().setText(Messages.getString(columnKey));
			column.getColumn().setData(columnKey);

			// The two balance keys are right-aligned. Every other key, including ones Messages
			// does not know, is left-aligned.
			if (columnKey.equals("IAccountInfoConstant.bookBalance") || columnKey.equals("IAccountInfoConstant.valueBalance"))
				column.getColumn().setAlignment(SWT.RIGHT);
			else
				column.getColumn().setAlignment(SWT.LEFT);

			// Each column gets its own label provider that knows its key, so cell text is chosen
			// per column.
			column.setLabelProvider(new FilterTreeColorLabelProvider(column.getColumn(), columnKey));
			column.getColumn().setMoveable(true);
			column.getColumn().pack();

			// Every column has weight 50 and a 100 pixel minimum, so spare width is split evenly.
			// For example, three columns in a 600 pixel tree get about 200 pixels each.
			layout.setColumnData(column.getColumn(), new ColumnWeightData(50, 100, true));
		}
	}

	public TreeColumn getTreeColumn(String columnKey) {

		for (TreeColumn column: getTree().getColumns()) {

			// Matches against the column data, which addColumn sets to the raw key, not to the
			// localized header text.
			if (columnKey.equals(column.getData()))
				return column;
		}
		return null;
	}

	public void removeColumn(String columnKey) {

		TreeColumn column = getTreeColumn(columnKey);
		// An unknown key is ignored, but the viewer is refreshed in either case.
		if (column != null && !column.isDisposed()) {

			column.dispose();
		}
		refresh();
	}

	@Override
	public void collapseToLevel(Object elementOrTreePath, int level) {

		super.collapseToLevel(elementOrTreePath, level);
		logger.debug("Collapsing the Account info tree");
	}
}
