/*
 * Memoizes registry lookups in a per-instance map keyed by the key and value name joined together.
 */
package be.wellalix.ibs6.ort.util.environment;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CachingRegistryReader extends RegistryReader {

  private Map<String, String> registryCache = new HashMap<String, String>();

  @Override
  protected String getRegKeyValue(String key, String value) {
    String result = registryCache.get(key + value);

    // Null or blank results are queried again on each call and never served from the cache.
    if (StringUtils.isBlank(result)) {
      result = super.getRegKeyValue(key, value);
      registryCache.put(key + value, result);
    }

    return result;
  }
}
