package be.wellalix.ibs6.ort.database.activator;

import be.wellalix.ibs6.ort.database.DatabaseManager;
import be.wellalix.ibs6.ort.database.DatabaseProperties;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

import java.util.Base64;

/**
 * This class is used as an activator, called by the Eclipse runtime to start and
 * stop the plug-in, but also for holding bundle related information like the
 * database properties.
 */
public class DatabaseActivator extends Plugin
{
	/**
	 * The plug-in identifier.
	 */
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.database";

	/**
	 * The shared instance
	 */
	private static DatabaseActivator plugin;

	/**
	 * The logger of this class
	 */
	private final Logger log = Logger.getLogger(DatabaseActivator.class);

	/**
	 * This is a service tracker about the isabel environment. Hence, is relays on the IsabelEnvironment interface
	 * to expose this service in the OSGi world
	 *
	 */
	private static ServiceTracker isabelEnvironmentServiceTracker;

	/**
	 * This bean contains all the configuration information for the database. It is properly feeded during the
	 * start of the class according to what is declared in the OSGi registry
	 */
	private static DatabaseProperties databaseProperties;

	/**
	 * This is the association with the database manager service, that is exposed in the OSGi world.
	 * We are keeping the service registration so as to release the service when the system stops.
	 */
	private ServiceRegistration databaseManagerSr;

	/**
	 * Main named constant of extension id defined in this plugin
	 */
	public static final String EXTID = "be.wellalix.ibs6.ort.database";

	/**
	 * As usual, the main constructor for this plugin
	 */
	public DatabaseActivator()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		// See the super method documentation
		super.start(context);
		// As the plugin itself can be used to return the plugin object
		plugin = this;
		// The tracker on the isabel service
		DatabaseActivator.isabelEnvironmentServiceTracker = new ServiceTracker(context, IsabelEnvironment.class
				.getName(), null);
		// Has to be explicitly opened
		DatabaseActivator.isabelEnvironmentServiceTracker.open();

		// The tracker has to be open before this point, because loading the properties asks it for
		// the environment service.
		log.debug("Retrieving extensions for the extension point " + DatabaseActivator.EXTID);
		IConfigurationElement[] configurationElements;
		IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint(DatabaseActivator.EXTID)
				.getExtensions();
		// Exactly one extension is accepted; none or several stop the bundle from starting, and
		// the service below is then never registered.
		if (extensions == null || extensions.length != 1)
		{
			throw new BundleException(
					"There should be only one plugin fullfilling the be.wellalix.ibs6.ort.database extension point.");
		}

		configurationElements = extensions[0].getConfigurationElements();

		// Likewise, exactly one configuration element is accepted.
		if (configurationElements == null || configurationElements.length != 1)
		{
			throw new BundleException("There should be only one database configured in all extensions"
					+ extensions[0].getUniqueIdentifier());
		}

		// At this point, there is only one element describing the database. Loading the details
		this.loadDatabaseProperties(configurationElements[0]);

		// Now registered as a service in the OSGi world
		this.databaseManagerSr = context.registerService(DatabaseManager.class.getName(), new DatabaseManager(
				DatabaseActivator.databaseProperties), null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The shared instance is cleared first, so getDefault returns null during and after the
		// stop.
		DatabaseActivator.plugin = null;
		// Releasing that service
		context.ungetService(this.databaseManagerSr.getReference());
		// Closing the tracker
		DatabaseActivator.isabelEnvironmentServiceTracker.close();
		// Super stop
		super.stop(context);
	}

	/**
	 * Returns the shared instance of this activator.
	 * 
	 * @return the shared instance
	 */
	public static DatabaseActivator getDefault()
	{
		// This is null before start and after stop.
		return DatabaseActivator.plugin;
	}

	/**
	 * From the IConfigurationElement instance that has been retrieved from the extension point
	 * definition, we are retrieving all properties from it in order to have database properties
	 * fully configured.
	 *
	 * @param configurationElement this is the configuration element definition for a database
	 * @exception BundleException whenever the properties can not be succesfully configured
	 */
	private void loadDatabaseProperties(IConfigurationElement configurationElement) throws BundleException
	{
		try
		{
			// The bean is assigned before any attribute is read, so if loading fails the static
			// field still holds a new, partly filled bean.
			DatabaseActivator.databaseProperties = new DatabaseProperties();
			// We are truly relying on the isabel environment to provide that info
			String databaselocation = this.getIsabelEnvironment().getDatabaseLocation();
			String driverclass = configurationElement.getAttribute("driverclass");
			String drivertype = configurationElement.getAttribute("drivertype");
			String dialect = configurationElement.getAttribute("dialect");
			String schemaLabel = configurationElement.getAttribute("schema");

			// @todo use some encrypted password and encrypt/decrypt strategy
			// The configured credentials are base64 encoded without this leading prefix
			String encodedPrefix = "SU9S";
			// The prefix is four base64 characters, a whole group, so the stored attribute decodes
			// on its own and its bytes follow the prefix bytes; a malformed attribute fails here
			// and surfaces as the BundleException below.
			String username = new String(Base64.getDecoder().decode(encodedPrefix
					+ configurationElement.getAttribute("username")), "UTF8");
			String password = new String(Base64.getDecoder().decode(encodedPrefix
					+ configurationElement.getAttribute("password")), "UTF8");

			// With a drivertype of "jdbc:x:", a location of "/db" and one property create=true,
			// this gives "jdbc:x:/db;create=true;".
			String url = drivertype + databaselocation + ";";
			StringBuilder connectionURLsb = new StringBuilder(url);

			IConfigurationElement[] children = configurationElement.getChildren("property");
			for (IConfigurationElement property : children)
			{
				// A property missing its key or value attribute is appended as the text "null".
				connectionURLsb.append(property.getAttribute("key"));
				connectionURLsb.append("=");
				connectionURLsb.append(property.getAttribute("value"));
				connectionURLsb.append(";");
			}

			this.log.debug("The database path is : " + databaselocation);
			// Now a bean with all informations
			DatabaseActivator.databaseProperties.URL = databaselocation;
			DatabaseActivator.databaseProperties.dialect = dialect;
			DatabaseActivator.databaseProperties.driverclass = driverclass;
			// At the moment we do not see any interest in returning the driver name
			// or type explicitly
			DatabaseActivator.databaseProperties.drivertype = driverclass;
			DatabaseActivator.databaseProperties.schema = schemaLabel;
			DatabaseActivator.databaseProperties.username = username;
			DatabaseActivator.databaseProperties.password = password;

			DatabaseActivator.databaseProperties.connectionURL = connectionURLsb.toString();
		}
		catch(Exception ex)
		{
			// Any failure, including a missing environment service, is reported as a single
			// BundleException, which aborts the start.
			throw new BundleException("Unable to load the database configuration", ex);
		}
	}

	/**
	 * @return the databaseProperties
	 */
	public static DatabaseProperties getDatabaseProperties()
	{
		return DatabaseActivator.databaseProperties;
	}

	/**
	 * Use this method to retrieve the IsabelEnvironment instance registered in OSGi
	 *
	 * @return the instance registered in OSGi. Retrieved from the tracker.
	 */
	public static IsabelEnvironment getIsabelEnvironment()
	{
		// The tracker returns null when no environment service is registered, so callers here
		// would then fail with a NullPointerException.
		return (IsabelEnvironment) DatabaseActivator.isabelEnvironmentServiceTracker.getService();
	}

	/**
	 * Method for retrieving the bundle location
	 *
	 * @return the bundle location
	 */
	public static String getBundleLocation()
	{
		// This throws a NullPointerException when called while the plug-in is not started.
		return DatabaseActivator.getDefault().getBundle().getLocation();
	}
}
