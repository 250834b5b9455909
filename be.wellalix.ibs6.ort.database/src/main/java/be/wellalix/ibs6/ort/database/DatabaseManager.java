/*
 * Readies the embedded database for use: prepareDatabase loads the JDBC driver, classifies the
 * database by whether its data folder exists and which marker tables it holds, migrates pilot data
 * or recovers an empty database through PilotMigration, runs Derby-only setup, and finally lets
 * DBMaintainHelper apply the scripts found beside the bundle. The outcome is kept in dbState and
 * read through getDbState, while failures surface as DatabaseException carrying the state.
 */
package be.wellalix.ibs6.ort.database;

import be.wellalix.ibs6.ort.database.activator.DatabaseActivator;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.dbmaintain.util.DbMaintainException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Manages the database.
 * <p>
 * Flow:
 * <ol>
 * <li>Load DB driver</li>
 * <li>Determine DB state</li>
 * <li>Migrate DB if needed</li>
 * <li>Setup DB</li>
 * <li>Update DB</li>
 * </ol>
 * 
 */
public class DatabaseManager {
	private final Logger log = Logger.getLogger(getClass());
	/**
	 * Null until prepareDatabase runs; afterwards MANAGED on success, or NEWER or INCONSISTENT
	 * when the update fails.
	 */
	private DBState dbState;
	private DatabaseProperties db;

	/**
	 * @param db
	 *            The database properties.
	 */
	public DatabaseManager(DatabaseProperties db) {
		this.db = db;
	}

	/**
	 * Prepares the database for use.
	 * 
	 * @param monitor
	 *            The progress monitor of this job.
	 */
	public void prepareDatabase(IProgressMonitor monitor) {
		monitor.beginTask(Messages.$("db.setup"), 100);
		log.info("Preparing the DB");
		// Must precede determineDBState and setupDB, which both open connections through
		// DriverManager.
		loadDBDriver();
		DBMaintainHelper dbMaintain = new DBMaintainHelper(db, getScriptLocation());
		DBMigration dbMigration = new PilotMigration(db, dbMaintain, DatabaseActivator.getIsabelEnvironment());
		dbState = determineDBState();

		monitor.worked(5);
		log.info("The DB state is " + dbState);

		// determineDBState returns only EMPTY, MANAGED or PILOT, so the other labels simply fall
		// through to the update below.
		switch (dbState) {
		case EMPTY:
			if (dbMigration.recoverDB()) {
				monitor.worked(5);
				dbMigration.migrateData(new SubProgressMonitor(monitor, 90));
			}
			// Runs for EMPTY and PILOT alike, after any migration.
			setupDB();
			break;
		case PILOT:
			dbMigration.migrateData(new SubProgressMonitor(monitor, 90));
			setupDB();
			break;
		case IN_USE:
		case INCONSISTENT:
		case MANAGED:
		case NEWER:
		default:
		}

		try {
			// Restarts the same monitor as a task of unknown length for the script run.
			monitor.beginTask(Messages.$("db.update"), IProgressMonitor.UNKNOWN);
			dbMaintain.updateDB();
			dbState = DBState.MANAGED;
		} catch (DbMaintainException e) {
			// Deleted indexed scripts mean the database belongs to a newer version of this program.
			String dbMaintainMsg = e.getMessage();
			// Both phrases must appear to mean NEWER; any other DbMaintainException becomes
			// INCONSISTENT. Other runtime exceptions pass through and leave dbState as determined.
			if (dbMaintainMsg.contains("irregular script") && dbMaintainMsg.contains("Deleted indexed script")) {
				dbState = DBState.NEWER;
			} else {
				dbState = DBState.INCONSISTENT;
			}
			throw new DatabaseException(dbState);
		} finally {
			monitor.done();
		}
	}

	private void loadDBDriver() {
		log.debug("Loading the DB driver " + db.driverclass);
		try {
			Class.forName(db.driverclass);
		} catch (ClassNotFoundException e) {
			log.fatal("Failed to load the database driver", e);
			throw new RuntimeException("Failed to load the database driver", e);
		}
	}

	private void setupDB() {
		log.debug("Setup of the DB");

		// Only the "derby" dialect is handled; any other value throws
		// UnsupportedOperationException.
		if (db.dialect.equals("derby")) {
			try {
				Connection connection = getConnection();
				connection.setAutoCommit(true);
				Statement statement = connection.createStatement();
				// Registers the configured user and password as a Derby database user, then
				// switches on authentication for later connections.
				statement
						.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.user." + quoteSqlString(db.username) + "', '"
								+ quoteSqlString(db.password) + "')");
				statement.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.connection.requireAuthentication', 'true')");
				try {
					// The schema name is inserted unquoted; SQLState X0Y68 is only logged so setup
					// can continue, other errors are rethrown.
					statement.execute("CREATE SCHEMA " + db.schema);
				} catch (SQLException e) {
					if (e.getSQLState().equals("X0Y68")) {
						log.warn(e.getMessage());
					} else {
						throw e;
					}
				}
				statement.close();
				connection.close();
			} catch (SQLException e) {
				log.fatal("Failed to setup the database", e);
				throw new RuntimeException("Failed to setup the database", e);
			}
		} else {
			log.fatal("The setup of a DB with dialect " + db.dialect + " is not supported.");
			throw new UnsupportedOperationException("The setup of a DB with dialect " + db.dialect + " is not supported.");
		}
	}

	// Escapes single quotes for use inside an SQL string literal.
	private String quoteSqlString(String value) {
		// Doubles each single quote, so O'Brien becomes O''Brien; a null value becomes the text
		// "null".
		return String.valueOf(value).replace("'", "''");
	}

	private DBState determineDBState() {
		log.info("Determining the DB state");
		// A missing data folder counts as EMPTY without opening a connection.
		if (!new File(db.URL).exists()) {
			return DBState.EMPTY;
		}

		Connection con = null;
		Statement st = null;
		try {
			con = getConnection();
			con.setAutoCommit(true);
			st = con.createStatement();
			// Checked before BANKACCOUNT, so a database holding both tables is MANAGED.
			if (tabelExists("DBMAINTAIN_SCRIPTS", st)) {
				log.debug("The DB has a DBMAINTAIN_SCRIPTS table so it can't be a pilot DB");
				return DBState.MANAGED;
			}
			if (tabelExists("BANKACCOUNT", st)) {
				log.debug("The DB has a BANKACCOUNT table but no DBMAINTAIN_SCRIPTS table so it must be a pilot DB");
				return DBState.PILOT;
			}
			return DBState.EMPTY;
		} catch (SQLException e) {
			// XJ040 is reported as IN_USE; every other SQL error as INCONSISTENT.
			if (e.getSQLState().equals("XJ040")) {
				log.fatal("Unable to open the database. It is probably open by an other program.", e);
				throw new DatabaseException(DBState.IN_USE);
			}
			log.fatal("Something went wrong determining the DB state", e);
			throw new DatabaseException(DBState.INCONSISTENT);
		} finally {
			// A failure while closing throws a RuntimeException, replacing any return value or
			// earlier exception.
			try {
				if (st != null) {
					st.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				log.fatal(e, e);
				throw new RuntimeException(e);
			}
		}
	}

	private Connection getConnection() throws SQLException {
		return DriverManager.getConnection(db.connectionURL, db.username, db.password);
	}

	/**
	 * Any SQLException from the lookup counts as the table being absent.
	 */
	private boolean tabelExists(String tabelName, Statement st) throws SQLException {
		ResultSet rs = null;
		try {
			rs = st.executeQuery("SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLENAME = '" + tabelName + "'");
			return rs.next();
		} catch (SQLException e) {
			return false;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private String getScriptLocation() {
		String result;

		String bundleLocation = DatabaseActivator.getBundleLocation();
		log.debug("bundle location = " + bundleLocation);

		// Keeps what follows the last "file:"; "reference:file:plugins/x.jar/" gives
		// "plugins/x.jar/". Without "file:", lastIndexOf returns -1, so the first four characters
		// are cut.
		bundleLocation = bundleLocation.substring(bundleLocation.lastIndexOf("file:") + 5);
		bundleLocation = removeTrailingSlashes(bundleLocation);

		if (!new File(bundleLocation).exists()) {
			// The bundle path is not found as given,
			// so resolve it relative to the installation folder.
			String installLocation = DatabaseActivator.getIsabelEnvironment().getInstallLocation();
			installLocation = removeTrailingSlashes(installLocation);
			// For example, install "C:/app/" and bundle "/plugins/x.jar" join as "C:/app", the
			// separator and "plugins/x.jar".
			bundleLocation = installLocation + File.separator + removeLeadingSlashes(bundleLocation);
			log.debug("full bundle path = " + bundleLocation);
		}

		// A jar path gets "!scripts" to point inside the archive; a folder gets "/scripts".
		if (bundleLocation.contains(".jar")) {
			result = bundleLocation + "!scripts";
		} else {
			result = bundleLocation + "/scripts";
		}
		log.debug("DBMaintain script location = " + result);
		return result;
	}

	private String removeTrailingSlashes(String loc) {
		String result = loc;
		while (result.endsWith("/") || result.endsWith("\\")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private String removeLeadingSlashes(String loc) {
		String result = loc;
		while (result.startsWith("/") || result.startsWith("\\")) {
			result = result.substring(1);
		}
		return result;
	}

	/**
	 * Null if prepareDatabase has not run.
	 */
	public DBState getDbState() {
		return dbState;
	}

}
