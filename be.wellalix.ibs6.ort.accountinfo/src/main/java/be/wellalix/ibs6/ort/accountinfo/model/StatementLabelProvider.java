/*
 * Supplies the text for a statement table whose rows are Transaction objects, chosen by the
 * column's resource key. It shows the entry and value dates as dd/MM/yyyy, the amount followed by
 * a currency code, and the description with null read as empty. Plain String rows appear only in
 * the description column and are blank elsewhere. Other elements, or unknown keys on a
 * transaction, get the default ColumnLabelProvider text.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.Transaction;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class StatementLabelProvider extends ColumnLabelProvider {
	private String name;

	public StatementLabelProvider(String name) {
		this.name = name;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof Transaction) {
			if (name.equals("IStatementInfoConstant.bookDate"))
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", ((Transaction) element).getEntryDate());
			else if (name.equals("IStatementInfoConstant.valueDate"))
				return ORTUtil.getFormattedStringDate("dd/MM/yyyy", ((Transaction) element).getValueDate());
			else if (name.equals("IStatementInfoConstant.amount")) {
				String currency = ((Transaction) element).getCurrency();
				String amountFormatted = ORTUtil.getFormattedAmount(((Transaction) element).getAmount(), currency);
				// The currency is used for formatting before this fallback, so a missing
				// transaction currency affects only the suffix, which is taken from the owning
				// statement.
				if (currency == null || currency.isEmpty())
					currency = ((Transaction) element).getStatement().getCurrency();
				return amountFormatted == null ? "" : (amountFormatted.isEmpty() ? amountFormatted : amountFormatted + " " + currency);
			} else if (name.equals("IStatementInfoConstant.description")) {
				String description = ((Transaction) element).getDescription();
				return description == null ? "" : description;
			}
		} else if (element instanceof String) { 
			if (name.equals("IStatementInfoConstant.description")) {
				return ((String) element);
			}
			return "";
		}
		return super.getText(element);
	}
}
