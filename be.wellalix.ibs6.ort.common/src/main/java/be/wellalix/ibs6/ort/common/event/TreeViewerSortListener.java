/*
 * Column header listener that keeps a tree's sort indicator and a shared Sorter in step: the
 * sorted column toggles between UP and DOWN, a newly clicked column starts at UP, and the viewer
 * is then re-sorted through the Sorter.
 */
package be.wellalix.ibs6.ort.common.event;

import be.wellalix.ibs6.ort.common.Sorter;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeViewerSortListener extends SelectionAdapter {

	TreeViewer treeViewer;
    Tree tree;
    Sorter sorter;
    
    public TreeViewerSortListener(TreeViewer treeViewer, Sorter sorter) {
        this.treeViewer = treeViewer;
        this.tree = treeViewer.getTree();

        this.sorter = sorter;
    }
    
    public void widgetSelected(SelectionEvent event) {
        TreeColumn oldColumn = tree.getSortColumn();
        TreeColumn newColumn = (TreeColumn) event.widget;
        
        int oldDirection = tree.getSortDirection();
        int newDirection;

		// Anything but SWT.UP, including NONE on the first click, becomes UP.
		if (oldColumn == newColumn) {
			newDirection = oldDirection == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			tree.setSortColumn(newColumn);
			newDirection = SWT.UP;
		}
		tree.setSortDirection(newDirection);
		sorter.setSortDirection(newDirection);

		// setComparator refreshes by itself, so an explicit refresh only runs when the sorter is
		// already the comparator.
		if (treeViewer.getComparator() == sorter) {
			treeViewer.refresh();
		} else {
			treeViewer.setComparator(sorter);
		}

		treeViewer.getControl().setRedraw(false);

		treeViewer.setSorter(sorter);

		treeViewer.getControl().setRedraw(true);
	}
}
