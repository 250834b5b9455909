package be.wellalix.ibs6.ort.nls.resource;

import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.UResourceBundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides some utility methods for easy resource handling.
 * 
 */
public class ResourceUtil {
	
	public static String [] getAvailableLocale(){
		ULocale [] array = ULocale.getAvailableLocales();
		String [] langs = new String[array.length];
		for(int i=0; i<array.length; i++){
			langs[i]= array[i].getDisplayName();
		}
		// Sorts display names, not locale identifiers.
		Arrays.sort(langs);
		return langs;
	}

	/**
	 * Whether the messages bundle can be loaded for the locale.
	 * 
	 * @param locale
	 * @return
	 */
	public static boolean isLocaleSupported(ULocale locale) {
		try {
		    // Supported means the bundle lookup for the locale does not throw. The bundle it
		    // returns may carry a different locale.
		    UResourceBundle.getBundleInstance(Messages.BUNDLE_NAME, locale, Messages.class.getClassLoader());
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns the messages Resource Bundle belonging to the locale, or
	 * <CODE>null</CODE> when the locale is not supported.
	 * 
	 * @param locale
	 *            a locale
	 * @return
	 */
	public static UResourceBundle getSupportedResourceBundle(ULocale locale) {
		if (isLocaleSupported(locale)) {
			return UResourceBundle.getBundleInstance(Messages.BUNDLE_NAME, locale,	Messages.class.getClassLoader());
		}
		return null;

	}

	/**
	 * Returns a supported locale whose display language equals the supplied
	 * argument. When no supported locale matches, the default ULocale is
	 * returned.
	 * 
	 * @param language
	 *            the display language
	 * @return the matching supported locale or the default locale
	 */
	public static ULocale getSupportedLocaleForLanguage(String language) {
		for (ULocale loc : ResourceUtil.getSupportedLocales()) {
			if (loc.getDisplayLanguage().equals(language)) {
				return loc;
			}
		}
		// No match returns the default locale. Callers compare display languages to tell this
		// apart from a real match.
		return ULocale.getDefault();
	}

	/**
	 * Returns the locale for the supplied name.
	 * 
	 * @param name
	 *            the name of the locale.
	 * @return the <samp>Locale</samp> for the supplied name.
	 *         RetuRN <CODE>null</CODE> when supplied name is <CODE>null</CODE>.
	 */
	public static ULocale getLocale(String name) {
		if (name == null)
			return null;
		// The name is not validated. For example, "fr_BE" becomes that ULocale as given.
		return new ULocale(name);

	}



	/**
	 * Returns all the supported locale: the locales of the messages bundles
	 * that can be loaded for the available locales.
	 * 
	 * @return a list of supported locale
	 */
	public static ULocale[] getSupportedLocales() {
		Set<ULocale> newLocales = new HashSet<ULocale>();
		ULocale[] locales = ULocale.getAvailableLocales();
		for (ULocale loc : locales) {
			try {
				// Unsupported locales give a null bundle. The resulting exception is caught, so
				// those locales are skipped.
				newLocales.add(getSupportedResourceBundle(loc).getULocale());
			} catch (Exception e) {
			}
		}
		// The Set collapses available locales that resolve to the same bundle locale. HashSet
		// order is unspecified, so the array order can vary.
		return newLocales.toArray(new ULocale[newLocales.size()]);

	}

	/**
	 * Returns the display language of every supported locale.
	 * 
	 * @return
	 */
	public static String[] getSupportedDisplayLanguages() {
		ULocale[] locales = getSupportedLocales();
		String[] str = new String[locales.length];
		for (int i = 0; i < locales.length; i++)
			str[i] = locales[i].getDisplayLanguage();
		return str;
	}

	/**
	 * Returns the display language of the default ULocale.
	 * 
	 * @return
	 */
	public static String getDefaultLocaleName() {
		return ULocale.getDefault().getDisplayLanguage();
	}

	/**
	 * Whether an available locale has the supplied name.
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isRegionalSettingLocaleAvailable(String name) {
		ULocale[] availableLocales = ULocale.getAvailableLocales();
		for (int i = 0; i < availableLocales.length; i++) {
			// Compares against the canonical name exactly, e.g. "fr_BE".
			if (availableLocales[i].getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static ULocale getRegionalLocale(String name) {
		ULocale[] loc = ULocale.getAvailableLocales();
		for (int i = 0; i < loc.length; i++) {
			if (loc[i].getName().equals(name)) {
				return loc[i];
			}
		}
		// Returns null when no available locale has that name.
		return null;
	}

}
