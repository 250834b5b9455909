/*
 * Fills each tree cell directly through a styled cell label provider, with the column chosen by
 * its resource key. Group rows are lists of BankAccount objects; they get the bank of their first
 * account in the bank column and a system title-gradient background in every column. Account rows
 * use the same per-key formatting as the table providers. Transactions use their own getText.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Transaction;

import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

public class AccountTreeLabelProvider extends StyledCellLabelProvider {

	private String name;

	public AccountTreeLabelProvider(String name) {
		this.name = name;
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		if (element instanceof List) {

			// An empty group, or any column but the bank, gets no text set, only the background
			// below.
			if (((List<?>) element).size() > 0) {

				if (name.equals("IAccountInfoConstant.bank")) {
					cell.setText(((BankAccount) ((List<?>) element).get(0)).getBankService());
				}
			}
			cell.setBackground(cell.getControl().getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
		}
		// This is not an else-if, yet a list never passes this check, so group rows stop after the
		// background step.
		if (element instanceof BankAccount) {
			BankAccount account = (BankAccount) element;
			if (name.equals("IAccountInfoConstant.bookDate"))
				cell.setText(ORTUtil.getFormattedStringDate("dd/MM/yyyy", account.getBalanceDate()));
			else if (name.equals("IAccountInfoConstant.bookBalance"))
				cell.setText(ORTUtil.getFormattedAmount(account.getBalance(), account.getCurrency()));
			else if (name.equals("IAccountInfoConstant.accountHolder"))
				cell.setText(account.getBankAccountHolder());
			else if (name.equals("IAccountInfoConstant.accountNumber"))
				cell.setText(account.getReportingDisplay());
			else if (name.equals("IAccountInfoConstant.alias"))
				cell.setText(account.getAlias());
			else if (name.equals("IAccountInfoConstant.bank"))
				cell.setText("");
			else if (name.equals("IAccountInfoConstant.valueBalance"))
				cell.setText(ORTUtil.getFormattedAmount(account.getAvailableBalance(), account.getCurrency()));
			else {
				cell.setText(account.getText(name));
			}
		} else if (element instanceof Transaction) {
			cell.setText(((Transaction) element).getText(name));
		}
	}

}
