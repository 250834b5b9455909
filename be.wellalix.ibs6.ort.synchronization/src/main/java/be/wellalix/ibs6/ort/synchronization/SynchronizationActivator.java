package be.wellalix.ibs6.ort.synchronization;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class SynchronizationActivator extends AbstractUIPlugin
{
	/** The plug-in ID */
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.synchronization"; //$NON-NLS-1$

	/** The shared instance */
	private static SynchronizationActivator plugin;

	/** A tracker for service lookup */
	private static ServiceTracker ibs6SynchronizationServiceServiceTracker;

	/**
	 * The constructor
	 */
	public SynchronizationActivator()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// getDefault returns null before start and after stop.
		plugin = this;

		// Starts the facade bundle only when it is installed. When it is absent, start goes on
		// without it.
		Bundle b = Platform.getBundle("be.wellalix.ibs6.ort.cis.facade");
		if (b != null)
		{
			b.start();
		}

		// The tracker exists only after start. getIbs6SynchronizationService must not be called
		// before then, and it returns null while no service is registered.
		ibs6SynchronizationServiceServiceTracker = new ServiceTracker(context,
				Ibs6SynchronizationService.class.getName(), null);
		ibs6SynchronizationServiceServiceTracker.open();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);

		ibs6SynchronizationServiceServiceTracker.close();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static SynchronizationActivator getDefault()
	{
		return plugin;
	}

	/** Get reference to the IBS6 synchronization service */
	public static Ibs6SynchronizationService getIbs6SynchronizationService()
	{
		return (Ibs6SynchronizationService) ibs6SynchronizationServiceServiceTracker.getService();
	}
}
