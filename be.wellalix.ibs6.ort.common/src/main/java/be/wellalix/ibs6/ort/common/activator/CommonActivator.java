/*
 * Bundle activator of the common plug-in. start stores the running instance in a static field that
 * getDefault returns, and stop clears it again. getImageDescriptor resolves image paths inside
 * this bundle.
 */
package be.wellalix.ibs6.ort.common.activator;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CommonActivator extends AbstractUIPlugin {

	private static Logger logger = Logger.getLogger(CommonActivator.class);

	// The plug-in ID
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.common"; //$NON-NLS-1$

	// The shared instance
	private static CommonActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault returns null before start and after
		// stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so code running during shutdown gets null from getDefault.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static CommonActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path. Callers
	 * write Windows paths such as "\icons\Cal.png"; the backslashes are turned into slashes so the
	 * image is found in the bundle on every platform. An image that cannot be found gives the
	 * missing image descriptor instead of null, so createImage() always works.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Example: "\icons\Cal.png" becomes "/icons/Cal.png"; a path without backslashes is
		// unchanged, and a null path throws NullPointerException here.
		String bundlePath = path.replace('\\', '/');
		ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, bundlePath);
		if (descriptor == null) {
			logger.warn("Image not found in " + PLUGIN_ID + ": " + bundlePath); //$NON-NLS-1$ //$NON-NLS-2$
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		return descriptor;
	}
}
