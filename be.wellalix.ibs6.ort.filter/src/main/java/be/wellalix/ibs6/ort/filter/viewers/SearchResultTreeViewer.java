/*
 * Tree viewer for search results that draws most cell text itself. The constructor puts a
 * TreeColumnLayout on the parent and hooks one listener to the MeasureItem, EraseItem and
 * PaintItem events. Measuring sizes each cell to its text. Erasing turns off native text for every
 * column except the first, and painting then draws that text again, right-aligned in the column at
 * index 6 and left-aligned elsewhere. addColumn sets alignment and width weights by message key,
 * and getTreeColumn finds a column by header text or by key.
 */
package be.wellalix.ibs6.ort.filter.viewers;

import be.wellalix.ibs6.ort.filter.content.SearchResultLabelProvider;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SearchResultTreeViewer extends TreeViewer {

	Logger logger = Logger.getLogger(SearchResultTreeViewer.class);

	TreeColumnLayout layout = new TreeColumnLayout();

	IOpenListener openListener = new IOpenListener() {

		@Override
		public void open(OpenEvent event) {

			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			Object obj = selection.getFirstElement();

			if(getExpandedState(obj)) {

				collapseToLevel(obj, ALL_LEVELS);
			}
			else {

				expandToLevel(obj,1);
			}
		}
	};

	public SearchResultTreeViewer(Composite parent, int style) {
		super(parent, style);

		parent.setLayout(layout);

		getTree().setHeaderVisible(true);
		getTree().setLinesVisible(true);
		// paintListener is declared below the constructor, but as a field initializer it is
		// assigned before the constructor body runs, so it is not null here.
		getTree().addListener(SWT.MeasureItem, paintListener);
		getTree().addListener(SWT.PaintItem, paintListener);
		getTree().addListener(SWT.EraseItem, paintListener);

		addOpenListener(openListener);
	}

	Listener paintListener = new Listener() {

		@Override
		public void handleEvent(Event event) {

			switch (event.type) {
			case SWT.MeasureItem: {
				TreeItem item = (TreeItem) event.item;
				String text = item.getText(event.index);
				Point size = event.gc.textExtent(text);
				// The width is the text width alone, and the height can only grow. So a row is at
				// least as tall as the native measure: a native 18 with text 16 stays 18.
				event.width = size.x;
				event.height = Math.max(event.height, size.y);
				break;
			}
			case SWT.PaintItem: {
				TreeItem item = (TreeItem) event.item;
				String text = item.getText(event.index);
				if (event.index == 0) {
					// the first column is left to the default painting
				}
				else {
					if (event.index == 6) {
						// right-align the text in this column
						Rectangle rect = item.getBounds(event.index);
						Point size = event.gc.textExtent(text);
						// The offset puts the text's right edge 5 pixels inside the cell. For
						// example, a 120 pixel cell with 40 pixel text gives an offset of 75.
						int offset = rect.width - size.x - 5;
						// The text is drawn transparently, so the native background and selection
						// colours painted during EraseItem stay visible.
						event.gc.drawText(text, event.x + offset, event.y, true);
					}
					else {

						event.gc.drawText(text, event.x, event.y, true);
					}
				}
				break;
			}
			case SWT.EraseItem: {
				// Native text drawing is switched off so text drawn in PaintItem is not painted
				// twice. Background and selection stay native. The first column keeps native text.
				if (event.index != 0)
					event.detail &= ~SWT.FOREGROUND;
				break;
			}
			}
		}
	};

	public void addColumn(String... columnKeys) {

		TreeViewerColumn column = null;
		for (String columnKey : columnKeys) {

			column = new TreeViewerColumn(this, SWT.LEFT);
			column.getColumn().setText(Messages.getString(columnKey));
			column.getColumn().setData(columnKey);

			// An empty key gives a centered, narrow column. Its header is still looked up through
			// Messages with the empty key.
			if (columnKey.isEmpty())
				column.getColumn().setAlignment(SWT.CENTER);
			else if (columnKey.equals("IAccountInfoConstant.bookBalance") ||
					columnKey.equals("IAccountInfoConstant.valueBalance") ||
					columnKey.equals("IStatementInfoConstant.amount"))
				column.getColumn().setAlignment(SWT.RIGHT);
			else
				column.getColumn().setAlignment(SWT.LEFT);

			column.setLabelProvider(new SearchResultLabelProvider(column.getColumn(), columnKey));
			column.getColumn().setMoveable(true);
			column.getColumn().pack();

			// Weights are 15 with a 30 pixel minimum for the empty key, 80 with 120 for the
			// description and 30 with 75 for all others, and none can be resized. For example, a
			// description column beside two others gets 80 out of 140 parts of the spare width.
			if (columnKey.isEmpty()) {

				layout.setColumnData(column.getColumn(), new ColumnWeightData(15, 30, false));
			}
			else {

				if (columnKey.equals("IStatementInfoConstant.description")) {

					layout.setColumnData(column.getColumn(), new ColumnWeightData(80, 120, false));
				}
				else {
					layout.setColumnData(column.getColumn(), new ColumnWeightData(30, 75, false));
				}
			}
		}
	}

	/**
	 * Only top-level items are changed, so child items keep their checked state.
	 */
	void setTableSelectionChecked(boolean check) {

		TreeItem[] items = getTree().getItems();
		for(TreeItem item : items)
			item.setChecked(check);
	}

	public TreeColumn getTreeColumn(String columnKey) {

		for (TreeColumn column: getTree().getColumns()) {

			// Matches against the localized header text or the key stored as column data.
			if (column.getText().equals(columnKey) || columnKey.equals(column.getData()))
				return column;
		}
		return null;
	}

	public void removeColumn(String columnKey) {

		// Because getTreeColumn also matches header text, a localized title removes its column
		// just as the raw key does.
		TreeColumn column = getTreeColumn(columnKey);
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
