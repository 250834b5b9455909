/*
 * Adjusts the log4j root logger at runtime and reads the verbose flag from the environment
 * configuration.
 */
package be.wellalix.ibs6.ort.util;

import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogUtil {

  public static void setLogLevel(Level logLevel) {
    Logger.getRootLogger().setLevel(logLevel);
  }

  public static void setLogFileLocation(String filename) {
    Appender appender = Logger.getRootLogger().getAppender("IORFile");
    // A missing IORFile appender is skipped silently.
    if (appender instanceof FileAppender) {
      FileAppender fileAppender = (FileAppender) appender;
      fileAppender.setFile(filename);
      // activateOptions makes the appender reopen its output on the new file name.
      fileAppender.activateOptions();
    }
  }

  public static boolean isVerboseLoggingEnabled(IsabelEnvironment isaEnv) {
    String verbose = isaEnv.getConfig().getProperty("verbose");
    // Any other value, even empty or "no", enables verbose logging.
    if (verbose == null || verbose.equalsIgnoreCase("false")) {
      return false;
    }
    return true;
  }
}
