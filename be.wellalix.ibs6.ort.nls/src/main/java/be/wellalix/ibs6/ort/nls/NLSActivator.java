package be.wellalix.ibs6.ort.nls;

import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class NLSActivator extends AbstractUIPlugin {
	private static ServiceTracker isabelEnvironmentServiceTracker;

	// The plug-in ID
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.nls";

	// The shared instance
	private static NLSActivator plugin;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		plugin = this;

		// The tracker is opened before super.start, so getIsabelEnvironment works as soon as the
		// plug-in starts. It must not be called before start has run, because the static field is
		// still null then.
		isabelEnvironmentServiceTracker = new ServiceTracker(context,
				IsabelEnvironment.class.getName(), null);
		isabelEnvironmentServiceTracker.open();
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {

		plugin = null;
		// The tracker is closed on stop. getIsabelEnvironment must not be called after this.
		isabelEnvironmentServiceTracker.close();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static NLSActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns the tracked Isabel environment service.
	 * 
	 * @return the Isabel environment, or null when the service is not available
	 */
	public static IsabelEnvironment getIsabelEnvironment() {
		// The result can be null while no IsabelEnvironment service is registered.
		return (IsabelEnvironment) isabelEnvironmentServiceTracker.getService();
	}

}
