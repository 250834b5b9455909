/*
 * Builds one test database with four accounts and seven transactions in @BeforeClass, and both
 * tests run against it; dates are relative to now, so the relative T-10D range keeps matching. The
 * filter test saves a Filter and reads it back by the name carried in the published event. It then
 * selects accounts with it and checks every published topic against
 * OSGI-INF/filterEventHandler.xml. The search test runs FilterCriteria over main's transactions,
 * and sorted sets make both results independent of query order.
 */
package be.wellalix.ibs6.ort.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.wellalix.ibs6.ort.dal.TestDatabase;
import be.wellalix.ibs6.ort.model.AccountRepresentation;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.criteria.AmountCriterion;
import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.CounterpartyCriterion;
import be.wellalix.ibs6.ort.model.criteria.Criterion;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.criteria.LogicalOperator;
import be.wellalix.ibs6.ort.model.criteria.StringCriterion;
import be.wellalix.ibs6.ort.model.criteria.TransactionEntryDateCriterion;
import be.wellalix.ibs6.ort.model.pojo.AccountFormat;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.event.Event;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Filters and search below their views: a filter as FilterView saves it, and a search as SearchView
 * builds it. The views' own criteria code reads their widgets and cannot run headless, so the
 * tests build the same criterion objects the views build (FilterView.saveAttributes,
 * SearchView.getFilterCriteria); what the events then do in the views is checked in the running
 * program.
 */
public class FilterAndSearchTest {

	/**
	 * One day in milliseconds, 86,400,000; it is a long, so daysAgo * DAY is computed in long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static TestDatabase db;
	/**
	 * Kept for the search test, which limits the search to this one account.
	 */
	private static BankAccount main;

	@BeforeClass
	public static void accountsAndTransactions() throws Exception {
		db = new TestDatabase("filterAndSearch").prepare();
		main = account("Main", "Acme Bank", "Alice Martin");
		BankAccount savings = account("Savings", "Acme Bank", "Bob Peeters");
		// Accounts are persisted before their statements, since statements are not cascaded from
		// the account.
		db.persist(main, savings, account("Dollars", "Beta Bank", "Carla Janssens"), account("Empty", "Gamma Bank", "Dirk Claes"));
		db.persist(statement(main, 1, transaction("electricity", "-45.10", "Electrabel", 2),
				transaction("groceries", "-120", "Delhaize", 2), transaction("refund", "250", "Delhaize", 2),
				transaction("big bill", "-200", "Electrabel", 3), transaction("phone", "-50", "Proximus", 3)));
		// Twenty days back, outside the T-10D range, so old groceries is excluded by its date
		// alone.
		db.persist(statement(main, 20, transaction("old groceries", "-60", "Delhaize", 20)));
		// Same counterparty and amount range as groceries but on savings, so it is excluded only
		// by the account list passed to the search.
		db.persist(statement(savings, 1, transaction("savings groceries", "-50", "Delhaize", 2)));
		db.clear();
	}

	@Test
	public void savedFilterSelectsItsAccountsAndItsEventsReachTheFilterHandler() throws Exception {
		// Bank: "equals Acme Bank" or "contains Gamma"; holder: "does not contain Alice".
		FilterCriteria criteria = new FilterCriteria();
		// Trace: bank equals Acme Bank or contains Gamma selects Main, Savings and Empty; holder
		// not containing Alice then drops Main, giving [Empty, Savings].
		criteria.addCriterion(line(EntityAttribute.BANKACCOUNT_BANKSERVICE, null, ConditionalOperator.EQUALS, "Acme Bank", 1));
		criteria.addCriterion(line(EntityAttribute.BANKACCOUNT_BANKSERVICE, LogicalOperator.OR, ConditionalOperator.CONTAINS, "Gamma", 2));
		criteria.addCriterion(line(EntityAttribute.BANKACCOUNT_HOLDER, null, ConditionalOperator.NOT_CONTAINS, "Alice", 1));
		Filter filter = new Filter();
		filter.setName("Not Alice");
		filter.setFilterCriteria(criteria);
		// Saving publishes the event read below; only then requires it to be the one event
		// recorded at that point.
		db.filters.save(filter);
		db.clear();

		// The handlers get the name only (NAME) and look the filter up by it.
		Filter saved = db.filters.getByName((String) only(db.events).getProperty("NAME"));
		assertEquals("[Empty, Savings]", aliases(db.bankAccounts.getByFilter(saved)));
		// The editor puts a line without operator on its first line, the others below it.
		List<Criterion> bankLines = saved.getFilterCriteria().getCriteriaByEntityAttribute(EntityAttribute.BANKACCOUNT_BANKSERVICE);
		assertNull(bankLines.get(0).getLogicalOperation());
		assertEquals(LogicalOperator.OR, bankLines.get(1).getLogicalOperation());

		// Removing publishes a second event, so index 1 below is the REMOVED event that follows
		// the save event.
		db.filters.remove(saved);
		// A relative path, so the test must run with the bundle folder as its working directory.
		List<String> handled = topicsOf(new File("OSGI-INF/filterEventHandler.xml"));
		for (Event event : db.events) {
			// A component file without event.topics gives an empty list, and then every event
			// fails here.
			assertTrue(event.getTopic() + " not handled", handled.contains(event.getTopic()));
		}
		assertEquals("be/wellalix/ibs6/ort/Filter/REMOVED", db.events.get(1).getTopic());
	}

	@Test
	public void searchOfBookDatesAmountAndCounterpartyOnCheckedAccountsFindsTheMatchingTransactions() {
		FilterCriteria criteria = new FilterCriteria();
		// Book date between T-10D and T (relative dates).
		TransactionEntryDateCriterion bookDate = new TransactionEntryDateCriterion();
		bookDate.setRelativeStartDate("T-10D");
		bookDate.setRelativeEndDate("T");
		bookDate.setCondition(ConditionalOperator.BETWEEN);
		criteria.addCriterion(bookDate);
		// Debit, amount between 130 and 40: start is the smaller size, end the larger.
		AmountCriterion amount = new AmountCriterion();
		amount.setDebit(true);
		amount.setEntityAttribute(EntityAttribute.TRANSACTION_AMOUNT);
		amount.setCondition(ConditionalOperator.BETWEEN);
		amount.setStartNumber(new BigDecimal("40"));
		amount.setEndNumber(new BigDecimal("130"));
		criteria.addCriterion(amount);
		// Counterparty lines: "contains Delhaize" or "equals Electrabel".
		criteria.addCriterion(line(new CounterpartyCriterion(), EntityAttribute.TRANSACTION_COUNTERPARTY, null, ConditionalOperator.CONTAINS, "Delhaize", 0));
		criteria.addCriterion(line(new CounterpartyCriterion(), EntityAttribute.TRANSACTION_COUNTERPARTY, LogicalOperator.OR, ConditionalOperator.EQUALS, "Electrabel", 0));

		// Trace of debit 40 to 130, the last ten days, and Delhaize or Electrabel on main:
		// electricity -45.10 and groceries -120 match. Refund is a credit, big bill -200 is too
		// large, phone has another counterparty, old groceries is twenty days old and savings
		// groceries is on another account.
		List<Transaction> found = db.transactions.getByFilterCriteria(criteria, Collections.singletonList(main));

		List<String> descriptions = new ArrayList<String>();
		for (Transaction transaction : found) {
			descriptions.add(transaction.getDescription());
		}
		// The TreeSet sorts the descriptions and drops duplicates, so the order of the query
		// result does not matter.
		assertEquals("[electricity, groceries]", new TreeSet<String>(descriptions).toString());
	}

	/**
	 * A line on a new StringCriterion.
	 */
	private static StringCriterion line(EntityAttribute attribute, LogicalOperator operator, ConditionalOperator condition, String value, int order) {
		return line(new StringCriterion(), attribute, operator, condition, value, order);
	}

	/**
	 * Returns the criterion passed in, now filled, so a subclass such as CounterpartyCriterion
	 * keeps its type.
	 */
	private static StringCriterion line(StringCriterion criterion, EntityAttribute attribute, LogicalOperator operator,
			ConditionalOperator condition, String value, int order) {
		criterion.setEntityAttribute(attribute);
		criterion.setLogicalOperation(operator);
		criterion.setCondition(condition);
		criterion.setStringValue(value);
		criterion.setOrder(order);
		return criterion;
	}

	private static BankAccount account(String alias, String bank, String holder) {
		BankAccount account = new BankAccount();
		account.setAlias(alias);
		account.setBankService(bank);
		account.setBankAccountHolder(holder);
		account.setCurrency("EUR");
		account.setReportingDisplay(alias);
		// One non-derived IBAN representation, "BE" plus the alias, in a mutable ArrayList so the
		// entity can still change the list.
		account.setRepresentations(new ArrayList<AccountRepresentation>(
				Arrays.asList(new AccountRepresentation(false, AccountFormat.IBAN, "BE" + alias))));
		return account;
	}

	private static Statement statement(BankAccount account, int daysAgo, Transaction... transactions) {
		Statement statement = new Statement();
		statement.setBankAccount(account);
		// The number is the day offset, "1" or "20", so main's two statements get different
		// numbers.
		statement.setNumber(String.valueOf(daysAgo));
		statement.setCurrency("EUR");
		statement.setClosingBalanceDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		for (Transaction transaction : transactions) {
			transaction.setStatement(statement);
			// Both sides of the link are set: the transaction points to its statement and the
			// statement's list holds the transaction.
			statement.getTransactions().add(transaction);
		}
		return statement;
	}

	private static Transaction transaction(String description, String amount, String counterparty, int daysAgo) {
		Transaction transaction = new Transaction();
		transaction.setDescription(description);
		transaction.setAmount(new BigDecimal(amount));
		transaction.setCurrency("EUR");
		transaction.setCounterPartName(counterparty);
		// Entry date daysAgo days before now: 2 gives now minus 172,800,000 ms.
		transaction.setEntryDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		return transaction;
	}

	private static String aliases(Collection<BankAccount> accounts) {
		TreeSet<String> aliases = new TreeSet<String>();
		for (BankAccount account : accounts) {
			aliases.add(account.getAlias());
		}
		return aliases.toString();
	}

	/**
	 * Fails unless exactly one event was recorded, then returns that event.
	 */
	private static Event only(List<Event> events) {
		assertEquals(1, events.size());
		return events.get(0);
	}

	/** The topics the Declarative Services component registers its EventHandler for. */
	private static List<String> topicsOf(File component) throws Exception {
		NodeList properties = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(component)
				.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			if ("event.topics".equals(property.getAttribute("name"))) {
				// Topics are separated by any whitespace, so a multi-line value splits into single
				// topics; trim avoids an empty first entry.
				return Arrays.asList(property.getTextContent().trim().split("\\s+"));
			}
		}
		return Collections.emptyList();
	}
}
