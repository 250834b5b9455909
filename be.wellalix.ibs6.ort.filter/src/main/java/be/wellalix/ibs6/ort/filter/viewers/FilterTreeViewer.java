/*
 * Plain tree viewer for filters, without checkboxes, that manages its own columns. The constructor
 * puts a TreeColumnLayout on the parent composite, so that composite should hold only this tree.
 * It also turns on headers and lines and installs an open listener that toggles expansion.
 * addColumn adds localized, keyed columns with equal weights, and getTreeColumn and removeColumn
 * find columns by that key.
 */
package be.wellalix.ibs6.ort.filter.viewers;

import be.wellalix.ibs6.ort.filter.content.FilterTreeColorLabelProvider;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

public class FilterTreeViewer extends TreeViewer {

	Logger logger = Logger.getLogger(FilterTreeViewer.class);

	TreeColumnLayout layout = new TreeColumnLayout();

	IOpenListener openListener = new IOpenListener() {

		@Override
		public void open(OpenEvent event) {

			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			Object obj = selection.getFirstElement();

			// Opening an expanded element collapses it through all levels. Opening a collapsed one
			// expands it by a single level.
			if(getExpandedState(obj)) {

				collapseToLevel(obj, ALL_LEVELS);
			}
			else {

				expandToLevel(obj,1);
			}
		}
	};

	public FilterTreeViewer(Composite parent, int style) {
		super(parent, style);

		parent.setLayout(layout);

		getTree().setHeaderVisible(true);
		getTree().setLinesVisible(true);

		addOpenListener(openListener);
	}

	public void addColumn(String... columnKeys) {

		TreeViewerColumn column = null;
		for (String columnKey : columnKeys) {

			column = new TreeViewerColumn(this, SWT.LEFT);
			column.getColumn().setText(Messages.getString(columnKey));
			column.getColumn().setData(columnKey);

			// Only the two balance keys are right-aligned, and all other columns are left-aligned.
			if (columnKey.equals("IAccountInfoConstant.bookBalance") || columnKey.equals("IAccountInfoConstant.valueBalance"))
				column.getColumn().setAlignment(SWT.RIGHT);
			else
				column.getColumn().setAlignment(SWT.LEFT);

			column.setLabelProvider(new FilterTreeColorLabelProvider(column.getColumn(), columnKey));
			column.getColumn().setMoveable(true);
			column.getColumn().pack();

			// Every column has weight 15 and a 20 pixel minimum, so spare width is split evenly.
			// For example, four columns in a 400 pixel tree get about 100 pixels each.
			layout.setColumnData(column.getColumn(), new ColumnWeightData(15, 20, true));
		}
	}

	public TreeColumn getTreeColumn(String columnKey) {

		for (TreeColumn column: getTree().getColumns()) {

			// Compares against the key stored as column data, not the localized header text.
			if (columnKey.equals(column.getData()))
				return column;
		}
		return null;
	}

	public void removeColumn(String columnKey) {

		TreeColumn column = getTreeColumn(columnKey);
		if (column != null && !column.isDisposed()) {

			column.dispose();
		}
		// The refresh runs even when no column matched, so the remaining columns are re-rendered
		// either way.
		refresh();
	}

	@Override
	public void collapseToLevel(Object elementOrTreePath, int level) {

		super.collapseToLevel(elementOrTreePath, level);
		logger.debug("Collapsing the Account info tree");
	}
}
