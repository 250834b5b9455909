/*
 * Gives each test class its own empty Derby database and the six DAOs bound to it, built by the
 * constructor and then prepare(), in that order. The constructor only sets up the folder, the
 * properties and the activator statics. prepare() builds the schema and binds the DAOs, so DAO
 * calls work only after it. persist, count and execute reach the rows past the DAOs, and close()
 * ends the factory and shuts this database down.
 */
package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.dal.jpa.*;
import be.wellalix.ibs6.ort.database.DatabaseManager;
import be.wellalix.ibs6.ort.database.DatabaseOutsideOsgi;
import be.wellalix.ibs6.ort.database.DatabaseProperties;
import be.wellalix.ibs6.ort.model.criteria.*;

import java.io.File;
import java.sql.*;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * A Derby database in target/databases, made and brought up to date by DatabaseManager as the
 * program does, with the DAOs wired to it as Declarative Services wires them (OSGI-INF/*.xml).
 * Runs without OSGi, as the database bundle's DatabaseManagerTest: the statics DatabaseManager and
 * EntityManagerProviderImpl read from DatabaseActivator are filled by reflection (DatabaseOutsideOsgi
 * of the database bundle's test-jar), with the bundle location of the database bundle on the class
 * path, so its own scripts are run. This module's test-jar gives it to the tests of the parts above.
 */
public class TestDatabase {

	private static final File ROOT = new File("target/databases").getAbsoluteFile();

	public final DatabaseProperties properties;
	public final EntityManagerProviderImpl provider = new EntityManagerProviderImpl();
	/** What the DAOs posted, in order. */
	public final List<Event> events = new ArrayList<Event>();
	public final JpaBankAccountDao bankAccounts = new JpaBankAccountDao();
	public final JpaStatementDao statements = new JpaStatementDao();
	public final JpaTransactionDao transactions = new JpaTransactionDao();
	public final JpaFilterDao filters = new JpaFilterDao();
	public final JpaReportDao reports = new JpaReportDao();
	public final JpaSynchronizeDao synchronizations = new JpaSynchronizeDao();

	/**
	 * The properties DatabaseActivator builds from the database bundle's plugin.xml, for a folder
	 * target/databases/name that is deleted first.
	 */
	public TestDatabase(String name) throws Exception {
		ROOT.mkdirs();
		// Derby reads derby.stream.error.file when its engine boots, so it is set before any
		// connection is made. Every TestDatabase of the run logs to the one file in ROOT.
		System.setProperty("derby.stream.error.file", new File(ROOT, "derby.log").getPath());
		properties = DatabaseOutsideOsgi.properties(new File(ROOT, name));
		// properties.URL names the database folder, and the shutdown URL in close() is built on it
		// as well. Deleting the folder leaves DatabaseManager an empty place to create the schema,
		// so rows from an earlier run never reach the tests. deleteDirectory does nothing when the
		// folder is not there.
		FileUtils.deleteDirectory(new File(properties.URL));
		// Fills the statics that DatabaseManager and EntityManagerProviderImpl read, so it must
		// run before prepare() builds anything.
		DatabaseOutsideOsgi.activate(ROOT, properties);
	}

	/**
	 * DatabaseManager.prepareDatabase, then the DAOs bound to one EntityManagerProviderImpl and to
	 * an EventAdmin that records what is posted.
	 */
	public TestDatabase prepare() {
		new DatabaseManager(properties).prepareDatabase(new NullProgressMonitor());
		// Both postEvent and sendEvent append to events on the calling thread. The list therefore
		// holds the events in the order the DAO calls made them, whichever of the two methods a
		// DAO uses.
		EventAdmin eventAdmin = new EventAdmin() {
			public void postEvent(Event event) {
				events.add(event);
			}

			public void sendEvent(Event event) {
				events.add(event);
			}
		};
		for (JpaGenericDao<?> dao : Arrays.asList(bankAccounts, statements, transactions, filters, reports,
				synchronizations)) {
			dao.bindEntityManagerProvider(provider);
			dao.bindEventAdmin(eventAdmin);
		}
		transactions.bindBankAccountDao(bankAccounts);
		return this;
	}

	/** Saves the entities in one transaction, past the DAOs: no event is posted. */
	public void persist(Object... entities) {
		EntityManager manager = provider.getEntityManager();
		manager.getTransaction().begin();
		for (Object entity : entities) {
			manager.persist(entity);
		}
		manager.getTransaction().commit();
	}

	/** Forgets every loaded entity, so that the next read comes from the database. */
	public void clear() {
		provider.getEntityManager().clear();
	}

	/** Closes the factory and shuts the database down. */
	public void close() {
		provider.deactivate();
		try {
			// The shutdown URL carries the database path, so only this database is shut down and
			// not the whole Derby engine. The folders of other TestDatabase instances stay usable.
			DriverManager.getConnection("jdbc:derby:" + properties.URL + ";shutdown=true", properties.username,
					properties.password);
		} catch (SQLException e) {
			// 08006: Derby reports a shutdown with an exception
		}
	}

	/** The number the query counts, read with JDBC. */
	public long count(String sql) throws SQLException {
		try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	public void execute(String... sql) throws SQLException {
		// Each call opens its own connection in JDBC's default auto-commit mode, so every
		// statement is stored as soon as it runs, and the first failing one stops the rest.
		// Entities the EntityManager already holds keep their old values, which the version
		// updates in the storage test rely on.
		try (Connection con = connect(); Statement st = con.createStatement()) {
			for (String statement : sql) {
				st.execute(statement);
			}
		}
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(properties.connectionURL, properties.username, properties.password);
	}

	/** The start of the day dd/MM/yyyy. */
	public static Date date(String text) {
		try {
			// Parsed at midnight in the default time zone. The format is lenient, so "32/01/2024"
			// rolls over to 01/02/2024 rather than failing. Bad text becomes an
			// IllegalArgumentException, so helpers and lambdas need no throws clause.
			return new SimpleDateFormat("dd/MM/yyyy").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static FilterCriteria criteria(Criterion... criteria) {
		FilterCriteria filterCriteria = new FilterCriteria();
		for (Criterion criterion : criteria) {
			filterCriteria.addCriterion(criterion);
		}
		return filterCriteria;
	}

	/** The criterion on the attribute and with the condition given; null keeps what it has. */
	public static <C extends Criterion> C criterion(C criterion, EntityAttribute attribute, ConditionalOperator condition) {
		if (attribute != null) {
			criterion.setEntityAttribute(attribute);
		}
		if (condition != null) {
			criterion.setCondition(condition);
		}
		return criterion;
	}
}
