/*
 * Styles one tree column cell by cell, writing text straight into the ViewerCell instead of
 * returning it. The column is chosen by the message key given as name. Group rows (lists) get a
 * shaded background, bank accounts get a value per key, and transactions hand every key to their
 * own getText.
 */
package be.wellalix.ibs6.ort.filter.content;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Transaction;

import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

/**
 * 
 * Filter Tree Label Provider.
 * 
 */
public class FilterTreeLabelProvider extends StyledCellLabelProvider {

	/** Column name. */
	private String name;

	/** 
	 * Create the Filter Tree Label Provider.
	 * 
	 * @param name column name
	 */
	public FilterTreeLabelProvider(String name) {
		super();
		this.name = name;
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		// Every List gets the shaded background, even an empty one, but text is set only for a
		// non-empty list in the bank column; for other columns this branch leaves the cell text
		// unset.
		if (element instanceof List) {
			if (((List<?>) element).size() > 0) {
				if (name.equals("IAccountInfoConstant.bank")) { //$NON-NLS-1$
					cell.setText(((BankAccount) ((List<?>) element).get(0)).getBankService());
				}
			}
			cell.setBackground(cell.getControl().getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
		}
		if (element instanceof BankAccount) {
			BankAccount account = (BankAccount) element;
			if (name.equals("IStatementInfoConstant.bookDate")) { //$NON-NLS-1$
				cell.setText(ORTUtil.getFormattedStringDate("dd/MM/yyyy", account.getBalanceDate())); //$NON-NLS-1$
			} else if (name.equals("IAccountInfoConstant.bookBalance")) { //$NON-NLS-1$
				// Balances here go through getFormattedAmount, not the amount-and-currency
				// formatter.
				cell.setText(ORTUtil.getFormattedAmount(account.getBalance(), account.getCurrency()));
			} else if (name.equals("IAccountInfoConstant.accountHolder")) { //$NON-NLS-1$
				cell.setText(account.getBankAccountHolder());
			} else if (name.equals("IAccountInfoConstant.accountNumber")) { //$NON-NLS-1$
				cell.setText(account.getReportingDisplay());
			} else if (name.equals("IAccountInfoConstant.alias")) { //$NON-NLS-1$
				cell.setText(account.getAlias());
			} else if (name.equals("IAccountInfoConstant.bank")) { //$NON-NLS-1$
				cell.setText(""); //$NON-NLS-1$
			} else if (name.equals("IAccountInfoConstant.valueBalance")) { //$NON-NLS-1$
				cell.setText(ORTUtil.getFormattedAmount(account.getAvailableBalance(), account.getCurrency()));
			} else {
				cell.setText(account.getText(name));
			}
		} else if (element instanceof Transaction) {
			// No key checks are made for transactions; Transaction.getText decides the text for
			// every column.
			cell.setText(((Transaction) element).getText(name));
		}
	}
}
