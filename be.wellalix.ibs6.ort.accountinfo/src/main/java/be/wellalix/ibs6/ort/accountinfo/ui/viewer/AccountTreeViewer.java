/*
 * Tree viewer for account data that lays out its columns with a TreeColumnLayout on the parent
 * composite. addColumn builds columns from message keys, each with its own colour label provider
 * and a sort listener. getTreeColumn and removeColumn find columns by their translated header
 * text. Opening an element toggles its expansion through the open listener.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.viewer;

import be.wellalix.ibs6.ort.accountinfo.model.AccountTreeColorLabelProvider;
import be.wellalix.ibs6.ort.accountinfo.model.AccountTreeSorter;
import be.wellalix.ibs6.ort.common.event.TreeViewerSortListener;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

public class AccountTreeViewer extends TreeViewer {
	Logger logger = Logger.getLogger(AccountTreeViewer.class);

	TreeColumnLayout layout = new TreeColumnLayout();

	public AccountTreeViewer(Composite parent, int style) {
		super(parent, style);
		
		// TreeColumnLayout sizes the columns from the parent's size, so the parent should hold
		// only this tree.
		parent.setLayout(layout);

		this.getTree().setHeaderVisible(true);
		this.getTree().setLinesVisible(true);
		// Field initialisers run after super() and before this body, so openListener is already
		// set even though it is declared further down.
		this.addOpenListener(openListener);

	}
	
	public void addColumn(String... colNames) {
		TreeViewerColumn column = null;

		for (String colName : colNames) {

			column = new TreeViewerColumn(this, SWT.LEFT);
			// The header shows the translated text, which is what getTreeColumn later matches
			// against.
			column.getColumn().setText(Messages.getString(colName));
			// The two balance columns are right-aligned and all others left-aligned.
			if (colName.equals("IAccountInfoConstant.bookBalance")
					|| colName.equals("IAccountInfoConstant.valueBalance")) {
				column.getColumn().setAlignment(SWT.RIGHT);
			} else {
				column.getColumn().setAlignment(SWT.LEFT);

			}
			column.setLabelProvider(new AccountTreeColorLabelProvider(column
					.getColumn(), colName));

			// Only sets the header's sort indicator to ascending on the account holder column; it
			// does not sort the rows itself.
			if (colName.equals("IAccountInfoConstant.accountHolder")) {
				this.getTree().setSortColumn(column.getColumn());
				this.getTree().setSortDirection(SWT.UP);
			}

			column.getColumn().addSelectionListener(
					new TreeViewerSortListener(this, new AccountTreeSorter(
							column.getColumn())));
			column.getColumn().setMoveable(true);
			column.getColumn().pack();
			// Every column gets weight 50 with a 100-pixel minimum, so all columns share the width
			// equally, e.g. four columns in 800 pixels get 200 each.
			layout.setColumnData(column.getColumn(), new ColumnWeightData(50,
					100, true));

		}

	}

	public TreeColumn getTreeColumn(String colName) {
		for (TreeColumn column : this.getTree().getColumns()) {
			// Returns the first column whose header equals the translated key, or null when none
			// match.
			if (column.getText().equals(Messages.getString(colName))) {
				return column;
			}
		}
		return null;
	}

	public void removeColumn(String colName) {
		TreeColumn column = getTreeColumn(colName);
		if (column != null) {
			if (!column.isDisposed()) {
				column.dispose();
			}
		}
		// Refreshes even when no column was found or removed.
		this.refresh();

	}

	@Override
	public void collapseToLevel(Object elementOrTreePath, int level) {
		super.collapseToLevel(elementOrTreePath, level);
		logger.debug("Collapsing the Account info tree");

	}

	// Toggles the expanded state of the opened element.
	private IOpenListener openListener = new IOpenListener() {

		@Override
		public void open(OpenEvent event) {
			
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Object selected = selection.getFirstElement();
			if (selected == null) {
				return;
			}
			// An expanded element collapses with all its descendants, while a collapsed one opens
			// just one level, so its children appear but stay collapsed.
			if (getExpandedState(selected)) {
				collapseToLevel(selected, AbstractTreeViewer.ALL_LEVELS);
			} else {
				expandToLevel(selected, 1);
			}
		
		}

	};

}
