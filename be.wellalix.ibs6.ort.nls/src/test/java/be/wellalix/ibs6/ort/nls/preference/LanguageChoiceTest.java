/*
 * A round-trip test over a temporary config.ini. A dynamic proxy implements the environment on
 * that file, and the loop picks each language in turn. After each save it reads the file back,
 * sets the default locale from osgi.nl as a new start would, and compares one message with the
 * text in that language's properties file. The @After method resets the JVM default locale, which
 * the test changes and other tests in the same JVM would otherwise see.
 */
package be.wellalix.ibs6.ort.nls.preference;

import static org.junit.Assert.assertEquals;

import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.nls.resource.ResourceUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The language page: the language chosen among the ones it lists is written as osgi.nl into the
 * configuration's config.ini through IsabelEnvironment.getConfig/saveConfig (the calls of
 * LanguagePreferencePage.storeValues), beside the rest of the configuration; the launcher makes it
 * the default locale at the next start, and the texts are then those of that language.
 */
public class LanguageChoiceTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Captured when the test instance is built, before the test changes the default, so
	 * restoreLocale can put it back.
	 */
	private final Locale startLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(startLocale);
	}

	@Test
	public void theChosenLanguageReachesConfigIniAndItsTextsShowAtTheNextStart() throws IOException {
		File configIni = temp.newFile("config.ini");
		Properties product = new Properties();
		// A key other than osgi.nl, checked after every save to show that saving keeps the rest of
		// the file.
		product.setProperty("osgi.bundles", "reference:file:be.wellalix.ibs6.ort.nls-3.1.0-535.jar@start");
		product.setProperty("osgi.nl", "en_US");
		store(product, configIni);
		IsabelEnvironment environment = environment(configIni);

		// Each pass overwrites the previous choice, so every pass after the first checks that a
		// change, not just a first write, reaches the file.
		for (String chosen : new String[] { "nl_BE", "fr_BE", "en_US" }) {
			// The page lists the display languages of the supported locales, in the current language.
			Map<String, ULocale> listed = new HashMap<String, ULocale>();
			for (ULocale locale : ResourceUtil.getSupportedLocales()) {
				// Keyed by display name in the current default locale, which the previous pass
				// changed. The lookup below uses the same locale, so the names match whichever
				// language is in force.
				listed.put(locale.getDisplayLanguage(), locale);
			}
			ULocale choice = listed.get(new ULocale(chosen).getDisplayLanguage());

			Properties config = environment.getConfig();
			// choice.toString() gives the underscore form, for example "fr_BE", which is what the
			// split at the next start expects.
			config.setProperty(NLSConstants.CONFIG_LOCALE_KEY, choice.toString());
			environment.saveConfig(config);

			Properties written = load(configIni);
			assertEquals(chosen, written.getProperty("osgi.nl"));
			assertEquals(product.getProperty("osgi.bundles"), written.getProperty("osgi.bundles"));

			// The next start: osgi.nl becomes the default locale.
			String[] parts = written.getProperty("osgi.nl").split("_");
			// Expects language_country: "nl_BE" splits into "nl" and "BE".
			Locale.setDefault(new Locale(parts[0], parts[1]));
			Properties texts = new Properties();
			// The properties file is loaded directly from the class path, not through Messages, so
			// the expected text does not depend on the lookup being tested.
			try (InputStream in = Messages.class.getClassLoader().getResourceAsStream(
					Messages.getFullName() + "_" + chosen + ".properties")) {
				texts.load(in);
			}
			assertEquals(texts.getProperty("GeneralExpandcontributionItem.preferences"),
					Messages.getString("GeneralExpandcontributionItem.preferences"));
		}
	}

	/** The configuration area's config.ini, read and written as the environment does. */
	private static IsabelEnvironment environment(File configIni) {
		// Only getConfig and saveConfig are backed, each reading or rewriting the whole file. Any
		// other call fails with its method name.
		return (IsabelEnvironment) Proxy.newProxyInstance(LanguageChoiceTest.class.getClassLoader(),
				new Class<?>[] { IsabelEnvironment.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getConfig":
						return load(configIni);
					case "saveConfig":
						store((Properties) args[0], configIni);
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	private static void store(Properties properties, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			// Rewrites the whole file. Properties.store writes the keys in hash order after a date
			// comment, so only keys and values survive a round trip, not the layout.
			properties.store(out, null);
		}
	}
}
