package be.wellalix.ibs6.ort.util.environment;

/**
 * This enumeration indicates the environment the software runs in.
 * 
 */
public enum Environment {

  PROD, BETA, ACC, DEV, ODD;
}
