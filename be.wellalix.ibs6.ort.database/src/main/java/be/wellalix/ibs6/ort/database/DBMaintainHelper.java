package be.wellalix.ibs6.ort.database;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.dbmaintain.MainFactory;
import org.dbmaintain.config.DbMaintainConfigurationLoader;

/**
 * Updates the database with DBMaintain.
 * 
 */
public class DBMaintainHelper {

	private final Logger log = Logger.getLogger(getClass());
	private Properties dbMaintainProperties;
	private String QUALIFIERS = "initial";

	/**
	 * @param db
	 *            The database properties.
	 * @param scriptLocation
	 *            The location of the database scripts.
	 */
	public DBMaintainHelper(DatabaseProperties db, String scriptLocation) {
		this.dbMaintainProperties = getDBMaintainProperties(db, scriptLocation);
	}

	/**
	 * Update the database to its latest state, regardless of qualifiers.
	 */
	public void updateDB() {
		log.info("Updating the DB");

		Properties properties = dbMaintainProperties;
		// This is the shared dbMaintainProperties, so a qualifier left behind by updateDB(String)
		// must be removed here for all scripts to run.
		properties.remove("dbMaintainer.includedQualifiers");
		try {
			boolean scriptsDryRun = false;
			new MainFactory(properties).createDbMaintainer().updateDatabase(scriptsDryRun);
		} catch (RuntimeException e) {
			log.error(e, e);
			throw e;
		}
	}

	/**
	 * Update the database to the specified level (qualifier).
	 * 
	 * @param qualifier
	 *            The level upto where the state of the DB must be updated.
	 */
	public void updateDB(String qualifier) {
		// Only qualifiers found in QUALIFIERS are accepted. Anything else fails as INCONSISTENT
		// without touching the database.
		if (QUALIFIERS.contains(qualifier)) {
			log.debug("Updating the DB to the " + qualifier + " state");

			Properties properties = dbMaintainProperties;
			// Limits the run to scripts carrying this qualifier. The setting stays on the shared
			// properties until updateDB() removes it.
			properties.put("dbMaintainer.includedQualifiers", qualifier);
			try {
				boolean scriptsDryRun = false;
				new MainFactory(properties).createDbMaintainer().updateDatabase(scriptsDryRun);
			} catch (RuntimeException e) {
				log.error(e, e);
				throw e;
			}
		} else {
			throw new DatabaseException(DBState.INCONSISTENT, "Unable to update the DB to the state " + qualifier);
		}
	}

	/**
	 * Builds the configuration once. The update methods below change this same object rather than
	 * a copy.
	 */
	private Properties getDBMaintainProperties(DatabaseProperties db, String scriptLocation) {
		Properties properties = new DbMaintainConfigurationLoader().loadDefaultConfiguration();

		// Creates the DBMAINTAIN_SCRIPTS table on the first run. DatabaseManager treats that table
		// as the mark of a managed database.
		properties.put("dbMaintainer.autoCreateDbMaintainScriptsTable", "true");
		properties.put("dbMaintainer.script.locations", scriptLocation);
		properties.put("dbMaintainer.qualifiers", QUALIFIERS);
		properties.put("database.schemaNames", db.schema);
		properties.put("database.dialect", db.dialect);

		properties.put("database.url", db.connectionURL);
		properties.put("database.userName", db.username);
		properties.put("database.password", db.password);
		properties.put("database.driverClassName", db.driverclass);

		return properties;
	}
}
