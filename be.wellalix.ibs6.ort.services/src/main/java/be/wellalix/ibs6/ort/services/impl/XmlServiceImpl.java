/*
 * Streams XML from a URL or file with StAX, hands selected element subtrees to JAXB, and either
 * persists the resulting bank accounts and statements through the bound data service or returns
 * the unmarshalled object. Both parse methods open their own stream and their own JAXB context,
 * walk a reader that keeps only start, end and character events, and post an import-finished event
 * through the bound event admin once they succeed. The shared context field is written only by
 * createContext, and it is read by objectToXML and both xmlToObjectUseStream overloads.
 * createContext must therefore run before those three methods. containsElement just scans a file
 * for an element name.
 */
package be.wellalix.ibs6.ort.services.impl;

import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.BaseEntity;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.library.exception.BackEndException;
import be.wellalix.ibs6.ort.model.pojo.AccountWithStatement;
import be.wellalix.ibs6.ort.model.pojo.AccountsWithStatements;
import be.wellalix.ibs6.ort.services.DataService;
import be.wellalix.ibs6.ort.services.IllegalFileFormatException;
import be.wellalix.ibs6.ort.services.NoBankAccountInfoException;
import be.wellalix.ibs6.ort.services.XmlService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class XmlServiceImpl implements XmlService {

	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Null until createContext succeeds, so objectToXML and both xmlToObjectUseStream overloads
	 * throw NullPointerException if called before it.
	 */
	private JAXBContext context;

	/**
	 * Used by both parse methods without a null check, so they must run while a data service is
	 * bound.
	 */
	private DataService dataService;
	private EventAdmin eventAdmin;

	public void setDataService(DataService dataService) {
		this.dataService = dataService;
	}

	/**
	 * Clears the reference only when the service being unbound is the one held, so a replacement
	 * bound before the old one is released stays in place.
	 */
	public void unsetDataService(DataService dataService) {
		if (this.dataService == dataService) {
			this.dataService = null;
		}
	}

	public void setEventAdmin(EventAdmin eventAdmin) {
		this.eventAdmin = eventAdmin;
	}

	/**
	 * Same identity check as unsetDataService; once cleared, raiseImportFinishedEvent only logs an
	 * error.
	 */
	public void unsetEventAdmin(EventAdmin eventAdmin) {
		if (this.eventAdmin == eventAdmin) {
			this.eventAdmin = null;
		}
	}

	/**
	 * Returns each saved account's ibs6Id mapped to its balance date, and a repeated id keeps the
	 * last account's date. Throws BackEndException for a NOK status, NoBankAccountInfoException
	 * when accounts holds no bankAccountInfo, and IllegalFileFormatException when no accounts
	 * element is seen.
	 */
	@Override
	public Map<Long, Date> parseAndPersistAccounts(URL url) {
		logger.info("Parsing and persisting accounts from file " + url);

		Date startDate = new Date();
		int numberSavedAccounts = 0;
		boolean findBankAccountInfoElement = false;
		boolean findAccountsElement = false;
		Map<Long, Date> bankAccountsBalanceDates = new HashMap<Long, Date>();
		String status = null;
		String statusMessage = null;
		InputStream inputStream = null;

		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Turning off external entities stops the parser from loading entity content that the
		// document points to.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader xmlReader = null;
		try {
			inputStream = url.openStream();
			Unmarshaller unmarshaller = JAXBContext.newInstance(BankAccount.class).createUnmarshaller();
			xmlReader = inputFactory.createXMLStreamReader(inputStream);
			// Only start, end and character events pass, so comments, processing instructions and
			// whitespace-only events never reach the loop or the unmarshaller.
			XMLStreamReader filteredReader = inputFactory.createFilteredReader(xmlReader, new StreamFilter() {
				@Override
				public boolean accept(XMLStreamReader reader) {
					if (reader.isStartElement() || reader.isEndElement() || reader.isCharacters()) {
						return true;
					} else {
						return false;
					}
				}
			});

			// True when the unmarshaller has already moved the reader onto an unread event, so the
			// next turn must read that event instead of advancing past it.
			boolean onNextEvent = false;
			while (filteredReader.hasNext()) {
				int type = onNextEvent ? filteredReader.getEventType() : filteredReader.next();
				onNextEvent = false;
				if (type == XMLStreamConstants.START_ELEMENT) {
					if (filteredReader.getName().getLocalPart().equals("statusCode")) {
						// Reads through the underlying reader, which the filtered one wraps, and
						// leaves both on the closing statusCode tag. Only the exact value NOK
						// changes status; any other value leaves it null.
						String value = xmlReader.getElementText();
						if (value.equals("NOK")) {
							status = "NOK";
						}
					}
					if (filteredReader.getName().getLocalPart().equals("statusMessage")) {
						statusMessage = xmlReader.getElementText();
					}
					if (filteredReader.getName().getLocalPart().equals("accounts")) {
						findAccountsElement = true;
					}
					if (filteredReader.getName().getLocalPart().equals("bankAccountInfo")) {
						findBankAccountInfoElement = true;
						// Unmarshalling consumes the whole bankAccountInfo subtree and leaves the
						// reader on the event after it, which the next turn takes without next():
						// calling it would skip an adjacent bankAccountInfo.
						@SuppressWarnings("unchecked")
						JAXBElement<BankAccount> result = (JAXBElement<BankAccount>) unmarshaller.unmarshal(filteredReader,
								BankAccount.class);
						onNextEvent = true;
						// A null result is thrown as RuntimeException, and the outer catch
						// rethrows it unchanged.
						if (result != null) {
							BankAccount bankAccount = result.getValue();
							try {
								// A failed save is logged and rethrown, which ends the whole
								// import at that account; accounts saved before it are not undone
								// here.
								dataService.saveOrUpdate(bankAccount);
								bankAccountsBalanceDates.put(bankAccount.getIbs6Id(), bankAccount.getBalanceDate());
								numberSavedAccounts++;
							} catch (Exception e) {
								logger.error("Failed persisting the BankAccount " + bankAccount, e);
								throw e;
							} finally {
								bankAccount = null;
								result = null;
							}
						} else {
							throw new RuntimeException("No result found");
						}
					}
				} else if (type == XMLStreamConstants.END_ELEMENT) {
					// Parsing stops at the closing accounts tag, so nothing after it is read,
					// including a statusCode placed after the accounts.
					if (filteredReader.getName().getLocalPart().equals("accounts")) {
						break;
					}
				}
			}
			// The status is judged only after the loop, so any account that came before a NOK
			// status has already been saved when BackEndException is thrown.
			if ("NOK".equals(status)) {
				logger.error("BackEndException: " + statusMessage);
				throw new BackEndException(statusMessage);
			}
			// The NOK check runs first, so a NOK file with an empty accounts element reports
			// BackEndException and not NoBankAccountInfoException.
			if (findAccountsElement && !findBankAccountInfoElement) {
				throw new NoBankAccountInfoException(url.toString());
			}
			if (!findAccountsElement) {
				throw new IllegalFileFormatException(url.toString());
			}

			filteredReader.close();
			// Integer division truncates, so for example 2,900 ms is logged as 2 seconds.
			long durationInSeconds = (new Date().getTime() - startDate.getTime()) / (1000L);
			logger.info("Parsed and persisted " + numberSavedAccounts + " BankAccounts in " + durationInSeconds + " seconds");
			// The event's entity property is BankAccount.class, so listeners can tell an account
			// import from a statement import, which sends null.
			raiseImportFinishedEvent(BankAccount.class);
			return bankAccountsBalanceDates;
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.fatal(e, e);
			throw new NoBankAccountInfoException(url.toString());
		} catch (Exception e) {
			logger.fatal(e, e);
			// Unchecked exceptions pass through unchanged, while checked ones such as
			// XMLStreamException, JAXBException or IOException become IllegalFileFormatException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new IllegalFileFormatException(url.toString());
		} finally {
			xmlReader = null;
			inputFactory = null;

			url = null;
			if (inputStream != null) {
				// A failure while closing is thrown as RuntimeException, and it takes the place of
				// any exception already leaving the try block.
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.fatal(e, e);
					throw new RuntimeException(e);
				}
				inputStream = null;
			}
		}
	}

	/**
	 * Unlike the account import, a failure on one accountWithStatement entry is logged and
	 * skipped, and the scan goes on to the next entry. Only stream, parse and unmarshalling errors
	 * end the import.
	 */
	@Override
	public void parseAndPersistStatements(URL statementUrl) {
		logger.info("Parsing and persisting statments from file " + statementUrl);
		Date startDate = new Date();
		int numberSavedStatements = 0;
		InputStream inputStream = null;
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader xmlReader = null;
		BankAccount bankAccount = null;

		try {
			inputStream = statementUrl.openStream();
			Unmarshaller unmarshaller = JAXBContext.newInstance(AccountsWithStatements.class).createUnmarshaller();

			xmlReader = inputFactory.createXMLStreamReader(inputStream);
			XMLStreamReader filteredReader = inputFactory.createFilteredReader(xmlReader, new StreamFilter() {
				@Override
				public boolean accept(XMLStreamReader reader) {
					if (reader.isStartElement() || reader.isEndElement() || reader.isCharacters()) {
						return true;
					} else {
						return false;
					}
				}
			});
			// The first next() primes the event type, because the do-while tests the current type
			// before it advances.
			int type = -1;
			if (filteredReader.hasNext()) {
				type = filteredReader.next();
			}
			do {
				if (type == XMLStreamConstants.START_ELEMENT) {
					if (filteredReader.getName().getLocalPart().equals("accountWithStatement")) {
						@SuppressWarnings("unchecked")
						JAXBElement<AccountWithStatement> result = (JAXBElement<AccountWithStatement>) unmarshaller.unmarshal(filteredReader,
								AccountWithStatement.class);
						AccountWithStatement accountWithStatements = result.getValue();
						result = null;

						if (accountWithStatements != null && accountWithStatements.getStatements() != null) {
							Iterator<Statement> iterator = accountWithStatements.getStatements().iterator();
							// Statements without a closing balance date are removed through the
							// iterator, so they are never saved; this needs a modifiable list.
							while (iterator.hasNext()) {
								Statement statement = iterator.next();
								if (statement.getClosingBalanceDate() == null) {
									iterator.remove();
								}
							}
							try {
								// An ibs6Id takes precedence, and the display and bank-service
								// pair is used only when the id is absent.
								if (accountWithStatements.getIbs6Id() != null) {
									bankAccount = dataService.getBankAccountByIbs6Id(accountWithStatements.getIbs6Id());
								} else {
									bankAccount = dataService.getBankAccountByReportingDisplayAndBankService(
											accountWithStatements.getBankAccount(), accountWithStatements.getBankService());
								}
								// With no matching account, the entry's statements are only logged
								// and none of them is saved.
								if (bankAccount != null) {
									for (Statement statement : accountWithStatements.getStatements()) {
										// Leading zeros and spaces are stripped in any mix, so " 0
										// 07" becomes "7".
										statement.setNumber(this.removeLeadingChars(statement.getNumber(), '0', ' '));
										statement.setBankAccount(bankAccount);
										// If one save throws, the statements already saved for
										// this entry stay saved, the rest are skipped, and the
										// catch below logs the entry.
										dataService.saveOrUpdate(statement);
										numberSavedStatements++;
									}
								} else {
									logger.error("Failed to save the statements because we couldn't find a maching BankAccount '"
											+ accountWithStatements.getBankAccount() + "' / BankService '"
											+ accountWithStatements.getBankService()
											+ "' / Ibs6Id '" + accountWithStatements.getIbs6Id() + "'");
								}
							} catch (Exception e) {
								logger.error("Failed to save the account with statements " + accountWithStatements.getBankAccount(), e);
							}
						}
						// Unmarshalling has already moved the reader past the subtree, so its
						// current event is taken as is; calling next() here could skip an adjacent
						// accountWithStatement.
						type = filteredReader.getEventType();
					} else {
						type = filteredReader.next();
					}
				} else {
					type = filteredReader.next();
				}
			} while (filteredReader.hasNext());

			filteredReader.close();
			long durationInSeconds = (new Date().getTime() - startDate.getTime()) / (1000L);
			logger.info("Parsed and persisted " + numberSavedStatements + " Statements in " + durationInSeconds + " seconds");
			// A null entity marks this event as the statement import.
			raiseImportFinishedEvent(null);
		} catch (Exception e) {
			logger.fatal(e, e);
			if (e instanceof RuntimeException) {
				throw ((RuntimeException) e);
			}
			throw new IllegalFileFormatException(statementUrl.toString());
		} finally {
			statementUrl = null;

			xmlReader = null;
			inputFactory = null;

			bankAccount = null;

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.fatal(e, e);
					throw new RuntimeException(e);
				}
				inputStream = null;
			}
		}
	}

	/**
	 * Removes the given leading characters from a string. If the leadingChars
	 * parameter contains more than one character, every one of them will be
	 * removed from the start of the string, in any order, until a character
	 * that is not in the list is found.
	 * 
	 * @param value
	 *            the string value we want to remove characters from
	 * @param leadingChars
	 *            the characters we want to remove
	 * @return the new string after removing the leading characters
	 */
	private String removeLeadingChars(String value, Character... leadingChars) {
		// Each pass removes at most one matching first character and repeats while the last pass
		// matched. With '0' and ' ', "00 12" becomes "12" and "000" becomes "". A null value
		// throws NullPointerException from the StringBuilder constructor.
		StringBuilder stringBuilder = new StringBuilder(value);
		boolean found = true;
		while (stringBuilder.length() > 0 && found) {
			found = false;
			char firstChar = stringBuilder.charAt(0);
			for (int i = 0; i < leadingChars.length; i++) {
				if (firstChar == leadingChars[i].charValue()) {
					stringBuilder.deleteCharAt(0);
					found = true;
					break;
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Version with XMLStreamReader
	 */
	@Override
	public Object xmlToObjectUseStream(File file, String startElement, Class<?> clazz) throws FileNotFoundException, FactoryConfigurationError, JAXBException, XMLStreamException,
			IOException {
		// Returns the first element whose local name is startElement, unmarshalled as clazz with
		// the shared context, or null if no such element is found. The current event is checked
		// before next(), so an element the reader is already on is not skipped.
		JAXBElement<?> result = null;

		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		FileInputStream fileInputStream = new FileInputStream(file);

		// The shared context must come from createContext and must know clazz.
		Unmarshaller unmarshaller = context.createUnmarshaller();
		XMLStreamReader xmlReader = xif.createXMLStreamReader(fileInputStream);
		XMLStreamReader filteredReader = xif.createFilteredReader(xmlReader, new StreamFilter() {
			@Override
			public boolean accept(XMLStreamReader reader) {
				if (reader.isStartElement() || reader.isEndElement() || reader.isCharacters()) {
					return true;
				} else {
					return false;
				}
			}
		});
		int type = -1;
		while (filteredReader.hasNext()) {
			type = filteredReader.getEventType();
			if (type == XMLStreamConstants.START_ELEMENT) {
				// Only the local name is compared, so an element with that name in any namespace
				// matches.
				if (filteredReader.getName().getLocalPart().equals(startElement)) {
					result = unmarshaller.unmarshal(filteredReader, clazz);
					break;
				}
			}
			type = filteredReader.next();
		}
		filteredReader.close();

		fileInputStream.close();
		fileInputStream = null;

		return result;
	}

	@Override
	public JAXBContext createContext(Class<?>... args) {
		try {
			// A new call replaces the context for all later marshalling and unmarshalling in this
			// instance.
			context = JAXBContext.newInstance(args);
		} catch (JAXBException e) {
			// On failure the trace is printed and the previous context is returned unchanged, or
			// null if none was ever set.
			e.printStackTrace();
		}
		return context;
	}

	@Override
	public void objectToXML(File file, Object bean) {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));

			marshaller.marshal(bean, outputStream);
		} catch (Exception e) {
			logger.error(e, e);
			throw new RuntimeException(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error(e);
					throw new RuntimeException(e);
				}
				outputStream = null;
			}
		}
	}

	@Override
	public Object xmlToObjectUseStream(URL fileUrl, String startElement, Class<?> clazz) throws FileNotFoundException, javax.xml.parsers.FactoryConfigurationError, JAXBException, XMLStreamException,
			IOException {
		// Same scan as the File overload, but the stream is opened from the URL.
		JAXBElement<?> result = null;

		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		InputStream inputStream = fileUrl.openStream();

		Unmarshaller unmarshaller = context.createUnmarshaller();
		XMLStreamReader xmlReader = xif.createXMLStreamReader(inputStream);

		XMLStreamReader filteredReader = xif.createFilteredReader(xmlReader, new StreamFilter() {
			@Override
			public boolean accept(XMLStreamReader reader) {
				if (reader.isStartElement() || reader.isEndElement() || reader.isCharacters()) {
					return true;
				} else {
					return false;
				}
			}
		});
		int type = -1;
		while (filteredReader.hasNext()) {
			type = filteredReader.getEventType();
			if (type == XMLStreamConstants.START_ELEMENT) {
				if (filteredReader.getName().getLocalPart().equals(startElement)) {
					result = unmarshaller.unmarshal(filteredReader, clazz);
					break;
				}
			}
			type = filteredReader.next();
		}
		filteredReader.close();

		inputStream.close();

		return result;
	}

	/**
	 * Version with XMLStreamReader
	 */
	@Override
	public boolean containsElement(File file, String elementName) throws JAXBException, XMLStreamException, IOException {

		// Returns true at the first start element with that local name; the file is read through
		// FileReader, which uses the platform's default charset.
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		FileReader fileReader = new FileReader(file);
		XMLStreamReader xmlReader = xif.createXMLStreamReader(fileReader);

		XMLStreamReader filteredReader = xif.createFilteredReader(xmlReader, new StreamFilter() {
			@Override
			public boolean accept(XMLStreamReader reader) {
				if (reader.isStartElement() || reader.isEndElement() || reader.isCharacters()) {
					return true;
				} else {
					return false;
				}
			}
		});
		int type = -1;
		while (filteredReader.hasNext()) {
			type = filteredReader.getEventType();
			if (type == XMLStreamConstants.START_ELEMENT) {
				if (filteredReader.getName().getLocalPart().equals(elementName)) {
					filteredReader.close();
					fileReader.close();
					return true;
				}
			}
			type = filteredReader.next();
		}
		filteredReader.close();

		fileReader.close();
		fileReader = null;

		return false;
	}

	/**
	 * postEvent delivers the event asynchronously. The entity property holds the imported entity
	 * class, or null for the statement import.
	 */
	private void raiseImportFinishedEvent(Class<? extends BaseEntity> clazz) {
		if (eventAdmin != null) {
			logger.debug("Raising import finised event");
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("entity", clazz);
			Event event = new Event("be/isabel/ibs6/ort/import/FINISED", properties);
			eventAdmin.postEvent(event);
		} else {
			logger.error("Failed to raise event due to missing eventAdmin");
		}
	}
}
