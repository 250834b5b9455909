package be.wellalix.ibs6.ort.accountinfo.activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The preferences initializer for the bank account and statement
 * preferences.
 */
public class AccountInfoPreferenceInitializer extends
		AbstractPreferenceInitializer {

	/**
	 * Constructor for AccountInfoPreferenceInitializer.
	 */
	public AccountInfoPreferenceInitializer() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
	 * #initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {

		// Only defaults are set here, so values the user has already stored take precedence.
		setDefaultAccountPreferences();
		setDefaultStatementPreferences();
	}

	/**
	 * Sets the account default preferences. All bank account preferences will
	 * be enabled by default.
	 */
	private void setDefaultAccountPreferences() {

		// These literal keys must match the keys the preference readers use; a typo makes that
		// preference always fall back to its default.
		getPreferenceStore().setDefault("IAccountInfoConstant.alias", true);
		getPreferenceStore()
				.setDefault("IAccountInfoConstant.accountNumber", true);
		getPreferenceStore().setDefault("IAccountInfoConstant.accountHolder",
				true);
		getPreferenceStore().setDefault("IAccountInfoConstant.bank", true);
		getPreferenceStore().setDefault("IAccountInfoConstant.bookBalance", true);
		getPreferenceStore()
				.setDefault("IAccountInfoConstant.valueBalance", true);
		getPreferenceStore().setDefault("IAccountInfoConstant.bookDate", true);
	}

	/**
	 * Sets the statement default preferences. All statement preferences will be
	 * enabled by default.
	 */
	private void setDefaultStatementPreferences() {

		// The statement keys share the name bookDate with the account keys but use their own
		// prefix, so the two stay independent.
		getPreferenceStore().setDefault("IStatementInfoConstant.bookDate", true);
		getPreferenceStore()
				.setDefault("IStatementInfoConstant.valueDate", true);
		getPreferenceStore().setDefault("IStatementInfoConstant.amount", true);
		getPreferenceStore().setDefault("IStatementInfoConstant.description",
				true);
	}

	/**
	 * Gets the preference store.
	 * 
	 * @return the preference store
	 */
	IPreferenceStore getPreferenceStore() {

		// Needs the plug-in to be started, since getDefault() is null before start() and after
		// stop().
		return AccountActivator.getDefault().getPreferenceStore();
	}

}
