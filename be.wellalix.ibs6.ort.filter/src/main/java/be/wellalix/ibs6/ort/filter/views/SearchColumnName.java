/*
 * Names the search result columns, each constant holding the message key string that getKey
 * returns, in the same dotted form that addColumn takes.
 */
package be.wellalix.ibs6.ort.filter.views;

public enum SearchColumnName
{
	ACCOUNTNUMBER("IAccountInfoConstant.accountNumber"),
	ACCOUNTALIAS("IReportConstant.accountAlias"),
	BANK("IAccountInfoConstant.bank"),
	BOOKDATE("IStatementInfoConstant.bookDate"),
	VALUEDATE("IStatementInfoConstant.valueDate"),
	AMOUNT("IStatementInfoConstant.amount"),
	CURRENCY("IReportConstant.transactionCurrency"),
	DESCRIPTION("IStatementInfoConstant.description");
	
	String key;
	
	SearchColumnName(String key){			
		this.key = key;
	}
	
	public String getKey(){
		return key;
	}
	
}
