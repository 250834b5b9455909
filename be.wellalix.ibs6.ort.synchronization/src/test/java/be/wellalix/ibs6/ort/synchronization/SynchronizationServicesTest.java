/*
 * Wires the IBS5 import and the IBS6 synchronization by hand on a fresh Derby database for each
 * test, then checks the stored rows with plain JDBC. Class setup clears the data folder, sends
 * Derby's log and the temporary folder there, and installs an activator whose preference store
 * lives in memory. Before each test, wire builds an environment pointing into a folder named after
 * the test, plus an EventAdmin proxy that records topics. It then prepares the database and binds
 * the DAOs and the XML service. The CIS facade answers from class-path files and records each
 * request.
 */
package be.wellalix.ibs6.ort.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.wellalix.ibs6.ort.cis.facade.CisFacadeService;
import be.wellalix.ibs6.ort.dal.EntityAttributeCacheLoader;
import be.wellalix.ibs6.ort.dal.jpa.EntityManagerProviderImpl;
import be.wellalix.ibs6.ort.dal.jpa.JpaBankAccountDao;
import be.wellalix.ibs6.ort.dal.jpa.JpaStatementDao;
import be.wellalix.ibs6.ort.dal.jpa.JpaSynchronizeDao;
import be.wellalix.ibs6.ort.dal.jpa.JpaTransactionDao;
import be.wellalix.ibs6.ort.database.DatabaseManager;
import be.wellalix.ibs6.ort.database.DatabaseOutsideOsgi;
import be.wellalix.ibs6.ort.database.DatabaseProperties;
import be.wellalix.ibs6.ort.ibs5.facade.impl.IBS5FacadeServiceImpl;
import be.wellalix.ibs6.ort.model.Synchronize;
import be.wellalix.ibs6.ort.services.impl.DataServiceImpl;
import be.wellalix.ibs6.ort.services.impl.XmlServiceImpl;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The IBS5 import and the IBS6 synchronization through the program's services, bound as their
 * OSGI-INF components bind them, on a Derby database prepared by DatabaseManager in target/, one per
 * test. Outside OSGi the statics of DatabaseActivator and SynchronizationActivator are filled by
 * reflection; the environment, EventAdmin and CIS facade are plain stand-ins, and the optional
 * EventAdmin of the DAOs is left unbound.
 */
public class SynchronizationServicesTest {

	/**
	 * Resolved once at class load against the working directory, and each test folder is a child
	 * of it.
	 */
	private static final File DATA = new File("target/synchronization").getAbsoluteFile();
	/** The sample IBS5 export that the stand-in extractor hands out. */
	private static final File IBS5_EXPORT = new File("../stubs/ibs5-export.xml");

	/**
	 * Gives the running method's name, which wire uses for the folder, so each test gets its own
	 * database.
	 */
	@Rule
	public TestName test = new TestName();

	/**
	 * Synchronized so that topics added by the proxy from whichever thread posts an event are not
	 * lost.
	 */
	private final List<String> topics = Collections.synchronizedList(new ArrayList<String>());
	private IsabelEnvironment environment;
	private EventAdmin eventAdmin;
	private DatabaseProperties db;
	private XmlServiceImpl xmlService;
	private JpaSynchronizeDao synchronizeDao;
	private EntityAttributeCacheLoader cacheLoader;

	@BeforeClass
	public static void outsideOsgi() throws Exception {
		// Cleared first so that databases and files from earlier runs cannot change the results.
		FileUtils.deleteDirectory(DATA);
		DATA.mkdirs();
		System.setProperty("derby.stream.error.file", new File(DATA, "derby.log").getPath());
		// the synchronization deletes the ort*.xml files of the temporary folder
		System.setProperty("java.io.tmpdir", DATA.getPath());
		final IPreferenceStore preferences = new PreferenceStore();
		// A null target sets the static field; this instance is created once, so its in-memory
		// preferences are shared by all tests of the class.
		DatabaseOutsideOsgi.setField(SynchronizationActivator.class, null, "plugin", new SynchronizationActivator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return preferences;
			}
		});
	}

	@Before
	public void wire() throws Exception {
		File folder = new File(DATA, test.getMethodName());
		new File(folder, "temp").mkdirs();
		// getInstanceLocation ends with the separator, unlike the other paths. Any other method
		// answers null, which fails with a NullPointerException if its return type is primitive.
		environment = stub(IsabelEnvironment.class, m -> {
			switch (m) {
			case "getDatabaseLocation": return new File(folder, "db").getPath();
			case "getTempLocation": return new File(folder, "temp").getPath();
			case "getInstanceLocation": return folder.getPath() + File.separator;
			case "getConfig": return new Properties();
			default: return null;
			}
		});
		// Every EventAdmin method returns void, so null is a valid answer. Only calls whose first
		// argument is an Event are recorded.
		eventAdmin = (EventAdmin) Proxy.newProxyInstance(EventAdmin.class.getClassLoader(), new Class<?>[] { EventAdmin.class },
				(proxy, method, args) -> {
					if (args != null && args[0] instanceof Event) {
						topics.add(((Event) args[0]).getTopic());
					}
					return null;
				});
		// Must follow the environment stub, because prepareDatabase reads its database location.
		prepareDatabase();

		// A single provider is bound to every DAO, so they all work on the same persistence setup.
		EntityManagerProviderImpl entityManagerProvider = new EntityManagerProviderImpl();
		JpaBankAccountDao bankAccountDao = new JpaBankAccountDao();
		bankAccountDao.bindEntityManagerProvider(entityManagerProvider);
		JpaStatementDao statementDao = new JpaStatementDao();
		statementDao.bindEntityManagerProvider(entityManagerProvider);
		JpaTransactionDao transactionDao = new JpaTransactionDao();
		transactionDao.bindEntityManagerProvider(entityManagerProvider);
		transactionDao.bindBankAccountDao(bankAccountDao);
		synchronizeDao = new JpaSynchronizeDao();
		synchronizeDao.bindEntityManagerProvider(entityManagerProvider);
		cacheLoader = new EntityAttributeCacheLoader();
		cacheLoader.bindBankAccountDao(bankAccountDao);
		cacheLoader.bindStatementDao(statementDao);
		cacheLoader.bindTransactionDao(transactionDao);
		DataServiceImpl dataService = new DataServiceImpl();
		dataService.setBankAccountDao(bankAccountDao);
		dataService.setStatementDao(statementDao);
		xmlService = new XmlServiceImpl();
		xmlService.setDataService(dataService);
		// Events posted by the XML service also land in topics.
		xmlService.setEventAdmin(eventAdmin);
	}

	@Test
	public void ibs5ExportIsImportedOnceWithDerivedRepresentationsAndTheImportIsDone() throws Exception {
		IBS5FacadeServiceImpl facade = new IBS5FacadeServiceImpl();
		facade.bindIsabelEnvironment(environment);
		Ibs5SynchronizationServiceImpl ibs5 = new Ibs5SynchronizationServiceImpl();
		ibs5.bindXmlService(xmlService);
		ibs5.bindIbs5FacadeService(facade);
		// Marks the import as pending; the final assertion expects the runs to clear it.
		ibs5.setToImportIbs5Data();

		// The same export is imported twice with identical expectations, so the second run must
		// not add duplicate rows.
		for (int run = 1; run <= 2; run++) {
			ibs5.synchronizeIbs5Data(new NullProgressMonitor(), IBS5_EXPORT.toURI().toURL());
			// column returns sorted values, so each expected list is written in string order.
			assertEquals("run " + run, List.of("063-1234567-83", "BE68 5390 0754 7034"), column("REPORTINGDISPLAY", "BANKACCOUNT"));
			// the IBAN and the BE_M as exported, the others derived from them
			assertEquals("run " + run, List.of("063-1234567-83", "063123456783", "539007547034", "BE14063123456783", "BE68539007547034"),
					column("REPRESENTATION", "ACCOUNTREPRESENTATION"));
			assertEquals("run " + run, List.of("105", "21", "22"), column("NUMBER", "STATEMENT"));
			assertEquals("run " + run, List.of("IBS5-105-1", "IBS5-21-1", "IBS5-22-1", "IBS5-22-2"),
					column("TRANSACTIONREFERENCE", "STTRANSACTION"));
		}
		assertFalse(ibs5.importIbs5Data());
	}

	@Test
	public void ibs6SynchronizationTakesFourMonthsIn14DayPeriodsRecordsItAndRefreshes() throws Exception {
		RecordingCisFacade cis = new RecordingCisFacade();
		Ibs6SynchronizationServiceImpl ibs6 = ibs6Synchronization(cis);
		// Taken in UTC just before the run; the service reads its own clock, hence the one-minute
		// tolerance below.
		Calendar fourMonthsAgo = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
		fourMonthsAgo.add(Calendar.MONTH, -4);

		ibs6.synchronizeIBS6Data(new NullProgressMonitor());

		List<Calendar[]> periods = cis.periods;
		// from is the start of the first requested period and to is the end of the last.
		Calendar from = periods.get(0)[0];
		Calendar to = periods.get(periods.size() - 1)[1];
		assertTrue(Math.abs(from.getTimeInMillis() - fourMonthsAgo.getTimeInMillis()) < 60000);
		// Period i starts at from plus 14·i days and ends 13 days later, except the last, which
		// ends at to. For example, i = 2 covers days 28 to 41.
		for (int i = 0; i < periods.size(); i++) {
			Calendar expectedFrom = (Calendar) from.clone();
			expectedFrom.add(Calendar.DATE, 14 * i);
			Calendar expectedTo = (Calendar) expectedFrom.clone();
			expectedTo.add(Calendar.DATE, 13);
			assertEquals(expectedFrom.getTime(), periods.get(i)[0].getTime());
			assertEquals(i < periods.size() - 1 ? expectedTo.getTime() : to.getTime(), periods.get(i)[1].getTime());
		}
		// Four months of 120 to 123 days give nine periods: the last starts at day 112, not after
		// the end, and day 126 lies past it.
		Calendar afterLast = (Calendar) from.clone();
		afterLast.add(Calendar.DATE, 14 * periods.size());
		assertTrue("the periods end at the end and not before", afterLast.after(to) && !periods.get(periods.size() - 1)[0].after(to));
		// accounts holds the sorted account list of the last request only.
		assertEquals(List.of(1001L, 1002L), cis.accounts);

		// The latest Synchronize record must span exactly from the first start to the last end.
		Synchronize latest = synchronizeDao.getLatest();
		assertEquals(from.getTime(), latest.getFromDate());
		assertEquals(to.getTime(), latest.getToDate());
		assertEquals(to.getTime(), ibs6.getLastSynchronizeDate());
		assertTrue(topics.contains("be/isabel/ibs6/ort/BankAccount/REFRESH"));
		assertEquals(List.of("1001", "1002"), column("IBS6ID", "BANKACCOUNT"));
		assertEquals(List.of("12", "47", "48"), column("NUMBER", "STATEMENT"));
	}

	@Test
	public void ibs6SynchronizationDoesNotRunWhileAnotherRunHoldsTheLockFile() throws Exception {
		RecordingCisFacade cis = new RecordingCisFacade();
		File syncLock = new File(environment.getDatabaseLocation(), "sync.lck");
		// The lock is held by this JVM; try-with-resources releases it and closes the channel when
		// the block ends.
		try (FileChannel channel = FileChannel.open(syncLock.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				FileLock lock = channel.lock()) {
			// in the same program the held lock refuses the second run at once; another process waits
			ibs6Synchronization(cis).synchronizeIBS6Data(new NullProgressMonitor());
			fail("synchronized while the lock file was held");
		} catch (OverlappingFileLockException e) {
			// No period was requested, so the refusal came before any CIS call.
			assertTrue(cis.periods.isEmpty());
		}
	}

	/**
	 * Each call builds a new service on the fields set by wire.
	 */
	private Ibs6SynchronizationServiceImpl ibs6Synchronization(CisFacadeService cis) {
		Ibs6SynchronizationServiceImpl ibs6 = new Ibs6SynchronizationServiceImpl();
		ibs6.bindIsabelEnvironment(environment);
		ibs6.bindSynchronizeDao(synchronizeDao);
		ibs6.bindCisFacadeService(cis);
		ibs6.bindEntityAttributeCacheLoader(cacheLoader);
		ibs6.bindEventAdmin(eventAdmin);
		ibs6.bindXmlService(xmlService);
		return ibs6;
	}

	/**
	 * The CIS facade where the CIS library cannot run, like MockCisFacadeServiceImpl: the files the
	 * cis.facade bundle ships, taken here from the class path. It records what it is asked.
	 */
	private static class RecordingCisFacade implements CisFacadeService {
		/**
		 * The calendars are cloned, so later changes to the passed objects do not alter what was
		 * recorded.
		 */
		final List<Calendar[]> periods = new ArrayList<Calendar[]>();
		/**
		 * Null until the first request, then replaced on each request.
		 */
		List<Long> accounts;

		@Override
		public URL getReportingAccountList(Calendar fromDate, boolean keepResponseFile) {
			return getClass().getResource("/XML/CIS_11.xml");
		}

		@Override
		public List<URL> getStatementsAndTransactions(List<Long> cisAccounts, Calendar fromDate, Calendar toDate,
				boolean keepResponseFile, boolean lastVersion) {
			// Copied before sorting, so the caller's list keeps its order and the request order
			// does not affect assertions.
			accounts = new ArrayList<Long>(cisAccounts);
			Collections.sort(accounts);
			periods.add(new Calendar[] { (Calendar) fromDate.clone(), (Calendar) toDate.clone() });
			// Every period gets the same response file.
			return List.of(getClass().getResource("/XML/ststtxts_resp2.xml"));
		}

		@Override
		public void closeSession() {
		}
	}

	/**
	 * The database of the plugin.xml contribution of the database bundle, in the test's folder,
	 * created and updated with the bundle's scripts as at a start.
	 */
	private void prepareDatabase() throws Exception {
		// Kept in a field because column opens its own connections with its URL, user, password
		// and schema.
		db = DatabaseOutsideOsgi.properties(new File(environment.getDatabaseLocation()));
		DatabaseOutsideOsgi.activate(environment, db);
		new DatabaseManager(db).prepareDatabase(new NullProgressMonitor());
	}

	/** The sorted values of one column of a table. */
	private List<String> column(String column, String table) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection con = DriverManager.getConnection(db.connectionURL, db.username, db.password);
				ResultSet rs = con.createStatement().executeQuery("SELECT " + column + " FROM " + db.schema + "." + table)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		// Sorted because a SELECT without ORDER BY returns rows in no defined order.
		Collections.sort(values);
		return values;
	}

	/** An instance of the interface whose methods answer by name; the answer null stands for none. */
	private static <T> T stub(Class<T> type, java.util.function.Function<String, Object> answers) {
		// Every method goes through answers by its name alone, including those of Object such as
		// toString.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.apply(method.getName())));
	}
}
