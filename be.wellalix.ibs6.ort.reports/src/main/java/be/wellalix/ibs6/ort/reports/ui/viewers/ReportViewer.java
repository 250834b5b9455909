/*
 * Shows File objects or Report model objects in a table whose columns are created by title. Each
 * column's label provider compares its own title with the report name, description and modified
 * constants to pick the field it returns. Anything that matches neither element type nor title
 * falls back to the inherited label text. addColumn also sets up the table's weighted layout, the
 * header row and the grid lines.
 */
package be.wellalix.ibs6.ort.reports.ui.viewers;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.utils.FileUtil;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.Report;

import java.io.File;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ReportViewer extends TableViewer {

	public ReportViewer(Composite parent, int style) {
		super(parent, style);
	}

	// add columns to the tableviewer
	public void addColumn(String... titles) {
		TableLayout layout = new TableLayout();
		for (String title : titles) {
			// Each anonymous provider captures its own column title, and that title alone decides
			// which field the column displays.
			final String name = title;
			TableViewerColumn column = new TableViewerColumn(this, SWT.LEFT);
			column.getColumn().setText(title);
			// set the columns value
			column.setLabelProvider(new ColumnLabelProvider() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
				 */
				@Override
				public String getText(Object element) {
					if (element instanceof File) {
						if (name.equals(ICommonConstant.REPORT_NAME)) {
							return FileUtil.getFileName((File) element);
						} else if (name.equals(ICommonConstant.REPORT_DESC)) {
							return ((File) element).getAbsolutePath();
						} else if (name.equals(ICommonConstant.REPORT_MODIFIED)) {
							// File dates are shown as the raw millisecond count from lastModified,
							// which is 0 for a missing file. Report dates below are formatted
							// instead.
							return String.valueOf(((File) element).lastModified());
						}
					} else if (element instanceof Report) {
						if (name.equals(ICommonConstant.REPORT_NAME)) {
							return ((Report) element).getName();
						} else if (name.equals(ICommonConstant.REPORT_DESC)) {
							return ((Report) element).getDescription();
						} else if (name.equals(ICommonConstant.REPORT_MODIFIED)) {
							return ORTUtil.getFormattedStringDate("dd/MM/yyyy HH:mm:ss aaa", //$NON-NLS-1$
									((Report) element).getLastModified());
						}

					}
					// Reached for any other element type, or for a column whose title is none of
					// the three report constants.
					return super.getText(element);
				}

			});
			column.getColumn().setMoveable(true);
			column.getColumn().pack();
			// Every column gets weight 20, a minimum of 40 pixels and is resizable. With equal
			// weights, three columns each take a third of the width.
			layout.addColumnData(new ColumnWeightData(20, 40, true));
		}
		this.getTable().setLayout(layout);
		this.getTable().setHeaderVisible(true);
		this.getTable().setLinesVisible(true);
	}

}
