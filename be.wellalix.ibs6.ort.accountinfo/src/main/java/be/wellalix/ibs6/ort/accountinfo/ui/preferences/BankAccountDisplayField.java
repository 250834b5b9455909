package be.wellalix.ibs6.ort.accountinfo.ui.preferences;

import be.wellalix.ibs6.ort.nls.resource.Messages;

/**
 * possible enum constant to set the fields to show to the user
 * 
 *
 */
public enum BankAccountDisplayField {
	/**
	 * Each constant wraps an IAccountInfoConstant value. That value is both its preference key and
	 * its message key.
	 */
	ALIAS(IAccountInfoConstant.ALIAS),
	ACCOUNTHOLDER(IAccountInfoConstant.ACCOUNTHOLDER), 
	ACCOUNTNUMBER(IAccountInfoConstant.ACCOUNTNUMBER),
	BANK(IAccountInfoConstant.BANK),
	BOOKDATE(IAccountInfoConstant.BOOKDATE),
	BOOKBALANCE(IAccountInfoConstant.BOOKBALANCE),
	VALUEBALANCE(IAccountInfoConstant.VALUEBALANCE);
	
	private String key;

	BankAccountDisplayField(String key) {
		this.key = key;
	}

	/**
	 * Gets the key for this enumeration
	 * 
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Gets the localized text for this field
	 * 
	 * @return the translated text
	 */
	public String getLocalizedText() {
		// Looks up the label using the same string the preferences use as their key.
		return Messages.$(key);
	}

}
