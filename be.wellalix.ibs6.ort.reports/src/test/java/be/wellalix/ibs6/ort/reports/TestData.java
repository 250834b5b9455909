/*
 * Loads the sample data once per JVM. It prepares the database through DatabaseManager, then reads
 * the same export file twice through XmlService, accounts first and statements second. Services
 * are looked up through this class's bundle context, so the code must run inside the framework
 * InOsgi starts.
 */
package be.wellalix.ibs6.ort.reports;

import be.wellalix.ibs6.ort.database.DatabaseManager;
import be.wellalix.ibs6.ort.services.XmlService;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The database of a test run (inside InOsgi): created, then filled as the IBS5 import does from
 * the sample export stubs/ibs5-export.xml (two accounts of Example Trading NV, three statements of
 * November 2026, four transactions).
 */
public class TestData {

	private static boolean loaded;

	public static synchronized void load() throws Exception {
		if (loaded) {
			return;
		}
		service(DatabaseManager.class).prepareDatabase(new NullProgressMonitor());
		// Resolved against the module folder, which is the working directory of the test run.
		URL export = new File("../stubs/ibs5-export.xml").toURI().toURL();
		service(XmlService.class).parseAndPersistAccounts(export);
		service(XmlService.class).parseAndPersistStatements(export);
		loaded = true;
	}

	public static <T> T service(Class<T> type) throws InterruptedException {
		BundleContext context = FrameworkUtil.getBundle(TestData.class).getBundleContext();
		ServiceTracker<T, T> tracker = new ServiceTracker<T, T>(context, type, null);
		tracker.open();
		// Waits up to 20 seconds for a registration and returns null if none arrives.
		return tracker.waitForService(20000);
	}
}
