/*
 * Runs each DAO query against one database, filled once in accounts() through the DAOs themselves,
 * and compares the results as strings of aliases or descriptions. Because aliases() and
 * descriptions() sort, only numbers() checks the order the DAO gave. All tests share the static
 * rows and JUnit fixes no order among them. So a test either changes only rows the others do not
 * look at, or puts them back: only Savings' statement is marked printed, statement 3 goes to
 * Savings, synchronizations are saved only in their own test, and t2's entry date is reset before
 * it is checked.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import static be.wellalix.ibs6.ort.dal.TestDatabase.criteria;
import static be.wellalix.ibs6.ort.dal.TestDatabase.criterion;
import static be.wellalix.ibs6.ort.dal.TestDatabase.date;
import static be.wellalix.ibs6.ort.model.criteria.ConditionalOperator.*;
import static org.junit.Assert.*;

import be.wellalix.ibs6.ort.dal.TestDatabase;
import be.wellalix.ibs6.ort.model.*;
import be.wellalix.ibs6.ort.model.criteria.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queries of the DAOs on a few accounts saved through them:
 * <ul>
 * <li>Main (EUR, two representations): statement 1 of 31/01/2024 with t1 (debit 50 to LANDLORD,
 * booked 05/01, value 04/01) and t2 (credit 400 from CUSTOMER, no entry date, value 30/01);
 * statement 2 of 29/02/2024 with t3 (debit 120 by card, booked and valued today);</li>
 * <li>Savings (USD): statement 1 of 31/01/2024 with t4 (debit 50, counterparty text "LANDLORD NL",
 * booked and valued 10/01);</li>
 * <li>Hidden (EUR, not visible): statement 1 with t5, a copy of t1 that no query may return.</li>
 * </ul>
 * Transactions are told apart by their description, accounts by their alias.
 */
public class JpaDaoQueryTest {

	private static TestDatabase db;
	private static BankAccount main;
	private static BankAccount savings;
	private static BankAccount hidden;
	private static Statement january;
	private static Statement savingsJanuary;

	@BeforeClass
	public static void accounts() throws Exception {
		db = new TestDatabase("queries").prepare();
		Date today = new Date();
		// Main's two representations are what could make joins return it twice; the tests check
		// that it comes once.
		main = account("Main", "BANK A", "ACME NV", "EUR", true, "BE68539007547034", "539007547034");
		savings = account("Savings", "BANK B", "Other SA", "USD", true, "BE71096123456769");
		// Hidden shares Main's bank and holder, and its t5 copies t1, so any query that ignores
		// visibility would return them.
		hidden = account("Hidden", "BANK A", "ACME NV", "EUR", false, "BE00000000000000");
		january = statement(main, "1", "31/01/2024",
				transaction("t1", "-50", "Transfer", "LANDLORD", null, "BE11111111111111", date("05/01/2024"), date("04/01/2024")),
				transaction("t2", "400", "Payment", "CUSTOMER", null, null, null, date("30/01/2024")));
		// t3 is booked and valued at the moment the data is made, time of day included. Finding it
		// with EQUALS "T" therefore shows that dates are compared by whole day.
		statement(main, "2", "29/02/2024", transaction("t3", "-120", "Card", null, null, null, today, today));
		savingsJanuary = statement(savings, "1", "31/01/2024",
				transaction("t4", "-50", "Transfer", null, "LANDLORD NL", null, date("10/01/2024"), date("10/01/2024")));
		statement(hidden, "1", "31/01/2024",
				transaction("t5", "-50", "Transfer", "LANDLORD", null, "BE11111111111111", date("05/01/2024"), date("04/01/2024")));
	}

	@AfterClass
	public static void close() {
		db.close();
	}

	@Test
	public void accountCriteriaOfEachConditionSelectVisibleAccountsOnce() {
		// Main has two representations and is still found once
		assertEquals("Main", accountsBy(string(EntityAttribute.BANKACCOUNT_ALIAS, EQUALS, "Main")));
		assertEquals("Savings", accountsBy(string(EntityAttribute.BANKACCOUNT_CURRENCY, NOT_EQUALS, "EUR")));
		// Hidden's bank contains BANK as well; only its visibility keeps it out.
		assertEquals("Main Savings", accountsBy(string(EntityAttribute.BANKACCOUNT_BANKSERVICE, CONTAINS, "BANK")));
		assertEquals("Savings", accountsBy(string(EntityAttribute.BANKACCOUNT_HOLDER, NOT_CONTAINS, "ACME")));
		assertEquals("Main", accountsBy(string(EntityAttribute.BANKACCOUNT_REPRESENTATION, EQUALS, "539007547034")));
		// No criteria at all: every visible account.
		assertEquals("Main Savings", accountsBy());
	}

	@Test
	public void criteriaOnOneAttributeAreJoinedByTheirOperatorAndAttributesByAnd() {
		StringCriterion orSavings = string(EntityAttribute.BANKACCOUNT_ALIAS, EQUALS, "Savings");
		orSavings.setLogicalOperation(LogicalOperator.OR);
		orSavings.setOrder(2);
		StringCriterion main = string(EntityAttribute.BANKACCOUNT_ALIAS, EQUALS, "Main");
		main.setOrder(1);
		// orSavings is passed first but carries order 2 and the OR. Main, with order 1, comes
		// first, and Savings is joined to it by OR; the test expects both.
		assertEquals("Main Savings", accountsBy(orSavings, main));
		// (Main or Savings) and USD: without the parentheses Main would come along
		assertEquals("Savings", accountsBy(orSavings, main, string(EntityAttribute.BANKACCOUNT_CURRENCY, EQUALS, "USD")));
	}

	@Test
	public void filterAccountsComeBeforeItsCriteria() {
		Filter filter = new Filter();
		filter.setFilterCriteria(criteria(string(EntityAttribute.BANKACCOUNT_ALIAS, EQUALS, "Main")));
		filter.getBankAccounts().add(savings);
		// The filter's criteria ask for Main, yet only the chosen account, Savings, comes back:
		// chosen accounts take the place of the criteria.
		assertEquals("Savings", aliases(db.bankAccounts.getByFilter(filter)));
	}

	@Test
	public void amountCriteriaKeepOneSideAndCompareTheSize() {
		// A debit with no number selects every negative amount: t1 (-50), t3 (-120) and t4 (-50).
		// t2 (+400) is a credit, and t5 is on Hidden.
		assertEquals("t1 t3 t4", transactionsBy(amount(true, EQUALS, null, null)));
		// The sign of the number does not count: -50 here, and 50 in the search test, both match
		// the debits of 50.
		assertEquals("t1 t4", transactionsBy(amount(true, EQUALS, "-50", null)));
		assertEquals("t3", transactionsBy(amount(true, NOT_EQUALS, "50", null)));
		// Bounds given high to low still select t2's 400, which lies between 100 and 500 on the
		// credit side.
		assertEquals("t2", transactionsBy(amount(false, BETWEEN, "500", "100")));
	}

	@Test
	public void dateCriteriaCompareWholeDays() {
		// t5 has the same value date but is on Hidden.
		assertEquals("t1", transactionsBy(dates(new RelativeDateCriterion(), EQUALS, "04/01/2024", null)));
		// Reversed bounds again: t1 (04/01), t4 (10/01) and t2 (30/01) fall inside, while t3 is
		// valued today.
		assertEquals("t1 t2 t4", transactionsBy(dates(new RelativeDateCriterion(), BETWEEN, "31/01/2024", "01/01/2024")));
		assertEquals("t3", transactionsBy(dates(new RelativeDateCriterion(), EQUALS, "T", null)));
		// without entry date a transaction is booked on its statement's closing date
		assertEquals("t2", transactionsBy(dates(new TransactionEntryDateCriterion(), EQUALS, "31/01/2024", null)));
	}

	@Test
	public void counterpartyCriteriaLookAtItsTextNameAndAccountAndTypeCriteriaAtTheType() {
		// t1 matches by counterpart name and t4 by its counterparty text.
		assertEquals("t1 t4", transactionsBy(counterparty(CONTAINS, "LANDLORD")));
		assertEquals("t1", transactionsBy(counterparty(EQUALS, "BE11111111111111")));
		// t3 has no counterpart name, text or account, and it still counts as not containing
		// LANDLORD.
		assertEquals("t2 t3", transactionsBy(counterparty(NOT_CONTAINS, "LANDLORD")));
		// With a null attribute, criterion() leaves the TransactionTypeCriterion with whatever
		// attribute it came with. "Trans" is part of "Transfer".
		TransactionTypeCriterion type = criterion(new TransactionTypeCriterion(), null, CONTAINS);
		type.setStringValue("Trans");
		assertEquals("t1 t4", transactionsBy(type));
	}

	@Test
	public void searchOnChosenAccountsJoinsTheCriteriaAndFillsMissingEntryDates() throws Exception {
		TransactionTypeCriterion type = new TransactionTypeCriterion();
		type.setStringValue("Transfer");
		FilterCriteria criteria = criteria(type, amount(true, EQUALS, "50", null));
		// Hidden is passed in, yet t5 is not returned; with Main alone, only t1 is left.
		assertEquals("t1 t4", descriptions(db.transactions.getByFilterCriteria(criteria, Arrays.asList(main, savings, hidden))));
		assertEquals("t1", descriptions(db.transactions.getByFilterCriteria(criteria, Arrays.asList(main))));

		// An earlier test may already have stored t2's filled-in date, so it is made NULL again
		// before checking that it gets filled from the statement.
		forgetEntryDateOfT2();
		List<Transaction> all = db.transactions.getByFilterCriteria(new FilterCriteria(), Arrays.asList(main));
		assertEquals("t1 t2 t3", descriptions(all));
		// t2 has no entry date, so it takes its statement's closing date, 31/01/2024.
		assertEquals(january.getClosingBalanceDate(), all.stream().filter(t -> t.getDescription().equals("t2")).findAny().get().getEntryDate());
	}

	@Test
	public void statementCriteriaGiveEachStatementOnceWithEntryDatesFilled() throws Exception {
		// The boolean value is left unset. Main's statements are never marked printed, and January
		// is expected to pass this criterion.
		BooleanCriterion notPrinted = criterion(new BooleanCriterion(), EntityAttribute.STATEMENT_PRINTED, null);
		RelativeDateCriterion booked = dates(new RelativeDateCriterion(), EQUALS, "31/01/2024", null);
		// dates() gave the criterion the value date because it had none; this moves it to the
		// statement's book date.
		booked.setEntityAttribute(EntityAttribute.STATEMENT_BOOKDATE);
		// t2 is reset so that the loop below checks a date filled in by this very read.
		forgetEntryDateOfT2();
		// Main's statement 2 closes on 29/02, so only January can match the book date 31/01.
		List<Statement> found = db.statements.getByFilterCriteria(
				criteria(string(EntityAttribute.BANKACCOUNT_ALIAS, EQUALS, "Main"), notPrinted, booked));
		// once, though it has two transactions and its account two representations
		assertEquals(1, found.size());
		for (Transaction transaction : found.get(0).getTransactions()) {
			assertNotNull(transaction.getEntryDate());
		}
	}

	@Test
	public void statementsOfAnAccountComeNewestFirstByPage() {
		// One statement per call, newest first: the first call gives statement 2 (closing 29/02),
		// the second statement 1 (31/01).
		assertEquals("2", numbers(db.statements.getByBankAccount(main, 1, 0)));
		assertEquals("1", numbers(db.statements.getByBankAccount(main, 1, 1)));
	}

	@Test
	public void setStatementsPrintedMarksTheGivenStatementsOnly() {
		// Only Savings' January statement is marked. Main's January, with the same number and
		// date, stays unprinted, which the statement criteria test relies on.
		db.statements.setStatementsPrinted(Collections.singletonList(savingsJanuary.getId()));
		assertTrue(db.statements.get(savingsJanuary.getId()).isPrinted());
		assertFalse(db.statements.get(january.getId()).isPrinted());
	}

	@Test
	public void distinctValuesAreSortedFromVisibleAccountsAndRenewedBySaving() {
		// Sorted as strings, digits before letters. Hidden's representation would sort first, but
		// Hidden is not visible.
		assertEquals(Arrays.asList("539007547034", "BE68539007547034", "BE71096123456769"),
				db.bankAccounts.getDistinctValuesByEntityAttribute(EntityAttribute.BANKACCOUNT_REPRESENTATION));
		// Each transaction took its account's currency in statement(), so the only values are EUR
		// and USD.
		assertEquals(Arrays.asList("EUR", "USD"), db.transactions.getDistinctValuesByEntityAttribute(EntityAttribute.TRANSACTION_CURRENCY));
		// Number 1 is on two statements but is listed once.
		assertEquals(Arrays.asList("1", "2"), db.statements.getDistinctValuesByEntityAttribute(EntityAttribute.STATEMENT_NUMBER));

		// a statement without transactions, which the other queries do not see
		statement(savings, "3", "31/03/2024");
		// The new number must appear right after its save.
		assertEquals(Arrays.asList("1", "2", "3"), db.statements.getDistinctValuesByEntityAttribute(EntityAttribute.STATEMENT_NUMBER));
	}

	@Test
	public void latestSynchronizationAndTheOneReachingPastADate() {
		// Null while no synchronization is stored, which holds because only this test saves any.
		assertNull(db.synchronizations.getLatest());
		// January fetched last, February before it
		Synchronize januaryFetched = synchronize("01/01/2024", "31/01/2024", "10/03/2024");
		// February's is saved last but fetched earlier, so save order does not decide which is
		// latest.
		Synchronize februaryFetched = synchronize("01/02/2024", "29/02/2024", "01/03/2024");
		// Cleared so that the reads below load from the database.
		db.clear();

		Synchronize latest = db.synchronizations.getLatest();
		assertEquals(januaryFetched.getId(), latest.getId());
		// The from date comes back as the same midnight it was saved with.
		assertEquals(date("01/01/2024"), latest.getFromDate());
		// For 15/01 the test expects February's record, and for 29/02, the last day either one
		// covers, none.
		assertEquals(februaryFetched.getId(), db.synchronizations.synchronizationsAfter(date("15/01/2024")).getId());
		assertNull(db.synchronizations.synchronizationsAfter(date("29/02/2024")));
	}

	/**
	 * Reading fills the missing entry dates in memory and the next commit stores them: this puts t2
	 * back as it was saved.
	 */
	private static void forgetEntryDateOfT2() throws Exception {
		// Cleared first, because a t2 still held with its filled date could be written back over
		// the NULL by the next commit.
		db.clear();
		db.execute("UPDATE STTRANSACTION SET ENTRYDATE = NULL WHERE DESCRIPTION = 't2'");
	}

	private static BankAccount account(String alias, String bankService, String holder, String currency,
			boolean visible, String... representations) {
		BankAccount account = new BankAccount();
		account.setAlias(alias);
		account.setBankService(bankService);
		account.setBankAccountHolder(holder);
		account.setCurrency(currency);
		account.setVisible(visible);
		for (String representation : representations) {
			AccountRepresentation accountRepresentation = new AccountRepresentation();
			accountRepresentation.setRepresentation(representation);
			account.getRepresentations().add(accountRepresentation);
		}
		db.bankAccounts.save(account);
		return account;
	}

	private static Statement statement(BankAccount account, String number, String closingDate, Transaction... transactions) {
		Statement statement = new Statement();
		statement.setBankAccount(account);
		statement.setNumber(number);
		statement.setClosingBalanceDate(date(closingDate));
		// Each transaction takes its account's currency and points back to the statement, so
		// saving the statement stores both sides. The tests later read ids from the objects saved
		// here.
		for (Transaction transaction : transactions) {
			transaction.setStatement(statement);
			transaction.setCurrency(account.getCurrency());
			statement.getTransactions().add(transaction);
		}
		db.statements.save(statement);
		return statement;
	}

	/**
	 * A null argument leaves its field empty, as with t2's entry date and all of t3's counterparty
	 * fields.
	 */
	private static Transaction transaction(String description, String amount, String type, String counterPartName,
			String counterparty, String counterPartyAccount, Date entryDate, Date valueDate) {
		Transaction transaction = new Transaction();
		transaction.setDescription(description);
		transaction.setAmount(new BigDecimal(amount));
		transaction.setTransactionType(type);
		transaction.setCounterPartName(counterPartName);
		transaction.setCounterparty(counterparty);
		transaction.setCounterPartyAccount(counterPartyAccount);
		transaction.setEntryDate(entryDate);
		transaction.setValueDate(valueDate);
		return transaction;
	}

	private static Synchronize synchronize(String from, String to, String at) {
		Synchronize synchronize = new Synchronize();
		synchronize.setFromDate(date(from));
		synchronize.setToDate(date(to));
		synchronize.setSynchronizeDate(date(at));
		db.synchronizations.save(synchronize);
		return synchronize;
	}

	private static StringCriterion string(EntityAttribute attribute, ConditionalOperator condition, String value) {
		StringCriterion criterion = criterion(new StringCriterion(), attribute, condition);
		criterion.setStringValue(value);
		return criterion;
	}

	private static CounterpartyCriterion counterparty(ConditionalOperator condition, String value) {
		CounterpartyCriterion criterion = criterion(new CounterpartyCriterion(), EntityAttribute.TRANSACTION_COUNTERPARTY, condition);
		criterion.setStringValue(value);
		return criterion;
	}

	private static AmountCriterion amount(boolean debit, ConditionalOperator condition, String start, String end) {
		AmountCriterion criterion = criterion(new AmountCriterion(), EntityAttribute.TRANSACTION_AMOUNT, condition);
		criterion.setDebit(debit);
		// A null bound stays null: EQUALS with no start number selects by side only, as the first
		// amount test shows.
		criterion.setStartNumber(start == null ? null : new BigDecimal(start));
		criterion.setEndNumber(end == null ? null : new BigDecimal(end));
		return criterion;
	}

	/** On the value date, unless the criterion has its own attribute. */
	private static <C extends RelativeDateCriterion> C dates(C criterion, ConditionalOperator condition, String start, String end) {
		criterion(criterion, criterion.getEntityAttribute() == null ? EntityAttribute.TRANSACTION_VALUEDATE : null, condition);
		criterion.setRelativeStartDate(start);
		criterion.setRelativeEndDate(end);
		return criterion;
	}

	private static String accountsBy(Criterion... criteria) {
		Filter filter = new Filter();
		filter.setFilterCriteria(criteria(criteria));
		// The Filter gets criteria only and no chosen accounts, so the result comes from the
		// criteria alone.
		return aliases(db.bankAccounts.getByFilter(filter));
	}

	private static String transactionsBy(Criterion criterion) {
		return descriptions(db.transactions.getByFilterCriteria(criteria(criterion)));
	}

	/** The aliases, sorted; an account twice in the list is there twice. */
	private static String aliases(List<BankAccount> accounts) {
		return accounts.stream().map(BankAccount::getAlias).sorted().collect(Collectors.joining(" "));
	}

	private static String descriptions(List<Transaction> transactions) {
		// Sorted so that the DAO's order does not matter; a transaction returned twice shows
		// twice.
		return transactions.stream().map(Transaction::getDescription).sorted().collect(Collectors.joining(" "));
	}

	/** The numbers in list order. */
	private static String numbers(List<Statement> statements) {
		return statements.stream().map(Statement::getNumber).collect(Collectors.joining(" "));
	}
}
