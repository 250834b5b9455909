/*
 * Orders the BankAccount rows of a table by the column the sorter is bound to. The column is
 * identified by comparing its visible header with the localized text of each resource key. Text
 * columns compare case-insensitively and the book date compares naturally. Both balance columns
 * put non-positive amounts before positive ones before looking at the values. Every result is
 * multiplied by the inherited direction, so one comparator serves both sort orders.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.common.Sorter;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TableColumn;

public class AccountSorter extends Sorter {

	/**
	 * Header column whose current text selects the comparison; compare reads it on every call, so
	 * a header matching none of the localized keys falls to the final -1.
	 */
	private TableColumn column;

	public AccountSorter(TableColumn column) {
		this.column = column;
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {

		if ((o1 instanceof BankAccount) && (o2 instanceof BankAccount)) {
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.accountHolder"))) //$NON-NLS-1$
				return direction
						* ((BankAccount) o1).getBankAccountHolder().compareToIgnoreCase(((BankAccount) o2).getBankAccountHolder());
			else if (column.getText().equals(Messages.getString("IAccountInfoConstant.accountNumber"))) //$NON-NLS-1$
				return direction * ((BankAccount) o1).getReportingDisplay().compareToIgnoreCase(((BankAccount) o2).getReportingDisplay());
			else if (column.getText().equals(Messages.getString("IAccountInfoConstant.bank"))) //$NON-NLS-1$
				return direction * ((BankAccount) o1).getBankService().compareToIgnoreCase(((BankAccount) o2).getBankService());
			else if (column.getText().equals(Messages.getString("IAccountInfoConstant.bookDate"))) //$NON-NLS-1$
				return direction * ((BankAccount) o1).getBalanceDate().compareTo(((BankAccount) o2).getBalanceDate());
			else if (column.getText().equals(Messages.getString("IAccountInfoConstant.bookBalance"))) { //$NON-NLS-1$
				BigDecimal dc1 = ((BankAccount) o1).getBalance();
				BigDecimal dc2 = ((BankAccount) o2).getBalance();
				// Zero counts with the negatives: a balance of 0 against 10 takes this branch and
				// returns -1 times direction.
				if (dc1.compareTo(new BigDecimal("0.0")) <= 0 && dc2.compareTo(new BigDecimal("0.0")) > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * -1;
				} else if (dc1.compareTo(new BigDecimal("0.0")) > 0 && dc2.compareTo(new BigDecimal("0.0")) <= 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * 1;
				} else {
					// Same-sign balances compare by the integer part of their difference; for
					// example, 7.9 minus 3.2 is 4.7, which gives 4 before direction.
					return direction * (dc1.subtract(dc2)).intValue();
				}
			} else if (column.getText().equals(Messages.getString("IAccountInfoConstant.valueBalance"))) { //$NON-NLS-1$
				BigDecimal dc1 = ((BankAccount) o1).getAvailableBalance();
				BigDecimal dc2 = ((BankAccount) o2).getAvailableBalance();
				if (dc1.compareTo(new BigDecimal("0.0")) <= 0 && dc2.compareTo(new BigDecimal("0.0")) > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * -1;
				} else if (dc1.compareTo(new BigDecimal("0.0")) > 0 && dc2.compareTo(new BigDecimal("0.0")) <= 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * 1;
				} else {
					return direction * (dc1.subtract(dc2)).intValue();
				}
			}

		}
		// Pairs that are not both accounts, or a header matching none of the keys, yield -1 with
		// no direction applied.
		return -1;
	}

}
