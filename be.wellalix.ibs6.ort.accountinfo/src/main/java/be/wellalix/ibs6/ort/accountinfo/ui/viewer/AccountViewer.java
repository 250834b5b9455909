/*
 * Table viewer for account rows that builds columns from the given names, each with its own label
 * provider and a sort listener, and sizes them through a TableLayout set on the table. Columns are
 * found and removed by their header text.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.viewer;

import be.wellalix.ibs6.ort.accountinfo.model.AccountLabelProvider;
import be.wellalix.ibs6.ort.accountinfo.model.AccountSorter;
import be.wellalix.ibs6.ort.common.event.TableViewerSortListener;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class AccountViewer extends TableViewer {

	TableLayout layout = new TableLayout();

	public AccountViewer(Composite parent, int style) {
		super(parent, style);

		// The layout is set on the table itself, unlike the other viewers that set it on the
		// parent.
		this.getTable().setLayout(layout);

		this.getTable().setHeaderVisible(true);

		this.getTable().setLinesVisible(true);

	}

	public void addColumn(String... colNames) {
		TableViewerColumn column = null;

		for (String colName : colNames) {

			column = new TableViewerColumn(this, SWT.LEFT);
			// The header shows the raw name, not a translation, so getTableColumn compares against
			// the raw name.
			column.getColumn().setText(colName);
			column.setLabelProvider(new AccountLabelProvider(colName));
			if (colName.equals("IAccountInfoConstant.accountHolder")) {
				this.getTable().setSortColumn(column.getColumn());
				this.getTable().setSortDirection(SWT.UP);
			}
			
			// Every column ends up right-aligned, whatever style it was created with.
			column.getColumn().setAlignment(SWT.RIGHT);
			column.getColumn().addSelectionListener(
					new TableViewerSortListener(this, new AccountSorter(
							column.getColumn())));
			column.getColumn().setMoveable(true);
			column.getColumn().pack();
			// TableLayout applies column data in the order it was added, so each entry matches the
			// column created in the same pass.
			layout.addColumnData(new ColumnWeightData(50, 150, true));

		}

	}

	public TableColumn getTableColumn(String colName) {
		for (TableColumn column : this.getTable().getColumns()) {
			if (column.getText().equals(colName)) {
				return column;
			}
		}
		return null;
	}

	public void removeColumn(String colName) {
		TableColumn column = getTableColumn(colName);
		if (column != null) {
			if (!column.isDisposed()) {
				column.dispose();
			}
		}
		// Refreshes even when no column was found or removed.
		this.refresh();

	}

}
