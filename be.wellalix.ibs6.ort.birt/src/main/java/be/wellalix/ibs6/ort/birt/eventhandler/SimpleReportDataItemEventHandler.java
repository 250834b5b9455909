/*
 * Handles the data_amount item. ORTUtil formats its BigDecimal value as text for the row's
 * currency, and the item shows that text. The item's style also gets a number pattern built from
 * the currency's default fraction digits, plus the regional number locale. Items with other names
 * go straight to the base onCreate.
 */
package be.wellalix.ibs6.ort.birt.eventhandler;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;

import com.ibm.icu.util.Currency;

import java.math.BigDecimal;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IRowData;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.DataItemEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;

public class SimpleReportDataItemEventHandler extends DataItemEventAdapter {
	@Override
	public void onCreate(IDataItemInstance inst, IReportContext rctx)throws ScriptException {
		IRowData values = inst.getRowData();
		String amount = null;
		
		String elemName = inst.getName();
		if (elemName != null && elemName.equals("data_amount")) {
			// The item's own value is used here, not a row column, and it is cast to BigDecimal.
			BigDecimal dataAmount = (BigDecimal) inst.getValue();
			// A null value skips formatting, so amount stays null and the item shows empty text
			// below.
			if (dataAmount != null)
				amount = ORTUtil.getFormattedAmount(dataAmount, (String) values.getColumnValue("currency"));
			Currency currency;
			try{
				// When the lookup throws, the currency of the system locale is used. For example,
				// two fraction digits give "#,##0.00".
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
			// The shown value is the formatted string, not a number.
			inst.setDisplayValue((amount != null ? amount : ""));
		}
		super.onCreate(inst, rctx);
	}
}
