/*
 * Hides and reveals an SWT table column by changing its width, queuing every change on the
 * column's display thread through asyncExec so callers on any thread can use it.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.view;

import org.eclipse.swt.widgets.TableColumn;

public class AddRemoveViewerColumn {
	public AddRemoveViewerColumn() {
	}

	/**
	 * Stores the width to restore under the "width" data key before collapsing the column to zero.
	 */
	public void hideColumn(final int width, final TableColumn column) {
		column.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				column.setData("width", new Integer(width));
				column.setWidth(0);

			}
		});
	}

	// Grows the column step by step from 0 up to the given width.
	public void showColumn(final int width, final TableColumn column) {

		// Queues width + 1 runnables, each setting one width from 0 to width; a negative width
		// queues none.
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
