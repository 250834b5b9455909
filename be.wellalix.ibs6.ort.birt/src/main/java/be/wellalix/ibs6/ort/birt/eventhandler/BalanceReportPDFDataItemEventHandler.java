/*
 * Formats the opening_balance and closing_balance data items as text, each being an amount
 * followed by the currency code. ORTUtil formats the balance string for the row's stCurrency, and
 * the code is appended after a space. Other items keep their value before the base onCreate runs.
 */
package be.wellalix.ibs6.ort.birt.eventhandler;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;

import java.text.ParseException;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IRowData;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.DataItemEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;

public class BalanceReportPDFDataItemEventHandler extends DataItemEventAdapter {
	@Override
	public void onCreate(IDataItemInstance inst, IReportContext rctx)
			throws ScriptException {
		IRowData values = inst.getRowData();

		String elemName = inst.getName();
		if (elemName != null && elemName.equals("opening_balance")) {
			String stOpeningBalance = null;
			try {
				// A ParseException leaves the balance null, and the item then shows empty text.
				stOpeningBalance = ORTUtil.getFormattedAmountForPDFReports((String) values.getColumnValue("stOpeningBalance"),
						(String) values.getColumnValue("stCurrency"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String stCurrency = (String) values.getColumnValue("stCurrency");
			// The currency is appended only inside the non-null branch. A missing balance shows ""
			// with no code, while a missing code still leaves a trailing space after the amount.
			inst.setDisplayValue((stOpeningBalance == null ? "" : stOpeningBalance + " " + (stCurrency == null ? "" : stCurrency)));
		}else if (elemName != null && elemName.equals("closing_balance")) {
			String stClosingBalance = null;
			try {
				// Same steps as the opening balance, reading the stClosingBalance column.
				stClosingBalance = ORTUtil.getFormattedAmountForPDFReports((String) values.getColumnValue("stClosingBalance"),
						(String) values.getColumnValue("stCurrency"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String stCurrency = (String) values.getColumnValue("stCurrency");
			inst.setDisplayValue((stClosingBalance == null ? "" : stClosingBalance + " " + (stCurrency == null ? "" : stCurrency)));
		}
		
		super.onCreate(inst, rctx);
	}
}
