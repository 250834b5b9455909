package be.wellalix.ibs6.ort.database;

/**
 * A collection of all the database properties and used when connection to the database.
 * 
 */
public class DatabaseProperties {
	/**
	 * Location of the database data folder.
	 */
	public String URL;
	/**
	 * The schema used by this database.
	 */
	public String schema;
	/**
	 * The URL used for connection to the database.
	 */
	public String connectionURL;
	/**
	 * The username used for connection to the database.
	 */
	public String username;
	/**
	 * The password used for connection to the database.
	 */
	public String password;
	/**
	 * The driver class used by the database.
	 */
	public String driverclass;
	/**
	 * The drivertype used by the database.
	 */
	public String drivertype;
	/**
	 * The dialect used by the database.
	 */
	public String dialect;
}
