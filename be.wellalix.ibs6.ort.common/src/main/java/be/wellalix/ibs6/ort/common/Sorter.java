/*
 * Viewer sorter that records an ascending or descending direction from SWT.UP or SWT.DOWN; any
 * other value keeps the previous direction.
 */
package be.wellalix.ibs6.ort.common;

import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class Sorter extends ViewerSorter {
	public static final int ASC = 1;
	public static final int DESC = -1;

    protected int direction = 0;

    public void setSortDirection(int sortDirection) {
		if (sortDirection== SWT.UP) 
    		direction = ASC;
    	if (sortDirection == SWT.DOWN) 
    		direction = DESC;
    }
}
