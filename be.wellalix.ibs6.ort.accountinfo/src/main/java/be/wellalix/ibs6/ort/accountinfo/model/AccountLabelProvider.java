/*
 * Supplies the text for one column of a table whose rows are BankAccount or Transaction objects,
 * with the column chosen by the key passed at construction. For accounts, seven keys get their own
 * formatting, such as dd/MM/yyyy dates and currency-formatted balances; any other key goes to the
 * account's own getText. Transactions always use their own getText, and elements of any other type
 * show an empty string.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Transaction;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class AccountLabelProvider extends ColumnLabelProvider {

	/**
	 * Resource key of the column, compared as a literal string and not as its localized text.
	 */
	private String name;

	public AccountLabelProvider(String name) {
		this.name = name;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof BankAccount) {
			BankAccount account = (BankAccount) element;
			if (name.equals("IAccountInfoConstant.bookDate"))
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", account.getBalanceDate());
			else if (name.equals("IAccountInfoConstant.bookBalance"))
				return ORTUtil.getFormattedAmount(account.getBalance(), account.getCurrency());
			else if (name.equals("IAccountInfoConstant.accountHolder"))
				return account.getBankAccountHolder();
			else if (name.equals("IAccountInfoConstant.accountNumber"))
				return account.getReportingDisplay();
			else if (name.equals("IAccountInfoConstant.alias"))
				return account.getAlias();
			else if (name.equals("IAccountInfoConstant.bank"))
				return account.getBankService();
			else if (name.equals("IAccountInfoConstant.valueBalance"))
				return ORTUtil.getFormattedAmount(account.getAvailableBalance(), account.getCurrency());
			return account.getText(name);
		} else if (element instanceof Transaction) {
			return ((Transaction) element).getText(name);
		}
		return "";
	}
}
