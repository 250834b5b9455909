/*
 * Tracks the IsabelEnvironment OSGi service while this bundle runs and hands it to code that has
 * no BundleContext through a static accessor. start must run before getIsabelEnvironment is
 * called, because the tracker field stays null until then.
 */
package be.wellalix.ibs6.ort.support;

import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class SupportActivator implements BundleActivator {

    private static ServiceTracker isabelEnvironmentServiceTracker;

    @Override
    public void start(BundleContext context) throws Exception {
        isabelEnvironmentServiceTracker = new ServiceTracker(context, IsabelEnvironment.class.getName(), null);
        isabelEnvironmentServiceTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        isabelEnvironmentServiceTracker.close();
    }

    public static IsabelEnvironment getIsabelEnvironment() {
        // ServiceTracker.getService returns null when no matching service is registered at the
        // time of the call, so callers get null rather than waiting.
        return (IsabelEnvironment)isabelEnvironmentServiceTracker.getService();
    }
}
