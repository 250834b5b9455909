/*
 * Prepares three named data items for numeric output. The value comes from a BigDecimal column,
 * and the display format comes from a style pattern. For opening_balance, closing_balance and
 * amount, ORTUtil turns the column into a Number. The currency's default fraction digits then set
 * the pattern, and ORTUtil's regional locale sets the number symbols. The item shows that Number,
 * so the style formats it rather than a pre-built string. Each of the three branches runs the same
 * steps on its own columns. Other items are left alone before the base onCreate runs.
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

public class AccountReportXLSDataItemEventHandler extends DataItemEventAdapter {
	@Override
	public void onCreate(IDataItemInstance inst, IReportContext rctx)
			throws ScriptException {
		IRowData values = inst.getRowData();

		String elemName = inst.getName();
		if (elemName != null && elemName.equals("opening_balance")) {
			// Stays null on any exception, including a failed BigDecimal cast inside the try, and
			// then shows as empty text.
			Number stOpeningBalance = null;
			try {
				stOpeningBalance = ORTUtil.getFormattedAmountForXLSReports(
						(BigDecimal) values.getColumnValue("stOpeningBalance"),
						(String) values.getColumnValue("stCurrency"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Currency currency;
			try{
				// If the currency lookup throws for this column value, the currency of the system
				// locale is used in its place, so a Currency is always there for the pattern.
				currency = Currency.getInstance((String) values.getColumnValue("stCurrency"));
			}catch(Exception e){
				currency = Currency.getInstance(ORTUtil.getSystemLocale());
			}
			// Each default fraction digit adds one "0" after the point. Two digits give
			// "#,##0.00", and a currency with zero digits keeps "#,##0" with no decimal point.
			StringBuilder builder = new StringBuilder("#,##0");
			if (currency.getDefaultFractionDigits() > 0) {
				builder.append(".");
				for (int i = 0; i < currency.getDefaultFractionDigits(); i++) {
					builder.append("0");
				}
			}
			// The locale string sets the grouping and decimal symbols used with the pattern above.
			inst.getStyle().setNumberLocale(ORTUtil.getLocaleWithSystemRegionalSettings().toString()); 
			inst.getStyle().setNumberFormat(
					builder.toString());
			
			// Passing the Number rather than text is what lets the number format style apply to
			// it.
			inst.setDisplayValue(stOpeningBalance == null ? "" : stOpeningBalance);
		} else if (elemName != null && elemName.equals("closing_balance")) {
			Number stClosingBalance = null;
			try {
				// Same steps as the opening balance, using the closing balance column and
				// stCurrency.
				stClosingBalance = ORTUtil.getFormattedAmountForXLSReports(
						(BigDecimal) values.getColumnValue("stClosingBalance"),
						(String) values.getColumnValue("stCurrency"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Currency currency;
			try{
				currency = Currency.getInstance((String) values.getColumnValue("stCurrency"));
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
			
			inst.setDisplayValue(stClosingBalance == null ? "" : stClosingBalance);
		} else if (elemName != null && elemName.equals("amount")) {
			Number amount = null;
			try {
				// Only ParseException is caught here, so any other exception from the cast or the
				// helper leaves onCreate, unlike the two balance branches.
				amount = ORTUtil.getFormattedAmountForXLSReports(
						(BigDecimal) values.getColumnValue("amount"),
						(String) values.getColumnValue("currency"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Currency currency;
			try{
				// Both the fraction digits and the amount come from the "currency" column, not
				// "stCurrency".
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
			
			// A null amount becomes empty text, while the number style is still set on the item.
			inst.setDisplayValue(amount == null ? "" : amount);
		}

		super.onCreate(inst, rctx);
	}
}
