/*
 * Builds a BIRT table element from a Report model and appends it to the design body.
 * createTableHandle picks the displayed columns, dropping group columns for pdf exports, and
 * creates the table. initializeTableBody then adds bindings, header labels, nested groups, sort
 * keys, detail data items and column widths, calling createTableGroupHandle and createSortKey
 * along the way. Those two public methods read the table, report, totalColumn and indexMap fields,
 * so they only work after createTableHandle has set them.
 */
package be.wellalix.ibs6.ort.birt.renderer;

import be.wellalix.ibs6.ort.birt.eventhandler.SimpleReportDataItemEventHandler;
import be.wellalix.ibs6.ort.birt.eventhandler.SimpleReportTotalDataItemEventHandler;
import be.wellalix.ibs6.ort.birt.eventhandler.SimpleReportXLSDataItemEventHandler;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.ColumnHandle;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.GridHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableGroupHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.AggregationArgument;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;
import org.eclipse.birt.report.model.api.elements.structures.SortKey;

public class BirtReportTableModifier {

	/**
	 * Width limits in points for pdf pages; reportWidthExeedsMax compares the summed actual column
	 * widths against them.
	 */
	private static final int PORTRAIT_MAX_WIDTH = 540;

	private static final int LANDSCAPE_MAX_WIDTH = 710;

	/**
	 * Width in points given to xls columns whose actual width is zero.
	 */
	private static final int XLS_DEFAULT_WIDTH = 100;

	ElementFactory elementFactory;

	ReportDesignHandle designHandle;

	TableHandle table;

	/**
	 * Number of displayed columns; group header and footer rows use it for their cell count and
	 * colSpan.
	 */
	int totalColumn;

	/**
	 * Maps each displayed column's binding name to its cell index; createTableGroupHandle looks up
	 * "amount" here to place group totals.
	 */
	Map<String, Integer> indexMap;

	/**
	 * Every column key from the report; each one gets a binding, including group columns that are
	 * not shown.
	 */
	String[] totalColumnExpression;

	/**
	 * Column keys that become table columns, in report order; for pdf with groups this excludes
	 * the group columns.
	 */
	String[] usedColumnExpression;

	List<String> sortGroupList;

	Report report;

	String defaultSortOrder = "asc";

	public BirtReportTableModifier(ElementFactory elementFactory,
			ReportDesignHandle designHandle) {
		this.elementFactory = elementFactory;
		this.designHandle = designHandle;
	}

	/**
	 * Sets the report and column arrays, updates the title labels for pdf, then builds the table
	 * with one column per displayed key and fills it through initializeTableBody.
	 */
	public void createTableHandle(Report report, String dataSetName,
			Map<String, String> mappedColumns) throws SemanticException {
		this.report = report;
		String reportName = report.getName();
		String description = report.getDescription();
		List columns = report.getColumns();
		if (columns != null) {
			totalColumnExpression = (String[]) columns.toArray(new String[columns
					.size()]);
		}

		if (isPdfReport(report)) {
			List groupColumns = report.getGroupColumns();

			if (groupColumns != null) {
				// Sized on the precondition that every group column also appears in the column
				// list; for columns [a,b,c,d] and groups [b] this yields [a,c,d].
				usedColumnExpression = new String[totalColumnExpression.length
						- groupColumns.size()];
				int i = 0;
				for (String key : totalColumnExpression) {
					if (!groupColumns.contains(key)) {
						usedColumnExpression[i] = key;
						i++;
					}
				}
			}

			updateLabel(reportName, description);
		}

		if (usedColumnExpression == null) {
			usedColumnExpression = totalColumnExpression;
		}

		totalColumn = usedColumnExpression.length;

		table = elementFactory.newTableItem(reportName, totalColumn);
		table.setDataSet(designHandle.findDataSet(dataSetName));
		// An interval of 0 stops BIRT from inserting page breaks after a fixed number of detail
		// rows.
		table.setPageBreakInterval(0);
		initializeTableBody(report, mappedColumns);

	}

	/**
	 * Sets the text of the design's nameLabel and descLabel elements; any exception, including a
	 * missing label, is printed and ignored so table creation continues.
	 */
	private void updateLabel(String reportName, String description) {
		LabelHandle headerLabel = (LabelHandle) designHandle
				.findElement("nameLabel");
		LabelHandle descriptionLabel = (LabelHandle) designHandle
				.findElement("descLabel");
		try {
			headerLabel.setText(reportName);
			descriptionLabel.setText(description);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a fixed order: bindings first so later row[...] expressions resolve, then header
	 * labels, groups, sort keys, detail cells, widths, and finally the table is added to the body.
	 */
	private void initializeTableBody(Report report,
			Map<String, String> mappedColumns) throws SemanticException {
		List sortEntries = report.getSortColumns();
		List groupColumns = report.getGroupColumns();
		List totalColumns = report.getTotalColumns();
		PropertyHandle tableBinding = this.table.getColumnBindings();
		String sumExpression = null;

		indexMap = new HashMap<>();
		boolean sortEntryExists = false;
		boolean statementNumberExists = false;

		for (int i = 0; i < this.totalColumnExpression.length; i++) {
			ComputedColumn col = StructureFactory.createComputedColumn();
			col.setName(mappedColumns.get(this.totalColumnExpression[i]));
			tableBinding.addItem(col);
			// The amount binding is a script that builds a number format from the JVM's
			// user.country and user.language properties and parses the row's amount text with it,
			// giving a decimal value instead of a string.
			if (mappedColumns.get(this.totalColumnExpression[i])
					.equals("amount")) {

				col.setDataType("decimal");
				StringBuilder sb = new StringBuilder();
				sb.append("country = Packages.java.lang.System.getProperty(\"user.country\");");
				sb.append("language = Packages.java.lang.System.getProperty(\"user.language\");");
				sb.append("locale=new Packages.com.ibm.icu.util.ULocale(language + \"_\" + country);");
				sb.append("numberFormat = Packages.com.ibm.icu.text.NumberFormat.getNumberInstance(locale);");
				sb.append("currency=Packages.com.ibm.icu.util.Currency.getInstance(dataSetRow[\"currency\"]);");
				sb.append("numberFormat.setMinimumFractionDigits(currency.getDefaultFractionDigits());");
				sb.append("numberFormat.setGroupingUsed(true);");
				sb.append("numberFormat.parse(dataSetRow[\"")
						.append(mappedColumns
								.get(this.totalColumnExpression[i]))
						.append("\"])");
				col.setExpression(sb.toString());
			} else {
				col.setExpression("dataSetRow[\""
						+ mappedColumns
								.get(this.totalColumnExpression[i]) + "\"]");
			}
			// When this key is in the column list, the separate currency binding below is skipped.
			if (this.totalColumnExpression[i]
					.equals("IReportConstant.transactionCurrency")) {
				sortEntryExists = true;
			}

			if (this.totalColumnExpression[i]
					.equals("IReportConstant.statementNumber")) {
				statementNumberExists = true;
			}

		}

		// These extra bindings exist even when the columns are not displayed, so the default sort
		// keys on statementNumber, closingBalanceDate and sequenceNumber can resolve their
		// row[...] expressions.
		if (!sortEntryExists) {
			ComputedColumn col = StructureFactory.createComputedColumn();
			col.setName("currency");
			col.setExpression("dataSetRow[\"currency\"]");
			tableBinding.addItem(col);
		}

		ComputedColumn col = StructureFactory.createComputedColumn();
		col.setName("closingBalanceDate");
		col.setExpression("dataSetRow[\"closingBalanceDate\"]");
		tableBinding.addItem(col);

		if (!statementNumberExists) {
			ComputedColumn col1 = StructureFactory.createComputedColumn();
			col1.setName("statementNumber");
			col1.setExpression("dataSetRow[\"statementNumber\"]");
			tableBinding.addItem(col1);
		}

		ComputedColumn col2 = StructureFactory.createComputedColumn();
		col2.setName("sequenceNumber");
		col2.setExpression("dataSetRow[\"sequenceNumber\"]");
		tableBinding.addItem(col2);

		RowHandle header = (RowHandle) this.table.getHeader().get(0);
		header.setProperty("backgroundColor", "#A4A4A4");

		// The index i recorded here matches the header and detail cell positions, since both rows
		// are filled in the same order.
		for (int i = 0; i < this.usedColumnExpression.length; i++) {
			this.indexMap.put(mappedColumns
					.get(this.usedColumnExpression[i]), Integer.valueOf(i));

			LabelHandle lbl = this.elementFactory
					.newLabel(mappedColumns
							.get(this.usedColumnExpression[i]));
			lbl.setText(Messages.getString(this.usedColumnExpression[i]));
			lbl.setProperty("textUnderline", "underline");
			lbl.setProperty("fontFamily", "Arial");
			lbl.setProperty("fontSize", "10px");
			lbl.setProperty("fontWeight", "bold");
			if (mappedColumns.get(this.usedColumnExpression[i]).equals(
					"amount")) {
				lbl.setProperty("textAlign", "right");
			}
			((CellHandle) header.getCells().get(i)).getContent().add(lbl);
		}

		// For pdf, groups follow the sort order, not the group list order, and a group column
		// absent from the sort entries gets no group. With groups [x,y] both sorted, x gets chunk
		// true and margin 0, while y gets chunk false and margin 5.
		boolean hasAggregation = false;
		int indexGroup = 1;
		int marginLeft = 0;
		boolean chunk = false;
		if ((isPdfReport(report)) && (sortEntries != null)) {
			for (String string : (List<String>) sortEntries) {
				if ((groupColumns != null) && (groupColumns.contains(string))) {
					if ((totalColumns != null) && (totalColumns.contains(string))) {
						hasAggregation = true;
					}

					if (groupColumns.size() > indexGroup) {
						chunk = true;
					} else if (groupColumns.size() == indexGroup) {
						chunk = false;
					}

					createTableGroupHandle(tableBinding,
							mappedColumns.get(string), string, 0,
							hasAggregation, true, chunk, marginLeft);

					hasAggregation = false;
					indexGroup++;
					marginLeft += 5;
				}
			}
		}

		// Table-level sort keys cover every sort entry, groups included; with no sort entries,
		// rows sort by statement number, closing balance date and sequence number.
		if ((sortEntries != null) && (!sortEntries.isEmpty())) {
			for (String string : (List<String>) sortEntries) {
				createSortKey(mappedColumns.get(string),
						this.defaultSortOrder);
			}
		} else {
			createSortKey("statementNumber", this.defaultSortOrder);
			createSortKey("closingBalanceDate", this.defaultSortOrder);
			createSortKey("sequenceNumber", this.defaultSortOrder);
		}

		// Each detail cell holds a data item bound to its column; amount cells get an
		// export-specific event handler and right alignment.
		RowHandle detailRow = (RowHandle) this.table.getDetail().get(0);
		for (int i = 0; i < this.usedColumnExpression.length; i++) {
			CellHandle detail = (CellHandle) detailRow.getCells().get(i);
			DataItemHandle data = this.elementFactory.newDataItem(
					"data_" + mappedColumns.get(this.usedColumnExpression[i]));
			data.setResultSetColumn(mappedColumns
					.get(this.usedColumnExpression[i]));
			if (mappedColumns.get(this.usedColumnExpression[i]).equals(
					"amount")) {
				if (isXlsReport(report)) {
					data.setProperty("eventHandlerClass",
							SimpleReportXLSDataItemEventHandler.class.getName());
				} else {
					data.setProperty("eventHandlerClass",
							SimpleReportDataItemEventHandler.class.getName());
				}
				detail.setProperty("textAlign", "right");
			}
			detail.setProperty("fontFamily", "Arial");
			detail.setProperty("fontSize", "10px");
			detail.setProperty("fontWeight", "normal");
			detail.setProperty("color", "black");
			detail.getContent().add(data);
		}

		// Actual widths are keyed by raw column key and applied in points. For xls widths 200, 0
		// and 150, the columns get 200pt, 100pt and 150pt, and reportWidth is 450.
		Map colsActualWidth = report.getColumnsActualWidth();
		int colCount = this.table.getColumns().getCount();
		int reportWidth = 0;
		if ((colsActualWidth != null) && (!colsActualWidth.isEmpty())) {
			for (int i = 0; i < colCount; i++) {
				Integer width = (Integer) colsActualWidth
						.get(this.usedColumnExpression[i]);
				if (width != null) {
					ColumnHandle column = (ColumnHandle) this.table.getColumns()
							.get(i);
					if (isXlsReport(report) && width.intValue() == 0)
						width = XLS_DEFAULT_WIDTH;
					column.setProperty("width", width + "pt");
					reportWidth += width.intValue();
				}
			}
		}

		// A pdf whose width overflows, or that has no actual widths, instead uses the width
		// strings from getColumnsWidth, keyed by the localized label text, and stretches the table
		// to 100%; otherwise the table takes the summed width in points.
		if (isPdfReport(report) && (reportWidthExeedsMax(report, reportWidth))) {
			Map colsWidth = report.getColumnsWidth();
			for (int i = 0; i < colCount; i++) {
				String width = (String) colsWidth.get(Messages
						.getString(this.usedColumnExpression[i]));
				if (width != null) {
					ColumnHandle column = (ColumnHandle) this.table.getColumns()
							.get(i);
					column.setProperty("width", width);
				}
			}
			this.table.setWidth("100%");
		} else if ((colsActualWidth != null) && (!colsActualWidth.isEmpty())) {
			this.table.setWidth(reportWidth + "pt");
		}

		this.designHandle.getBody().add(this.table);

	}

	/**
	 * Returns true when the summed width passes the limit for the display type, or when no actual
	 * widths exist. A portrait width of 600 gives true (600 > 540), while a landscape width of 600
	 * gives false; any other display type gives true only when widths are missing.
	 */
	private boolean reportWidthExeedsMax(Report report, int reportWidth) {
		Map colsActualWidth = report.getColumnsActualWidth();

		if ((isLandscapeReport(report) && reportWidth > LANDSCAPE_MAX_WIDTH)
				|| (isPortraitReport(report) && reportWidth > PORTRAIT_MAX_WIDTH)
				|| colsActualWidth == null || colsActualWidth.isEmpty())
			return true;
		return false;
	}

	private boolean isPdfReport(Report report) {
		return "pdf".equals(report.getExportType());
	}

	private boolean isXlsReport(Report report) {
		return "xls".equals(report.getExportType());
	}

	private boolean isLandscapeReport(Report report) {
		return "landscape".equals(report.getDisplayType());
	}

	private boolean isPortraitReport(Report report) {
		return "portrait".equals(report.getDisplayType());
	}

	/**
	 * Adds a group keyed on row[column] to the table, with a header row spanning all columns that
	 * shows "label : value" in a two-column grid. When hasAggregation is set, it also adds a
	 * footer row with a summed amount. The grid's first column is marginLeft plus 7px per
	 * character of the label, so label "Account" at margin 5 gives 54px.
	 */
	public void createTableGroupHandle(PropertyHandle tableBinding,
			String column, String header, int cellIndex, boolean hasAggregation,
			boolean hasSortGrp, boolean hasNextGrp, int marginLeft)
			throws SemanticException {
		String headerName = column;
		TableGroupHandle group = this.elementFactory.newTableGroup();
		group.setProperty("groupName", headerName);
		group.setProperty("interval", "none");
		group.setProperty("sortDirection", this.defaultSortOrder);
		group.setProperty("keyExpr", "row[\"" + headerName + "\"]");

		// The group sort is descending only for a report named CtpPerHolder; a failure to add it
		// is printed and the group is still added.
		if (hasSortGrp) {
			PropertyHandle sort = group.getPropertyHandle("sort");
			SortKey key = StructureFactory.createSortKey();
			key.setKey(getSortKeyExpression(headerName));
			if ((this.report != null)
					&& ("CtpPerHolder".equals(this.report.getName())))
				key.setDirection("desc");
			else {
				key.setDirection("asc");
			}
			try {
				sort.addItem(key);
			} catch (SemanticException e) {
				e.printStackTrace();
			}
		}
		this.table.getGroups().add(group);

		RowHandle headerGrp = this.elementFactory
				.newTableRow(this.totalColumn);
		headerGrp.setProperty("backgroundColor", "#D8D8D8");

		// Only the cell at cellIndex is used, stretched across all totalColumn columns so the grid
		// spans the row.
		CellHandle headerCell = (CellHandle) headerGrp.getCells().get(cellIndex);
		headerCell.setProperty("colSpan", Integer.valueOf(this.totalColumn));
		headerCell.setProperty("rowSpan", Integer.valueOf(1));

		GridHandle grid = this.elementFactory.newGridItem(null, 2, 1);

		grid.setProperty("marginLeft", marginLeft + "pt");
		ColumnHandle col = (ColumnHandle) grid.getColumns().get(0);

		int nameSize = Messages.getString(header).length();
		col
				.setProperty("width", marginLeft + nameSize * 7
						+ "px");

		CellHandle labelCell = grid.getCell(1, 1);
		LabelHandle lblTit = this.elementFactory.newLabel(headerName + "Name");
		lblTit = this.elementFactory.newLabel(null);
		lblTit.setText(Messages.getString(header) + " : ");
		labelCell.setProperty("fontFamily", "Arial");
		labelCell.setProperty("fontSize", "10px");
		labelCell.setProperty("fontWeight", "bold");
		labelCell.getContent().add(lblTit);
		CellHandle valueCell = grid.getCell(1, 2);
		DataItemHandle data = this.elementFactory.newDataItem("data_"
				+ headerName);
		if (headerName.equals("amount")) {
			data.setProperty("eventHandlerClass",
					SimpleReportTotalDataItemEventHandler.class.getName());
		}
		data.setResultSetColumn(headerName);
		valueCell.setProperty("fontFamily", "Arial");
		valueCell.setProperty("fontSize", "10px");
		valueCell.setProperty("fontWeight", "bold");
		valueCell.setProperty("textAlign", "left");
		valueCell.getContent().add(data);

		headerCell.getContent().add(grid);

		group.getHeader().add(headerGrp);

		String aggragationTitle = headerName;
		// col2 sums row["amount"] within the group, and col3 reads that sum for display; the
		// footer places the label at cellIndex and the total under the amount column. This
		// requires "amount" to be a displayed column, since its index comes from indexMap.
		if (hasAggregation) {
			ComputedColumn col2 = StructureFactory.createComputedColumn();
			col2.setName(aggragationTitle + "Agg");
			col2.setDataType("decimal");
			col2.setAggregateOn(headerName);
			col2.setProperty("aggregateFunction", "SUM");
			AggregationArgument argument = StructureFactory
					.createAggregationArgument();
			argument.setName("Expression");
			argument.setValue("row[\"amount\"]");
			col2.addArgument(argument);

			ComputedColumn col3 = StructureFactory.createComputedColumn();
			col3.setName(aggragationTitle + "Agg1");
			col3.setExpression("row[\"" + headerName + "Agg\"]");
			col3.setDataType("decimal");
			col3.setAggregateOn(headerName);

			tableBinding.addItem(col3);
			tableBinding.addItem(col2);

			RowHandle footer = this.elementFactory
					.newTableRow(this.totalColumn);

			CellHandle footerLabelCell = (CellHandle) footer.getCells().get(cellIndex);
			LabelHandle aggLabel = this.elementFactory.newLabel(headerName
					+ "Label");
			aggLabel = this.elementFactory.newLabel(null);

			aggLabel.setText(Messages.getString(header) + " : Total");
			footerLabelCell.setProperty("fontFamily", "Arial");
			footerLabelCell.setProperty("fontSize", "10px");
			footerLabelCell.setProperty("fontWeight", "bold");
			footerLabelCell.setProperty("marginLeft", marginLeft + "pt");
			footerLabelCell.getContent().add(aggLabel);

			CellHandle aggValueCell = (CellHandle) footer.getCells().get(
					this.indexMap.get("amount").intValue());
			DataItemHandle sumData = this.elementFactory.newDataItem(null);
			if (isXlsReport(this.report))
				sumData
						.setProperty("eventHandlerClass",
								SimpleReportTotalDataItemEventHandler.class
										.getName());
			else {
				sumData
						.setProperty("eventHandlerClass",
								SimpleReportTotalDataItemEventHandler.class
										.getName());
			}
			sumData.setResultSetColumn(col3.getName());
			aggValueCell.setProperty("fontFamily", "Arial");
			aggValueCell.setProperty("fontSize", "10px");
			aggValueCell.setProperty("fontWeight", "bold");
			aggValueCell.setProperty("textAlign", "right");
			aggValueCell.getContent().add(sumData);

			group.getFooter().add(footer);
		}
	}

	/**
	 * Appends a sort key on the table, using the typed expression from getSortKeyExpression; a
	 * SemanticException is printed and the build continues.
	 */
	public void createSortKey(String rowExpression, String direction) {
		SortKey sortKey = StructureFactory.createSortKey();
		sortKey.setKey(getSortKeyExpression(rowExpression));
		sortKey.setDirection(direction);
		PropertyHandle sort = this.table.getPropertyHandle("sort");
		try {
			sort.addItem(sortKey);
		} catch (SemanticException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Numeric columns sort through parseFloat, so 9 comes before 10 rather than after it as text
	 * would. Date columns are parsed with the dd/MM/yyyy pattern so they order by date, not by the
	 * leading day digits. Other columns sort on their raw value, and for numeric and date columns
	 * a null value yields no result from the if block.
	 */
	private String getSortKeyExpression(String headerName) {
		String sortKeyExpression = null;
		if ((headerName.equals("amount"))
				|| (headerName.equals("sequenceNumber"))
				|| (headerName.equals("statementNumber"))) {
			sortKeyExpression = "if(row[\"" + headerName
					+ "\"]!=null){parseFloat(row[\"" + headerName + "\"])}";
		} else if ((headerName.equals("entryDate"))
				|| (headerName.equals("valueDate"))
				|| (headerName.equals("closingBalanceDate"))) {
			sortKeyExpression = "if(row[\"" + headerName + "\"]!=null){df = new Packages.java.text.SimpleDateFormat("
					+ "\"dd/MM/yyyy\"" + "); \n myDate = df.parse(row[\"" + headerName + "\"]); \n myDate;}";
		} else {
			sortKeyExpression = "row[\"" + headerName + "\"]";
		}
		return sortKeyExpression;
	}
}
