/*
 * Tests the upgrade from the pilot schema. Each test creates the pilot tables and rows in a
 * TestDatabase. prepare() then sets them aside as *_OLD, copies them into the new tables and
 * leaves no *_OLD table behind. The first test reads every kind of migrated row back through the
 * DAOs and checks values, merged and skipped rows, and the id sequence. The second test makes the
 * report step fail and checks that the pilot tables return. The @After method closes whichever
 * database the test opened.
 */
package be.wellalix.ibs6.ort.dal;

import static org.junit.Assert.*;

import be.wellalix.ibs6.ort.database.DBState;
import be.wellalix.ibs6.ort.database.DatabaseException;
import be.wellalix.ibs6.ort.model.*;
import be.wellalix.ibs6.ort.model.criteria.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * A database of the pilot version (its tables, no DBMAINTAIN_SCRIPTS) prepared by DatabaseManager,
 * which sets the tables aside as *_OLD and lets PilotMigration.migrateData copy their rows into the
 * new tables; then read through the DAOs.
 */
public class PilotMigrationTest {

	/**
	 * Pilot schema and rows as plain SQL, run in order: tables first, then rows, including the
	 * join tables of accounts, filters and reports. Account 5 has two representations and account
	 * -3 has one. The duplicate statement numbers, the blank criterion line and the empty filter
	 * each exercise a rule of the migration.
	 */
	private static final String[] PILOT = {
			"CREATE TABLE SYCHRONIZE (ID BIGINT PRIMARY KEY, LASTSYNCHRONIZEDDATE DATE)",
			"CREATE TABLE BANKACCOUNT (BANKACCOUNTID BIGINT PRIMARY KEY, ACCOUNTTYPE VARCHAR(255), ALIAS VARCHAR(255), "
					+ "AVAILABLEBALANCE DECIMAL(19,2), BALANCE DECIMAL(19,2), BALANCEDATE DATE, BANKACCOUNTHOLDER VARCHAR(255), "
					+ "BANKSERVICE VARCHAR(255), BELGIANPROTOCOLNUMBER VARCHAR(255), BICCODE VARCHAR(255), "
					+ "CLOSINGAVAILABLEBALANCE DECIMAL(19,2), COUNTRY VARCHAR(255), CURRENCY VARCHAR(255), "
					+ "DAYBALANCE DECIMAL(19,2), DAYBALANCEDATE DATE, REPORTINGDISPLAY VARCHAR(255))",
			"CREATE TABLE ACCOUNT_REPRESENTATION (ID BIGINT PRIMARY KEY, REPRESENTATION VARCHAR(255))",
			"CREATE TABLE BANKACCOUNT_ACCOUNT_REPRESENTATION (BANKACCOUNT_BANKACCOUNTID BIGINT, REPRESENTATIONS_ID BIGINT)",
			"CREATE TABLE STATEMENT (ID BIGINT PRIMARY KEY, BANKACCOUNTID BIGINT, CLOSINGAVAILABLEBALANCE DECIMAL(19,2), "
					+ "CLOSINGBALANCE DECIMAL(19,2), CLOSINGBALANCEDATE DATE, CURRENCY VARCHAR(255), FREEMESSAGE CLOB, "
					+ "NUMBER VARCHAR(255), OPENINGBALANCE DECIMAL(19,2), OPENINGBALANCEDATE DATE, STATEMENTPRINTED SMALLINT)",
			"CREATE TABLE STTRANSACTION (ID BIGINT PRIMARY KEY, STATEMENTID BIGINT, SEQUENCENUMBER BIGINT, AMOUNT DECIMAL(19,2), "
					+ "BANKSERVICEREFERENCE VARCHAR(255), COUNTERPARTNAME VARCHAR(255), COUNTERPARTYACCOUNT VARCHAR(255), "
					+ "COUNTERPARTY VARCHAR(255), CURRENCY VARCHAR(255), DESCRIPTION VARCHAR(255), ENTRYDATE DATE, MESSAGE CLOB, "
					+ "TRANSACTIONREFERENCE VARCHAR(255), TRANSACTIONTYPE VARCHAR(255), TRANSACTIONTYPECODE VARCHAR(255), VALUEDATE DATE)",
			"CREATE TABLE FILTER (ID BIGINT PRIMARY KEY, NAME VARCHAR(255), FILTER_ACCOUNT_ID BIGINT, FILTER_CRITERIA_ID BIGINT)",
			"CREATE TABLE FILTERACCOUNTLIST (ID BIGINT PRIMARY KEY)",
			"CREATE TABLE FILTERACCOUNTLIST_BANKACCOUNT (FILTERACCOUNTLIST_ID BIGINT, BANKACCOUNT_BANKACCOUNTID BIGINT)",
			"CREATE TABLE FILTERCRITERIA (ID BIGINT PRIMARY KEY)",
			"CREATE TABLE FILTERCRITERIAATTRIBUTE (ID BIGINT PRIMARY KEY, FILTERCRITERIA_ID BIGINT, ANDOR VARCHAR(10), "
					+ "MATCHERSTRING VARCHAR(50), ATTRIBUTETYPE VARCHAR(50), LINENUMBER INTEGER, VALUE VARCHAR(255))",
			"CREATE TABLE OPENJPA_SEQUENCE_TABLE (ID SMALLINT PRIMARY KEY, SEQUENCE_VALUE BIGINT)",
			"CREATE TABLE REPORT (ID BIGINT PRIMARY KEY, FILTER_CRITERIA_ID BIGINT, TYPE VARCHAR(255), DEFAULTREPORT SMALLINT, "
					+ "DESCRIPTION VARCHAR(255), DISPLAYTYPE VARCHAR(255), EXPORTTYPE VARCHAR(255), LASTMODIFIED DATE, "
					+ "NAME VARCHAR(255), PATH VARCHAR(255), SEPARATEPAGE SMALLINT, STATEMENTNUMBER VARCHAR(255), "
					+ "COUNTERPARTYACCOUNT VARCHAR(255), COUNTERPARTYNAME VARCHAR(255), REFERENCE VARCHAR(255), "
					+ "TRANSACTIONTYPE VARCHAR(255), NOTYETPRINTED SMALLINT, STARTAMOUNT VARCHAR(50), ENDAMOUNT VARCHAR(50), "
					+ "DEBITONLY SMALLINT, STARTBOOKDATE VARCHAR(50), ENDBOOKDATE VARCHAR(50), STARTVALUEDATE VARCHAR(50), "
					+ "ENDVALUEDATE VARCHAR(50))",
			"CREATE TABLE REPORT_COLUMNS (REPORT_ID BIGINT, ELEMENT VARCHAR(255))",
			"CREATE TABLE REPORT_COLUMNSACTUALWIDTH (REPORT_ID BIGINT, KEY0 VARCHAR(255), VALUE INTEGER)",
			"CREATE TABLE REPORT_COLUMNSWIDTH (REPORT_ID BIGINT, KEY0 VARCHAR(255), VALUE VARCHAR(255))",
			"CREATE TABLE REPORT_GROUPCOLUMNS (REPORT_ID BIGINT, ELEMENT VARCHAR(255))",
			"CREATE TABLE REPORT_SORTCOLUMNS (REPORT_ID BIGINT, ELEMENT VARCHAR(255))",
			"CREATE TABLE REPORT_TOTALCOLUMNS (REPORT_ID BIGINT, ELEMENT VARCHAR(255))",
			"INSERT INTO SYCHRONIZE VALUES (1, '2023-12-31')",
			"INSERT INTO BANKACCOUNT VALUES (5, 'Current', 'Old main', 10.5, 11.25, '2023-12-30', 'ACME NV', 'BANK A', '539', "
					+ "'BBRUBEBB', 11.25, 'BE', 'EUR', 1.5, '2023-12-30', 'BE68 5390 0754 7034')",
			"INSERT INTO BANKACCOUNT VALUES (-3, 'Savings', 'Old IBS5', NULL, NULL, NULL, 'Other', 'BANK B', NULL, NULL, NULL, "
					+ "NULL, 'USD', NULL, NULL, '001-1234567-89')",
			"INSERT INTO ACCOUNT_REPRESENTATION VALUES (1, 'BE68539007547034'), (2, '539007547034'), (3, '001123456789')",
			"INSERT INTO BANKACCOUNT_ACCOUNT_REPRESENTATION VALUES (5, 1), (5, 2), (-3, 3)",
			// 0042 and 42 of the same day are one statement: the second one is not copied
			"INSERT INTO STATEMENT VALUES (10, 5, 1, 2, '2023-12-30', 'EUR', 'old free message', '0042', 1, '2023-12-01', 1), "
					+ "(11, 5, 1, 2, '2023-12-30', 'EUR', NULL, '42', 1, '2023-12-01', 0), "
					+ "(12, -3, 1, 2, '2023-11-30', 'USD', NULL, '7', 1, '2023-11-01', 0)",
			"INSERT INTO STTRANSACTION VALUES (100, 10, 1, -20.5, 'bsr', 'LANDLORD', 'BE11', 'LANDLORD BE11', 'EUR', 'Rent', "
					+ "'2023-12-05', 'old message', 'R1', 'Transfer', '01', '2023-12-04'), "
					+ "(101, 11, 1, 99, NULL, NULL, NULL, NULL, 'EUR', 'dup', NULL, NULL, NULL, NULL, NULL, NULL), "
					+ "(102, 12, 1, 5, NULL, NULL, NULL, NULL, 'USD', 'fee', NULL, NULL, NULL, 'Fee', NULL, '2023-11-15')",
			"INSERT INTO FILTERACCOUNTLIST VALUES (1)",
			"INSERT INTO FILTERACCOUNTLIST_BANKACCOUNT VALUES (1, 5), (1, -3)",
			"INSERT INTO FILTERCRITERIA VALUES (1), (2)",
			// a blank line is dropped
			"INSERT INTO FILTERCRITERIAATTRIBUTE VALUES (1, 1, NULL, 'equals', 'ACCOUNT_CURRENCY', 1, 'EUR'), "
					+ "(2, 1, 'or', 'does not contains', 'ACCOUNT_CURRENCY', 2, 'EUR'), (3, 1, NULL, 'contains', 'ACCOUNT_ALIAS', 1, '  ')",
			// a filter with neither accounts nor criteria is not copied
			"INSERT INTO FILTER VALUES (1, 'List filter', 1, NULL), (2, 'Criteria filter', NULL, 1), (3, 'Empty filter', NULL, NULL)",
			"INSERT INTO OPENJPA_SEQUENCE_TABLE VALUES (0, 500)",
			"INSERT INTO REPORT VALUES (1, 2, 'Simple reports', 1, 'simple', 'portrait', 'pdf', '2023-12-01', 'Simple one', NULL, 0, "
					+ "'42', 'BE11', 'LAND', 'R1', 'Transfer', 1, '1.234,56', '2.000,00', 1, 'T-30', 'T', '01/11/2023', NULL)",
			"INSERT INTO REPORT_COLUMNS VALUES (1, 'amount'), (1, 'valueDate')",
			"INSERT INTO REPORT_COLUMNSACTUALWIDTH VALUES (1, 'amount', 100)",
			"INSERT INTO REPORT_COLUMNSWIDTH VALUES (1, 'amount', '10')",
			"INSERT INTO REPORT_GROUPCOLUMNS VALUES (1, 'valueDate')",
			"INSERT INTO REPORT_SORTCOLUMNS VALUES (1, 'amount')",
			"INSERT INTO REPORT_TOTALCOLUMNS VALUES (1, 'amount')" };

	private TestDatabase db;

	@After
	public void close() {
		db.close();
	}

	@Test
	public void pilotRowsArriveInTheNewTables() throws Exception {
		// The pilot tables exist before prepare(), so prepare finds a pilot database and migrates
		// it.
		db = new TestDatabase("pilot");
		db.execute(PILOT);
		db.prepare();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		// No *_OLD table is left once the migration has succeeded.
		assertEquals(0, db.count("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME LIKE '%_OLD'"));
		// The date of the single SYCHRONIZE row is what db.synchronizations returns as the latest.
		assertEquals(format.parse("31/12/2023"), db.synchronizations.getLatest().getSynchronizeDate());

		BankAccount main = db.bankAccounts.getByIbs6Id(5L);
		assertEquals("Old main", main.getAlias());
		// Decimals come back with six fraction digits, and BigDecimal.equals also compares scale,
		// so 11.25 is expected as 11.250000.
		assertEquals(new BigDecimal("11.250000"), main.getBalance());
		// The pilot BANKACCOUNT table has no visibility column; the migrated account comes out
		// visible.
		assertTrue(main.isVisible());
		assertEquals(2, main.getRepresentations().size());
		// a negative pilot id is no IBS6 id
		BankAccount ibs5 = db.bankAccounts.getByReportingDisplayAndBankService("001-1234567-89", "BANK B");
		assertNull(ibs5.getIbs6Id());
		// Its single representation, row 3, comes along through the join table.
		assertEquals("001123456789", ibs5.getRepresentations().get(0).getRepresentation());

		// Ten per page from offset 0 is enough to return every statement of the account.
		List<Statement> statements = db.statements.getByBankAccount(main, 10, 0);
		assertEquals(1, statements.size());
		Statement statement = statements.get(0);
		// The kept statement has the number "42" without leading zeros, while its free message and
		// printed flag are those of statement 10, the "0042" row.
		assertEquals("42", statement.getNumber());
		assertEquals("old free message", statement.getFreeMessage());
		assertTrue(statement.isPrinted());
		// Transaction 100 of statement 10 keeps its amount, scaled to six digits, its message and
		// its entry date.
		Transaction transaction = statement.getTransactions().get(0);
		assertEquals(new BigDecimal("-20.500000"), transaction.getAmount());
		assertEquals("old message", transaction.getMessage());
		assertEquals(format.parse("05/12/2023"), transaction.getEntryDate());

		// The list filter keeps both accounts of FILTERACCOUNTLIST 1, including account -3.
		assertEquals(2, db.filters.getByName("List filter").getBankAccounts().size());
		assertNull(db.filters.getByName("Empty filter"));
		Filter criteria = db.filters.getByName("Criteria filter");
		// Filter criteria 1 had three attribute lines; the blank ACCOUNT_ALIAS line is dropped,
		// leaving two.
		assertEquals(2, criteria.getFilterCriteria().getCriteria().size());
		// EUR, or not containing EUR: both accounts
		assertEquals(2, db.bankAccounts.getByFilter(criteria).size());

		Report report = db.reports.getByName("Simple one");
		assertEquals(Arrays.asList("amount", "valueDate"), report.getColumns());
		assertEquals(Integer.valueOf(100), report.getColumnsActualWidth().get("amount"));
		// Keyed by EntityAttribute, so two criteria on one attribute would count once; a size of
		// nine means nine distinct attributes.
		Map<EntityAttribute, Criterion> byAttribute = new HashMap<EntityAttribute, Criterion>();
		for (Criterion criterion : report.getFilterCriteria().getCriteria()) {
			byAttribute.put(criterion.getEntityAttribute(), criterion);
		}
		assertEquals(9, byAttribute.size());
		AmountCriterion amount = (AmountCriterion) byAttribute.get(EntityAttribute.TRANSACTION_AMOUNT);
		// STARTAMOUNT '1.234,56' is read with the dot as thousands separator and the comma as
		// decimal separator: 1234.56, at scale six.
		assertEquals(new BigDecimal("1234.560000"), amount.getStartNumber());
		// DEBITONLY 1 becomes a debit-only amount criterion.
		assertTrue(amount.isDebit());

		// new rows take ids after the migrated ones
		Synchronize synchronize = new Synchronize();
		db.synchronizations.save(synchronize);
		// The migrated SYCHRONIZE row plus the one just saved makes two rows; the save succeeded,
		// so its id did not clash with a migrated one.
		assertEquals(2, db.count("SELECT COUNT(*) FROM SYNCHRONIZE"));
	}

	@Test
	public void aMigrationThatFailsBringsBackThePilotDatabase() throws Exception {
		db = new TestDatabase("pilotfailed");
		db.execute(PILOT);
		// not an amount: the reports step fails after the accounts were copied
		db.execute("UPDATE REPORT SET STARTAMOUNT = '1,5x'");
		try {
			// prepare() must throw a DatabaseException whose state is PILOT, so the database is
			// still seen as a pilot one.
			db.prepare();
			fail("the migration went through");
		} catch (DatabaseException e) {
			assertEquals(DBState.PILOT, e.getDbState());
		}
		// Two accounts, as in the pilot rows, and no *_OLD table: the tables set aside were put
		// back.
		assertEquals(2, db.count("SELECT COUNT(*) FROM BANKACCOUNT"));
		assertEquals(0, db.count("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME LIKE '%_OLD'"));
	}
}
