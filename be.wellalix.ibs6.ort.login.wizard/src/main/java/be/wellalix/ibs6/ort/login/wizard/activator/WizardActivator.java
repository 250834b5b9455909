package be.wellalix.ibs6.ort.login.wizard.activator;

import be.wellalix.ibs6.ort.synchronization.Ibs5SynchronizationService;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * This customizes the class which controls the plug-in life cycle.
 */
public class WizardActivator extends AbstractUIPlugin {
	/** The plug-in identifier string. */
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.login.wizard"; //$NON-NLS-1$
	
	// The shared instance. 
	private static WizardActivator plugin; 
	/**
	 * Static so the static getters can reach it. It is set only in start and the getters use it
	 * without a null check, so calling a getter before start throws NullPointerException.
	 */
	private static ServiceTracker ibs5SynchronizationServiceServiceTracker;
	private static ServiceTracker isabelEnvironmentServiceTracker;
		
	/**
	 * The constructor.
	 */
	public WizardActivator() {
	}

	/**
	 * This method is called upon plug-in activation.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Remember the shared instance
		plugin = this;

		// Start service trackers to get the available services.
		ibs5SynchronizationServiceServiceTracker = new ServiceTracker(context, Ibs5SynchronizationService.class.getName(), null);
		// A tracker hands out no service until it is opened. With no customizer, it then follows
		// every registration under the interface name.
		ibs5SynchronizationServiceServiceTracker.open();
		 
		isabelEnvironmentServiceTracker = new ServiceTracker(context, IsabelEnvironment.class.getName(), null);
		isabelEnvironmentServiceTracker.open();			
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Forget the shared instance
		plugin = null;
		
		super.stop(context);
		
		// Close the service trackers.
		ibs5SynchronizationServiceServiceTracker.close();
		// Both trackers are closed only after super.stop, so they are still open while the base
		// class shuts down.
		isabelEnvironmentServiceTracker.close();		
	}

	/**
	 * This returns the shared instance of this class.
	 */
	public static WizardActivator getDefault() { return plugin; }
	
	/**
	 * This returns an image descriptor for the image file at the given plug-in
	 * relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside this bundle. A missing file yields null rather than an
		// exception.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * This methods returns the IBS5 synchronization service. 
	 * 
	 * @return The IBS5 synchronization service.
	 */
	public static Ibs5SynchronizationService getIbs5SynchronizationService() {return (Ibs5SynchronizationService) ibs5SynchronizationServiceServiceTracker.getService();} 
	
	/**
	 * This methods returns the IsaBEL environment service. 
	 * 
	 * @return The IsaBEL environment service.
	 */
	public static IsabelEnvironment getIsabelEnvironment() {return (IsabelEnvironment) isabelEnvironmentServiceTracker.getService();} 
}
