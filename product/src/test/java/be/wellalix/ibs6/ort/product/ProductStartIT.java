/*
 * Boots the assembled product's OSGi framework once for the whole class through EclipseStarter and
 * keeps the returned BundleContext in a static field that both tests read. Before startup, the
 * product's config.ini is copied into a separate configuration folder and system properties point
 * the launcher at the product's plugins and a test data folder. The tests then check bundle
 * states, query Declarative Services reflectively for component configuration states, and look up
 * the services. The framework is shut down only after all tests.
 */
package be.wellalix.ibs6.ort.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Starts the assembled product (target/ort) the way its start script does, without the
 * application, and checks what the start job rests on: every bundle resolves, every Declarative
 * Services component is satisfied and the services the Application and its advisors look up are
 * registered.
 */
public class ProductStartIT {

	/**
	 * Set once in startProduct before any test runs and valid until stopProduct shuts the
	 * framework down.
	 */
	private static BundleContext context;

	@BeforeClass
	public static void startProduct() throws Exception {
		File ort = new File("target/ort");
		File configuration = new File("target/start-test/configuration");
		configuration.mkdirs();
		// The product's config.ini is copied into a separate configuration area so the framework
		// keeps its state under target/start-test rather than in target/ort; REPLACE_EXISTING lets
		// reruns overwrite the copy.
		Files.copy(new File(ort, "configuration/config.ini").toPath(),
				new File(configuration, "config.ini").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The data folder that HostIsabelEnvironment answers from, kept inside target so each
		// build starts from its own folder.
		System.setProperty("ort.data", new File("target/start-test/data").getAbsolutePath());
		System.setProperty("osgi.syspath", new File(ort, "plugins").getAbsolutePath());
		System.setProperty("osgi.install.area", ort.getAbsolutePath());
		// osgi.clean discards cached framework state from an earlier run, so bundles are installed
		// and resolved anew from config.ini.
		System.setProperty("osgi.clean", "true");
		// The framework starts without running the application, and noShutdown keeps it running
		// after startup returns.
		System.setProperty("eclipse.ignoreApp", "true");
		System.setProperty("osgi.noShutdown", "true");
		context = EclipseStarter.startup(new String[] { "-configuration", configuration.getAbsolutePath(),
				"-data", new File("target/start-test/data/workspace").getAbsolutePath() }, null);
	}

	@AfterClass
	public static void stopProduct() throws Exception {
		EclipseStarter.shutdown();
	}

	@Test
	public void everyBundleResolves() {
		List<String> unresolved = new ArrayList<String>();
		for (Bundle bundle : context.getBundles()) {
			// A bundle still INSTALLED after startup is one the framework could not resolve;
			// RESOLVED, STARTING and ACTIVE bundles all pass.
			if (bundle.getState() == Bundle.INSTALLED) {
				unresolved.add(bundle.getSymbolicName());
			}
		}
		// Comparing with an empty list puts the names of the unresolved bundles into the failure
		// message.
		assertEquals("unresolved bundles", new ArrayList<String>(), unresolved);
	}

	@Test
	public void everyComponentIsSatisfiedAndTheStartServicesExist() throws Exception {
		// Types inside the framework are reached by reflection and without the class-space check:
		// the test's class path has its own copies of the OSGi service interfaces.
		ServiceReference<?>[] scrRefs = context.getAllServiceReferences("org.osgi.service.component.runtime.ServiceComponentRuntime", null);
		assertNotNull("Declarative Services runs", scrRefs);
		// getAllServiceReferences gives null, not an empty array, when nothing is registered, so
		// the assertion above guards this index.
		Object scr = context.getService(scrRefs[0]);
		// An empty Bundle array asks Declarative Services for the component descriptions of all
		// active bundles.
		Object descriptions = invoke(scr, "getComponentDescriptionDTOs", new Class<?>[] { Bundle[].class }, new Object[] { new Bundle[0] });
		List<String> failing = new ArrayList<String>();
		int count = 0;
		for (Object description : (Iterable<?>) descriptions) {
			// Looked up by name because its parameter type lives in the framework's class space
			// and cannot be named here.
			Method configurations = findMethod(scr, "getComponentConfigurationDTOs");
			for (Object configuration : (Iterable<?>) configurations.invoke(scr, description)) {
				int state = configuration.getClass().getField("state").getInt(configuration);
				// UNSATISFIED_CONFIGURATION 1, UNSATISFIED_REFERENCE 2, FAILED_ACTIVATION 16
				if (state == 1 || state == 2 || state == 16) {
					failing.add(description.getClass().getField("name").get(description) + " state " + state);
				}
				// Counts every configuration, satisfied or not.
				count++;
			}
		}
		// More than ten configurations shows that Declarative Services found the product's
		// components, so an empty failing list is not vacuous.
		assertTrue("components found", count > 10);
		assertEquals("components not satisfied", new ArrayList<String>(), failing);
		for (String service : new String[] { "be.wellalix.ibs6.ort.database.DatabaseManager",
				"be.wellalix.ibs6.ort.platform.p2.UpdateManager", "be.wellalix.ibs6.ort.dal.EntityAttributeCacheLoader",
				"be.wellalix.ibs6.ort.synchronization.Ibs5SynchronizationService",
				"be.wellalix.ibs6.ort.synchronization.Ibs6SynchronizationService",
				"be.wellalix.ibs6.ort.util.environment.IsabelEnvironment" }) {
			// A service that is not registered gives null here, so the assertion fails with that
			// service's name as its message.
			assertNotNull(service, context.getAllServiceReferences(service, null));
		}
	}

	/**
	 * getMethod matches only public methods, inherited ones included, with exactly these parameter
	 * types; a miss throws NoSuchMethodException.
	 */
	private static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
		Method method = target.getClass().getMethod(name, types);
		method.setAccessible(true);
		return method.invoke(target, args);
	}

	/**
	 * Returns the first public method with that name, whatever its parameters; a missing name
	 * throws AssertionError and fails the test.
	 */
	private static Method findMethod(Object target, String name) {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new AssertionError(name);
	}
}
