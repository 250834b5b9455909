/*
 * Bundle activator whose start and stop callbacks do nothing, so the bundle needs no setup or
 * teardown.
 */
package be.wellalix.ibs6.ort.cis.facade;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CisActivator implements BundleActivator {

	
	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
