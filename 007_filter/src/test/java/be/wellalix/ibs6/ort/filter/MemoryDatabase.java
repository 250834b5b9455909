package be.wellalix.ibs6.ort.filter;

import be.wellalix.ibs6.ort.dal.jpa.EntityManagerProvider;
import be.wellalix.ibs6.ort.dal.jpa.JpaBankAccountDao;
import be.wellalix.ibs6.ort.dal.jpa.JpaFilterDao;
import be.wellalix.ibs6.ort.dal.jpa.JpaGenericDao;
import be.wellalix.ibs6.ort.dal.jpa.JpaTransactionDao;
import be.wellalix.ibs6.ort.database.DBMaintainHelper;
import be.wellalix.ibs6.ort.database.DatabaseProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * An in-memory Derby database given the program's schema by the database bundle's own scripts
 * (DBMaintainHelper), with the DAOs bound to it and to an EventAdmin that records what they post,
 * as Declarative Services binds them in the program.
 */
class MemoryDatabase implements EntityManagerProvider, EventAdmin {

	final List<Event> events = new ArrayList<Event>();
	final JpaBankAccountDao bankAccounts = new JpaBankAccountDao();
	final JpaTransactionDao transactions = new JpaTransactionDao();
	final JpaFilterDao filters = new JpaFilterDao();
	private final EntityManagerFactory factory;
	private final EntityManager manager;

	MemoryDatabase(String name) throws SQLException {
		System.setProperty("derby.stream.error.file", "target/derby.log");
		DatabaseProperties db = new DatabaseProperties();
		db.connectionURL = "jdbc:derby:memory:" + name + ";create=true";
		db.driverclass = "org.apache.derby.jdbc.EmbeddedDriver";
		db.dialect = "derby";
		db.schema = "IOR_USER";
		db.username = "IOR_USER";
		db.password = "test";
		try (Connection connection = DriverManager.getConnection(db.connectionURL, db.username, db.password)) {
			connection.createStatement().execute("CREATE SCHEMA " + db.schema);
		}
		String bundle = new File(DBMaintainHelper.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		new DBMaintainHelper(db, bundle.endsWith(".jar") ? bundle + "!scripts" : bundle + "/scripts").updateDB();

		Properties properties = new Properties();
		properties.put("openjpa.ConnectionURL", db.connectionURL);
		properties.put("openjpa.ConnectionDriverName", db.driverclass);
		properties.put("openjpa.ConnectionUserName", db.username);
		properties.put("openjpa.ConnectionPassword", db.password);
		properties.put("openjpa.jdbc.Schema", db.schema);
		factory = Persistence.createEntityManagerFactory("be.wellalix.ibs6.ort.model", properties);
		manager = factory.createEntityManager();
		for (JpaGenericDao<?> dao : Arrays.asList(bankAccounts, transactions, filters)) {
			dao.bindEntityManagerProvider(this);
			dao.bindEventAdmin(this);
		}
		transactions.bindBankAccountDao(bankAccounts);
	}

	/** Saves the entities in one transaction. */
	void persist(Object... entities) {
		manager.getTransaction().begin();
		for (Object entity : entities) {
			manager.persist(entity);
		}
		manager.getTransaction().commit();
	}

	/** Forgets every loaded entity, so that what follows reads the database. */
	void clear() {
		manager.clear();
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return factory;
	}

	public EntityManager getEntityManager() {
		return manager;
	}

	public void closeEntityManagerFactory() {
		manager.close();
		factory.close();
	}

	public void postEvent(Event event) {
		events.add(event);
	}

	public void sendEvent(Event event) {
		events.add(event);
	}
}
