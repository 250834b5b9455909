/*
 * Formats any data item that uses this handler as a total, because no name check is made. When the
 * item's value is a BigDecimal, ORTUtil formats it as text for the row's currency. The style also
 * gets a number pattern from the currency's fraction digits and the regional locale. The formatted
 * text is shown when there is one, and otherwise the raw value.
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

public class SimpleReportTotalDataItemEventHandler extends DataItemEventAdapter {
	@Override
	public void onCreate(IDataItemInstance inst, IReportContext rctx)
			throws ScriptException {
		IRowData values = inst.getRowData();
		String totalAmount = null;
		
		try {
			// The instanceof test skips null and any value that is not a BigDecimal. Any exception
			// from the formatting is printed and swallowed, so totalAmount stays null.
			if (inst.getValue() instanceof BigDecimal)
				totalAmount = ORTUtil.getFormattedAmount(
						(BigDecimal) inst.getValue(),
						(String) values.getColumnValue("currency"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Currency currency;
		try{
			// If the lookup throws, the system locale's currency is used. A currency with zero
			// fraction digits gives "#,##0".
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
		// Unlike the other handlers, a failed or skipped format shows the original value rather
		// than empty text.
		inst.setDisplayValue((totalAmount != null ? totalAmount : inst.getValue()));
		super.onCreate(inst, rctx);
	}
}
