package be.wellalix.ibs6.ort.util.environment;

import java.util.Collection;
import java.util.Locale;
import java.util.Properties;

/**
 * This interface can be used to represent the Isabel runtime environment.
 * 
 */
public interface IsabelEnvironment {

  /**
   * Returns the current active Isabel Environment.
   * 
   * @return
   */
  Environment getIsabelRuntimeEnvironment();

  /**
   * @return the initial locale of the environment.
   */
  Locale getInitialLocale();

  /**
   * Returns the IBS6 location on the hard disk
   * 
   * @return
   */
  String getIbs6Location();

  /**
   * Returns the IBS5 location (if present) on the hard disk
   * 
   * @return
   */
  String getIbs5Location();

  /**
   * Retrieves a resource specific temporary directory
   * 
   * @return
   */
  String getTempLocation();

  /**
   * Returns the location of the database.
   * 
   * @return
   */
  String getDatabaseLocation();

  /**
   * Returns the location of the logs.
   * 
   * @return
   */
  String getLogLocation();

  /**
   * Returns the location of the desktop.
   * 
   * @return
   */
  String getDesktopLocation();

  /**
   * Returns the location of the configuration.
   * 
   * @return
   */
  String getConfigLocation();

  /**
   * Returns the location where the application is installed.
   * 
   * @return
   */
  String getInstallLocation();

  /**
   * Returns the location for the current instance.
   * 
   * @return
   */
  String getInstanceLocation();

  /**
   * Returns the location of shared data. This is shared between all applications.
   * 
   * @return
   */
  String getSharedLocation();

  /**
   * @return Current configuration as properties.
   */
  Properties getConfig();

  /**
   * Saves the given properties to the configuration.
   * 
   * @param config
   */
  void saveConfig(Properties config);

  /**
   * Returns a Properties instance containing shared configuration. This configuration is shared
   * between all applications of the Isabel product line.
   * 
   * @return
   */
  Properties getSharedConfig();

  /**
   * Saves the given properties to the shared configuration.
   * 
   * @param config
   */
  void saveSharedConfig(Properties config);

  /**
   * Launches the given command elevated.
   */
  boolean launchElevated(String command);

  /**
   * Runs the current application elevated.
   */
  void launchElevated();

  /**
   * The provider update sites for the application.
   * 
   * @return the update site repositories
   */
  Collection<String> getP2Repositories();

  /**
   * The provider's update site for release notes.
   * 
   * @return the URL of the the update site
   */
  String getReleaseNoteUrl();

}
