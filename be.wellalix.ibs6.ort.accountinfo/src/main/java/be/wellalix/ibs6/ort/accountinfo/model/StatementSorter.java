/*
 * Orders the Transaction rows of a statement table by the column bound to the sorter. The column
 * is matched by comparing its header text with the localized text of each resource key. Dates
 * compare naturally, amounts sign-first, and descriptions case-insensitively, with each result
 * multiplied by the inherited direction. Pairs that are not both transactions, or a header
 * matching no key, return -1.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.common.Sorter;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TableColumn;

public class StatementSorter extends Sorter {

	/**
	 * Header column, read on every compare call to pick the field.
	 */
	private TableColumn column;

	public StatementSorter(TableColumn column) {
		this.column = column;
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {

		if ((o1 instanceof Transaction) && (o2 instanceof Transaction)) {
			// The header text is compared against Messages.getString results, so the labels in the
			// resource bundle, not the keys themselves, decide which branch runs.
			if (column.getText().equals(Messages.getString("IStatementInfoConstant.bookDate"))) //$NON-NLS-1$
				return direction * ((Transaction) o1).getEntryDate().compareTo(((Transaction) o2).getEntryDate());
			else if (column.getText().equals(Messages.getString("IStatementInfoConstant.valueDate"))) //$NON-NLS-1$
				return direction * ((Transaction) o1).getValueDate().compareTo(((Transaction) o2).getValueDate());
			else if (column.getText().equals(Messages.getString("IStatementInfoConstant.amount"))) { //$NON-NLS-1$
				BigDecimal dc1 = ((Transaction) o1).getAmount();
				BigDecimal dc2 = ((Transaction) o2).getAmount();
				// Sign decides first; for example, -5 against 3 gives -1 times direction.
				// Same-sign amounts use the sign of their exact difference, and equal amounts give
				// 0.
				if (dc1.compareTo(new BigDecimal("0.0")) <= 0 && dc2.compareTo(new BigDecimal("0.0")) > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * -1;
				} else if (dc1.compareTo(new BigDecimal("0.0")) > 0 && dc2.compareTo(new BigDecimal("0.0")) <= 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * 1;
				} else {
					return direction * dc1.compareTo(dc2);
				}
			} else if (column.getText().equals(Messages.getString("IStatementInfoConstant.description"))) //$NON-NLS-1$
				return direction * ((Transaction) o1).getDescription().compareToIgnoreCase(((Transaction) o2).getDescription());

		}
		return -1;
	}

}
