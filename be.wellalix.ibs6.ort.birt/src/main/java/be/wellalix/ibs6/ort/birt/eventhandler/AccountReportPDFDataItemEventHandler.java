/*
 * Sets the shown text of three named report data items for the document, using the row's balance,
 * date and currency columns. BIRT calls onCreate once for each data item instance it builds, and
 * the name of the item picks the branch. Balance amounts are strings that ORTUtil formats for the
 * given currency, and each balance is joined with its date and currency code. An item called
 * amount shows only its formatted amount. Items with any other name keep their value, and the base
 * adapter's onCreate always runs last.
 */
package be.wellalix.ibs6.ort.birt.eventhandler;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;

import java.text.ParseException;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IRowData;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.DataItemEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;

public class AccountReportPDFDataItemEventHandler extends DataItemEventAdapter {
	@Override
	public void onCreate(IDataItemInstance inst, IReportContext rctx)
			throws ScriptException {
		IRowData values = inst.getRowData();
		// Only the three matching branches overwrite this empty start value.
		String displayValue = "";

		String elemName = inst.getName();
		// Checking the name for null first keeps an unnamed item from throwing here, and lets it
		// fall through to the base call untouched.
		if (elemName != null && elemName.equals("opening_balance")) {
			String stOpeningBalance = null;
			try {
				// If the helper throws ParseException the balance stays null, and it shows as
				// empty text below.
				stOpeningBalance = ORTUtil.getFormattedAmountForPDFReports(
						(String) values.getColumnValue("stOpeningBalance"),
						(String) values.getColumnValue("stCurrency"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String stOpeningBalanceDate = (String) values.getColumnValue("stOpeningBalanceDate");
			String stCurrency = (String) values.getColumnValue("stCurrency");
			// Each null part becomes empty text while the separators stay, so a row with no date,
			// amount or currency still shows " :  ". With date text d, a formatted amount x and
			// code EUR, the result is "d : x EUR".
			displayValue = (stOpeningBalanceDate == null ? "" : stOpeningBalanceDate) + " : " + (stOpeningBalance == null ? "" : stOpeningBalance) + " " + (stCurrency == null ? "" : stCurrency);
			inst.setDisplayValue(displayValue);
		} else if (elemName != null && elemName.equals("closing_balance")) {
			String stClosingBalance = null;
			try {
				stClosingBalance = ORTUtil.getFormattedAmountForPDFReports(
						(String) values.getColumnValue("stClosingBalance"),
						(String) values.getColumnValue("stCurrency"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String stClosingBalanceDate = (String) values.getColumnValue("stClosingBalanceDate");
			String stCurrency = (String) values.getColumnValue("stCurrency");
			// Same layout as the opening balance, built from the closing columns.
			displayValue = (stClosingBalanceDate == null ? "" : stClosingBalanceDate) + " : " + (stClosingBalance == null ? "" : stClosingBalance) + " " + (stCurrency == null ? "" : stCurrency);
			inst.setDisplayValue(displayValue);
		} else if (elemName != null && elemName.equals("amount")) {
			String amount = "";
			try {
				// This reads the "currency" column instead of "stCurrency", and the currency code
				// is not appended to the shown text.
				amount = ORTUtil.getFormattedAmountForPDFReports((String) values.getColumnValue("amount"),
						(String) values.getColumnValue("currency"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			displayValue = amount;
			inst.setDisplayValue(displayValue);
		}

		super.onCreate(inst, rctx);
	}
}
