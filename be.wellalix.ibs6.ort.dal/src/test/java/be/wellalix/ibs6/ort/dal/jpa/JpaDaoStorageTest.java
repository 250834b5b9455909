/*
 * Stores accounts, statements, filters, reports and synchronizations through the DAOs, then clears
 * the EntityManager and reads them back. It checks values, cascades, lookups, events and how
 * failures surface. All tests share one database, and each uses its own ibs6 id, display and
 * names, so rows left by one test never match another's lookups. forget() runs before each test,
 * so reads come from the database and events() holds only what that test posted. Row counts and
 * version changes go through JDBC, past the DAOs, where a check must see the stored state.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import static be.wellalix.ibs6.ort.dal.TestDatabase.criteria;
import static be.wellalix.ibs6.ort.dal.TestDatabase.criterion;
import static be.wellalix.ibs6.ort.dal.TestDatabase.date;
import static org.junit.Assert.*;

import be.wellalix.ibs6.ort.dal.TestDatabase;
import be.wellalix.ibs6.ort.model.*;
import be.wellalix.ibs6.ort.model.criteria.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.PersistenceException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each kind of entity saved through its DAO and read back from the database, the events the DAOs
 * post, and what a failed commit gives the caller.
 */
public class JpaDaoStorageTest {

	private static TestDatabase db;

	@BeforeClass
	public static void prepare() throws Exception {
		db = new TestDatabase("storage").prepare();
	}

	@AfterClass
	public static void close() {
		db.close();
	}

	@Before
	public void forget() {
		// Entities from earlier tests are dropped, so nothing they left pending is flushed by this
		// test's commits.
		db.clear();
		db.events.clear();
	}

	@Test
	public void bankAccountIsStoredWithItsRepresentationsStatementsAndTransactions() {
		BankAccount account = storedAccount(1001L, "BE68 5390 0754 7034");
		db.clear();

		BankAccount read = db.bankAccounts.get(account.getId());
		assertEquals("BE68 5390 0754 7034", read.getReportingDisplay());
		// Amounts come back with six decimals: 1200.25 is read as 1200.250000. BigDecimal.equals
		// compares scale, so the expected value carries all six.
		assertEquals(new BigDecimal("1200.250000"), read.getBalance());
		assertEquals(date("31/12/2023"), read.getBalanceDate());
		// storedAccount never sets visible, yet the account reads back as visible.
		assertTrue(read.isVisible());
		assertEquals(2, read.getRepresentations().size());
		// The representation read back points to the very account object that was read, not to a
		// copy.
		assertSame(read, read.getRepresentations().get(0).getBankAccount());
		Statement statement = read.getStatements().get(0);
		assertEquals("A free message", statement.getFreeMessage());
		assertEquals(date("31/01/2024"), statement.getClosingBalanceDate());
		Transaction transaction = statement.getTransactions().get(0);
		assertSame(statement, transaction.getStatement());
		assertEquals(new BigDecimal("-12.345678"), transaction.getAmount());
		assertEquals("Invoice 77", transaction.getMessage());
		assertEquals(date("05/01/2024"), transaction.getValueDate());
	}

	@Test
	public void newAccountSavedWithoutItsStatementsGetsThemBackInTheSameContext() {
		// as the import saves a new account: its statements taken off, saved after it
		BankAccount account = new BankAccount();
		account.setReportingDisplay("BE12 3456 7890 1234");
		// With statements null the account is stored without any; each statement is then saved
		// pointing at it.
		account.setStatements(null);
		db.bankAccounts.save(account);
		for (String day : Arrays.asList("31/01/2024", "29/02/2024")) {
			Statement statement = new Statement();
			statement.setBankAccount(account);
			// The month of the day becomes the number: "29/02/2024".substring(3, 5) is "02".
			statement.setNumber(day.substring(3, 5));
			statement.setClosingBalanceDate(date(day));
			db.statements.save(statement);
		}

		// There is no clear() before this read, so the account comes from the same context. The
		// test expects it to list the statements saved after it, newest first.
		List<Statement> statements = db.bankAccounts.get(account.getId()).getStatements();
		assertEquals(Arrays.asList("02", "01"), statements.stream().map(Statement::getNumber).collect(Collectors.toList()));
	}

	@Test
	public void anAccountThatIsNoLongerStoredIsReadAsNull() {
		// as a statement view opens for an account a restored backup does not hold
		assertNull(db.bankAccounts.get(999999L));
	}

	@Test
	public void importLookupsFindTheStoredAccountStatementAndTransaction() {
		BankAccount account = storedAccount(1002L, "BE71 0961 2345 6769");
		Statement statement = account.getStatements().get(0);

		assertEquals(account.getId(), db.bankAccounts.getByIbs6Id(1002L).getId());
		assertNull(db.bankAccounts.getByIbs6Id(999L));
		// BANK A is the bank service storedAccount sets.
		assertEquals(account.getId(), db.bankAccounts.getByReportingDisplayAndBankService("BE71 0961 2345 6769", "BANK A").getId());
		// storedAccount gives the account an ibs6 id;
		// getIbs6BankAccountByRepresentationAndCurrency finds it and
		// getIbs5BankAccountByRepresentationAndCurrency finds none.
		assertEquals(1, db.bankAccounts.getIbs6BankAccountByRepresentationAndCurrency("BE71 0961 2345 6769", "EUR").size());
		assertEquals(0, db.bankAccounts.getIbs5BankAccountByRepresentationAndCurrency("BE71 0961 2345 6769", "EUR").size());
		// The account, the number "7" and the closing date are the values storedAccount gave the
		// statement.
		assertEquals(statement.getId(), db.statements.getByUniqueConstraint(account, "7", date("31/01/2024")).getId());
		// It is the account's only statement, so it is also the most recent.
		assertEquals(statement.getId(), db.statements.getStatementWithMostRecentBalanceDate(account).getId());
		assertEquals(Long.valueOf(1), db.transactions.getByUniqueConstraint(statement, 1L).getSequenceNumber());
	}

	@Test
	public void savingAnExistingAccountStoresItsChangesButKeepsItsStoredVisibility() {
		BankAccount account = storedAccount(1003L, "BE45 0011 2345 6789");
		// as the import does once the statements are in: the loaded account gets the last balance
		BankAccount loaded = db.bankAccounts.get(account.getId());
		loaded.setBalance(new BigDecimal("99"));
		db.bankAccounts.save(loaded);
		db.clear();
		// 99 is stored as 99.000000, the six decimals seen for every amount here.
		assertEquals(new BigDecimal("99.000000"), db.bankAccounts.get(account.getId()).getBalance());

		// an imported copy, which only matches the stored row by id and version, does not hide it
		BankAccount imported = new BankAccount();
		imported.setId(account.getId());
		// The version is read after the balance save, so it matches the stored row. A version
		// behind the row fails the commit, as the failed commits test shows.
		imported.setVersion(db.bankAccounts.get(account.getId()).getVersion());
		imported.setAlias("Imported");
		// The alias is stored, but visible false is not.
		imported.setVisible(false);
		db.bankAccounts.save(imported);
		db.clear();
		BankAccount read = db.bankAccounts.get(account.getId());
		assertEquals("Imported", read.getAlias());
		assertTrue(read.isVisible());
	}

	@Test
	public void filterIsStoredWithCriteriaOfEachKindAndReplacedCriteriaAreDeleted() throws Exception {
		BankAccount account = storedAccount(1004L, "BE00 0000 0000 0404");
		// One criterion of each kind. A null attribute or condition passed to criterion() leaves
		// the criterion with its own.
		StringCriterion alias = criterion(new StringCriterion(), EntityAttribute.BANKACCOUNT_ALIAS, ConditionalOperator.NOT_CONTAINS);
		alias.setStringValue("old");
		alias.setLogicalOperation(LogicalOperator.OR);
		alias.setOrder(2);
		CounterpartyCriterion counterparty = criterion(new CounterpartyCriterion(), EntityAttribute.TRANSACTION_COUNTERPARTY, ConditionalOperator.CONTAINS);
		counterparty.setStringValue("LANDLORD");
		TransactionTypeCriterion type = criterion(new TransactionTypeCriterion(), null, ConditionalOperator.EQUALS);
		type.setStringValue("Transfer");
		BooleanCriterion printed = criterion(new BooleanCriterion(), EntityAttribute.STATEMENT_PRINTED, null);
		printed.setBooleanValue(true);
		AmountCriterion amount = criterion(new AmountCriterion(), EntityAttribute.TRANSACTION_AMOUNT, ConditionalOperator.BETWEEN);
		amount.setDebit(true);
		amount.setStartNumber(new BigDecimal("1.500000"));
		amount.setEndNumber(new BigDecimal("100.000000"));
		RelativeDateCriterion valueDate = criterion(new RelativeDateCriterion(), EntityAttribute.TRANSACTION_VALUEDATE, ConditionalOperator.BETWEEN);
		valueDate.setRelativeStartDate("01/01/2024");
		valueDate.setRelativeEndDate("T");
		TransactionEntryDateCriterion entryDate = criterion(new TransactionEntryDateCriterion(), null, ConditionalOperator.EQUALS);
		entryDate.setRelativeStartDate("EM-1M");
		Filter filter = new Filter();
		filter.setName("All kinds");
		filter.setFilterCriteria(criteria(alias, counterparty, type, printed, amount, valueDate, entryDate));
		filter.getBankAccounts().add(account);
		db.filters.save(filter);
		db.clear();

		Filter read = db.filters.getByName("All kinds");
		// same kinds, attributes, conditions, orders, operators and values
		assertEquals(signatures(filter.getFilterCriteria()), signatures(read.getFilterCriteria()));
		assertEquals(account.getId(), read.getBankAccounts().get(0).getId());

		// edited as the filter view does: criteria and accounts replaced
		Long criteriaId = read.getFilterCriteria().getId();
		read.getFilterCriteria().removeAll();
		read.getFilterCriteria().setCriteria(new ArrayList<Criterion>(Arrays.asList(alias.copy())));
		read.getBankAccounts().clear();
		db.filters.save(read);
		// Seven criteria were stored and only the copy is left, so the seven replaced rows were
		// deleted, not just unlinked.
		assertEquals(1, db.count("SELECT COUNT(*) FROM CRITERION WHERE FILTERCRITERIA_ID = " + criteriaId));
		// Clearing the account list removes its link rows.
		assertEquals(0, db.count("SELECT COUNT(*) FROM FILTER_BANKACCOUNT WHERE FILTER_ID = " + read.getId()));

		db.filters.remove(read);
		// Removing the filter removes its FilterCriteria row as well.
		assertEquals(0, db.count("SELECT COUNT(*) FROM FILTERCRITERIA WHERE ID = " + criteriaId));
	}

	@Test
	public void reportIsStoredWithItsColumnsWidthsAndCriteria() {
		Report report = report("Monthly");
		report.setColumns(new ArrayList<String>(Arrays.asList("amount", "valueDate", "message")));
		report.setSortColumns(new ArrayList<String>(Arrays.asList("valueDate")));
		report.setGroupColumns(new ArrayList<String>(Arrays.asList("message")));
		report.setTotalColumns(new ArrayList<String>(Arrays.asList("amount")));
		report.getColumnsWidth().put("amount", "100");
		// Widths come in two maps, one of strings and one of integers, and each must come back
		// with its own value type.
		report.getColumnsActualWidth().put("message", 300);
		report.setDefaultReport(true);
		report.setType("Account statements reports");
		report.setFilterCriteria(criteria(criterion(new BooleanCriterion(), EntityAttribute.STATEMENT_PRINTED, null)));
		db.reports.save(report);
		db.clear();

		Report read = db.reports.getByName("Monthly");
		assertEquals(Arrays.asList("amount", "valueDate", "message"), read.getColumns());
		assertEquals(Arrays.asList("valueDate"), read.getSortColumns());
		assertEquals(Arrays.asList("message"), read.getGroupColumns());
		assertEquals(Arrays.asList("amount"), read.getTotalColumns());
		assertEquals(Collections.singletonMap("amount", "100"), read.getColumnsWidth());
		assertEquals(Collections.singletonMap("message", 300), read.getColumnsActualWidth());
		assertTrue(read.isDefaultReport());
		assertEquals(1, read.getFilterCriteria().getCriteria().size());
		// Only this test uses that report type.
		assertEquals(1, db.reports.getReportsByType("Account statements reports").size());
		assertNull(db.reports.getByName("Weekly"));

		// Fewer columns in another order: the stored list is replaced, not merged.
		read.setColumns(new ArrayList<String>(Arrays.asList("message", "amount")));
		db.reports.save(read);
		db.clear();
		assertEquals(Arrays.asList("message", "amount"), db.reports.getByName("Monthly").getColumns());
	}

	@Test
	public void namedEntitiesPostSavedUpdatedAndRemovedEvents() {
		Report report = report("Evented");
		db.reports.save(report);
		report.setDescription("changed");
		// A second save of the same report posts UPDATED, not SAVED.
		db.reports.save(report);
		db.reports.remove(report);
		Filter filter = new Filter();
		filter.setName("Evented filter");
		db.filters.save(filter);
		db.filters.remove(filter);
		// Saving a Synchronize posts nothing, since the expected list ends with the filter's
		// events.
		db.synchronizations.save(new Synchronize());

		// Only the REMOVED report event carries the report's type and export type, which report()
		// set to Simple reports and pdf.
		assertEquals(Arrays.asList("Report/SAVED Evented", "Report/UPDATED Evented",
				"Report/REMOVED Evented Simple reports pdf", "Filter/SAVED Evented filter", "Filter/REMOVED Evented filter"),
				events());
	}

	@Test
	public void failedCommitsGiveThePersistenceException() throws Exception {
		// A second report with the same name cannot be stored.
		db.reports.save(report("Taken"));
		// Cleared so the check below sees only what the failing save posted, which must be
		// nothing.
		db.events.clear();
		// the report wizard asks for another name on a PersistenceException
		assertPersistenceException(() -> db.reports.save(report("Taken")));
		assertEquals(Collections.emptyList(), events());

		// rows changed since they were loaded
		Filter filter = new Filter();
		filter.setName("Changed");
		db.filters.save(filter);
		// The stored version moves ahead of the one filter holds, so the commit of the remove
		// finds the row changed.
		db.execute("UPDATE FILTER SET VERSION = VERSION + 1 WHERE NAME = 'Changed'");
		assertPersistenceException(() -> db.filters.remove(filter));
		Report changed = report("Changed");
		db.reports.save(changed);
		db.execute("UPDATE REPORT SET VERSION = VERSION + 1 WHERE NAME = 'Changed'");
		assertPersistenceException(() -> db.reports.remove(changed));

		// a pending change that cannot be stored fails the commit of marking statements printed
		Report renamed = db.reports.getByName("Changed");
		// The rename to a name already taken stays pending in the EntityManager; no DAO call saves
		// it.
		renamed.setName("Taken");
		// No statement has id -1, yet this commit flushes the pending rename and fails.
		assertPersistenceException(() -> db.statements.setStatementsPrinted(Collections.singletonList(-1L)));

		// clear() drops the pending rename; without it the next commit would fail the same way.
		db.clear();
		db.reports.save(report("Free"));
		// Counted with JDBC, so the row is known to be committed.
		assertEquals(1, db.count("SELECT COUNT(*) FROM REPORT WHERE NAME = 'Free'"));
	}

	private static void assertPersistenceException(Runnable daoCall) {
		try {
			daoCall.run();
			// fail() throws an AssertionError, which is an Error, so it passes both catch blocks
			// and fails the test.
			fail("the commit must fail");
		} catch (PersistenceException e) {
			// what the callers look for
		} catch (RuntimeException e) {
			// Any other runtime exception fails the test, with that exception as the cause.
			throw new AssertionError("a PersistenceException was expected", e);
		}
	}

	/** Each criterion as its kind, id, attribute, condition and order, then operator, clause and values. */
	private static List<String> signatures(FilterCriteria criteria) {
		// Sorted, so the order in which the criteria come back does not matter.
		return criteria.getCriteria().stream().map(c -> c + " " + c.getLogicalOperation() + " " + c.getQueryClause() + " "
				+ c.getParameters()).sorted().collect(Collectors.toList());
	}

	/** The topics without their prefix, each followed by the name and, for a report removed, its types. */
	private static List<String> events() {
		// An event without REPORT_TYPE gets no suffix, and cutting the prefix leaves topics like
		// "Report/SAVED".
		return db.events.stream().map(e -> e.getTopic().replace("be/wellalix/ibs6/ort/", "") + " " + e.getProperty("NAME")
				+ (e.getProperty("REPORT_TYPE") == null ? "" : " " + e.getProperty("REPORT_TYPE") + " " + e.getProperty("REPORT_EXPORT_TYPE")))
				.collect(Collectors.toList());
	}

	/**
	 * An IBS6 account with two representations (its display and one more) and one statement of
	 * 31/01/2024 numbered 7 with one transaction, saved through the DAOs.
	 */
	private static BankAccount storedAccount(Long ibs6Id, String display) {
		BankAccount account = new BankAccount();
		account.setIbs6Id(ibs6Id);
		account.setReportingDisplay(display);
		account.setBankService("BANK A");
		account.setCurrency("EUR");
		account.setBalance(new BigDecimal("1200.25"));
		account.setBalanceDate(date("31/12/2023"));
		// The display and the same text without spaces, e.g. "BE68 5390 0754 7034" and
		// "BE68539007547034".
		for (String representation : Arrays.asList(display, display.replace(" ", ""))) {
			AccountRepresentation accountRepresentation = new AccountRepresentation();
			accountRepresentation.setRepresentation(representation);
			account.getRepresentations().add(accountRepresentation);
		}
		// Saved before the statement, which refers to it.
		db.bankAccounts.save(account);

		Statement statement = new Statement();
		statement.setBankAccount(account);
		statement.setNumber("7");
		statement.setClosingBalanceDate(date("31/01/2024"));
		statement.setFreeMessage("A free message");
		Transaction transaction = new Transaction();
		transaction.setStatement(statement);
		transaction.setSequenceNumber(1L);
		transaction.setAmount(new BigDecimal("-12.345678"));
		transaction.setMessage("Invoice 77");
		transaction.setValueDate(date("05/01/2024"));
		statement.getTransactions().add(transaction);
		db.statements.save(statement);
		// Added only in memory after the save, so callers find the statement through
		// account.getStatements() without reading it back.
		account.getStatements().add(statement);
		return account;
	}

	private static Report report(String name) {
		Report report = new Report();
		report.setName(name);
		// The type and export type show up in the REMOVED event.
		report.setType("Simple reports");
		report.setExportType("pdf");
		return report;
	}
}
