/*
 * Supplies the default for the language preference: the initial locale of the environment service,
 * or the JVM default locale when that is null, stored in its toString form.
 */
package be.wellalix.ibs6.ort.nls.preference;

import be.wellalix.ibs6.ort.nls.NLSActivator;

import java.util.Locale;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class LanguagePreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#
	 * initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		Locale loc = NLSActivator.getIsabelEnvironment().getInitialLocale();
		String defLang = "";	
		if(loc==null){
			defLang = Locale.getDefault().toString();
		} else {
			// For example, Dutch in Belgium is stored as "nl_BE", the same form storeValues on the
			// preference page writes.
			defLang = loc.toString(); 
		}		
		this.getPreferenceStore().setDefault(NLSConstants.PREF_LOCALE_KEY, defLang);
	}
	
	private IPreferenceStore getPreferenceStore() {
		return NLSActivator.getDefault().getPreferenceStore();
	}

}
