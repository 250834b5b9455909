/*
 * Reads one Windows registry value by running reg query and scraping its text output. A helper
 * thread collects the process output; after the process exits and the thread finishes, the text
 * following the first REG_SZ, else REG_EXPAND_SZ, marker is the value. Blank results and
 * exceptions return null.
 */
package be.wellalix.ibs6.ort.util.environment;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

class RegistryReader {

  private final Logger log = Logger.getLogger(getClass());

  private static final String REGQUERY_UTIL = "reg query";
  private static final String REGSTR_TOKEN = "REG_SZ";
  private static final String REGSTR_EXPAND_TOKEN = "REG_EXPAND_SZ";

  protected String getRegKeyValue(String key, String value) {
    log.debug("Retrieving from the registry key : '" + key + "' value : " + value);

    try {
      Process process = Runtime.getRuntime().exec(REGQUERY_UTIL + " \"" + key + "\" /v " + value);

      // Draining output on a separate thread keeps the child from stalling on a full pipe before
      // waitFor returns.
      StreamReader reader = new StreamReader(process.getInputStream());

      reader.start();
      process.waitFor();
      // join makes all collected output visible before getResult reads it.
      reader.join();
      String result = reader.getResult();
      String regValue = null;
      if (result.contains(REGSTR_TOKEN)) {
        regValue = parseResult(result, REGSTR_TOKEN);
      } else if (result.contains(REGSTR_EXPAND_TOKEN)) {
        regValue = parseResult(result, REGSTR_EXPAND_TOKEN);
      }

      if (StringUtils.isBlank(regValue)) {
        log.debug("Retrieval of key : '" + key + "' value : '" + value + "' failed.");
        regValue = null;
      } else {
        log.debug("Found registry value " + regValue);
      }
      return regValue;
    } catch (Exception e) {
      return null;
    }
  }

  private String parseResult(String result, String token) {
    int p = result.indexOf(token);
    // Only text after the first token is kept and trimmed, so any later output lines are included
    // in the value too.
    return result.substring(p + token.length()).trim();
  }

  private class StreamReader extends Thread {
    private InputStream is;
    private StringWriter sw;

    StreamReader(InputStream is) {
      this.is = is;
      sw = new StringWriter();
    }

    @Override
    public void run() {
      try {
        int c;
        while ((c = is.read()) != -1)
          sw.write(c);
      } catch (IOException e) {
      }
    }

    String getResult() {
      return sw.toString();
    }
  }
}
