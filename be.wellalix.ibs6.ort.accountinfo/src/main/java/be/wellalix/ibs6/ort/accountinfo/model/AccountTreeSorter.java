/*
 * Orders tree nodes by the column bound to the sorter, matching its header text against the
 * localized text of each resource key. Group lists compare by the bank of their first account, and
 * only under the bank column. Account pairs compare text columns case-insensitively with null read
 * as empty, dates naturally, and balances sign-first with null read as zero. Every result is
 * multiplied by the inherited direction. A pair of mixed types, or a header matching no key,
 * returns -1.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.common.Sorter;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeColumn;

public class AccountTreeSorter extends Sorter {

	/**
	 * Header column; compare reads its text on every call to pick the field.
	 */
	private TreeColumn column;

	public AccountTreeSorter(TreeColumn column) {
		this.column = column;

	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {

		if ((o1 instanceof List<?>) && (o2 instanceof List<?>)) {
			// Both lists must be non-empty before get(0); the first element is cast to
			// BankAccount, and its bank stands for the whole group.
			if (((List<?>) o1).size() > 0 && ((List<?>) o2).size() > 0 && column.getText().equals(Messages.getString("IAccountInfoConstant.bank"))) { //$NON-NLS-1$
				String z1 = ((BankAccount) ((List<?>) o1).get(0)).getBankService();
				// A null bank becomes the empty string, so it sorts before any named bank; for
				// example, null against "A" gives a negative result before direction.
				if (z1 == null) {
					z1 = "";
				}
				String z2 = ((BankAccount) ((List<?>) o2).get(0)).getBankService();
				if (z2 == null) {
					z2 = "";
				}
				return direction * z1.compareToIgnoreCase(z2);
			}
		}else if ((o1 instanceof BankAccount) && (o2 instanceof BankAccount)) {
			if (column.getText().equals(Messages.getString("IAccountInfoConstant.accountHolder"))) { //$NON-NLS-1$
				String z1 = ((BankAccount) o1).getBankAccountHolder();
				if (z1 == null) {
					z1 = "";
				}
				String z2 = ((BankAccount) o2).getBankAccountHolder();
				if (z2 == null) {
					z2 = "";
				}
				return direction * z1.compareToIgnoreCase(z2);
			} else if (column.getText().equals(Messages.getString("IAccountInfoConstant.accountNumber"))) { //$NON-NLS-1$
				String z1 = ((BankAccount) o1).getReportingDisplay();
				if (z1 == null) {
					z1 = "";
				}
				String z2 = ((BankAccount) o2).getReportingDisplay();
				if (z2 == null) {
					z2 = "";
				}
				return direction * z1.compareToIgnoreCase(z2);
			} else if (column.getText().equals(Messages.getString("IAccountInfoConstant.alias"))) { //$NON-NLS-1$
				String z1 = ((BankAccount) o1).getAlias();
				if (z1 == null) {
					z1 = "";
				}
				String z2 = ((BankAccount) o2).getAlias();
				if (z2 == null) {
					z2 = "";
				}
				return direction * z1.compareToIgnoreCase(z2);
			} else if (column.getText().equals(Messages.getString("IAccountInfoConstant.bank"))) { //$NON-NLS-1$
				String z1 = ((BankAccount) o1).getBankService();
				if (z1 == null) {
					z1 = "";
				}
				String z2 = ((BankAccount) o2).getBankService();
				if (z2 == null) {
					z2 = "";
				}
				return direction * z1.compareToIgnoreCase(z2);
			} else if (column.getText().equals(Messages.getString("IAccountInfoConstant.bookDate"))) { //$NON-NLS-1$
				// When either date is null the result is -1 without direction, so that pair keeps
				// the same order whichever way the sort runs.
				if ((((BankAccount) o1).getBalanceDate() != null) && (((BankAccount) o2).getBalanceDate() != null)) {
					return direction * ((BankAccount) o1).getBalanceDate().compareTo(((BankAccount) o2).getBalanceDate());
				} else {
					return -1;
				}
			} else if (column.getText().equals(Messages.getString("IAccountInfoConstant.bookBalance"))) { //$NON-NLS-1$
				BigDecimal dc1 = ((BankAccount) o1).getBalance();
				// A missing balance counts as zero, which the sign test then groups with the
				// negatives: null against 5 gives -1 times direction.
				if (dc1 == null)
					dc1 = new BigDecimal("0.0");
				BigDecimal dc2 = ((BankAccount) o2).getBalance();
				if (dc2 == null)
					dc2 = new BigDecimal("0.0");
				if (dc1.compareTo(new BigDecimal("0.0")) <= 0 && dc2.compareTo(new BigDecimal("0.0")) > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * -1;
				} else if (dc1.compareTo(new BigDecimal("0.0")) > 0 && dc2.compareTo(new BigDecimal("0.0")) <= 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * 1;
				} else {
					// Same-sign balances compare by value (compareTo), so equal
					// balances give 0.
					return direction * dc1.compareTo(dc2);
				}
			} else if (column.getText().equals(Messages.getString("IAccountInfoConstant.valueBalance"))) { //$NON-NLS-1$
				BigDecimal dc1 = ((BankAccount) o1).getAvailableBalance();
				// The available balance follows the same null-as-zero and sign-first rules as the
				// book balance.
				if (dc1 == null)
					dc1 = new BigDecimal("0.0");
				BigDecimal dc2 = ((BankAccount) o2).getAvailableBalance();
				if (dc2 == null)
					dc2 = new BigDecimal("0.0");
				if (dc1.compareTo(new BigDecimal("0.0")) <= 0 && dc2.compareTo(new BigDecimal("0.0")) > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * -1;
				} else if (dc1.compareTo(new BigDecimal("0.0")) > 0 && dc2.compareTo(new BigDecimal("0.0")) <= 0) { //$NON-NLS-1$ //$NON-NLS-2$
					return direction * 1;
				} else {
					return direction * dc1.compareTo(dc2);
				}
			}
		}
		return -1;
	}

}
