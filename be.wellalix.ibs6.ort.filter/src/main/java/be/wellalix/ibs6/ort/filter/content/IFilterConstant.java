package be.wellalix.ibs6.ort.filter.content;

/**
 * 
 * Filter Constant.
 * 
 */
public interface IFilterConstant {

	/** Account alias. */
	String ALIAS = "IAccountInfoConstant.alias"; //$NON-NLS-1$

	/** Report headers constants. */
	String ACCOUNTALIAS = "IReportConstant.accountAlias"; //$NON-NLS-1$
	/**
	 * These are message keys. The label providers match column names against these literal
	 * strings, and the sorter resolves them through Messages, so a changed value must be changed
	 * in all of those places.
	 */
	String ACCOUNTHOLDER = "IAccountInfoConstant.accountHolder"; //$NON-NLS-1$
	String ACCOUNTNUMBER = "IAccountInfoConstant.accountNumber"; //$NON-NLS-1$
	String BANK = "IAccountInfoConstant.bank"; //$NON-NLS-1$
	String BOOKBALANCE = "IAccountInfoConstant.bookBalance"; //$NON-NLS-1$
	String VALUEBALANCE = "IAccountInfoConstant.valueBalance"; //$NON-NLS-1$
	/**
	 * On account rows this column shows the balance date; on transaction rows it shows the entry
	 * date.
	 */
	String BOOKDATE = "IStatementInfoConstant.bookDate"; //$NON-NLS-1$
	String VALUEDATE = "IStatementInfoConstant.valueDate"; //$NON-NLS-1$
	String AMOUNT = "IStatementInfoConstant.amount"; //$NON-NLS-1$
	String DESCRIPTION = "IStatementInfoConstant.description"; //$NON-NLS-1$

	/** Transaction currency. */
	String TRANSACTION_CURRENCY = "IReportConstant.transactionCurrency"; //$NON-NLS-1$
}
