/*
 * Each test writes a small response to a temporary file and passes its URL to
 * parseAndPersistAccounts. Before each test the service gets a proxy DataService that answers
 * every call with null. For saveOrUpdate with a BankAccount, the proxy also records the account's
 * reporting display, so the saves can be compared in call order.
 */
package be.wellalix.ibs6.ort.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.library.exception.BackEndException;
import be.wellalix.ibs6.ort.services.DataService;
import be.wellalix.ibs6.ort.services.NoBankAccountInfoException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The account import of XmlServiceImpl on the error paths of a response and on accounts that follow
 * each other without white space. The accounts it would save are only recorded.
 */
public class XmlServiceImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by the proxy in call order; it is a fresh list per test, since JUnit creates a new
	 * instance for each test method.
	 */
	private final List<String> saved = new ArrayList<String>();
	private final XmlServiceImpl xmlService = new XmlServiceImpl();

	@Before
	public void wire() {
		xmlService.setDataService((DataService) Proxy.newProxyInstance(DataService.class.getClassLoader(),
				new Class<?>[] { DataService.class }, (proxy, method, args) -> {
					// Only saveOrUpdate calls with a BankAccount are recorded; any other
					// DataService call is ignored.
					if (method.getName().equals("saveOrUpdate") && args[0] instanceof BankAccount) {
						saved.add(((BankAccount) args[0]).getReportingDisplay());
					}
					// null is the answer for every method, which works for void and object
					// results; a method with a primitive result would fail on it.
					return null;
				}));
	}

	@Test
	public void nokResponseGivesBackEndExceptionWithItsMessage() throws Exception {
		URL response = file("<response><statusCode>NOK</statusCode>"
				+ "<statusMessage>Exception.MC_CISUserNotSubscribedToApplicationModule</statusMessage></response>");
		try {
			xmlService.parseAndPersistAccounts(response);
			fail("a NOK response must not pass");
		}
		catch (BackEndException e) {
			// The exception's message is the statusMessage of the response, unchanged.
			assertEquals("Exception.MC_CISUserNotSubscribedToApplicationModule", e.getMessage());
		}
	}

	@Test(expected = NoBankAccountInfoException.class)
	public void accountsWithoutAnyAccountGiveNoBankAccountInfoException() throws Exception {
		// An OK status with an accounts element holding only a line break counts as no account at
		// all.
		xmlService.parseAndPersistAccounts(file("<response><statusCode>OK</statusCode><accounts>\n</accounts></response>"));
	}

	@Test
	public void adjacentAccountsAreAllSaved() throws Exception {
		xmlService.parseAndPersistAccounts(file("<response><accounts>"
				+ "<bankAccountInfo><reportingDisplay>A</reportingDisplay></bankAccountInfo>"
				+ "<bankAccountInfo><reportingDisplay>B</reportingDisplay></bankAccountInfo>"
				+ "<bankAccountInfo><reportingDisplay>C</reportingDisplay></bankAccountInfo>"
				+ "</accounts></response>"));
		// Saves follow document order A, B, C; an account that was skipped would leave the list
		// short.
		assertEquals(List.of("A", "B", "C"), saved);
	}

	/**
	 * Each call creates a new file in the rule's folder, which is removed after the test.
	 */
	private URL file(String xml) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toURL();
	}
}
