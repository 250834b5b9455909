/*
 * Stores one account with four monthly statements in a prepared TestDatabase and reads them back
 * in pages through getByBankAccount(account, count, offset). The first page holds two statements
 * and every later page holds one, with the offset growing until a page comes back empty. The paged
 * list must be newest first and match BankAccount.getStatements element for element. Statement
 * numbers are compared as list text, so a wrong order shows in the failure message.
 */
package be.wellalix.ibs6.ort.accountinfo;

import static org.junit.Assert.assertEquals;

import be.wellalix.ibs6.ort.dal.TestDatabase;
import be.wellalix.ibs6.ort.model.AccountRepresentation;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.pojo.AccountFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The statements StatementView pages through, read as the view reads them (the view itself
 * needs the workbench). It keeps one list, newest first, and browses it by index: it opens with the
 * two newest statements, "previous" appends one older statement at a time, and "first" and "go to
 * date" replace the list by all statements of the account (BankAccount.getStatements) and keep
 * browsing by the same indexes.
 */
public class StatementPagingTest {

	@Test
	public void pagesAndAllStatementsOfTheAccountComeNewestFirst() throws Exception {
		TestDatabase db = new TestDatabase("paging").prepare();
		BankAccount account = new BankAccount();
		account.setAlias("Main");
		account.setReportingDisplay("BE68 5390 0754 7034");
		account.setRepresentations(new ArrayList<AccountRepresentation>(
				Arrays.asList(new AccountRepresentation(false, AccountFormat.IBAN, "BE68539007547034"))));
		db.persist(account);
		// An import stores an account's statements oldest first.
		for (String date : new String[] { "31/01/2024", "29/02/2024", "31/03/2024", "30/04/2024" }) {
			Statement statement = new Statement();
			statement.setBankAccount(account);
			// The number is the month of the date: "31/01/2024" gives "01", so numbers 01 to 04
			// show the order.
			statement.setNumber(date.substring(3, 5));
			statement.setClosingBalanceDate(new SimpleDateFormat("dd/MM/yyyy").parse(date));
			db.persist(statement);
		}
		// The reads below go through db.bankAccounts and db.statements after clear(), not through
		// the objects built above.
		db.clear();

		// StatementView.setValuesInJob, then "previous" until nothing older comes.
		BankAccount shown = db.bankAccounts.get(account.getId());
		// Opening page: two statements from offset 0, copied into an ArrayList so that later pages
		// can be appended.
		List<Statement> statements = new ArrayList<Statement>(db.statements.getByBankAccount(shown, 2, 0));
		// offset counts the statements already fetched.
		int offset = 2;
		// With four statements, offset 2 gives 02, offset 3 gives 01, and offset 4 gives an empty
		// page that ends the loop.
		for (List<Statement> page; !(page = db.statements.getByBankAccount(shown, 1, offset)).isEmpty(); offset += page.size()) {
			statements.addAll(page);
		}
		assertEquals("[04, 03, 02, 01]", numbers(statements));
		// "first" shows the last index of this list as the oldest statement.
		assertEquals(numbers(statements), numbers(shown.getStatements()));
	}

	/**
	 * Joins the statement numbers in list order, e.g. "[04, 03, 02, 01]".
	 */
	private static String numbers(List<Statement> statements) {
		List<String> numbers = new ArrayList<String>();
		for (Statement statement : statements) {
			numbers.add(statement.getNumber());
		}
		return numbers.toString();
	}
}
