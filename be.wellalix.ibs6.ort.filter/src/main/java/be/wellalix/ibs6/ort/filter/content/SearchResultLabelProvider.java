/*
 * Supplies text and background for one column of a search-result tree holding group lists of bank
 * accounts, single bank accounts and transactions. The column key given as name selects the value.
 * Account rows format balances with their currency, while transaction rows show the amount through
 * getFormattedAmount and expose the currency as a column of its own under the transactionCurrency
 * key. Group rows, which are non-empty lists, are shaded by getBackground, which reaches the
 * display through the tree column.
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
 * Search result label provider.
 * 
 */
public class SearchResultLabelProvider extends ColumnLabelProvider {

	/** Column name. */
	private final String name;

	/** Tree column. */
	private final TreeColumn column;

	/**
	 * Create the SearchResultLabelProvider.
	 * 
	 * @param column
	 *            tree column.
	 * @param name
	 *            column name.
	 */
	public SearchResultLabelProvider(TreeColumn column, String name) {
		super();
		this.column = column;
		this.name = name;
	}

	@Override
	public String getText(Object element) {
		// A non-empty list shows only the bank service of its first element, cast to BankAccount,
		// and only in the bank column; other list cases continue to the checks below.
		if (element instanceof List && ((List<?>) element).size() > 0) {
			if (name.equals("IAccountInfoConstant.bank")) { //$NON-NLS-1$
				return ((BankAccount) ((List<?>) element).get(0)).getBankService();
			}
		}
		if (element instanceof BankAccount) {
			BankAccount account = (BankAccount) element;
			// An empty key returns blank before the account's own getText is consulted.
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
			// Any key not matched above is resolved by BankAccount.getText.
			return account.getText(name);
		}
		if (element instanceof Transaction) {
			if (name.equals("IAccountInfoConstant.accountNumber")) { //$NON-NLS-1$
				return ((Transaction) element).getStatement().getBankAccount().getReportingDisplay();
			} else if (name.equals("IReportConstant.accountAlias")) { //$NON-NLS-1$
				return ((Transaction) element).getStatement().getBankAccount().getAlias();
			} else if (name.equals("IAccountInfoConstant.bank")) { //$NON-NLS-1$
				return ((Transaction) element).getStatement().getBankAccount().getBankService();
			} else if (name.equals("IStatementInfoConstant.bookDate")) { //$NON-NLS-1$
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", ((Transaction) element).getEntryDate()); //$NON-NLS-1$
			} else if (name.equals("IStatementInfoConstant.valueDate")) { //$NON-NLS-1$
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", ((Transaction) element).getValueDate()); //$NON-NLS-1$
			} else if (name.equals("IStatementInfoConstant.amount")) { //$NON-NLS-1$
				// The amount goes through getFormattedAmount with the currency passed in, and the
				// currency itself is returned raw under the transactionCurrency key.
				return ORTUtil.getFormattedAmount(((Transaction) element).getAmount(), ((Transaction) element).getCurrency());
			} else if (name.equals("IReportConstant.transactionCurrency")) { //$NON-NLS-1$
				return ((Transaction) element).getCurrency();
			} else if (name.equals("IStatementInfoConstant.description")) { //$NON-NLS-1$
				return ((Transaction) element).getDescription();
			}
		}
		// Any other key yields an empty string, and so does any element that is not a bank-column
		// list, an account or a transaction.
		return ""; //$NON-NLS-1$
	}

	@Override
	public Color getBackground(Object element) {
		// Only non-empty lists are shaded with the inactive title gradient colour; an empty list
		// and every other element keep the default background.
		if (element instanceof List && ((List<?>) element).size() > 0) {
			return column.getParent().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT);
		}
		return super.getBackground(element);
	}
}
