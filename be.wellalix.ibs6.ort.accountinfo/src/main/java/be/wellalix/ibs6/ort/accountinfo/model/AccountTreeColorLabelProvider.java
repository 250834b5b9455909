/*
 * Supplies column text and background colour for a tree whose group nodes are lists of BankAccount
 * objects and whose children are accounts or transactions. A group row shows the bank of its first
 * account, and only in the bank column. It also gets a system title-gradient background. Account
 * rows leave the bank column blank and append the currency code to non-null balances. Other keys
 * fall through to the element's own getText.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Transaction;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeColumn;

public class AccountTreeColorLabelProvider extends ColumnLabelProvider {

	private String name;

	/**
	 * Used only to reach the Display for the background colour of group rows.
	 */
	private TreeColumn column;

	public AccountTreeColorLabelProvider(TreeColumn column, String name) {
		this.column = column;
		this.name = name;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof List) {

			// The first element is cast to BankAccount, so a group list must hold accounts; an
			// empty list or any other column falls through to the empty string at the end.
			if ((((List<?>) element).size() > 0) && name.equals("IAccountInfoConstant.bank"))
				return ((BankAccount) ((List<?>) element).get(0)).getBankService();

		} else if (element instanceof BankAccount) {
			BankAccount account = (BankAccount) element;
			if (name.equals("IAccountInfoConstant.bookDate"))
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", account.getBalanceDate());
			else if (name.equals("IAccountInfoConstant.bookBalance")) {
				// A null balance is formatted alone; only a present balance gets a space and the
				// currency code appended.
				if (account.getBalance() == null)
					return ORTUtil.getFormattedAmount(account.getBalance(), account.getCurrency());
				else
					return ORTUtil.getFormattedAmount(account.getBalance(), account.getCurrency()) + " " + account.getCurrency();
			} else if (name.equals("IAccountInfoConstant.accountHolder"))
				return account.getBankAccountHolder();
			else if (name.equals("IAccountInfoConstant.accountNumber"))
				return account.getReportingDisplay();
			else if (name.equals("IAccountInfoConstant.alias"))
				return account.getAlias();
			else if (name.equals("IAccountInfoConstant.bank"))
				return "";
			else if (name.equals("IAccountInfoConstant.valueBalance")) {
				if (account.getAvailableBalance() == null)
					return ORTUtil.getFormattedAmount(account.getAvailableBalance(),
							account.getCurrency());
				else
					return ORTUtil.getFormattedAmount(account.getAvailableBalance(),
							account.getCurrency()) + " " + account.getCurrency();
			}
			return account.getText(name);

		} else if (element instanceof Transaction) {

			return ((Transaction) element).getText(name);
		}
		return "";
	}

	@Override
	public Color getBackground(Object element) {
		if (element instanceof List) {
			if ((((List<?>) element).size() > 0))
				return column.getParent().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT);
		}
		return super.getBackground(element);
	}
}
