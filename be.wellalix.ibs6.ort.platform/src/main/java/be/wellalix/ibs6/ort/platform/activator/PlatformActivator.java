/*
 * OSGi activator for the platform bundle: start records the shared instance and bundle context,
 * opens one ServiceTracker per service interface and then configures logging from the environment
 * service. The static getters hand out whatever service each tracker currently holds, so they
 * depend on start having run. stop clears the shared instance and closes every tracker before
 * handing control back to the superclass.
 */
package be.wellalix.ibs6.ort.platform.activator;

import be.wellalix.ibs6.ort.dal.EntityAttributeCacheLoader;
import be.wellalix.ibs6.ort.database.DatabaseManager;
import be.wellalix.ibs6.ort.platform.p2.UpdateManager;
import be.wellalix.ibs6.ort.synchronization.Ibs5SynchronizationService;
import be.wellalix.ibs6.ort.synchronization.Ibs6SynchronizationService;
import be.wellalix.ibs6.ort.util.LogUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class PlatformActivator extends AbstractUIPlugin {

	Logger logger = Logger.getLogger(PlatformActivator.class);
	
	/** Eclipse plugin id */
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.platform";

	// The shared instance
	private static PlatformActivator plugin;
	private static BundleContext bundleContext;

	/**
	 * Each tracker is created and opened in start and closed in stop; before start these static
	 * fields are still null.
	 */
	private static ServiceTracker databaseManagerServiceTracker;
	private static ServiceTracker updateManagerServiceTracker;
	private static ServiceTracker entityAttributeCacheLoaderTracker;
	private static ServiceTracker ibs6SynchronizationServiceTracker;
	private static ServiceTracker ibs5SynchronizationServiceTracker;
	private static ServiceTracker isabelEnvironmentServiceTracker;
	
	/**
	 * The constructor
	 */
	public PlatformActivator() {
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass starts first, so the plug-in is initialised before the static state below
		// is exposed.
		super.start(context);

		plugin = this;
		bundleContext = context;
		
		// A null customizer gives the default tracking behaviour, and open starts following
		// services registered under this interface name.
		databaseManagerServiceTracker = new ServiceTracker(context, DatabaseManager.class.getName(), null);
		databaseManagerServiceTracker.open();
		
		updateManagerServiceTracker = new ServiceTracker(context, UpdateManager.class.getName(), null);
		updateManagerServiceTracker.open();
		
		entityAttributeCacheLoaderTracker = new ServiceTracker(context, EntityAttributeCacheLoader.class.getName(), null);
		entityAttributeCacheLoaderTracker.open();
		
		ibs6SynchronizationServiceTracker = new ServiceTracker(context, Ibs6SynchronizationService.class.getName(), null);
		ibs6SynchronizationServiceTracker.open();
		
		ibs5SynchronizationServiceTracker = new ServiceTracker(context, Ibs5SynchronizationService.class.getName(), null);
		ibs5SynchronizationServiceTracker.open();
		
		isabelEnvironmentServiceTracker = new ServiceTracker(context, IsabelEnvironment.class.getName(), null);
		isabelEnvironmentServiceTracker.open();
		
		// Configure verbose logging
		IsabelEnvironment isabelEnvironment = getIsabelEnvironment();
		// A tracker that was only just opened holds only services that are already registered, so
		// the environment can still be missing here; in that case logging keeps its defaults.
		if(isabelEnvironment != null) {
			// Only an environment that enables verbose logging raises the level to DEBUG;
			// otherwise the level is left as it is.
			if(LogUtil.isVerboseLoggingEnabled(isabelEnvironment)) {
				LogUtil.setLogLevel(Level.DEBUG);
				System.out.println("Enabled verbose logging");
			}
			// The log file location comes from the environment whether or not verbose logging is
			// on.
			LogUtil.setLogFileLocation(isabelEnvironment.getLogLocation());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

		// The shared instance is cleared first, so getDefault returns null while shutdown is in
		// progress.
		plugin = null;
		
		// Closing a tracker releases the service it holds, so the getters below return null after
		// stop.
		databaseManagerServiceTracker.close();
		updateManagerServiceTracker.close();
		entityAttributeCacheLoaderTracker.close();
		ibs6SynchronizationServiceTracker.close();
		ibs5SynchronizationServiceTracker.close();
		isabelEnvironmentServiceTracker.close();
		
		// The superclass is stopped last, the reverse of the order used in start.
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static PlatformActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside this bundle, which is identified by PLUGIN_ID.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Return the bundle context.
	 * @return	Bundle context.
	 */
	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	/**
	 * Return the database manager service.
	 * @return	The database manager.
	 */
	public static DatabaseManager getDatabaseManager() {
		// getService returns null when no matching service is registered at the moment of the
		// call, so callers of these getters must handle null.
		return (DatabaseManager) databaseManagerServiceTracker.getService();
	}
	
	/**
	 * Return the update manager service.
	 * @return	The update manager.
	 */
	public static UpdateManager getUpdateManager() {
		return (UpdateManager) updateManagerServiceTracker.getService();
	}
	
	/**
	 * Returns the entity attribute cache loader.
	 * @return The entity attribute cache loader.
	 */
	public static EntityAttributeCacheLoader getEntityAttributeCacheLoader() {
		return (EntityAttributeCacheLoader) entityAttributeCacheLoaderTracker.getService();
	}
	
	public static Ibs6SynchronizationService getIbs6SynchronizationService() {
		return (Ibs6SynchronizationService) ibs6SynchronizationServiceTracker.getService();
	}
	
	public static Ibs5SynchronizationService getIbs5SynchronizationService() {
		return (Ibs5SynchronizationService) ibs5SynchronizationServiceTracker.getService();
	}
	
	public static IsabelEnvironment getIsabelEnvironment() {
		return (IsabelEnvironment) isabelEnvironmentServiceTracker.getService();
	}
}
