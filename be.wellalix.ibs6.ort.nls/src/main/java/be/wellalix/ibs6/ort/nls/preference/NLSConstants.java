/*
 * Key names for the language setting in the preference store and in the environment configuration.
 */
package be.wellalix.ibs6.ort.nls.preference;

public interface NLSConstants {
	final String PREF_LOCALE_KEY = "language";
	final String CONFIG_LOCALE_KEY = "osgi.nl";
}
