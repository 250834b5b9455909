/*
 * Builds a new map from report field keys to the property names used to design a report.
 * CRUDHandler passes this map to ReportHandler.createReportDesign when it prints a report.
 */
package be.wellalix.ibs6.ort.reports.renderer;

import java.util.HashMap;
import java.util.Map;

public class ReportDataSet {

	/**
	 * This method gives Transaction details for Reports view
	 * 
	 * @return Map of transaction details
	 */
	public static Map<String, String> getReportDataSet() {

		// A new HashMap is built on each call, so a caller can change the result without affecting
		// later calls. Entry order is not kept.
		Map<String, String> dataSetMap = new HashMap<String, String>();

		dataSetMap.put("IReportConstant.amount", "amount");
		dataSetMap.put("IReportConstant.valueDate", "valueDate");
		// Keys and values do not always match: the book date key maps to entryDate, and the
		// account alias key below maps to alias.
		dataSetMap.put("IReportConstant.bookDate", "entryDate");
		dataSetMap.put("IReportConstant.message", "message");
		dataSetMap.put("IReportConstant.accountCurrency", "accountCurrency");
		dataSetMap.put("IReportConstant.transactionCurrency", "currency");
		dataSetMap.put("IReportConstant.statementNumber", "statementNumber");
		dataSetMap.put("IReportConstant.accountAlias", "alias");
		dataSetMap.put("IReportConstant.accountHolder", "bankAccountHolder");
		dataSetMap.put("IReportConstant.accountCategory", "accountType");
		dataSetMap.put("IReportConstant.accountNmber", "bankAccount");
		dataSetMap.put("IReportConstant.bank", "bankService");
		// This value contains a space, unlike the other property names.
		dataSetMap.put("IReportConstant.end2endReference", "End2End Reference");
		dataSetMap.put("IReportConstant.counterpartyname", "counterPartName");
		dataSetMap.put("IReportConstant.counterpartyaccount", "counterPartyAccount");
		dataSetMap.put("IReportConstant.reference", "transactionReference");
		dataSetMap.put("IReportConstant.transactiontype", "transactionType");
		// Both this key and the message key map to the same message property.
		dataSetMap.put("IReportConstant.transactionmsg", "message");
		dataSetMap.put("IReportConstant.description", "description");
		return dataSetMap;
	}
}
