/*
 * Stand-in for the Windows installation. WindowsIsabelEnvironment reads the registry, the ini
 * files of the Windows folders and the Windows environment variables; none of those exist here,
 * so this class answers from system properties and from one data folder instead:
 *
 * ort.data           the data folder holding db, logs, temp, desktop and shared (default
 *                    user.home/.ort)
 * ort.environment    the runtime environment, a name of Environment (default PROD)
 * ort.ibs5.location  the IBS5 folder; without it there is no IBS5
 * ort.ibs6.location  the IBS6 folder; without it there is no IBS6
 */

package be.wellalix.ibs6.ort.stubs;

import be.wellalix.ibs6.ort.util.environment.Environment;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * The IsabelEnvironment of a machine that is not Windows.
 */
public class HostIsabelEnvironment implements IsabelEnvironment {

	/** System property naming the data folder. */
	public static final String PROP_DATA = "ort.data";
	/** System property naming the runtime environment. */
	public static final String PROP_ENVIRONMENT = "ort.environment";
	/** System property naming the IBS5 folder. */
	public static final String PROP_IBS5_LOCATION = "ort.ibs5.location";
	/** System property naming the IBS6 folder. */
	public static final String PROP_IBS6_LOCATION = "ort.ibs6.location";

	private static final String DB_FOLDER = "db";
	private static final String LOG_FOLDER = "logs";
	private static final String LOG_FILE = "ior.log";
	private static final String TEMP_FOLDER = "temp";
	private static final String DESKTOP_FOLDER = "desktop";
	private static final String SHARED_FOLDER = "shared";
	private static final String CONFIG_FOLDER = "configuration";
	private static final String CONFIG_FILE = "config.ini";
	private static final String SHARED_CONFIG_FILE = "ior.ini";
	/** The config.ini key the language preference page writes the chosen locale to. */
	private static final String CONFIG_LOCALE_KEY = "osgi.nl";

	private final Logger log = Logger.getLogger(this.getClass());

	@Override
	public Environment getIsabelRuntimeEnvironment() {
		String value = System.getProperty(PROP_ENVIRONMENT);
		for (Environment env : Environment.values()) {
			if (env.toString().equalsIgnoreCase(value)) {
				return env;
			}
		}
		return Environment.PROD;
	}

	/**
	 * The locale stored in config.ini by the language preference page, otherwise en_US.
	 */
	@Override
	public Locale getInitialLocale() {
		String langStr = getConfig().getProperty(CONFIG_LOCALE_KEY);
		if (StringUtils.isNotBlank(langStr)) {
			String[] parts = langStr.trim().split("_", 3);
			switch (parts.length) {
			case 1:
				return new Locale(parts[0]);
			case 2:
				return new Locale(parts[0], parts[1]);
			default:
				return new Locale(parts[0], parts[1], parts[2]);
			}
		}
		return Locale.US;
	}

	/**
	 * Null, like on Windows, when no existing folder is configured.
	 */
	@Override
	public String getIbs5Location() {
		return getFolderProperty(PROP_IBS5_LOCATION, "IBS5");
	}

	/**
	 * Null, like on Windows, when no existing folder is configured.
	 */
	@Override
	public String getIbs6Location() {
		return getFolderProperty(PROP_IBS6_LOCATION, "IBS6");
	}

	@Override
	public String getTempLocation() {
		return getDataFolder(TEMP_FOLDER);
	}

	/**
	 * The db folder itself is not created: a missing folder tells DatabaseManager the database is
	 * new, and Derby creates it.
	 */
	@Override
	public String getDatabaseLocation() {
		return getDataFolder(null) + File.separator + DB_FOLDER;
	}

	/**
	 * The log file, as on Windows, not its folder.
	 */
	@Override
	public String getLogLocation() {
		return getDataFolder(LOG_FOLDER) + File.separator + LOG_FILE;
	}

	@Override
	public String getDesktopLocation() {
		return getDataFolder(DESKTOP_FOLDER);
	}

	/**
	 * The Eclipse configuration area, or a folder in the data folder when there is none.
	 */
	@Override
	public String getConfigLocation() {
		Location location = Platform.getConfigurationLocation();
		if (location == null || location.getURL() == null) {
			return getDataFolder(CONFIG_FOLDER);
		}
		return location.getURL().getPath();
	}

	@Override
	public String getInstallLocation() {
		return new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath();
	}

	/**
	 * Ends with a separator, as on Windows: callers append file names to it.
	 */
	@Override
	public String getInstanceLocation() {
		Location location = Platform.getInstanceLocation();
		String path;
		if (location == null || location.getURL() == null) {
			path = getDataFolder(null);
		}
		else {
			path = new File(location.getURL().getPath()).getAbsolutePath();
		}
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	@Override
	public String getSharedLocation() {
		return getDataFolder(SHARED_FOLDER);
	}

	@Override
	public Properties getConfig() {
		return getProperties(getConfigFileLocation());
	}

	@Override
	public void saveConfig(Properties config) {
		saveProperties(config, getConfigFileLocation());
	}

	@Override
	public Properties getSharedConfig() {
		return getProperties(getSharedLocation() + File.separator + SHARED_CONFIG_FILE);
	}

	@Override
	public void saveSharedConfig(Properties config) {
		saveProperties(config, getSharedLocation() + File.separator + SHARED_CONFIG_FILE);
	}

	/**
	 * Nothing can be elevated here.
	 */
	@Override
	public boolean launchElevated(String command) {
		log.warn("Launching elevated is not supported on this system: " + command);
		return false;
	}

	@Override
	public void launchElevated() {
		launchElevated(getInstallLocation());
	}

	/**
	 * No update site.
	 */
	@Override
	public Collection<String> getP2Repositories() {
		return new LinkedList<String>();
	}

	/**
	 * No release notes.
	 */
	@Override
	public String getReleaseNoteUrl() {
		return "";
	}

	/**
	 * The absolute data folder, or the named folder in it, created when missing.
	 */
	private String getDataFolder(String name) {
		File folder = new File(System.getProperty(PROP_DATA, System.getProperty("user.home") + File.separator
				+ ".ort")).getAbsoluteFile();
		if (name != null) {
			folder = new File(folder, name);
		}
		if (!folder.isDirectory() && !folder.mkdirs()) {
			log.error("Failed to create the folder " + folder);
		}
		return folder.getPath();
	}

	private String getFolderProperty(String property, String what) {
		String location = System.getProperty(property);
		if (StringUtils.isNotBlank(location) && new File(location).isDirectory()) {
			log.debug(what + " location found at " + location);
			return location;
		}
		log.info("No " + what + " location: set the system property " + property + " to an existing folder");
		return null;
	}

	private String getConfigFileLocation() {
		return new File(getConfigLocation(), CONFIG_FILE).getAbsolutePath();
	}

	/**
	 * Reads the properties of a file, creating it empty when missing, as the Windows environment
	 * does.
	 */
	private Properties getProperties(String location) {
		log.debug("Retrieving configuration from " + location);
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(location)) {
			properties.load(in);
		}
		catch (FileNotFoundException e) {
			log.info("Create missing config file " + location);
			File file = new File(location);
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			catch (IOException ex) {
				log.fatal("Failed to create properties file at " + location, ex);
			}
		}
		catch (Exception e) {
			log.error("Failed to load the properties from the file located at " + location, e);
		}
		return properties;
	}

	private void saveProperties(Properties properties, String location) {
		log.debug("Saving configuration to " + location);
		File file = new File(location);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "IOR Runtime Configuration File");
		}
		catch (IOException e) {
			log.error("Failed to store the properties to the file located at " + location, e);
			throw new RuntimeException("Failed to store the properties to the file located at " + location, e);
		}
	}
}
