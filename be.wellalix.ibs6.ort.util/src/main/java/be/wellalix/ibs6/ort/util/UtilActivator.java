package be.wellalix.ibs6.ort.util;

import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;
import be.wellalix.ibs6.ort.util.environment.WindowsIsabelEnvironment;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activtor for the main IOR bundle.
 * 
 */
public class UtilActivator implements BundleActivator {

  /**
   * Stays null unless start runs on Windows.
   */
  private IsabelEnvironment isabelEnvironment;
  private ServiceRegistration isabelEnvironmentSr;

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    // Initialize Isabel environment.
    if (Platform.getOS().equals(Platform.OS_WIN32)) {
      // No other platform gets an environment, so elsewhere no IsabelEnvironment service exists
      // and consumers must allow for that.
      isabelEnvironment = new WindowsIsabelEnvironment();
    }
    // TODO add other operating systems.

    // Register the service so it can be consumed.
    if (isabelEnvironment != null) {
      // Registered under the interface name with no properties, so consumers look it up by
      // IsabelEnvironment only.
      isabelEnvironmentSr = context.registerService(IsabelEnvironment.class.getName(),
          isabelEnvironment, null);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    // Nothing was registered on unsupported operating systems.
    if (isabelEnvironmentSr != null) {
      context.ungetService(isabelEnvironmentSr.getReference());
    }
  }
}
