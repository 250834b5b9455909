/*
 * Holds the preference keys, one per account field, under which each field's show-column flag is
 * stored; the same strings also serve as message keys for the field labels.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.preferences;

public interface IAccountInfoConstant {
	
	static final String ALIAS = "IAccountInfoConstant.alias";
	static final String ACCOUNTHOLDER = "IAccountInfoConstant.accountHolder";
	static final String ACCOUNTNUMBER = "IAccountInfoConstant.accountNumber";
	static final String BANK = "IAccountInfoConstant.bank";
	static final String BOOKDATE = "IAccountInfoConstant.bookDate";
	static final String BOOKBALANCE = "IAccountInfoConstant.bookBalance";
	static final String VALUEBALANCE = "IAccountInfoConstant.valueBalance";

}
