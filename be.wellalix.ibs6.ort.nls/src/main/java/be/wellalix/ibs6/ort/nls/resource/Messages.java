package be.wellalix.ibs6.ort.nls.resource;

import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.UResourceBundle;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * <p>
 * Provides easy access to Isabel messages. A set of static convenience methods
 * are provided to quickly get messages from the default bundle for the default
 * locale.
 * </p>
 * 
 */
public class Messages {
	private static Logger logger = Logger.getLogger(Messages.class );
	
	/**
	 * Default resource bundle.
	 */
	static public final String BUNDLE_NAME = "be.wellalix.ibs6.ort.nls.resource.Messages";

	// No instances required.
	private Messages() {
	}

	/**
	 * Return a String from the default String resource, identified by key.
	 * 
	 * @param key
	 *            of resource to retrieve
	 * @return String corresponding to key or the key itself if unknown
	 */

	static public String getString(String key) {
		try {
			// An unknown key returns the key itself, so the UI shows the key instead of failing.
			return getMessagesBundle().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	
	static public String getParameterisedString(String key, List<String> parameters){
		try {
			String pattern = getMessagesBundle().getString(key);
			if(parameters!=null){
				for(String param : parameters){
					// Each parameter fills the next "%s" in order. quoteReplacement keeps "$" and
					// "\" in values literal. For example, "Hi %s, %s" with ["a","b"] gives "Hi a,
					// b". Surplus parameters are ignored and unfilled placeholders remain.
					pattern = pattern.replaceFirst("%s", Matcher.quoteReplacement(param));
				}
				return pattern;
			}else{
				return pattern;
			}
			
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	
	static public UResourceBundle getMessagesBundle() {
		try {
			return UResourceBundle.getBundleInstance(BUNDLE_NAME, ULocale.getDefault(),	Messages.class.getClassLoader());
		} catch (Exception e) {
			// If loading for the default locale throws, the US bundle is used instead.
			return UResourceBundle.getBundleInstance(BUNDLE_NAME, ULocale.US,	Messages.class.getClassLoader());
		}	
	}	
	
	static public InputStream getResource(){
		// For example, default fr_BE gives
		// "be/wellalix/ibs6/ort/nls/resource/Messages_fr_BE.properties". The stream is null when no
		// such resource is on the class path.
		String resource = getFullName()+"_"+ULocale.getDefault()+".properties";
		logger.info("The properties file to be copied is "+resource);
		return Messages.class.getClassLoader().getResourceAsStream(resource);
		
	}
	
	static public String getFullName(){
		return BUNDLE_NAME.replace('.', '/');
	}
	
	/**
	 * the resource path of this bundle
	 * @return
	 */
	static public String getResourcePath(){
	   // For example, a bundle locale "fr_BE" gives "fr/BE".
	   return getMessagesBundle().getLocale().toString().replace('_', '/');	
	}
	
	/**
	 * Return a String from the default String resource, identified by key: Shorthand ...
	 * 
	 * @param key
	 *            of resource to retrieve
	 * @return String corresponding to key or the key itself if unknown
	 */
	static public String $(String key) {
		return getString(key);
	}

	/**
	 * Return a String using varags parameters.
	 * 
	 * @param key
	 *            of resource to retrieve
	 * @return String corresponding to key or the key itself if unknown
	 */
	static public String $(String key, String ... params){
		return getParameterisedString(key,
				 Arrays.asList(params));
	}

}
