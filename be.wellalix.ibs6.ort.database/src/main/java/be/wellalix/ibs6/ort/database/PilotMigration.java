/*
 * Moves a pilot database into a new schema in three phases. First it zips the database directory,
 * then renames every pilot table with an _OLD suffix. Next it lets the structure update build the
 * new tables under the original names. Finally it copies rows from the _OLD tables into the new
 * ones, giving each row an id from the shared sequence row, and drops the _OLD tables. Every
 * private helper works through the shared connection field, and the bank-account id map filled
 * while accounts are copied is read later when filters are copied. If any step throws, the open
 * work is rolled back, Derby is shut down and the zip is extracted again.
 */
package be.wellalix.ibs6.ort.database;

import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.LogicalOperator;
import be.wellalix.ibs6.ort.util.IOUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Class to do the Pilot migration
 */
public class PilotMigration implements DBMigration {

	/**
	 * Logger named after the runtime class, so subclasses log under their own name.
	 */
	private final Logger log = Logger.getLogger(getClass());

	/**
	 * Supplies the database directory path (URL), the JDBC connection URL and the credentials used
	 * for backup, restore and every connection.
	 */
	private DatabaseProperties db;
	private DBMaintainHelper dbMaintainHelper;
	/**
	 * Shared by all private helpers, which assume it is open. During the data phase it runs with
	 * auto-commit off, so each helper's inserts stay pending until a commit.
	 */
	private Connection con;
	/**
	 * Maps each old BANKACCOUNTID to the id given to its copy. It is filled in migrateBankAccounts
	 * and read in migrateFilters, so every old account id named in a filter account list must
	 * already be a key by the time filters are copied.
	 */
	private Map<Long, Long> bankAccountMigrationMap = new HashMap<Long, Long>();
	/**
	 * Built by plain concatenation from the USERPROFILE environment variable, so an unset variable
	 * yields a path that starts with the text null.
	 */
	private String oldDBLocation = System.getenv("USERPROFILE") + "/AppData/Roaming/Isabel/Offline Reporting/db";
	/**
	 * Zip archive path written by backupDB and read back by restoreDB.
	 */
	private String backup;

	public PilotMigration(DatabaseProperties db, DBMaintainHelper dbMaintainHelper, IsabelEnvironment environment) {
		this.db = db;
		this.dbMaintainHelper = dbMaintainHelper;
		// The file name is appended with no separator, so any separator has to come from the
		// instance location string itself.
		backup = environment.getInstanceLocation() + "IOR-backup_before_pilot_migration.iorbackup";
	}

	/* (non-Javadoc)
	 * @see be.wellalix.ibs6.ort.database.DBMigration#recoverDB()
	 */
	@Override
	public boolean recoverDB() {
		// Compares the configured directory with the fixed older location, ignoring case, and
		// returns true only when a directory at the older location was moved. It returns false
		// when both paths match or when nothing exists there.
		String dbLocation = db.URL;
		if (!oldDBLocation.equalsIgnoreCase(dbLocation)) {
			File db = new File(oldDBLocation);
			if (db.exists() && db.isDirectory()) {
				// the db exist but it's located in another directory than
				// where the new dbs will be created move the db to the new
				// location
				File dst = new File(dbLocation);
				// Deletes the destination first so the move cannot collide with an existing
				// directory. The moved directory keeps its own last path segment under dst's
				// parent, so it lands exactly at dst only when both paths end in the same name.
				try {
					FileUtils.deleteDirectory(dst);
					FileUtils.moveDirectoryToDirectory(db, dst.getParentFile(), true);
					// Removes the parent of the old directory together with anything else still
					// inside it.
					FileUtils.deleteDirectory(db.getParentFile());
					return true;
				} catch (IOException e) {
					// An I/O failure during the move becomes an unchecked exception, so callers
					// get no boolean result in that case.
					throw new RuntimeException("Failed to recover the pilot DB", e);
				}
			}
		}
		// Reached when the paths are equal or when no directory exists at the old location.
		return false;
	}

	/**
	 * Progress is split as 5 units for renaming, 10 for the structure update, then 5, 40, 15 and
	 * 20 for synchronizations, accounts, filters and reports, then 5 for dropping and 5 after the
	 * final commit. A failure anywhere ends in restoreDB and a DatabaseException carrying the
	 * PILOT state.
	 */
	@Override
	public void migrateData(IProgressMonitor monitor) {
		log.info("Migrating the pilot DB");
		monitor.beginTask("Migrating the pilot DB", 100);
		// The backup is taken before any table is renamed, so restoreDB can bring the files back
		// to their state before migration.
		backupDB();
		// Cleared so that the catch block's null check only reacts to a connection opened during
		// this run.
		con = null;
		Statement st = null;
		try {
			// Each name is renamed with _OLD and later dropped under that name, so a pilot table
			// left out of this list is neither moved aside nor removed. The old SYCHRONIZE name
			// differs from the SYNCHRONIZE table that migrateSynchronize fills.
			String[] pilotTables = new String[] { "ACCOUNT_REPRESENTATION", "BANKACCOUNT",
					"BANKACCOUNT_ACCOUNT_REPRESENTATION", "FILTER", "FILTERACCOUNTLIST",
					"FILTERACCOUNTLIST_BANKACCOUNT", "FILTERCRITERIA", "FILTERCRITERIAATTRIBUTE",
					"OPENJPA_SEQUENCE_TABLE", "REPORT", "REPORT_COLUMNS", "REPORT_COLUMNSACTUALWIDTH",
					"REPORT_COLUMNSWIDTH", "REPORT_GROUPCOLUMNS", "REPORT_SORTCOLUMNS", "REPORT_TOTALCOLUMNS",
					"STATEMENT", "STTRANSACTION", "SYCHRONIZE" };

			/*
			 * Preparation - Rename all pilot tables to old
			 */
			log.debug("Opening a DB connection to set aside the data");
			con = getConnection();
			// Auto-commit makes each rename final immediately. This matters because the connection
			// is closed before the structure update, which according to the log below works over
			// its own connection.
			con.setAutoCommit(true);
			st = con.createStatement();

			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 5);
			subMonitor.beginTask("Preparing Pilot Tables", pilotTables.length);
			for (String tbl : pilotTables) {
				// Renaming frees the original names for the new tables while the old rows stay
				// readable under the _OLD names.
				String statement = "RENAME TABLE " + tbl + " TO " + tbl + "_OLD";
				log.debug(statement);
				st.execute(statement);
				subMonitor.worked(1);
			}
			subMonitor.done();

			log.debug("Closing the DB connection because DBMaintain manages it's own connection");
			st.close();
			con.close();

			/*
			 * Pilot tables are set aside. execute dbMaintain
			 */
			subMonitor.beginTask("Setup new database structure", 1);
			// Runs only after every rename, because it creates tables under the names the renames
			// just freed.
			dbMaintainHelper.updateDB("initial");
			monitor.worked(10);

			/*
			 * Data Migration
			 */
			log.debug("Opening a new connection to migrate the data");
			con = getConnection();
			// With auto-commit off, the migrate helpers commit at their own points: once per
			// synchronization batch, per bank account, per filter batch and per report batch. A
			// later failure rolls back only the work since the last commit, and the restored
			// backup covers the rest.
			con.setAutoCommit(false);

			// Order matters: migrateFilters looks up new account ids in bankAccountMigrationMap,
			// so migrateBankAccounts must run first.
			migrateSynchronize(new SubProgressMonitor(monitor, 5));
			migrateBankAccounts(new SubProgressMonitor(monitor, 40));
			migrateFilters(new SubProgressMonitor(monitor, 15));
			migrateReports(new SubProgressMonitor(monitor, 20));

			// Not committed on its own; it becomes durable together with the drops at the commit
			// below.
			cleanOldBankAccountIds();

			/*
			 * Dropping old Tables
			 */
			log.debug("Dropping OLD tables");
			subMonitor = new SubProgressMonitor(monitor, 5);
			subMonitor.beginTask("Dropping OLD tables", pilotTables.length);
			// A fresh statement is needed because the one used for renaming was closed with the
			// first connection.
			st = con.createStatement();
			for (String tbl : pilotTables) {
				// With auto-commit off these drops stay pending until the commit below, so a
				// failure here leaves the _OLD tables in place before the restore.
				String statement = "DROP TABLE " + tbl + "_OLD";
				log.debug(statement);
				st.execute(statement);
				subMonitor.worked(1);
			}

			/*
			 * Commit and close
			 */
			con.commit();
			monitor.worked(5);
			log.debug("Closing the db connection");
			con.close();
			monitor.done();
			log.info("Pilot data migration complete");
		} catch (Exception e) {
			// Catches every exception, including the unchecked DatabaseException raised by
			// getNewSequenceNumber and runtime errors from the helpers.
			log.error("Migration of the pilot DB failed", e);
			try {
				if (con != null && !con.isClosed()) {
					// Auto-commit is still true only if the failure happened during the rename
					// phase. Those renames are already final and are undone only by restoreDB.
					if (!con.getAutoCommit()) {
						con.rollback();
					}
					con.close();
				}
				// Derby keeps the database open until it is shut down, which it reports with
				// SQLState 08006.
				DriverManager.getConnection(db.connectionURL + ";shutdown=true", db.username, db.password);
			} catch (SQLException closeFailure) {
				// A successful Derby shutdown always arrives as an SQLException with this state,
				// so only other states are logged.
				if (!"08006".equals(closeFailure.getSQLState())) {
					log.error(closeFailure);
				}
			}
			// Runs after the open work is rolled back and the database is shut down.
			restoreDB();
			// Thrown after the restore, so callers see the PILOT state with the files back as they
			// were before migration.
			throw new DatabaseException(DBState.PILOT);
		} finally {
			// Closing an already closed JDBC statement or connection does nothing, so this runs
			// safely after both the success path and the catch path. An SQLException here throws a
			// DatabaseException with the INCONSISTENT state, which replaces any exception already
			// propagating from the catch block.
			try {
				if (st != null) {
					st.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				log.error(e);
				throw new DatabaseException(DBState.INCONSISTENT);
			}
		}
	}

	/*
	 **************************************************************
	 * private methods
	 **************************************************************
	 */

	private Connection getConnection() throws SQLException {
		// Opens a new connection on every call, using the stored URL and credentials.
		return DriverManager.getConnection(db.connectionURL, db.username, db.password);
	}

	/**
	 * Backup the DB to a .zip file. This backup consists of all files located in the database directory
	 */
	private void backupDB() {
		// Zips every file under the database directory to the backup path chosen in the
		// constructor.
		log.info("Backup of pilotDB before migration");
		IOUtil.archiveToZip(db.URL, backup);

	}

	/**
	 * Extracts the backup archive into the database directory. migrateData calls it only after
	 * Derby has been shut down.
	 */
	private void restoreDB() {
		log.info("Restoring the pilotDB backup");
		IOUtil.extractFromZip(backup, db.URL);
	}

	/**
	 * Counts SYCHRONIZE_OLD rows to size the progress task. Each old row becomes one SYNCHRONIZE
	 * row with a fresh id, the date from LASTSYNCHRONIZEDDATE and version 0. All of them are
	 * committed together once the loop ends.
	 */
	private void migrateSynchronize(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask("Migrating synchronizations", getSizeOf("SYCHRONIZE_OLD"));
		log.debug("Migrating Synchronize");
		Statement st = con.createStatement();
		ResultSet rsSync = st.executeQuery("SELECT * FROM SYCHRONIZE_OLD");
		PreparedStatement ps = con.prepareStatement("INSERT INTO SYNCHRONIZE "
				+ "(ID, SYNCHRONIZEDATE, VERSION) " + "VALUES " + "(?, ?, ?)");

		while (rsSync.next()) {
			ps.setLong(1, getNewSequenceNumber()); // id
			ps.setDate(2, rsSync.getDate("LASTSYNCHRONIZEDDATE"));
			ps.setLong(3, 0L); // version
			ps.execute();
			monitor.worked(1);
		}

		rsSync.close();
		ps.close();
		st.close();
		con.commit();
		monitor.done();
	}

	/**
	 * Each old account gets a new id, recorded in bankAccountMigrationMap, and its representations
	 * and statements are copied under that id before the next account is read. The commit at the
	 * end of each iteration keeps already copied accounts even if a later one fails.
	 */
	private void migrateBankAccounts(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask("Migrating BankAccounts", getSizeOf("BANKACCOUNT_OLD"));
		log.debug("Migrating BankAccounts");
		Statement st = con.createStatement();
		ResultSet rsBankAccount = st.executeQuery("SELECT * FROM BANKACCOUNT_OLD");
		PreparedStatement ps = con.prepareStatement("INSERT INTO BANKACCOUNT "
				+ "(ID,ACCOUNTTYPE,ALIAS,AVAILABLEBALANCE,BALANCE,BALANCEDATE,BANKACCOUNTHOLDER,BANKSERVICE,BELGIANPROTOCOLNUMBER,BICCODE,"
				+ "CLOSINGAVAILABLEBALANCE,COUNTRY,CURRENCY,DAYBALANCE,DAYBALANCEDATE,IBS6ID,REPORTINGDISPLAY,VISIBLE,VERSION) "
				+ "VALUES " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		while (rsBankAccount.next()) {
			Long newBankAccountId = this.getNewSequenceNumber();
			// getLong returns 0 for SQL NULL, so an account with no old id is keyed as 0 in the
			// map and fails the test below.
			Long oldIBS6id = rsBankAccount.getLong("BANKACCOUNTID");
			this.bankAccountMigrationMap.put(oldIBS6id, newBankAccountId);
			log.debug("Migrating bankAccount " + rsBankAccount.getString("REPORTINGDISPLAY"));
			ps.setLong(1, newBankAccountId); // id
			ps.setString(2, rsBankAccount.getString("ACCOUNTTYPE"));
			ps.setString(3, rsBankAccount.getString("ALIAS"));
			ps.setBigDecimal(4, rsBankAccount.getBigDecimal("AVAILABLEBALANCE"));
			ps.setBigDecimal(5, rsBankAccount.getBigDecimal("BALANCE"));
			ps.setDate(6, rsBankAccount.getDate("BALANCEDATE"));
			ps.setString(7, rsBankAccount.getString("BANKACCOUNTHOLDER"));
			ps.setString(8, rsBankAccount.getString("BANKSERVICE"));
			ps.setString(9, rsBankAccount.getString("BELGIANPROTOCOLNUMBER"));
			ps.setString(10, rsBankAccount.getString("BICCODE"));
			ps.setBigDecimal(11, rsBankAccount.getBigDecimal("CLOSINGAVAILABLEBALANCE"));
			ps.setString(12, rsBankAccount.getString("COUNTRY"));
			ps.setString(13, rsBankAccount.getString("CURRENCY"));
			ps.setBigDecimal(14, rsBankAccount.getBigDecimal("DAYBALANCE"));
			ps.setDate(15, rsBankAccount.getDate("DAYBALANCEDATE"));
			// Only positive old ids are kept as IBS6ID. For example, old id 17 is stored as 17,
			// while old id -3 or 0 is stored as NULL, yet it still appears as a key in the map.
			if (oldIBS6id > 0L) {
				ps.setLong(16, oldIBS6id);
			} else {
				ps.setNull(16, Types.BIGINT);
			}
			ps.setString(17, rsBankAccount.getString("REPORTINGDISPLAY"));
			// Every copied account is made visible, whatever its old state.
			ps.setBoolean(18, true); // Visible
			ps.setLong(19, 0L); // version
			ps.execute();
			// Children are selected by the old id and linked by the new one, so the account row
			// has to be inserted first.
			this.migrateAccountRepresentations(oldIBS6id, newBankAccountId);
			this.migrateStatements(oldIBS6id, newBankAccountId);
			monitor.worked(1);
			con.commit();
		}
		rsBankAccount.close();
		ps.close();
		st.close();
		monitor.done();
	}

	/**
	 * Joins the old link table to the old representation table to find every representation of one
	 * account. Each one is inserted as a new ACCOUNTREPRESENTATION row with a fresh id, pointing
	 * at the new account. Old representation ids are not carried over.
	 */
	private void migrateAccountRepresentations(Long oldIBS6Id, Long newBankAccountId) throws SQLException {
		log.debug("Migrating Account_Representations");
		PreparedStatement pst1 = con.prepareStatement("SELECT b.BANKACCOUNT_BANKACCOUNTID as BANKACCOUNTID, "
				+ "ar.REPRESENTATION as REPRESENTATION FROM ACCOUNT_REPRESENTATION_OLD ar "
				+ "INNER JOIN BANKACCOUNT_ACCOUNT_REPRESENTATION_OLD b ON ar.ID = b.REPRESENTATIONS_ID where b.BANKACCOUNT_BANKACCOUNTID = ?");
		pst1.setLong(1, oldIBS6Id);
		ResultSet rs1 = pst1.executeQuery();
		PreparedStatement ps1 = con
				.prepareStatement("INSERT INTO ACCOUNTREPRESENTATION (ID, REPRESENTATION, VERSION, BANKACCOUNT_ID) "
						+ "VALUES (?,?,?,?)");
		while (rs1.next()) {
			long id = getNewSequenceNumber();
			ps1.setLong(1, id);
			ps1.setString(2, rs1.getString("REPRESENTATION"));
			ps1.setLong(3, 0L); // version
			ps1.setLong(4, newBankAccountId);
			ps1.execute();
		}
		rs1.close();
		ps1.close();
		pst1.close();
	}

	/**
	 * Copies each old statement of one account that is not already present, then copies that
	 * statement's transactions under the new statement id. A new id is drawn before the duplicate
	 * check, so a skipped statement still uses up one sequence value.
	 */
	private void migrateStatements(Long oldBankAccountId, Long newBankAccountId) throws SQLException {
		log.debug("Migrating Statments");
		PreparedStatement pstStatement = con.prepareStatement("SELECT * FROM STATEMENT_OLD WHERE BANKACCOUNTID = ?");
		pstStatement.setLong(1, oldBankAccountId);
		ResultSet rsStatement = pstStatement.executeQuery();
		PreparedStatement psStatement = con
				.prepareStatement("INSERT INTO STATEMENT "
						+ "(ID, CLOSINGAVAILABLEBALANCE, CLOSINGBALANCE, CLOSINGBALANCEDATE, CURRENCY, FREEMESSAGE, NUMBER, OPENINGBALANCE, OPENINGBALANCEDATE, PRINTED, VERSION, BANKACCOUNT_ID) "
						+ "VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		while (rsStatement.next()) {
			Long oldStatementID = rsStatement.getLong("ID");
			Long newStatementID = getNewSequenceNumber();
			Date closingBalanceDate = rsStatement.getDate("CLOSINGBALANCEDATE");
			// Strips any mix of leading zeros and spaces. For example, "  007" becomes "7" and
			// "000" becomes an empty string.
			String statementNumber = removeLeadingChars(rsStatement.getString("NUMBER"), '0', ' ');
			// The check uses the same connection, so it also sees statements inserted earlier in
			// this transaction. Two old rows numbered "007" and "7" with the same closing date and
			// account therefore produce one statement, and the second row's transactions are not
			// copied.
			if (statementNotYetMigrated(statementNumber, closingBalanceDate, newBankAccountId)) {
				log.debug("Migrate statement " + statementNumber);
				psStatement.setLong(1, newStatementID);
				psStatement.setBigDecimal(2, rsStatement.getBigDecimal("CLOSINGAVAILABLEBALANCE"));
				psStatement.setBigDecimal(3, rsStatement.getBigDecimal("CLOSINGBALANCE"));
				psStatement.setDate(4, closingBalanceDate);
				psStatement.setString(5, rsStatement.getString("CURRENCY"));
				psStatement.setClob(6, rsStatement.getClob("FREEMESSAGE"));
				psStatement.setString(7, statementNumber);
				psStatement.setBigDecimal(8, rsStatement.getBigDecimal("OPENINGBALANCE"));
				psStatement.setDate(9, rsStatement.getDate("OPENINGBALANCEDATE"));
				// The old STATEMENTPRINTED column becomes PRINTED, and a NULL there turns into
				// false through getBoolean.
				psStatement.setBoolean(10, rsStatement.getBoolean("STATEMENTPRINTED"));
				psStatement.setLong(11, 0L); // version
				psStatement.setLong(12, newBankAccountId);
				psStatement.execute();
				psStatement.clearParameters();
				this.migrateTransactions(oldStatementID, newStatementID);
			}
		}
		rsStatement.close();
		psStatement.close();
		pstStatement.close();
	}

	/**
	 * Returns true when no STATEMENT row has the same number, closing date and account. A NULL
	 * closing date never matches with "=" in SQL, so such statements always count as not yet
	 * migrated.
	 */
	private boolean statementNotYetMigrated(String statementNumber, Date closingBalanceDate, Long bankAccountId)
			throws SQLException {
		boolean returnValue = true;
		PreparedStatement pstStatement = con.prepareStatement("SELECT COUNT(ID) FROM STATEMENT WHERE "
				+ "NUMBER = ? AND CLOSINGBALANCEDATE = ? AND BANKACCOUNT_ID = ?");
		pstStatement.setString(1, statementNumber);
		pstStatement.setDate(2, closingBalanceDate);
		pstStatement.setLong(3, bankAccountId);
		ResultSet rsStatement = pstStatement.executeQuery();
		if (rsStatement.next()) {
			// if there is a record there was already a statement record in the DB.
			returnValue = rsStatement.getInt(1) > 0 ? false : true;
		}
		rsStatement.close();
		pstStatement.close();
		return returnValue;
	}

	/**
	 * Copies every transaction of one old statement into STTRANSACTION with a fresh id and version
	 * 0, linked to the new statement. SEQUENCENUMBER is kept, but a NULL there becomes 0 because
	 * getLong is used.
	 */
	private void migrateTransactions(Long oldStatementID, Long newStatementId) throws SQLException {
		log.debug("Migrating Transaction");
		// New Transaction
		PreparedStatement ps1 = con
				.prepareStatement("SELECT * FROM STTRANSACTION_OLD WHERE STATEMENTID = ?");
		ps1.setLong(1, oldStatementID);
		ResultSet rs1 = ps1.executeQuery();
		PreparedStatement ps2 = con
				.prepareStatement("INSERT INTO STTRANSACTION "
						+ "(ID, AMOUNT, BANKSERVICEREFERENCE, COUNTERPARTNAME, COUNTERPARTYACCOUNT, COUNTERPARTY, CURRENCY, DESCRIPTION, ENTRYDATE, MESSAGE, SEQUENCENUMBER, TRANSACTIONREFERENCE, TRANSACTIONTYPE, TRANSACTIONTYPECODE, VALUEDATE, VERSION, STATEMENT_ID) "
						+ "VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		while (rs1.next()) {
			Long sequencenumber = rs1.getLong("SEQUENCENUMBER");
			log.debug("Migrate Transaction " + sequencenumber);
			ps2.setLong(1, getNewSequenceNumber()); // id
			ps2.setBigDecimal(2, rs1.getBigDecimal("AMOUNT"));
			ps2.setString(3, rs1.getString("BANKSERVICEREFERENCE"));
			ps2.setString(4, rs1.getString("COUNTERPARTNAME"));
			ps2.setString(5, rs1.getString("COUNTERPARTYACCOUNT"));
			ps2.setString(6, rs1.getString("COUNTERPARTY"));
			ps2.setString(7, rs1.getString("CURRENCY"));
			ps2.setString(8, rs1.getString("DESCRIPTION"));
			ps2.setDate(9, rs1.getDate("ENTRYDATE"));
			ps2.setClob(10, rs1.getClob("MESSAGE"));
			ps2.setLong(11, sequencenumber);
			ps2.setString(12, rs1.getString("TRANSACTIONREFERENCE"));
			ps2.setString(13, rs1.getString("TRANSACTIONTYPE"));
			ps2.setString(14, rs1.getString("TRANSACTIONTYPECODE"));
			ps2.setDate(15, rs1.getDate("VALUEDATE"));
			ps2.setLong(16, 0L); // version
			ps2.setLong(17, newStatementId);

			ps2.execute();
			ps2.clearParameters();
		}
		rs1.close();
		ps2.close();
		ps1.close();
	}

	/**
	 * FILTER_ACCOUNT_ID and FILTER_CRITERIA_ID are read as nullable. When an account list exists,
	 * the filter gets NULL criteria and is linked to bank accounts through FILTER_BANKACCOUNT.
	 * Otherwise its criteria are copied and linked. All filter rows are committed once, after the
	 * loop.
	 */
	private void migrateFilters(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask("Migrating Filters", getSizeOf("FILTER_OLD"));
		log.debug("Migrating Filters");
		Statement st = con.createStatement();
		ResultSet rsFilter = st.executeQuery("SELECT * FROM FILTER_OLD");
		PreparedStatement ps = con.prepareStatement("INSERT INTO FILTER " + "(ID, NAME, VERSION, FILTERCRITERIA_ID) "
				+ "VALUES " + "(?,?,?,?)");
		while (rsFilter.next()) {
			Long filterAccountListId = getLong(rsFilter, "FILTER_ACCOUNT_ID");
			Long filterCriteriaId = getLong(rsFilter, "FILTER_CRITERIA_ID");
			// new Filter
			Long newId = getNewSequenceNumber();
			ps.setLong(1, newId); // id
			ps.setString(2, rsFilter.getString("NAME"));
			ps.setLong(3, 0L); // version
			if (filterAccountListId != null) {
				ps.setNull(4, Types.INTEGER);
			} else if (filterCriteriaId != null) {
				// Only reached when there is no account list, so a filter that has both keeps its
				// accounts and loses its criteria.
				Long newCriteriaId = migrateFilterCriteria(filterCriteriaId);
				ps.setLong(4, newCriteriaId);
			}
			// a filter without account list and without criteria is not migrated
			if (filterAccountListId != null || filterCriteriaId != null) {
				ps.execute();
			}

			// Links the new filter id to the new account ids, translated through
			// bankAccountMigrationMap from the old ids stored in the list.
			if (filterAccountListId != null) {
				// migrate the accountList
				PreparedStatement psAccountList = con.prepareStatement("SELECT BANKACCOUNT_BANKACCOUNTID "
						+ "FROM  FILTERACCOUNTLIST_BANKACCOUNT_OLD WHERE FILTERACCOUNTLIST_ID = ?");
				psAccountList.setLong(1, filterAccountListId);
				ResultSet rsAccountList = psAccountList.executeQuery();
				PreparedStatement psBankAccountFilter = con
						.prepareStatement("INSERT INTO FILTER_BANKACCOUNT (FILTER_ID, BANKACCOUNT_ID) VALUES (?, ?)");
				while (rsAccountList.next()) {
					// Unboxing the map value requires the old account id to be a key, which holds
					// only for accounts read from BANKACCOUNT_OLD.
					long bankAccountNewId = bankAccountMigrationMap.get(rsAccountList
							.getLong("BANKACCOUNT_BANKACCOUNTID"));
					psBankAccountFilter.setLong(1, newId);
					psBankAccountFilter.setLong(2, bankAccountNewId);
					psBankAccountFilter.execute();
				}
				psAccountList.close();
				psBankAccountFilter.close();
				rsAccountList.close();
			}
			monitor.worked(1);
		}

		rsFilter.close();
		ps.close();
		st.close();
		con.commit();
		monitor.done();
	}

	/**
	 * Creates an empty FILTERCRITERIA row with a fresh id, then turns each old
	 * FILTERCRITERIAATTRIBUTE line of the old criteria into a STRING criterion on it. Returns the
	 * new id for the caller to link.
	 */
	private Long migrateFilterCriteria(Long filterCriteriaId) throws SQLException {
		Long newId = this.getNewSequenceNumber();
		PreparedStatement stCriteria = con.prepareStatement("INSERT INTO FILTERCRITERIA (ID, VERSION) VALUES (?, ?)");
		stCriteria.setLong(1, newId);
		stCriteria.setLong(2, 0L); // version
		stCriteria.execute();
		stCriteria.close();

		// migrate the criterionLines
		PreparedStatement stCriterionLines = con
				.prepareStatement("SELECT * FROM FILTERCRITERIAATTRIBUTE_OLD WHERE FILTERCRITERIA_ID = ?");
		stCriterionLines.setLong(1, filterCriteriaId);
		ResultSet rsCriterionLines = stCriterionLines.executeQuery();

		while (rsCriterionLines.next()) {
			// Unknown ANDOR text gives a null operator, stored as NULL. Unknown MATCHERSTRING text
			// falls back to CONTAINS.
			LogicalOperator logicalOperator = getLocicalOperator(rsCriterionLines.getString("ANDOR"));
			ConditionalOperator conditionalOperator = getCondition(rsCriterionLines.getString("MATCHERSTRING"));
			EntityAttribute entityAttribute = getEntityAttribute(rsCriterionLines.getString("ATTRIBUTETYPE"));
			// LINENUMBER becomes the criterion's ORDER0. A blank VALUE inserts nothing for that
			// line.
			insertStringCriterion(logicalOperator, conditionalOperator, entityAttribute, rsCriterionLines
					.getInt("LINENUMBER"), rsCriterionLines.getString("VALUE"), newId);
		}
		rsCriterionLines.close();
		stCriterionLines.close();

		return newId;
	}

	/**
	 * For each old report, new criteria are built from its old FILTER_CRITERIA_ID and the report
	 * is inserted pointing at them. Its flat search fields are then added as criterion rows, and
	 * its column collections are copied. Everything is committed once, after the loop.
	 */
	private void migrateReports(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask("Migrating Reports", getSizeOf("REPORT_OLD"));
		log.debug("Migrating Reports");
		Statement st = con.createStatement();
		ResultSet rsReports = st.executeQuery("SELECT * FROM REPORT_OLD");
		PreparedStatement ps = con
				.prepareStatement("INSERT INTO REPORT "
						+ "(ID, DEFAULTREPORT, DESCRIPTION, DISPLAYTYPE, EXPORTTYPE, LASTMODIFIED, NAME, PATH, SEPARATEPAGE, TYPE, VERSION, FILTERCRITERIA_ID) "
						+ "VALUES " + "(?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?)");

		while (rsReports.next()) {
			// migrate the FilterCriteria
			Long filterCriteriaId = rsReports.getLong("FILTER_CRITERIA_ID");
			long newCriteriaId = migrateFilterCriteria(filterCriteriaId);
			// new Report
			Long oldReportId = rsReports.getLong("ID");
			Long newReportId = this.getNewSequenceNumber();
			String type = rsReports.getString("TYPE");
			ps.setLong(1, newReportId); // id
			ps.setBoolean(2, rsReports.getBoolean("DEFAULTREPORT"));
			ps.setString(3, rsReports.getString("DESCRIPTION"));
			ps.setString(4, rsReports.getString("DISPLAYTYPE"));
			ps.setString(5, rsReports.getString("EXPORTTYPE"));
			ps.setDate(6, rsReports.getDate("LASTMODIFIED"));
			ps.setString(7, rsReports.getString("NAME"));
			ps.setString(8, rsReports.getString("PATH"));
			ps.setBoolean(9, rsReports.getBoolean("SEPARATEPAGE"));
			ps.setString(10, rsReports.getString("TYPE"));
			ps.setLong(11, 0L); // version
			ps.setLong(12, newCriteriaId);
			ps.execute();
			// Each text field becomes a CONTAINS criterion only when it is not blank.
			insertReportStringCriterion(EntityAttribute.STATEMENT_NUMBER, rsReports.getString("STATEMENTNUMBER"),
					newCriteriaId);
			insertReportStringCriterion(EntityAttribute.TRANSACTION_COUNTERPARTY_ACCOUNT, rsReports
					.getString("COUNTERPARTYACCOUNT"), newCriteriaId);
			insertReportStringCriterion(EntityAttribute.TRANSACTION_COUNTERPARTY, rsReports
					.getString("COUNTERPARTYNAME"), newCriteriaId);
			insertReportStringCriterion(EntityAttribute.TRANSACTION_REFERENCE, rsReports.getString("REFERENCE"),
					newCriteriaId);
			insertTransactionTypeCriterion(EntityAttribute.TRANSACTION_TYPE, rsReports.getString("TRANSACTIONTYPE"),
					newCriteriaId);
			// getBoolean returns false for NULL, and wasNull tells the two apart. Only an explicit
			// true adds a PRINTED equals false criterion.
			Boolean reportNotYetPrinted = rsReports.getBoolean("NOTYETPRINTED");
			if (!rsReports.wasNull() && reportNotYetPrinted) {
				insertBooleanCriterion(EntityAttribute.STATEMENT_PRINTED, false, newCriteriaId);
			}
			// The old amounts are stored as text and parsed here. Only the start amount decides
			// whether an amount criterion is added, and a NULL DEBITONLY arrives as false.
			BigDecimal startAmount = parseBigDecimal(rsReports.getString("STARTAMOUNT"));
			BigDecimal endAmount = parseBigDecimal(rsReports.getString("ENDAMOUNT"));
			if (startAmount != null) {
				Boolean debitOnly = rsReports.getBoolean("DEBITONLY");
				insertAmountCriterion(EntityAttribute.TRANSACTION_AMOUNT, startAmount, endAmount, debitOnly,
						newCriteriaId);
			}

			String startBookDate = rsReports.getString("STARTBOOKDATE");
			String endBookDate = rsReports.getString("ENDBOOKDATE");
			if (StringUtils.isNotBlank(startBookDate)) {
				// For the "Simple reports" type, book dates filter the transaction entry date with
				// the TRANSACTIONENTRYDATE criterion type. Every other type filters the statement
				// book date as a RELATIVEDATE.
				if ("Simple reports".equalsIgnoreCase(type)) {
					insertDateCriterion(EntityAttribute.TRANSACTION_ENTRYDATE, "TRANSACTIONENTRYDATE", startBookDate,
							endBookDate, newCriteriaId);
				} else {
					insertDateCriterion(EntityAttribute.STATEMENT_BOOKDATE, "RELATIVEDATE", startBookDate, endBookDate,
							newCriteriaId);
				}
			}
			String startValueDate = rsReports.getString("STARTVALUEDATE");
			String endValueDate = rsReports.getString("ENDVALUEDATE");
			if (StringUtils.isNotBlank(startValueDate)) {
				insertDateCriterion(EntityAttribute.TRANSACTION_VALUEDATE, "RELATIVEDATE", startValueDate, endValueDate,
						newCriteriaId);
			}

			// Each child table is keyed by report id, so rows are read by the old id and written
			// under the new one.
			this.migrateReportColumns(oldReportId, newReportId);
			this.migrateReportColumnsWidth(oldReportId, newReportId);
			this.migrateReportColumnsActualWidth(oldReportId, newReportId);

			this.migrateReportStringCollection("REPORT_GROUPCOLUMNS", oldReportId, newReportId);
			this.migrateReportStringCollection("REPORT_SORTCOLUMNS", oldReportId, newReportId);
			this.migrateReportStringCollection("REPORT_TOTALCOLUMNS", oldReportId, newReportId);

			monitor.worked(1);
		}

		ps.close();
		rsReports.close();
		st.close();
		con.commit();
		monitor.done();
	}

	/**
	 * Copies the report's column list, keeping the old COLUMNS_ORDER when that column exists.
	 * Otherwise it numbers the rows 0, 1, 2 in the order the query returns them. The report id is
	 * bound once, since only the element and the order change per row.
	 */
	private void migrateReportColumns(Long oldReportId, Long newReportId) throws SQLException {
		PreparedStatement psReportColumn = con.prepareStatement("SELECT * FROM REPORT_COLUMNS_OLD WHERE REPORT_ID = ?");
		psReportColumn.setLong(1, oldReportId);
		ResultSet rsReportColumn = psReportColumn.executeQuery();
		PreparedStatement psInsertColumns = con
				.prepareStatement("INSERT INTO REPORT_COLUMNS (REPORT_ID, ELEMENT, COLUMNS_ORDER) VALUES ( ?, ?, ?)");
		psInsertColumns.setLong(1, newReportId);
		int index = 0;
		boolean migrateOrder = false;
		try {
			// findColumn throws when the old table has no such column, so the result set itself
			// shows which layout is present.
			rsReportColumn.findColumn("COLUMNS_ORDER");
			migrateOrder = true;
		} catch (SQLException e) {
			migrateOrder = false;
		}
		while (rsReportColumn.next()) {
			psInsertColumns.setString(2, rsReportColumn.getString("ELEMENT"));
			if (migrateOrder) {
				psInsertColumns.setInt(3, rsReportColumn.getInt("COLUMNS_ORDER"));
			} else {
				psInsertColumns.setInt(3, index++);
			}
			psInsertColumns.execute();
		}
		psInsertColumns.close();
		rsReportColumn.close();
		psReportColumn.close();
	}

	/**
	 * Copies each KEY0 and VALUE pair of the report's column widths unchanged, as strings.
	 */
	private void migrateReportColumnsWidth(Long oldReportId, Long newReportId) throws SQLException {
		PreparedStatement psReportColumn = con
				.prepareStatement("SELECT * FROM REPORT_COLUMNSWIDTH_OLD WHERE REPORT_ID = ?");
		psReportColumn.setLong(1, oldReportId);
		ResultSet rsReportColumn = psReportColumn.executeQuery();
		PreparedStatement psInsertColumns = con
				.prepareStatement("INSERT INTO REPORT_COLUMNSWIDTH (REPORT_ID, KEY0, VALUE) VALUES ( ?, ?, ?)");
		psInsertColumns.setLong(1, newReportId);
		while (rsReportColumn.next()) {
			psInsertColumns.setString(2, rsReportColumn.getString("KEY0"));
			psInsertColumns.setString(3, rsReportColumn.getString("VALUE"));
			psInsertColumns.execute();
		}
		psInsertColumns.close();
		rsReportColumn.close();
		psReportColumn.close();
	}

	private void migrateReportColumnsActualWidth(Long oldReportId, Long newReportId) throws SQLException {
		PreparedStatement psReportColumn = con
				.prepareStatement("SELECT * FROM REPORT_COLUMNSACTUALWIDTH_OLD WHERE REPORT_ID = ?");
		psReportColumn.setLong(1, oldReportId);
		ResultSet rsReportColumn = psReportColumn.executeQuery();
		PreparedStatement psInsertColumns = con
				.prepareStatement("INSERT INTO REPORT_COLUMNSACTUALWIDTH (REPORT_ID, KEY0, VALUE) VALUES ( ?, ?, ?)");
		psInsertColumns.setLong(1, newReportId);
		while (rsReportColumn.next()) {
			psInsertColumns.setString(2, rsReportColumn.getString("KEY0"));
			// The actual width is read and written as a long, so a NULL VALUE becomes 0.
			psInsertColumns.setLong(3, rsReportColumn.getLong("VALUE"));
			psInsertColumns.execute();
		}
		psInsertColumns.close();
		rsReportColumn.close();
		psReportColumn.close();
	}

	/**
	 * The table name is concatenated into both statements, reading from its _OLD copy and writing
	 * to the new table. The callers pass only fixed names.
	 */
	private void migrateReportStringCollection(String tableName, Long oldReportId, Long newReportId)
			throws SQLException {
		PreparedStatement psReportColumn = con.prepareStatement("SELECT * FROM " + tableName
				+ "_OLD WHERE REPORT_ID = ?");
		psReportColumn.setLong(1, oldReportId);
		ResultSet rsReportColumn = psReportColumn.executeQuery();
		String statement = "INSERT INTO " + tableName + " (REPORT_ID, ELEMENT) VALUES ( ?, ?)";
		PreparedStatement psInsertColumns = con.prepareStatement(statement);
		psInsertColumns.setLong(1, newReportId);
		while (rsReportColumn.next()) {
			psInsertColumns.setString(2, rsReportColumn.getString("ELEMENT"));
			psInsertColumns.execute();
		}
		psInsertColumns.close();
		rsReportColumn.close();
		psReportColumn.close();
	}

	/**
	 * Adds a STRING criterion with CONTAINS, no logical operator and order 1. Blank values add
	 * nothing.
	 */
	private void insertReportStringCriterion(EntityAttribute entityAttribute, String stringValue, Long filterCriteriaId)
			throws SQLException {
		insertStringCriterion(null, ConditionalOperator.CONTAINS, entityAttribute, 1, stringValue, filterCriteriaId);
	}

	/**
	 * Same as a report string criterion, but stored with the criterion type TRANSACTIONTYPE.
	 */
	private void insertTransactionTypeCriterion(EntityAttribute entityAttribute, String stringValue,
			Long filterCriteriaId) throws SQLException {
		insertStringBasedCriterion(null, ConditionalOperator.CONTAINS, entityAttribute, "TRANSACTIONTYPE", 1,
				stringValue, filterCriteriaId);
	}

	/**
	 * Fixes the criterion type to STRING for text lines coming from filter criteria and reports.
	 */
	private void insertStringCriterion(LogicalOperator logicalOperator, ConditionalOperator conditionalOperator,
			EntityAttribute entityAttribute, Integer order, String stringValue, Long filterCriteriaId)
			throws SQLException {
		insertStringBasedCriterion(logicalOperator, conditionalOperator, entityAttribute, "STRING", order, stringValue,
				filterCriteriaId);
	}

	/**
	 * Inserts nothing for a null or blank value. Null operators are stored as SQL NULL, and the
	 * enum names are stored through toString. BOOLEANVALUE is always written as false for these
	 * rows.
	 */
	private void insertStringBasedCriterion(LogicalOperator logicalOperator, ConditionalOperator conditionalOperator,
			EntityAttribute entityAttribute, String criterionType, Integer order, String stringValue,
			Long filterCriteriaId) throws SQLException {
		if (StringUtils.isNotBlank(stringValue)) {
			PreparedStatement psCriterion = con
					.prepareStatement("INSERT INTO CRITERION "
							+ "(ID, LOGICALOPERATION, CONDITION, ENTITYATTRIBUTE, CRITERION_TYPE, STRINGVALUE, BOOLEANVALUE, FILTERCRITERIA_ID, ORDER0, VERSION) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			psCriterion.setLong(1, getNewSequenceNumber());
			if (logicalOperator == null) {
				psCriterion.setNull(2, Types.VARCHAR);
			} else {
				psCriterion.setString(2, logicalOperator.toString());
			}
			if (conditionalOperator == null) {
				psCriterion.setNull(3, Types.VARCHAR);
			} else {
				psCriterion.setString(3, conditionalOperator.toString());
			}
			psCriterion.setString(4, entityAttribute.toString());
			psCriterion.setString(5, criterionType);
			psCriterion.setString(6, stringValue);
			psCriterion.setBoolean(7, false);
			psCriterion.setLong(8, filterCriteriaId);
			psCriterion.setInt(9, order);
			psCriterion.setLong(10, 0L); // version
			psCriterion.execute();
			psCriterion.close();
		}
	}

	/**
	 * Writes a BOOLEAN criterion that always uses EQUALS and order 1, and does nothing when the
	 * value is null.
	 */
	private void insertBooleanCriterion(EntityAttribute entityAttribute, Boolean booleanValue, Long filterCriteriaId)
			throws SQLException {
		if (booleanValue != null) {
			PreparedStatement psCriterion = con
					.prepareStatement("INSERT INTO CRITERION (ID, CONDITION, ENTITYATTRIBUTE, CRITERION_TYPE, BOOLEANVALUE, FILTERCRITERIA_ID, ORDER0, "
							+ "VERSION) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			psCriterion.setLong(1, getNewSequenceNumber());
			psCriterion.setString(2, ConditionalOperator.EQUALS.toString());
			psCriterion.setString(3, entityAttribute.toString());
			psCriterion.setString(4, "BOOLEAN");
			psCriterion.setBoolean(5, booleanValue);
			psCriterion.setLong(6, filterCriteriaId);
			psCriterion.setInt(7, 1);
			psCriterion.setLong(8, 0L); // version
			psCriterion.execute();
			psCriterion.close();
		}
	}

	/**
	 * Writes an AMOUNT criterion with order 1. The end amount is stored as NULL when absent, and
	 * debitOnly goes into BOOLEANVALUE.
	 */
	private void insertAmountCriterion(EntityAttribute entityAttribute, BigDecimal startAmount, BigDecimal endAmount,
			Boolean debitOnly, Long filterCriteriaId) throws SQLException {
		if (startAmount != null) {
			PreparedStatement psCriterion = con
					.prepareStatement("INSERT INTO CRITERION (ID, CONDITION, ENTITYATTRIBUTE, CRITERION_TYPE, STARTNUMBER, ENDNUMBER, BOOLEANVALUE, FILTERCRITERIA_ID, ORDER0, VERSION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			psCriterion.setLong(1, getNewSequenceNumber());
			ConditionalOperator conditionalOperatonValue;
			// BigDecimal.equals also compares scale. A parsed "0.00" (scale 2) therefore does not
			// equal ZERO and gives BETWEEN with an end of 0.00, while "0" gives EQUALS.
			if (endAmount == null || endAmount.equals(BigDecimal.ZERO)) {
				conditionalOperatonValue = ConditionalOperator.EQUALS;
			} else {
				conditionalOperatonValue = ConditionalOperator.BETWEEN;
			}
			psCriterion.setString(2, conditionalOperatonValue.toString());
			psCriterion.setString(3, entityAttribute.toString());
			psCriterion.setString(4, "AMOUNT");
			psCriterion.setBigDecimal(5, startAmount);
			if (endAmount == null) {
				psCriterion.setNull(6, Types.NUMERIC);
			} else {
				psCriterion.setBigDecimal(6, endAmount);
			}
			psCriterion.setBoolean(7, debitOnly);
			psCriterion.setLong(8, filterCriteriaId);
			psCriterion.setInt(9, 1);
			psCriterion.setLong(10, 0L); // version
			psCriterion.execute();
			psCriterion.close();
		}
	}

	/**
	 * Writes a date criterion whose dates stay as the old text, with order 1. A blank end date
	 * gives EQUALS with a NULL end, and any other end date gives BETWEEN.
	 */
	private void insertDateCriterion(EntityAttribute entityAttribute, String criterionType, String startDate,
			String endDate, Long filterCriteriaId) throws SQLException {
		if (StringUtils.isNotBlank(startDate)) {
			PreparedStatement psCriterion = con
					.prepareStatement("INSERT INTO CRITERION (ID, CONDITION, ENTITYATTRIBUTE, CRITERION_TYPE, RELATIVESTARTDATE, RELATIVEENDDATE, FILTERCRITERIA_ID, ORDER0, "
							+ "VERSION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			psCriterion.setLong(1, getNewSequenceNumber());
			ConditionalOperator conditionalOperatonValue;
			if (StringUtils.isBlank(endDate)) {
				conditionalOperatonValue = ConditionalOperator.EQUALS;
			} else {
				conditionalOperatonValue = ConditionalOperator.BETWEEN;
			}
			psCriterion.setString(2, conditionalOperatonValue.toString());
			psCriterion.setString(3, entityAttribute.toString());
			psCriterion.setString(4, criterionType);
			psCriterion.setString(5, startDate);
			if (StringUtils.isBlank(endDate)) {
				psCriterion.setNull(6, Types.VARCHAR);
			} else {
				psCriterion.setString(6, endDate);
			}
			psCriterion.setLong(7, filterCriteriaId);
			psCriterion.setInt(8, 1);
			psCriterion.setLong(9, 0L); // version
			psCriterion.execute();
			psCriterion.close();
		}
	}

	/**
	 * IBS6ID
	 * 
	 * <pre>
	 * {@code
	 * update BANKACCOUNT set IBS6ID = null where IBS6ID < 0;
	 * }
	 * </pre>
	 * 
	 * @throws SQLException
	 */
	private void cleanOldBankAccountIds() throws SQLException {
		Statement st = con.createStatement();
		// Runs on the shared connection inside the open transaction, so it only takes effect at
		// migrateData's final commit.
		st.execute("UPDATE BANKACCOUNT SET IBS6ID = null WHERE IBS6ID < 0");
		st.close();
	}

	/**
	 * Returns the row count used to size a progress task, or 0 if the query returns no row. The
	 * table name is concatenated into the SQL.
	 */
	private int getSizeOf(String tableName) throws SQLException {
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + tableName);
		int size = 0;
		if (rs.next()) {
			size = rs.getInt(1);
		}
		rs.close();
		st.close();
		return size;
	}

	/**
	 * Every new row in every table takes its id from the single counter row with ID 0, so ids stay
	 * unique across tables. The row is read with an update lock at repeatable-read isolation. The
	 * method stores value plus one and returns the old value: for example, a stored 41 returns 41
	 * and leaves 42. A missing row is logged as fatal and throws DatabaseException with the PILOT
	 * state.
	 */
	private long getNewSequenceNumber() throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT SEQUENCE_VALUE "
				+ "FROM OPENJPA_SEQUENCE_TABLE " + "WHERE ID = ? "
				+ "FOR UPDATE WITH RR");
		ps.setInt(1, 0);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			long value = rs.getLong(1);
			long newValue = value + 1L;
			rs.close();
			ps.close();
			ps = con.prepareStatement("UPDATE IOR_USER.OPENJPA_SEQUENCE_TABLE "
					+ "SET SEQUENCE_VALUE = ? " + "WHERE ID = ? "
					+ "AND SEQUENCE_VALUE = ?");
			ps.setLong(1, newValue);
			ps.setLong(2, 0);
			ps.setLong(3, value);
			ps.execute();
			ps.close();
			return value;
		} else {
			rs.close();
			ps.close();
			log.fatal("Failed to retrieve the next sequence number");
			throw new DatabaseException(DBState.PILOT);
		}
	}

	/**
	 * Matches the four old matcher texts case-insensitively. Any other text, including an empty
	 * string or null, falls through to CONTAINS.
	 */
	private ConditionalOperator getCondition(String matcherString) {
		if ("equals".equalsIgnoreCase(matcherString)) {
			return ConditionalOperator.EQUALS;
		} else if ("does not equals".equalsIgnoreCase(matcherString)) {
			return ConditionalOperator.NOT_EQUALS;
		} else if ("contains".equalsIgnoreCase(matcherString)) {
			return ConditionalOperator.CONTAINS;
		} else if ("does not contains".equalsIgnoreCase(matcherString)) {
			return ConditionalOperator.NOT_CONTAINS;
		} else if ("".equalsIgnoreCase(matcherString)) {
			// is empty
		}
		return ConditionalOperator.CONTAINS;
	}

	/**
	 * Case-insensitive "and" or "or"; any other value, including null, returns null.
	 */
	private LogicalOperator getLocicalOperator(String operator) {
		if ("and".equalsIgnoreCase(operator)) {
			return LogicalOperator.AND;
		}
		if ("or".equalsIgnoreCase(operator)) {
			return LogicalOperator.OR;
		}
		return null;
	}

	/**
	 * Translates the old attribute names to entity attributes case-insensitively, and returns null
	 * for any name not listed.
	 */
	private EntityAttribute getEntityAttribute(String attribute) {
		if ("BANK".equalsIgnoreCase(attribute)) {
			return EntityAttribute.BANKACCOUNT_BANKSERVICE;
		} else if ("ACCOUNT_CURRENCY".equalsIgnoreCase(attribute)) {
			return EntityAttribute.BANKACCOUNT_CURRENCY;
		} else if ("ACCOUNT_CATEGORY".equalsIgnoreCase(attribute)) {
			return EntityAttribute.BANKACCOUNT_TYPE;
		} else if ("ACCOUNT_HOLDER".equalsIgnoreCase(attribute)) {
			return EntityAttribute.BANKACCOUNT_HOLDER;
		} else if ("ACCOUNT_ALIAS".equalsIgnoreCase(attribute)) {
			return EntityAttribute.BANKACCOUNT_ALIAS;
		} else if ("ACCOUNT_NUMBER".equalsIgnoreCase(attribute)) {
			return EntityAttribute.BANKACCOUNT_REPRESENTATION;
		} else if ("TRANSACTION".equalsIgnoreCase(attribute)) {
			return EntityAttribute.TRANSACTION_CURRENCY;
		} else {
			return null;
		}
	}

	/**
	 * Unlike ResultSet.getLong, it returns null for SQL NULL instead of 0.
	 */
	private Long getLong(ResultSet resultSet, String columnName) throws SQLException {
		Long returnValue = resultSet.getLong(columnName);
		if (resultSet.wasNull()) {
			returnValue = null;
		}
		return returnValue;
	}

	/**
	 * Parses the old text amounts, where points and commas can be either decimal or grouping
	 * separators. Returns null for blank text or text with neither separator. Text that still
	 * holds other non-digit characters makes the BigInteger or BigDecimal constructor throw
	 * NumberFormatException.
	 */
	private BigDecimal parseBigDecimal(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		if (value.contains(".") && value.contains(",")) {
			int lastPointIndex = value.lastIndexOf(".");
			int lastCommaIndex = value.lastIndexOf(",");
			String amount = value.replace(".", "").replace(",", "");
			BigInteger bigInteger = new BigInteger(amount);
			// When both separators appear, the digits after whichever comes last set the scale.
			// For "1.234,56", the digits "123456" with lastCommaIndex 5 and length 8 give scale 8
			// - 5 - 1 = 2, which is 1234.56.
			int scale = value.length() - Math.max(lastPointIndex, lastCommaIndex) - 1;
			return new BigDecimal(bigInteger, scale);
		}
		else if (value.contains(",")) {
			// Several commas are taken as grouping, so "1,234,567" becomes 1234567. A single comma
			// is a decimal mark, so "12,5" becomes 12.5.
			if (countOccurences(value, ",") > 1) {
				value = value.replace(",", "");
			} else {
				// replace comma's by points so BigDecimal can parse it
				value = value.replace(",", ".");
			}
			return new BigDecimal(value);
		}
		else if (value.contains(".")) {
			// Several points are grouping, so "1.234.567" becomes 1234567, while a single point
			// stays the decimal mark.
			if (countOccurences(value, ".") > 1) {
				value = value.replace(".", "");
			}
			return new BigDecimal(value);
		}
		else{
			return null;
		}
	}
	
	/**
	 * The loop runs once more than there are matches, because the last search returns -1. For
	 * "1,234,567" and ",", it finds indexes 1 and 5, then -1, so count reaches 3 and the method
	 * returns 2.
	 */
	private int countOccurences(String value, String string){
		// Count the occurrences of string in value
		int count = 0;
		int dotindex = -1;
		do{
			count++;
			dotindex = value.indexOf(string, dotindex + 1);
		}
		while(dotindex >= 0);
		return count - 1;
	}

	/**
	 * Removes at most one character per pass. The labelled break ends the scan after a removal, so
	 * the outer loop checks the new first character again. For example, "0 07" loses '0', then '
	 * ', then '0', and returns "7". It stops when the string is empty or starts with a character
	 * not in the given list.
	 */
	private String removeLeadingChars(String input, Character... chars) {
		StringBuilder result = new StringBuilder(input);
		boolean charsRemoved = true;
		while (result.length() > 0 && charsRemoved) {
			charsRemoved = false;
			char firstChar = result.charAt(0);
			compareFirst: for (int i = 0; i < chars.length; i++) {
				if (firstChar == chars[i]) {
					result.deleteCharAt(0);
					charsRemoved = true;
					break compareFirst;
				}
			}
		}
		return result.toString();
	}

}
