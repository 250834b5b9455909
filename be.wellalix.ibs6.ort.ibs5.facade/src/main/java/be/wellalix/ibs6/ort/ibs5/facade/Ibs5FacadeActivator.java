package be.wellalix.ibs6.ort.ibs5.facade;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Ibs5FacadeActivator's purpose is to be a bundle activator for the ibs5 plugin.
 *
 * @see BundleActivator
 *
 */
public class Ibs5FacadeActivator implements BundleActivator
{

    /**
     * Start and stop both do nothing; the bundle keeps no state of its own.
     */
    public void start(BundleContext context) throws Exception
    {
    }

    public void stop(BundleContext context) throws Exception
    {
    }
}
