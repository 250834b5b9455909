package be.wellalix.ibs6.ort.reports.control;

import be.wellalix.ibs6.ort.common.controls.CustomControl;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table custom control.
 * 
 *
 */
public class LayoutControl extends CustomControl {

	TableViewer tableViewer;

	TableLayout layout = new TableLayout();

	private boolean modified;
	
	Font font;

	public LayoutControl(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		createContent(this);
		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
	}

	/**
	 * create content.
	 * 
	 * 
	 * @param composite
	 */
	void createContent(Composite composite) {
		tableViewer = new TableViewer(composite, SWT.SINGLE);
		tableViewer.getTable().setLayout(layout);
		tableViewer.getTable().setHeaderVisible(true);
		
		// This control owns the font and releases it when the table is disposed.
		font = new Font(composite.getDisplay(),
				"Arial", 10, SWT.BOLD);
		tableViewer.getTable().setFont(font);
		tableViewer.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (font != null && !font.isDisposed())
					font.dispose();
			}
		});
	}

	/**
	 * Returns true if the control is modifiyed.
	 * 
	 * @return true or false
	 */
	public boolean isModifiyed() {
		return modified;
	}

	/**
	 * Set the modification flag.
	 * 
	 * @param modified
	 */
	public void setModifiyed(boolean modified) {
		this.modified = modified;
	}

	/**
	 * This method adds the data fields to table.
	 * 
	 * @param names
	 *            Column keys
	 */
	public void addColumn(String... names) {

		TableViewerColumn tableViewerColumn = null;

		for (String name : names) {
			tableViewerColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
			// The header shows the localized text, while the raw key is stored as data for the
			// lookups and width maps.
			tableViewerColumn.getColumn().setText(Messages.getString(name));
			// Set data on column with column name.
			// To use column name at time of layout save
			tableViewerColumn.getColumn().setData(name);
			// Set column moveable
			tableViewerColumn.getColumn().setMoveable(true);
			// Pack the column
			tableViewerColumn.getColumn().pack();

			// The flag is set per added column, so a call with no names leaves it unchanged.
			setModifiyed(true);
		}// end of foreach
		
	}

	/**
	 * This method adds the data fields to table.
	 * 
	 * @param name
	 *            Column key
	 * @param width
	 *            column width
	 */
	public void addColumn(String name, int width) {

		TableViewerColumn tableViewerColumn = null;

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
		tableViewerColumn.getColumn().setText(Messages.getString(name));
		// Set data on column with column name.
		// To use column name at time of layout save
		tableViewerColumn.getColumn().setData(name);
		// Set column moveable
		tableViewerColumn.getColumn().setMoveable(true);
		// Pack the column
		tableViewerColumn.getColumn().pack();

		// A positive width replaces the packed width; zero or a negative value keeps the packed
		// width.
		if (width > 0)
			tableViewerColumn.getColumn().setWidth(width);

		setModifiyed(true);
	}

	public TableColumn getTableColumn(String name) {
		TableColumn[] tableColumns = tableViewer.getTable().getColumns();

		for (TableColumn tableColumn : tableColumns) {
			// Columns are matched by the key stored as data, not by header text. The first match
			// is returned, and null is returned when there is none.
			if (tableColumn.getData().equals(name))
				return tableColumn;
		}

		return null;
	}

	/**
	 * This method removes the column from the table.
	 * 
	 * @param column
	 *            is the column to be removed
	 */
	public void removeColumn(final TableColumn column) {

		if (column.isDisposed())
			return;
		// Disposal runs later on the UI thread, so the column still appears in getColumnNames
		// until the queued run executes.
		column.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The column may have been disposed between queuing and running, so it is checked
				// again.
				if (column.isDisposed())
					return;
				column.dispose();
				// The flag is set only when this run actually disposes the column.
				setModifiyed(true);
			}
		});
		

	}

	/**
	 * This method will return the ordered column names.
	 * 
	 * @return column names list
	 */
	public List<String> getColumnNames() {
		List<String> columnNameList = new ArrayList<String>();

		// getColumnOrder gives the displayed order, so columns the user dragged are returned in
		// their on-screen position.
		int[] columnsIndexes = tableViewer.getTable().getColumnOrder();
		for (int columnIndex : columnsIndexes) {
			if (columnIndex > -1)
				// Get the name of the column name
				columnNameList.add((String) tableViewer.getTable().getColumn(columnIndex).getData());
		}

		return columnNameList;
	}

	/**
	 * This will validate each columns.
	 * 
	 * @return true if the column is valid.
	 */
	public boolean validateLayout() {

		boolean result = true;
		// getColumnNames never returns null; the result is built on each call.
		if (getColumnNames() == null || getColumnNames().isEmpty()) {

			MessageDialog.openInformation(getParent().getShell(), Messages
					.getString("LayoutControl.chooseField"), Messages
					.getString("LayoutControl.enterAtleastAField"));

			result = false;
		}

		return result;
	}

	/**
	 * This method will return each column width in percentage.
	 * 
	 * @return
	 */
	public Map<String, String> getColumnsWidthInPercentage() {
		Map<String, String> columnWidthMap = null;

		// Once the table is disposed, this returns null instead of a map.
		if (tableViewer != null && tableViewer.getTable() != null && tableViewer.getTable().isDisposed())
			return columnWidthMap;

		TableColumn [] columns = tableViewer.getTable().getColumns();
				
		if (columns != null) {
			columnWidthMap = new HashMap<String, String>();

			// The total is the sum of the column widths, not the table's client width.
			int tableWidth = 0;
			for (TableColumn column : columns)
				tableWidth = tableWidth + column.getWidth();

			for (TableColumn column : columns) {
				// Each percentage is rounded on its own, so the total can differ from 100. For
				// example, three columns of 100 px each give 33% apiece, which totals 99%. A
				// zero-width column maps to null, and a repeated key keeps the last column's
				// value.
				columnWidthMap.put(column.getText(), calculatePercentageWidth(
						column.getWidth(), tableWidth));
			}
		}

		return columnWidthMap;
	}

	/**
	 * This method will return each column width in Pixcels.
	 * 
	 * @return
	 */
	public Map<String, Integer> getColumnsActualWidth() {
		Map<String, Integer> columnWidthPixcels = null;

		if (tableViewer != null && tableViewer.getTable() != null && tableViewer.getTable().isDisposed())
			return columnWidthPixcels;

		TableColumn [] columns = tableViewer.getTable().getColumns();

		if (columns != null) {
			columnWidthPixcels = new HashMap<String, Integer>();

			int tableWidth = 0;
			for (TableColumn column : columns)
				tableWidth = tableWidth + column.getWidth();

			for (TableColumn column : columns)
				columnWidthPixcels.put((String) column.getData(), column.getWidth());

		}

		return columnWidthPixcels;
	}

	/**
	 * This will return the table width.
	 * 
	 * @return
	 */
	public int getTableWidth() {
		int tableWidth = 0;
		
		// Once the table is disposed, this returns 0.
		if (tableViewer != null && tableViewer.getTable() != null && tableViewer.getTable().isDisposed())
			return tableWidth;

		TableColumn [] columns = tableViewer.getTable().getColumns();
		for (TableColumn column : columns)
			tableWidth = tableWidth + column.getWidth();

		return tableWidth;
	}

	/**
	 * This method will calculate the percentage of the column widths.
	 * 
	 * @param currentColumnWidth
	 * @param tableWidth
	 * @return
	 */
	private String calculatePercentageWidth(int currentColumnWidth, int tableWidth) {
		// For example, 150 px of 400 px gives 0.375, which becomes 37.5 after multiplying by 100,
		// rounds to 38 and returns "38%". A zero column width or a zero total gives null.
		if (currentColumnWidth == 0 || tableWidth == 0)
			return null;

		double percentageValue = (double) currentColumnWidth / tableWidth;

		long roundedValue = Math.round(percentageValue * 100);

		return roundedValue + "%";
	}
	
	@Override
	public void dispose() {
		// Release the font
		if (font != null && !font.isDisposed())
			font.dispose();
		
		super.dispose();
	}

}// End of class
