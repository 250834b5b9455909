/*
 * Table viewer for statement lines whose cells are drawn by a single listener instead of the
 * native renderer, with columns built from message keys. Column widths come from a
 * TableColumnLayout on the parent, giving the description column a larger share. getTableColumn
 * finds a column by its translated header.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.viewer;

import be.wellalix.ibs6.ort.accountinfo.model.StatementLabelProvider;
import be.wellalix.ibs6.ort.accountinfo.model.StatementSorter;
import be.wellalix.ibs6.ort.common.event.TableViewerSortListener;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class StatementViewer extends TableViewer {

	TableColumnLayout layout = new TableColumnLayout();

	public StatementViewer(Composite parent, int style) {
		super(parent, style);

		parent.setLayout(layout);

		this.getTable().setHeaderVisible(true);

		this.getTable().setLinesVisible(true);
	
		// The same listener handles measuring, erasing and painting, which together replace the
		// native text drawing.
		this.getTable().addListener(SWT.MeasureItem, paintListener);
		this.getTable().addListener(SWT.PaintItem, paintListener);
		this.getTable().addListener(SWT.EraseItem, paintListener);
		this.getTable().pack();

	}

	public void addColumn(String... colNames) {
		TableViewerColumn column = null;

		for (String colName : colNames) {

			column = new TableViewerColumn(this, SWT.LEFT);
			column.getColumn().setText(Messages.getString(colName));
			// The amount column is right-aligned in its header; its cell text is placed by the
			// paint listener.
			if (colName.equals("IStatementInfoConstant.amount")) {
				column.getColumn().setAlignment(SWT.RIGHT);
			} else {
				column.getColumn().setAlignment(SWT.LEFT);

			}
			column.setLabelProvider(new StatementLabelProvider(colName));
			column.getColumn().addSelectionListener(
					new TableViewerSortListener(this, new StatementSorter(
							column.getColumn())));
			column.getColumn().setMoveable(true);
			// Widths are not resizable; with a description and two other columns, the description
			// gets 80 / (80 + 30 + 30) of the width, about 57%.
			if (colName.equals("IStatementInfoConstant.description")) {
				layout.setColumnData(column.getColumn(), new ColumnWeightData(
						80, 120, false));

			} else {
				layout.setColumnData(column.getColumn(), new ColumnWeightData(
						30, 75, false));

			}

		}

	}

	public TableColumn getTableColumn(String colName) {
		for (TableColumn column : this.getTable().getColumns()) {
			if (column.getText().equals(Messages.getString(colName))) {
				return column;
			}
		}
		return null;
	}

	// Owner-draws the cells; the third column is drawn right-aligned.
	Listener paintListener = new Listener() {
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.MeasureItem: {
				TableItem item = (TableItem) event.item;
				String text = item.getText(event.index);
				Point size = event.gc.textExtent(text);
				// The cell is as wide as its text and at least as tall as the text.
				event.width = size.x;
				event.height = Math.max(event.height, size.y);
				break;
			}
			case SWT.PaintItem: {
				TableItem item = (TableItem) event.item;
				String text = item.getText(event.index);

				// Column index 2 is drawn right-aligned, with offset = cell width - text width -
				// 5; e.g. a 100-pixel cell with 40-pixel text gives offset 55, ending the text 5
				// pixels before the right edge.
				if (event.index == 2) {
					Rectangle rect = item.getBounds(event.index);
					Point noEdgeSize = event.gc.textExtent(text);
					int offset = rect.width - noEdgeSize.x - 5;
					// Drawing with transparency keeps the background and selection colours
					// underneath.
					event.gc.drawText(text, event.x + offset, event.y, true);
				} else {
					event.gc.drawText(text, event.x, event.y, true);
				}

				break;
			}
			case SWT.EraseItem: {
				// Clearing FOREGROUND stops the native text from being drawn, so only the
				// PaintItem text appears.
				event.detail &= ~SWT.FOREGROUND;
				break;
			}
			default:
				break;
			}
		}
	};

}
