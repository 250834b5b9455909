package be.wellalix.ibs6.ort.database;

/**
 * The state of the database.
 * <ul>
 * <li>EMPTY: The database does not exist or no tables exist in the database.</li>
 * <li>MANAGED: Owned and managed by the IBS6 application.</li>
 * <li>INCONSISTENT: Something went wrong. Manual interaction needed.</li>
 * <li>PILOT: The pilot version of the database.</li>
 * <li>IN_USE: A program was still connected to the database.</li>
 * <li>NEWER: The database belongs to a newer version of the IBS application. You have to download
 * this newer version in order to open this database.</li>
 * </ul>
 * 
 * 
 */
public enum DBState {
	/**
	 * determineDBState only returns EMPTY, PILOT or MANAGED. IN_USE, INCONSISTENT and NEWER reach
	 * callers through DatabaseException.getDbState().
	 */
	EMPTY, PILOT, MANAGED, NEWER, INCONSISTENT, IN_USE
}
