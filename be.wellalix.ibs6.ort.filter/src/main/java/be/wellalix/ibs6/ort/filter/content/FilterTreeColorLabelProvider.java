/*
 * Supplies the text and background of one column of a tree whose rows are non-empty lists of bank
 * accounts acting as group rows, single bank accounts, or transactions. The column is chosen by a
 * message key passed in as name, and getText picks the value by comparing that key against a fixed
 * set of keys for each row kind. getBackground uses the tree column only to reach the display, and
 * shades group rows so they stand apart from account and transaction rows.
 */
package be.wellalix.ibs6.ort.filter.content;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Transaction;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * 
 * Filter Tree Color Label Provider.
 * 
 */
public class FilterTreeColorLabelProvider extends ColumnLabelProvider {

	/** Column name. */
	private final String name;

	/** Tree column. */
	private final TreeColumn column;

	/**
	 * Create the FilterTreeColorLabelProvider.
	 * 
	 * @param column
	 *            tree column.
	 * @param name
	 *            column name.
	 */
	public FilterTreeColorLabelProvider(TreeColumn column, String name) {
		super();
		this.column = column;
		this.name = name;
	}

	@Override
	public String getText(Object element) {
		// A group row shows text only in the bank column, where it takes the bank service of its
		// first element, which must therefore be a BankAccount; for other columns the checks below
		// apply.
		if (element instanceof List && ((List<?>) element).size() > 0) {
			if (name.equals("IAccountInfoConstant.bank")) { //$NON-NLS-1$
				return ((BankAccount) ((List<?>) element).get(0)).getBankService();
			}
		}
		if (element instanceof BankAccount) {
			BankAccount account = (BankAccount) element;
			// An empty key returns blank before any lookup, including the account.getText
			// fallback.
			if (name.isEmpty()) {
				return ""; //$NON-NLS-1$
			}
			if (name.equals("IStatementInfoConstant.bookDate")) { //$NON-NLS-1$
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", account.getBalanceDate()); //$NON-NLS-1$
			} else if (name.equals("IAccountInfoConstant.bookBalance")) { //$NON-NLS-1$
				return ORTUtil.getFormattedAmountAndCurrency(account.getBalance(), account.getCurrency());
			} else if (name.equals("IAccountInfoConstant.accountHolder")) { //$NON-NLS-1$
				return account.getBankAccountHolder();
			} else if (name.equals("IAccountInfoConstant.accountNumber")) { //$NON-NLS-1$
				return account.getReportingDisplay();
			} else if (name.equals("IAccountInfoConstant.alias")) { //$NON-NLS-1$
				return account.getAlias();
			} else if (name.equals("IAccountInfoConstant.bank")) { //$NON-NLS-1$
				// Account rows leave the bank column blank; the bank is shown on the group row
				// instead.
				return ""; //$NON-NLS-1$
			} else if (name.equals("IAccountInfoConstant.valueBalance")) { //$NON-NLS-1$
				return ORTUtil.getFormattedAmountAndCurrency(account.getAvailableBalance(), account.getCurrency());
			}
			// Any key not matched above is passed to the account's own getText.
			return account.getText(name);
		}
		if (element instanceof Transaction) {
			// Transaction values for account columns are read through the transaction's statement
			// and its bank account; amounts carry the currency, dates use dd/MM/yyyy, and any key
			// not listed here yields an empty string.
			if (name.equals("IAccountInfoConstant.accountNumber")) { //$NON-NLS-1$
				return ((Transaction) element).getStatement().getBankAccount().getReportingDisplay();
			} else if (name.equals("IAccountInfoConstant.alias")) { //$NON-NLS-1$
				return ((Transaction) element).getStatement().getBankAccount().getAlias();
			} else if (name.equals("IAccountInfoConstant.bank")) { //$NON-NLS-1$
				return ((Transaction) element).getStatement().getBankAccount().getBankService();
			} else if (name.equals("IStatementInfoConstant.bookDate")) { //$NON-NLS-1$
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", ((Transaction) element).getEntryDate()); //$NON-NLS-1$
			} else if (name.equals("IStatementInfoConstant.valueDate")) { //$NON-NLS-1$
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", ((Transaction) element).getValueDate()); //$NON-NLS-1$
			} else if (name.equals("IStatementInfoConstant.amount")) { //$NON-NLS-1$
				return ORTUtil.getFormattedAmountAndCurrency(((Transaction) element).getAmount(), ((Transaction) element).getCurrency());
			} else if (name.equals("IStatementInfoConstant.description")) { //$NON-NLS-1$
				return ((Transaction) element).getDescription();
			}
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public Color getBackground(Object element) {
		// Only non-empty lists get the inactive title gradient colour; an empty list and every
		// other element use the default background.
		if (element instanceof List && ((List<?>) element).size() > 0) {
			return column.getParent().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT);
		}
		return super.getBackground(element);
	}
}
