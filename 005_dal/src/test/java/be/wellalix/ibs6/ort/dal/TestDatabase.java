package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.dal.jpa.*;
import be.wellalix.ibs6.ort.database.DatabaseManager;
import be.wellalix.ibs6.ort.database.DatabaseProperties;
import be.wellalix.ibs6.ort.database.activator.DatabaseActivator;
import be.wellalix.ibs6.ort.model.criteria.*;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.*;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.w3c.dom.Element;

/**
 * A Derby database in target/databases, made and brought up to date by DatabaseManager as the
 * program does, with the DAOs wired to it as Declarative Services wires them (OSGI-INF/*.xml).
 * Runs without OSGi, as the database bundle's DatabaseManagerTest: the statics DatabaseManager and
 * EntityManagerProviderImpl read from DatabaseActivator are filled by reflection, with the bundle
 * location of the database bundle on the class path, so its own scripts are run.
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
		System.setProperty("derby.stream.error.file", new File(ROOT, "derby.log").getPath());
		URL bundle = DatabaseManager.class.getProtectionDomain().getCodeSource().getLocation();
		URL pluginXml = bundle.getPath().endsWith(".jar") ? new URL("jar:" + bundle + "!/plugin.xml")
				: new URL(bundle, "plugin.xml");
		Element element = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(pluginXml.toString()).getElementsByTagName("database").item(0);
		properties = new DatabaseProperties();
		properties.URL = new File(ROOT, name).getPath();
		properties.driverclass = element.getAttribute("driverclass");
		properties.drivertype = properties.driverclass;
		properties.dialect = element.getAttribute("dialect");
		properties.schema = element.getAttribute("schema");
		properties.username = new String(Base64.getDecoder().decode("SU9S" + element.getAttribute("username")), "UTF8");
		properties.password = new String(Base64.getDecoder().decode("SU9S" + element.getAttribute("password")), "UTF8");
		Element property = (Element) element.getElementsByTagName("property").item(0);
		properties.connectionURL = element.getAttribute("drivertype") + properties.URL + ";"
				+ property.getAttribute("key") + "=" + property.getAttribute("value") + ";";
		FileUtils.deleteDirectory(new File(properties.URL));

		DatabaseActivator activator = new DatabaseActivator();
		setField(Plugin.class, activator, "bundle", stub(Bundle.class, "getLocation", "reference:" + bundle));
		setField(DatabaseActivator.class, null, "plugin", activator);
		final IsabelEnvironment environment = stub(IsabelEnvironment.class, "getInstanceLocation",
				ROOT.getPath() + File.separator);
		setField(DatabaseActivator.class, null, "isabelEnvironmentServiceTracker",
				new ServiceTracker(stub(BundleContext.class, null, null), IsabelEnvironment.class.getName(), null) {
					@Override
					public Object getService() {
						return environment;
					}
				});
		setField(DatabaseActivator.class, null, "databaseProperties", properties);
	}

	/**
	 * DatabaseManager.prepareDatabase, then the DAOs bound to one EntityManagerProviderImpl and to
	 * an EventAdmin that records what is posted.
	 */
	public TestDatabase prepare() {
		new DatabaseManager(properties).prepareDatabase(new NullProgressMonitor());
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

	/** Forgets every loaded entity, so that the next read comes from the database. */
	public void clear() {
		provider.getEntityManager().clear();
	}

	/** Closes the factory and shuts the database down. */
	public void close() {
		provider.deactivate();
		try {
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

	/** An instance whose one named method returns the value; every other method returns null. */
	private static <T> T stub(Class<T> type, final String method, final Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, m, args) -> m.getName().equals(method) ? value : null));
	}

	private static void setField(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
