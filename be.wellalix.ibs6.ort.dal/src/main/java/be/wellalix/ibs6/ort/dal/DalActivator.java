/*
 * Keeps the OSGi bundle context in a static field between start and stop, so code without an
 * injected context can reach it through getContext.
 */
package be.wellalix.ibs6.ort.dal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator that registers the {@link BundleContext}.
 * 
 */
public class DalActivator implements BundleActivator {

    private static BundleContext context;

    public static BundleContext getContext() {
        // Returns null before start has run and again after stop has run.
        return context;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bundleContext) throws Exception {
        DalActivator.context = bundleContext;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bundleContext) throws Exception {
        DalActivator.context = null;
    }

}
