/*
 * Orders the rows of a tree by the column this sorter is attached to. compare finds which column
 * that is by matching the column's header text against the localized message for each key, so a
 * header that doesn't equal its Messages entry gets no ordering. Group lists are compared by the
 * bank of their first account, and bank accounts by text, date or balance. Every result is
 * multiplied by the inherited direction, so its sign can flip the order.
 */
package be.wellalix.ibs6.ort.filter.content;

import be.wellalix.ibs6.ort.common.Sorter;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * 
 * Filter Tree Sorter.
 * 
 */
public class FilterTreeSorter extends Sorter {

	/** Tree column. */
	private TreeColumn column;

	/**
	 * Create the FilterTreeSorter.
	 * 
	 * @param column tree column
	 */
	public FilterTreeSorter(TreeColumn column) {
		super();
		this.column = column;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof List && e2 instanceof List) {
			if (((List<?>) e1).size() > 0) {
				// Only the first element of each group is compared, case-insensitively by bank
				// service.
				if (column.getText().equals(Messages.getString("IAccountInfoConstant.bank"))) { //$NON-NLS-1$
					return direction * ((BankAccount) ((List<?>) e1).get(0)).getBankService().compareToIgnoreCase(
								((BankAccount) ((List<?>) e2).get(0)).getBankService());
				}
			}
		} else if (e1 instanceof BankAccount && e2 instanceof BankAccount) {
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.accountHolder"))) { //$NON-NLS-1$
				// Text columns compare case-insensitively, so "ABC" and "abc" count as equal (0).
				return direction * ((BankAccount) e1).getBankAccountHolder().compareToIgnoreCase(((BankAccount) e2).getBankAccountHolder());
			}
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.accountNumber"))) { //$NON-NLS-1$
				return direction * ((BankAccount) e1).getReportingDisplay().compareToIgnoreCase(((BankAccount) e2).getReportingDisplay());
			}
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.alias"))) { //$NON-NLS-1$
				return direction * ((BankAccount) e1).getAlias().compareToIgnoreCase(((BankAccount) e2).getAlias());
			}
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.bank"))) { //$NON-NLS-1$
				return direction * ((BankAccount) e1).getBankService().compareToIgnoreCase(((BankAccount) e2).getBankService());
			}
			if (column.getText().equals(Messages.getString("IStatementInfoConstant.bookDate"))) { //$NON-NLS-1$
				return direction * ((BankAccount) e1).getBalanceDate().compareTo(((BankAccount) e2).getBalanceDate());
			}
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.bookBalance"))) { //$NON-NLS-1$
				BigDecimal m1 = ((BankAccount) e1).getBalance();
				BigDecimal m2 = ((BankAccount) e2).getBalance();
				// Both sign rules return -1 only where signum(m1 - m2) is also -1; for example m1
				// = -5 and m2 = 3 matches the first rule, and m1 - m2 = -8 is negative too. The
				// net result is therefore the sign of m1 - m2 times direction.
				if (m1.compareTo(new BigDecimal("0.0")) <= 0 //$NON-NLS-1$
							&& m2.compareTo(new BigDecimal("0.0")) > 0) { //$NON-NLS-1$
					return direction * -1;
				}
				if (m1.compareTo(new BigDecimal("0.0")) < 0 //$NON-NLS-1$
							&& m2.compareTo(new BigDecimal("0.0")) >= 0) { //$NON-NLS-1$
					return direction * -1;
				}
				// signum of the difference ignores scale, so 10.5 and 10.50 compare as equal (0).
				return direction * (m1.subtract(m2)).signum();
			}
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.valueBalance"))) { //$NON-NLS-1$
				// Available balances follow the same rules as book balances above.
				BigDecimal m1 = ((BankAccount) e1).getAvailableBalance();
				BigDecimal m2 = ((BankAccount) e2).getAvailableBalance();
				if (m1.compareTo(new BigDecimal("0.0")) <= 0 //$NON-NLS-1$
							&& m2.compareTo(new BigDecimal("0.0")) > 0) { //$NON-NLS-1$
					return direction * -1;
				}
				if (m1.compareTo(new BigDecimal("0.0")) < 0 //$NON-NLS-1$
							&& m2.compareTo(new BigDecimal("0.0")) >= 0) { //$NON-NLS-1$
					return direction * -1;
				}
				return direction * (m1.subtract(m2)).signum();
			}
		}
		// Mixed element types, an empty first group and any column without a rule all return 0,
		// whatever the argument order.
		return 0;
	}
}
