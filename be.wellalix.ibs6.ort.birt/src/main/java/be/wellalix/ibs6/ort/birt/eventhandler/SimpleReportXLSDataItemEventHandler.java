/*
 * Prepares the data_amount item for numeric output. ORTUtil turns its BigDecimal value into a
 * Number for the row's currency, and a style pattern and locale control how it looks. The pattern
 * gets one decimal "0" for each of the currency's default fraction digits. The item shows the
 * Number, or empty text when there is none. Other items go straight to the base onCreate.
 */
package be.wellalix.ibs6.ort.birt.eventhandler;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;

import com.ibm.icu.util.Currency;

import java.math.BigDecimal;
import java.text.ParseException;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IRowData;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.DataItemEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;

public class SimpleReportXLSDataItemEventHandler extends DataItemEventAdapter {
	@Override
	public void onCreate(IDataItemInstance inst, IReportContext rctx)
			throws ScriptException {
		IRowData values = inst.getRowData();

		String elemName = inst.getName();
		// The cast runs before the name check, so it happens for every item that uses this
		// handler. A null value is passed on to the helper as it is.
		BigDecimal dataAmount = (BigDecimal) inst.getValue();
		Number amount = null;
		if (elemName != null && elemName.equals("data_amount")) {
			try {
				// Only ParseException is caught, and that leaves amount null.
				amount = ORTUtil.getFormattedAmountForXLSReports(dataAmount,
						(String) values.getColumnValue("currency"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Currency currency;
			try{
				// When the lookup throws, the system locale's currency is used instead. With two
				// fraction digits the pattern becomes "#,##0.00".
				currency = Currency.getInstance((String) values.getColumnValue("currency"));
			}catch(Exception e){
				currency = Currency.getInstance(ORTUtil.getSystemLocale());
			}
			StringBuilder builder = new StringBuilder("#,##0");
			if (currency.getDefaultFractionDigits() > 0) {
				builder.append(".");
				for (int i = 0; i < currency.getDefaultFractionDigits(); i++) {
					builder.append("0");
				}
			}
			inst.getStyle().setNumberLocale(ORTUtil.getLocaleWithSystemRegionalSettings().toString()); 
			inst.getStyle().setNumberFormat(
					builder.toString());
			// Showing the Number rather than text lets the number format above apply.
			inst.setDisplayValue((amount != null ? amount : ""));
		}
		super.onCreate(inst, rctx);
	}
}
