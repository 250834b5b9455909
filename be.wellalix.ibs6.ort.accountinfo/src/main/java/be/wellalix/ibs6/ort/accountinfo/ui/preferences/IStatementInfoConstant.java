/*
 * Holds the preference keys for the four statement fields whose show-column flags the statement
 * preference page stores.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.preferences;

public interface IStatementInfoConstant {
	
	static final String BOOKDATE = "IStatementInfoConstant.bookDate";
	static final String VALUEDATE = "IStatementInfoConstant.valueDate";
	static final String AMOUNT = "IStatementInfoConstant.amount";
	static final String DESCRIPTION = "IStatementInfoConstant.description";
	

}
