package be.wellalix.ibs6.ort.stubs;

import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of the stand-ins: registers the IsabelEnvironment that the util bundle registers on
 * Windows only.
 */
public class StubsActivator implements BundleActivator {

	private final Logger log = Logger.getLogger(getClass());

	/**
	 * Stays null on Windows, where the util bundle registers the real environment.
	 */
	private ServiceRegistration<IsabelEnvironment> isabelEnvironmentSr;

	@Override
	public void start(BundleContext context) throws Exception {
		if (!Platform.OS_WIN32.equals(Platform.getOS())) {
			log.info("Registering the host IsabelEnvironment for " + Platform.getOS());
			// Same name and no properties, as the util bundle registers it.
			isabelEnvironmentSr = context.registerService(IsabelEnvironment.class, new HostIsabelEnvironment(), null);
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (isabelEnvironmentSr != null) {
			isabelEnvironmentSr.unregister();
			isabelEnvironmentSr = null;
		}
	}
}
