/*
 * Lets code that reads DatabaseActivator's statics run in a plain JVM. properties rebuilds
 * DatabaseProperties from the first database element of the bundle's plugin.xml. activate writes a
 * new DatabaseActivator, a stub Bundle, an environment tracker and the properties into private
 * fields by reflection. Both locate the bundle through the code source of DatabaseManager, a
 * folder or a jar, and activate must run before any DatabaseManager is used.
 */
package be.wellalix.ibs6.ort.database;

import be.wellalix.ibs6.ort.database.activator.DatabaseActivator;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.w3c.dom.Element;

/**
 * The database bundle without OSGi, for the tests of this bundle and of the bundles above it
 * (published as this module's test-jar): the statics DatabaseManager and EntityManagerProviderImpl
 * read from DatabaseActivator are filled by reflection, with the bundle location of the database
 * bundle on the class path (target/classes or its jar), so its own plugin.xml and scripts are read.
 */
public final class DatabaseOutsideOsgi {

	private DatabaseOutsideOsgi() {
	}

	/**
	 * The properties DatabaseActivator builds from the contribution in the bundle's plugin.xml, for
	 * the database folder given.
	 */
	public static DatabaseProperties properties(File folder) throws Exception {
		URL bundle = bundle();
		// A folder URL from the code source ends with a slash, so plugin.xml resolves inside it; a
		// jar needs a jar: URL with !/ to reach the entry.
		URL pluginXml = bundle.getPath().endsWith(".jar") ? new URL("jar:" + bundle + "!/plugin.xml")
				: new URL(bundle, "plugin.xml");
		// Only the first database element is read; a plugin.xml without one leaves element null
		// and the attribute calls below throw.
		Element element = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(pluginXml.toString()).getElementsByTagName("database").item(0);
		DatabaseProperties db = new DatabaseProperties();
		db.URL = folder.getPath();
		db.driverclass = element.getAttribute("driverclass");
		db.drivertype = db.driverclass;
		db.dialect = element.getAttribute("dialect");
		db.schema = element.getAttribute("schema");
		// The attribute is prefixed with a fixed Base64 fragment before decoding, and the decoded
		// bytes are read as UTF-8; the password is built the same way.
		db.username = new String(Base64.getDecoder().decode("SU9S" + element.getAttribute("username")), "UTF8");
		db.password = new String(Base64.getDecoder().decode("SU9S" + element.getAttribute("password")), "UTF8");
		// Only the first property child goes into the connection URL.
		Element property = (Element) element.getElementsByTagName("property").item(0);
		// The URL is the drivertype attribute, the folder path, then key=value and a closing
		// semicolon: a folder /t/db with key a and value b gives the prefix followed by
		// /t/db;a=b;.
		db.connectionURL = element.getAttribute("drivertype") + db.URL + ";" + property.getAttribute("key") + "="
				+ property.getAttribute("value") + ";";
		return db;
	}

	/**
	 * DatabaseActivator as if started, with an environment that answers its instance location, the
	 * folder, and nothing else.
	 */
	public static void activate(File instanceLocation, DatabaseProperties properties) throws Exception {
		// The environment answers getInstanceLocation with the folder path plus a trailing
		// separator; every other method returns null.
		activate(stub(IsabelEnvironment.class, "getInstanceLocation", instanceLocation.getPath() + File.separator),
				properties);
	}

	/**
	 * DatabaseActivator as if started: its bundle at the location of the database bundle on the
	 * class path, the environment service and the database properties (null: none) given.
	 */
	public static void activate(final IsabelEnvironment environment, DatabaseProperties properties) throws Exception {
		DatabaseActivator activator = new DatabaseActivator();
		// Plugin declares the private bundle field, so it is set through Plugin.class, because
		// getDeclaredField does not look in superclasses; the location is reference: followed by
		// the code source URL.
		setField(Plugin.class, activator, "bundle", stub(Bundle.class, "getLocation", "reference:" + bundle()));
		setField(DatabaseActivator.class, null, "plugin", activator);
		setField(DatabaseActivator.class, null, "isabelEnvironmentServiceTracker",
				new ServiceTracker(stub(BundleContext.class, null, null), IsabelEnvironment.class.getName(), null) {
					@Override
					public Object getService() {
						return environment;
					}
				});
		// Null clears any properties that an earlier activate left in the static field.
		setField(DatabaseActivator.class, null, "databaseProperties", properties);
	}

	/**
	 * Public so that tests of other bundles can set statics too; target is null for a static
	 * field.
	 */
	public static void setField(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The folder or jar the database bundle's classes are loaded from. */
	private static URL bundle() {
		return DatabaseManager.class.getProtectionDomain().getCodeSource().getLocation();
	}

	/** An instance whose one named method returns the value; every other method returns null. */
	private static <T> T stub(Class<T> type, final String method, final Object value) {
		// With method null no name matches, so every call returns null, as for the BundleContext
		// above.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, m, args) -> m.getName().equals(method) ? value : null));
	}
}
