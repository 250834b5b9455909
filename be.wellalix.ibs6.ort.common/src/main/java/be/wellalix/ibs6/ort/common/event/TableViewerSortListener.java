/*
 * Column header listener that keeps a table's sort indicator and a shared Sorter in step: clicking
 * the sorted column flips its direction, clicking another column makes it the sort column,
 * ascending, and then the viewer is re-sorted with the Sorter as its comparator.
 */
package be.wellalix.ibs6.ort.common.event;

import be.wellalix.ibs6.ort.common.Sorter;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableViewerSortListener extends SelectionAdapter {

	TableViewer tableViewer;
    Table table;
    Sorter sorter;
    
    public TableViewerSortListener(TableViewer tableViewer, Sorter sorter) {
        this.tableViewer = tableViewer;
        this.table = tableViewer.getTable();

        this.sorter = sorter;
    }
    
    public void widgetSelected(SelectionEvent event) {
        TableColumn oldColumn = table.getSortColumn();
        TableColumn newColumn = (TableColumn) event.widget;
        
        int oldDirection = table.getSortDirection();
        int newDirection;

		// Only SWT.UP flips to DOWN; DOWN or NONE go to UP, so three clicks on one column give UP,
		// DOWN, UP.
		if (oldColumn == newColumn) {
			newDirection = oldDirection == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			table.setSortColumn(newColumn);
			newDirection = SWT.UP;
		}
		table.setSortDirection(newDirection);
		sorter.setSortDirection(newDirection);

		// setComparator refreshes on its own, so refresh is needed only when the sorter is already
		// installed.
		if (tableViewer.getComparator() == sorter) {
			tableViewer.refresh();
		} else {
			tableViewer.setComparator(sorter);
		}

		tableViewer.getControl().setRedraw(false);

		tableViewer.setSorter(sorter);

		tableViewer.getControl().setRedraw(true);
	}
}
