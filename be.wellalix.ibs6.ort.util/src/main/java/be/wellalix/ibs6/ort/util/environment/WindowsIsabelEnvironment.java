/*
 * Resolves on Windows where the IBS5 and IBS6 installations, the tool's database, log, shared and
 * config folders are, and reads and writes two properties files. Each lookup tries its sources in
 * a fixed order: a file in the configuration directory first, then the registry or win.ini, then a
 * fallback such as the Eclipse instance location. Install folders are accepted only when they
 * contain a marker file. The runtime environment read from the registry selects the update
 * repositories, and getReleaseNoteUrl probes those repositories over HTTP in order. No results are
 * stored on the instance, so every call reads its sources again.
 */
package be.wellalix.ibs6.ort.util.environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.SHELLEXECUTEINFO;
import org.eclipse.swt.internal.win32.TCHAR;

/**
 * The WindowsIsabelEnvironment class retrieves and holds context information of
 * the offline reporting tool. It uses the following locations to save/read
 * configurations: The <b>config.ini file</b> will be stored at the location
 * given by the {@link #getConfigLocation()} method. The <b>ior.ini</b> file
 * will be stored at the location given by the {@link #getSharedLocation()}
 * method. The file will be used to store properties that are system-wide
 * identical for all users of the system.<br/>
 * 
 * In the windows NT family of operating systems, there are three locations that
 * this class uses to retrieve the necessary information. The first one is the
 * <b>registry</b>, the second one is the <b>ini files</b> and the last one is
 * the <b>environment variables</b>.
 * <ol>
 * <li>The following keys are used in the registry
 * <ol>
 * <li>HKEY_LOCAL_MACHINE\SOFTWARE\Isabel\IOR/default_locale. In this entry the
 * initial locale can be stored</li>
 * <li>HKEY_LOCAL_MACHINE\SOFTWARE\Isabel\IOR/repository. An additional update
 * repository.</li>
 * <li>HKEY_LOCAL_MACHINE\SOFTWARE\Isabel\IOR/database_path. The path that holds
 * the data of the offline reporting tool.</li>
 * <li>HKEY_LOCAL_MACHINE\SOFTWARE\Isabel\InstallRoot. This key is used to
 * retrieve the location of ibs6.</li>
 * <li>HKEY_LOCAL_MACHINE\SOFTWARE\Isabel\System. This is the runtime
 * environment of the system. Valid values are the names of
 * {@link Environment}; PROD is used otherwise.</li>
 * </ol>
 * </li>
 * <li>The following keys are used in the ini files
 * <ol>
 * <li>WINDOWS_CONFIG_FILE, [ISABEL]/PATH. The path where IBS5 is installed</li>
 * <li>DATABASE_CONFIG_FILE, databasePath. The path that holds the data of the
 * offline reporting tool. The db folder will be created at this location in
 * which all the data will be saved.
 * </ol>
 * </li>
 * <li>The following environment variables are used when resolving files
 * <ol>
 * <li>ALLUSERSPROFILE. This is the shared application data folder, this
 * variable will be used to retrieve the location of the SHARED_CONFIG_FILE
 * </li>
 * <li>SystemRoot. The folder holding the WINDOWS_CONFIG_FILE</li>
 * <li>TEMP. The temporary folder</li>
 * </ol>
 * </li>
 * </ol>
 * The class heavily uses the RegistryReader to retrieve the above mentioned
 * information.
 */
@SuppressWarnings({ "unchecked", "restriction" })
public class WindowsIsabelEnvironment implements IsabelEnvironment {

	private final Logger log = Logger.getLogger(this.getClass());
	// Appended as the last path element of whatever base folder getDatabaseLocation settles on.
	private final String DB_FOLDER = "db";

	// Every registry lookup in this class goes through this reader.
	private RegistryReader registryReader = new CachingRegistryReader();

	private static final String IBS5_CONFIG_FILE = "ibs5.conf";
	private static final String IBS5_CONFIG_FILE_KEY = "ibs5dir";
	private static final String ISB5_EXECUTABLE = "isabel.exe";
	private static final String ENV_SYSTEM_ROOT = "SystemRoot";
	private static final String WINDOWS_CONFIG_FILE = "win.ini";
	private static final String ISABEL_SECTION = "ISABEL";
	private static final String PATH = "PATH";

	private static final String IBS6_CONFIG_FILE = "ibs6.conf";
	private static final String IBS6_CONFIG_FILE_KEY = "ibs6dir";
	private static final String IBS6_DLL = "CIS_Module.dll";
	private static final String REG_KEY_ISABEL = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Isabel";
	private static final String REG_VALUE_INSTALL_ROOT = "InstallRoot";
	private static final String REG_VALUE_ENVIRONMENT = "System";

	private static final String REG_KEY_IOR = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Isabel\\IOR";
	private static final String REG_VALUE_LOCALE = "default_locale";
	private static final String REG_VALUE_REPOSITORY = "repository";
	private static final String REG_VALUE_DATABASE_PATH = "database_path";

	private static final String CONFIG_FILE = "config.ini";
	private static final String SHARED_CONFIG_FILE = "ior.ini";
	private static final String DATABASE_CONFIG_FILE = "databaseConfig.ini";
	private static final String DATABASE_CONFIG_FILE_KEY = "databasePath";
	// Starts with a slash because it is appended directly to the instance location, which keeps
	// its trailing slash.
	private static final String LOG_FILE = "/logs/ior.log";

	private static final String ENV_SHARED_LOCATION = "ALLUSERSPROFILE";
	private static final String ENV_TMP_LOCATION = "TEMP";

	private static final String REG_KEY_USER_SHELL_FOLDER = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders";
	private static final String REG_VALUE_DESKTOP = "Desktop";

	@Override
	public Environment getIsabelRuntimeEnvironment() {
		// A null or unrecognised value matches no constant, because equalsIgnoreCase(null) is
		// false, so the loop falls through to PROD.
		String value = registryReader.getRegKeyValue(REG_KEY_ISABEL, REG_VALUE_ENVIRONMENT);

		for (Environment env : Environment.values()) {
			if (env.toString().equalsIgnoreCase(value)) {
				return env;
			}
		}

		return Environment.PROD;
	}

	@Override
	public Locale getInitialLocale() {
		// The registry value is used as a bare language code, so "fr" gives a Locale with no
		// country; a blank or missing value yields null.
		String langStr = registryReader.getRegKeyValue(REG_KEY_IOR, REG_VALUE_LOCALE);
		if (StringUtils.isNotBlank(langStr)) {
			return new Locale(langStr);
		}
		return null;
	}

	@Override
	public String getIbs5Location() {
		log.info("Retrieving the IBS5 Location");

		// ibs5.conf is read without a section, so the ibs5dir key must sit at the top level of the
		// file.
		String configLocation = getKeyFromINIFile(getConfigPath() + IBS5_CONFIG_FILE, null, IBS5_CONFIG_FILE_KEY);

		if (isIBS5Location(configLocation)) {
			log.debug("IBS5 configuration loaded from the IBS5.conf file");
			log.debug("IBS5 location found at " + configLocation);
			return configLocation;
		}

		String winDir = System.getenv(ENV_SYSTEM_ROOT);
		// The win.ini fallback is only consulted when the ibs5.conf value is missing or fails the
		// isabel.exe check.
		String winIniLocation = getKeyFromINIFile(winDir + File.separator + WINDOWS_CONFIG_FILE, ISABEL_SECTION, PATH);
		if (isIBS5Location(winIniLocation)) {
			log.debug("IBS5 configuration retrieved from the win.ini file");
			log.debug("IBS5 location found at " + winIniLocation);
			return winIniLocation;
		}

		log.error("Failed to retrieve the location of IBS5");
		return null;
	}

	// A location counts as IBS5 only if it is an existing directory with an entry named
	// isabel.exe, compared without regard to case.
	private boolean isIBS5Location(String location) {
		if (StringUtils.isNotBlank(location)) {
			File loc = new File(location);

			if (loc.isDirectory()) {
				for (String file : loc.list()) {
					if (file.equalsIgnoreCase(ISB5_EXECUTABLE)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public String getIbs6Location() {
		log.info("Retrieving the IBS6 Location");

		// ibs6.conf overrides the registry InstallRoot value, but only if it points at a folder
		// that passes the CIS_Module.dll check.
		String configLocation = getKeyFromINIFile(getConfigPath() + IBS6_CONFIG_FILE, null, IBS6_CONFIG_FILE_KEY);

		if (isIBS6Location(configLocation)) {
			log.debug("IBS6 configuration loaded from the IBS6.conf file");
			log.debug("IBS6 location found at " + configLocation);
			return configLocation;
		}

		String regValue = registryReader.getRegKeyValue(REG_KEY_ISABEL, REG_VALUE_INSTALL_ROOT);
		if (isIBS6Location(regValue)) {
			log.debug("IBS6 configuration loaded from the windows registry");
			log.debug("IBS6 location found at " + regValue);
			return regValue;

		}

		log.error("Failed to retrieve the location of IBS6");
		return null;
	}

	// Same check as isIBS5Location, but with the IBS6 module DLL as the marker file.
	private boolean isIBS6Location(String location) {
		if (StringUtils.isNotBlank(location)) {
			File loc = new File(location);
			if (loc.isDirectory()) {
				for (String file : loc.list()) {
					if (file.equalsIgnoreCase(IBS6_DLL)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public String getTempLocation() {
		return System.getenv(ENV_TMP_LOCATION);
	}

	@Override
	public String getDatabaseLocation() {
		log.debug("Retrieving the DatabaseLocation");

		// Sources are tried in order: databasePath in databaseConfig.ini, then the registry
		// database_path, then the Eclipse instance location, and each step runs only if the
		// previous one was blank.
		String databaseLocation = getKeyFromINIFile(getConfigPath() + DATABASE_CONFIG_FILE, null,
				DATABASE_CONFIG_FILE_KEY);

		if (StringUtils.isBlank(databaseLocation)) {
			databaseLocation = registryReader.getRegKeyValue(REG_KEY_IOR, REG_VALUE_DATABASE_PATH);
		}

		if (StringUtils.isBlank(databaseLocation)) {
			databaseLocation = getInstanceLocation();
		}

		// Trailing slashes are stripped first so the separator is not doubled, e.g. "C:\data\"
		// becomes "C:\data" and then "C:\data\db".
		return removeTrailingSlashes(databaseLocation) + File.separator + DB_FOLDER;
	}

	@Override
	public String getLogLocation() {
		return getInstanceLocation() + LOG_FILE;
	}

	@Override
	public String getDesktopLocation() {
		return registryReader.getRegKeyValue(REG_KEY_USER_SHELL_FOLDER, REG_VALUE_DESKTOP);
	}

	@Override
	public String getConfigLocation() {
		// Returns the URL path as is, so on Windows it can begin with a slash before the drive
		// letter.
		return Platform.getConfigurationLocation().getURL().getPath();
	}

	@Override
	public String getInstallLocation() {
		return new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath();
	}

	@Override
	public String getInstanceLocation() {
		// Instance URL paths look like "/C:/ws/"; stripping the leading slashes gives "C:/ws/",
		// which Windows file APIs accept.
		return removeLeadingSlashes(Platform.getInstanceLocation().getURL().getPath());
	}

	// Guarantees a trailing platform separator so callers can append a bare file name such as
	// ibs5.conf.
	private String getConfigPath() {
		String loc = getConfigLocation();
		if (!loc.endsWith(File.separator)) {
			loc = loc + File.separator;
		}
		return loc;
	}

	private String getConfigFileLocation() {
		return new File(getConfigPath() + CONFIG_FILE).getAbsolutePath();
	}

	private String getSharedConfigFileLocation() {
		return getSharedLocation() + File.separator + SHARED_CONFIG_FILE;
	}

	@Override
	public String getSharedLocation() {
		// Windows major version 5 keeps shared data under an Application Data subfolder of the
		// all-users profile, while other versions append the product folders directly to the
		// profile path.
		String sharedLocation = System.getenv(ENV_SHARED_LOCATION);
		if (OS.WIN32_MAJOR == 5) {
			sharedLocation += "\\Application Data\\Isabel Services\\Offline Reporting";
		}
		else {
			sharedLocation += "\\Isabel Services\\Offline Reporting";
		}

		File sharedLocationFile = new File(sharedLocation);
		// The folder is created on first use, so callers can write ior.ini without creating its
		// directory.
		if (!sharedLocationFile.exists()) {
			sharedLocationFile.mkdirs();
		}

		setSharedLocationPermissions(sharedLocationFile.getParent());
		return sharedLocation;
	}

	private void setSharedLocationPermissions(String sharedLocation) {
		log.debug("Set ACL to everyone full control for " + sharedLocation);

		try {
			Runtime.getRuntime().exec("cacls \"" + sharedLocation + "\" /E /T /G everyone:F");
		}
		catch (IOException e) {
			log.error("Failed to set the ACL for the location " + sharedLocation + " to everyone full control", e);
		}
	}

	@Override
	public Properties getConfig() {
		return getProperties(getConfigFileLocation());
	}

	@Override
	public void saveConfig(Properties properties) {
		saveProperties(properties, getConfigFileLocation());
	}

	@Override
	public Properties getSharedConfig() {
		return getProperties(getSharedConfigFileLocation());
	}

	@Override
	public void saveSharedConfig(Properties properties) {
		saveProperties(properties, getSharedConfigFileLocation());
	}

	// Never throws: a read failure is logged and an empty or partial Properties is returned.
	private Properties getProperties(String location) {
		log.debug("Retrieving configuration from " + location);

		Properties runtimeConfiguration = new Properties();
		FileInputStream in = null;

		try {
			in = new FileInputStream(location);
			runtimeConfiguration.load(in);
			in.close(); // close the file.
		}
		catch (FileNotFoundException e) {
			// A missing file is not an error here: it is created empty, together with any missing
			// parent folders, so that a later save can find it, and empty properties are returned.
			log.warn("Failed to load the properties from the file located at " + location);
			log.info("Create missing config file");

			File configFile = new File(location);
			if (!configFile.exists()) {
				try {
					File dir = new File(configFile.getParent());
					if (!dir.exists()) {
						dir.mkdirs();
					}

					configFile.createNewFile();
				}
				catch (IOException ex) {
					log.fatal("Failed to create properties file at " + location, ex);
				}
			}
		}
		catch (Exception e) {
			log.error("Failed to load the properties from the file located at " + location, e);

		}
		return runtimeConfiguration;
	}

	// Unlike getProperties, a failure here is rethrown as an unchecked RuntimeException, so
	// saveConfig and saveSharedConfig fail loudly while the matching reads fall back silently.
	private void saveProperties(Properties runtimeConfiguration, String location) {
		log.debug("Saving configuration to " + location);

		FileOutputStream out = null;

		try {
			File configFile = new File(location);

			// The parent folders and the empty file are created first; FileOutputStream would not
			// create missing directories.
			if (!configFile.exists()) {
				File dir = new File(configFile.getParent());
				dir.mkdirs();
				configFile.createNewFile();
			}

			out = new FileOutputStream(configFile);
			runtimeConfiguration.store(out, "IOR Runtime Configuration File");
			out.close(); // close the file.

		}
		catch (Exception e) {
			log.error(
					"Failed to store the properties to the config.ini file located at "
							+ location, e);
			throw new RuntimeException(
					"Failed to store the properties to the config.ini file located at "
							+ location, e);

		}
	}

	@Override
	public boolean launchElevated(String appLocation) {
		if (appLocation == null) {
			// SWT.error with ERROR_NULL_ARGUMENT throws an IllegalArgumentException, so execution
			// never gets past this point with a null path.
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		log.info("Launching " + appLocation + " with elevated userrights");

		// SHELLEXECUTEINFO takes pointers, not Java strings, so the file path and the verb are
		// copied into zeroed process-heap blocks as null-terminated TCHAR strings.
		int /* long */hHeap = OS.GetProcessHeap();

		TCHAR file = new TCHAR(0, appLocation, true);
		int /* long */byteCount = file.length() * TCHAR.sizeof;
		int /* long */pFile = OS.HeapAlloc(hHeap, OS.HEAP_ZERO_MEMORY, byteCount);
		OS.MoveMemory(pFile, file, byteCount);
		// The "runas" verb makes the shell request elevated rights, which can raise an elevation
		// prompt before the program starts.
		TCHAR verb = new TCHAR(0, "runas", true);
		int /* long */byteCount1 = verb.length() * TCHAR.sizeof;
		int /* long */pVerb = OS.HeapAlloc(hHeap, OS.HEAP_ZERO_MEMORY, byteCount1);
		OS.MoveMemory(pVerb, verb, byteCount1);

		SHELLEXECUTEINFO shellExecuteInfo = new SHELLEXECUTEINFO();
		shellExecuteInfo.cbSize = SHELLEXECUTEINFO.sizeof;
		shellExecuteInfo.lpFile = pFile;
		shellExecuteInfo.lpVerb = pVerb;
		shellExecuteInfo.nShow = OS.SW_SHOW;

		// Returns false if the launch fails, for example when the elevation prompt is declined;
		// the heap blocks below are freed in either case.
		boolean result = OS.ShellExecuteEx(shellExecuteInfo);

		if (pFile != 0) {
			OS.HeapFree(hHeap, 0, pFile);
		}

		if (pVerb != 0) {
			OS.HeapFree(hHeap, 0, pVerb);
		}

		return result;
	}

	@Override
	public void launchElevated() {
		// Relaunches the tool's own executable from the install folder with elevated rights.
		launchElevated(getInstallLocation() + File.separator + "Isabel Offline Reporting.exe");
	}

	@Override
	public Collection<String> getP2Repositories() {
		// A LinkedList keeps insertion order, so the registry override is returned before the
		// built-in repositories, and getReleaseNoteUrl probes them in that order.
		Collection<String> updateRepositoryUrls = new LinkedList<String>();

		String url = registryReader.getRegKeyValue(REG_KEY_IOR, REG_VALUE_REPOSITORY);
		if (StringUtils.isNotBlank(url)) {
			updateRepositoryUrls.add(url);
		}

		// Each environment adds a primary and a mirror repository; PROD and any other value share
		// the default pair.
		switch (getIsabelRuntimeEnvironment()) {
		case BETA:
			updateRepositoryUrls.add("https://update.beta.vendor.example/IOR/updatesite");
			updateRepositoryUrls.add("https://mirror.beta.vendor.example/IOR/updatesite");
			break;
		case ACC:
			updateRepositoryUrls.add("https://update.acc.vendor.example/IOR/updatesite");
			updateRepositoryUrls.add("https://mirror.acc.vendor.example/IOR/updatesite");
			break;
		case DEV:
			updateRepositoryUrls.add("https://update.dev.vendor.example/IOR/updatesite");
			updateRepositoryUrls.add("https://mirror.dev.vendor.example/IOR/updatesite");
			break;
		default:
			updateRepositoryUrls.add("https://update.vendor.example/IOR/updatesite");
			updateRepositoryUrls.add("https://mirror.vendor.example/IOR/updatesite");
			break;
		}

		return updateRepositoryUrls;
	}

	// A null section reads a top-level key. A file that cannot be loaded gives null, as does a
	// missing key, so callers treat both cases as blank.
	private String getKeyFromINIFile(String file, String section, String key) {
		try {
			HierarchicalINIConfiguration config = new HierarchicalINIConfiguration(file);

			String value = null;
			if (section != null) {
				value = config.getSection(section).getString(key);
			}
			else {
				value = config.getString(key);
			}

			return value;

		}
		catch (ConfigurationException e) {
			log.debug("Unable to load the value by section/key " + section + "/" + key + " from the INI file at "
					+ file);
		}

		return null;
	}

	@Override
	public String getReleaseNoteUrl() {
		// Uses the JVM default locale, not getInitialLocale, so a default language of "fr" asks
		// each repository for release_notes_fr.html.
		String language = Locale.getDefault().getLanguage();

		Collection<String> repositories = getP2Repositories();
		for (String repository : repositories) {
			String releaseNoteUrl = repository + "/release_notes_" + language + ".html";

			try {
				HttpURLConnection checkConn = (HttpURLConnection) new URL(releaseNoteUrl).openConnection();
				checkConn.setRequestMethod("HEAD");
				// Redirects are not followed, so a repository answering 3xx counts as having no
				// notes and the next one is tried.
				checkConn.setInstanceFollowRedirects(false);
				checkConn.connect();

				// The first repository that answers 200 to the HEAD request wins. Connection
				// errors are logged and skipped, and an empty string means none had notes.
				if (checkConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return releaseNoteUrl;
				}
			}
			catch (Exception e) {
				log.warn("Unable to retrieve the release notes from " + releaseNoteUrl);
				continue;
			}
		}

		return "";
	}

	private String removeLeadingSlashes(String str) {
		// Removes every leading forward or back slash, not just one; a string made only of slashes
		// becomes empty.
		while (str.startsWith("/") || str.startsWith("\\")) {
			str = str.substring(1);
		}

		return str;
	}

	private String removeTrailingSlashes(String str) {
		// Mirrors removeLeadingSlashes at the end of the string, e.g. "D:\ior\\" becomes "D:\ior".
		while (str.endsWith("/") || str.endsWith("\\")) {
			str = str.substring(0, str.length() - 1);
		}

		return str;
	}

}
