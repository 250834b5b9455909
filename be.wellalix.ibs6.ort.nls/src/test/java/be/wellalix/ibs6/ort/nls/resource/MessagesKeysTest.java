/*
 * Runs two checks over the language files. The first scans the text of every Java source in the
 * sibling modules with regular expressions, adds the fixed list of indirect keys, and reports for
 * each locale the keys its properties file lacks, all in one failure message. The second checks
 * that in each locale the new, edit and copy texts exist, contain no ';' or ':', and are all
 * different. The properties come from the class path and the sources from the file system, so the
 * test needs both the built resources and the source tree.
 */
package be.wellalix.ibs6.ort.nls.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Checks that every message key the modules use is present in each shipped language file. Maven
 * runs tests with the module folder as working directory, so the sibling modules are found
 * under "..".
 */
public class MessagesKeysTest {

	/**
	 * Prefix of the class-path resource name. load appends the locale and ".properties", giving
	 * for example Messages_fr_BE.properties.
	 */
	private static final String RESOURCE = "be/wellalix/ibs6/ort/nls/resource/Messages_";

	private static final String[] LOCALES = { "en_US", "fr_BE", "nl_BE" };

	/** Messages.getString("key" and Messages.$("key", also when split over several lines. */
	private static final Pattern QUALIFIED_CALL = Pattern
			.compile("Messages\\s*\\.\\s*(?:getString|\\$)\\s*\\(\\s*\"([^\"\\\\]+)\"");

	/** $("key" in classes that import Messages.$ statically (be.wellalix.ibs6.ort.support). */
	private static final Pattern STATIC_CALL = Pattern.compile("(?<![\\w.$])\\$\\s*\\(\\s*\"([^\"\\\\]+)\"");

	/**
	 * Matched as an exact text fragment. A differently spaced or wildcard import of Messages is
	 * not recognised, and the bare $( calls in such a file are then not collected.
	 */
	private static final String STATIC_IMPORT = "import static be.wellalix.ibs6.ort.nls.resource.Messages.$;";

	/** Keys that reach Messages through constants, enums or method parameters. */
	private static final List<String> CONSTANT_KEYS = Arrays.asList(
			"ReportWizardView.bankAccountAttribute", // ListSectionControl.createReportWizardSection
			"StatementView.counterPartyLabel", // TransactionDetailControl.TxAttribute
			"StatementView.transactionMessageLabel",
			"StatementView.transactionTypeLabel",
			"StatementView.transactionReferenceLabel");

	@Test
	public void everyUsedKeyIsInEveryLanguage() throws IOException {
		Set<String> keys = collectUsedKeys();
		keys.addAll(CONSTANT_KEYS);
		StringBuilder report = new StringBuilder();
		for (String locale : LOCALES) {
			Properties messages = load(locale);
			// Sorted, so the failure message lists the missing keys alphabetically.
			Set<String> missing = new TreeSet<String>();
			for (String key : keys) {
				if (!messages.containsKey(key)) {
					missing.add(key);
				}
			}
			if (!missing.isEmpty()) {
				report.append("\nMessages_").append(locale).append(" misses ").append(missing);
			}
		}
		// Every locale is checked before the test fails, so one run shows every gap. An empty
		// report means no key is missing.
		assertTrue(report.toString(), report.length() == 0);
	}

	@Test
	public void reportWizardModesAreUsableAsViewIds() throws IOException {
		// IReportConstant.new/edit/copy end up in view secondary ids split on ';'.
		for (String locale : LOCALES) {
			Properties messages = load(locale);
			Set<String> modes = new HashSet<String>();
			for (String key : Arrays.asList("IReportConstant.new", "IReportConstant.edit", "IReportConstant.copy")) {
				String value = messages.getProperty(key);
				assertNotNull(locale + ": " + key, value);
				// These texts become parts of view ids split on ';', so a ';' in a translation
				// would break one mode into two parts.
				assertFalse(locale + ": " + key + " contains ';' or ':'", value.contains(";") || value.contains(":"));
				modes.add(value);
			}
			// The three values go into a set: two equal translations would collapse it to size 2
			// and leave two modes indistinguishable.
			assertEquals(locale + ": new, edit and copy must differ", 3, modes.size());
		}
	}

	private static Set<String> collectUsedKeys() throws IOException {
		List<File> sources = new ArrayList<File>();
		// Resolved against the working directory. listFiles returns null when ".." cannot be
		// listed, and the next assertion turns that into a message giving the absolute path.
		File[] modules = new File("..").listFiles();
		assertNotNull("no sibling modules found from " + new File(".").getAbsolutePath(), modules);
		for (File module : modules) {
			File sourceRoot = new File(module, "src/main/java");
			// Only this program's modules that have a main source tree are scanned. Test sources
			// are not read, so keys used only in tests are not required.
			if (module.getName().startsWith("be.wellalix.ibs6.ort.") && sourceRoot.isDirectory()) {
				addJavaFiles(sourceRoot, sources);
			}
		}
		assertFalse("no Java sources found", sources.isEmpty());
		// A TreeSet, so a key used in many files is counted once and the keys stay in order.
		Set<String> keys = new TreeSet<String>();
		for (File source : sources) {
			String text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
			addMatches(QUALIFIED_CALL, text, keys);
			// The bare pattern is applied only where the static import is present, because a $(
			// call in another file need not be Messages.$.
			if (text.contains(STATIC_IMPORT)) {
				addMatches(STATIC_CALL, text, keys);
			}
		}
		assertFalse("no message keys found in the sources", keys.isEmpty());
		return keys;
	}

	private static void addJavaFiles(File dir, List<File> result) {
		File[] children = dir.listFiles();
		// listFiles returns null for a directory that cannot be read; such a directory is skipped
		// instead of failing the test.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				addJavaFiles(child, result);
			} else if (child.getName().endsWith(".java")) {
				result.add(child);
			}
		}
	}

	private static void addMatches(Pattern pattern, String text, Set<String> keys) {
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Group 1 is the key between the quotes. Both patterns exclude quotes and backslashes,
			// so a key that contains an escape is not matched at all.
			keys.add(matcher.group(1));
		}
	}

	private static Properties load(String locale) throws IOException {
		String name = RESOURCE + locale + ".properties";
		InputStream in = MessagesKeysTest.class.getClassLoader().getResourceAsStream(name);
		assertNotNull(name + " is not on the class path", in);
		try {
			Properties properties = new Properties();
			properties.load(in); // ISO-8859-1, non-ASCII as unicode escapes
			return properties;
		} finally {
			in.close();
		}
	}
}
