package be.wellalix.ibs6.ort.util;

/**
* This class act as a metadata container 
*
*/

public interface IOR {

  /**
   * A compile-time constant, so callers compiled against it keep their own copy.
   */
  public static final String VERSION = "3.1.0-535";
  
}
