/*
 * A JUnit Runner that delegates to BlockJUnit4ClassRunner, but with the test class loaded from
 * inside the framework rather than from the class path. The first InOsgi constructor starts the
 * framework, and the static field keeps it for the rest of the JVM; later test classes reuse it
 * and it is never shut down here. Startup runs in this order: system properties, EclipseStarter,
 * installing the class-path bundles, the packaged module jar and the test fragment, then starting
 * the stubs bundle and after it every bundle that is not a fragment.
 */
package be.wellalix.ibs6.ort.reports;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside an embedded Equinox, since the reports need the OSGi framework: BIRT
 * takes its engine from the extension registry, ICommonConstant the instance location and
 * ReportsActivator its services. The framework holds the bundles of the test class path (the
 * program's, BIRT's and the runtime's, as in the product) and this module's packaged bundle; the
 * test classes join it as a fragment of that bundle, so they use the program's classes as the
 * program does. JUnit comes through boot delegation.
 */
public class InOsgi extends Runner {

	/** The framework itself, and what the product leaves out too: jars the thirdparty bundles wrap. */
	private static final String NO_BUNDLES = "(org.eclipse.osgi|serp|geronimo|commons-jxpath|batik|xmlgraphics|xml-apis)-.*";

	/**
	 * Set once by reportsBundle and shared by every test class in the JVM; the synchronized method
	 * guards it.
	 */
	private static Bundle reports;

	private final Runner inner;

	public InOsgi(Class<?> testClass) throws Exception {
		// Loading through the bundle resolves the fragment's copy of the class, whose imports the
		// framework wires.
		inner = new BlockJUnit4ClassRunner(reportsBundle().loadClass(testClass.getName()));
	}

	@Override
	public Description getDescription() {
		return inner.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		inner.run(notifier);
	}

	private static synchronized Bundle reportsBundle() throws Exception {
		if (reports != null) {
			return reports;
		}
		// Deleted on each first start and combined with osgi.clean below, so no state from an
		// earlier run survives.
		File work = new File("target/osgi-it").getAbsoluteFile();
		FileUtils.deleteDirectory(work);
		// All of these properties must be set before EclipseStarter.startup, which reads them at
		// launch.
		System.setProperty("ort.data", new File(work, "data").getPath());
		System.setProperty("osgi.clean", "true");
		System.setProperty("osgi.nl", "en_US");
		System.setProperty("org.osgi.framework.system.packages.extra", "javax.rmi");
		System.setProperty("eclipse.ignoreApp", "true");
		System.setProperty("osgi.noShutdown", "true");
		// Every bundle is on the test class path too: only JUnit comes from there, never a class a
		// bundle or Equinox's context class loader misses.
		System.setProperty("osgi.parentClassloader", "app");
		System.setProperty("osgi.compatibility.bootdelegation", "false");
		System.setProperty("osgi.contextClassLoaderParent", "boot");
		System.setProperty("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*");
		// -configuration and -data put the framework state and the workspace under the work
		// folder, so a run never touches any other configuration.
		BundleContext context = EclipseStarter.startup(new String[] { "-configuration",
				new File(work, "configuration").getPath(), "-data", new File(work, "data/workspace").getPath() }, null);
		List<Bundle> bundles = new ArrayList<Bundle>();
		// Every jar on the class path that has a Bundle-SymbolicName is installed by reference, so
		// it is used in place. Folders and plain jars are skipped.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			if (file.isFile() && symbolicName(file) != null && !file.getName().matches(NO_BUNDLES)) {
				bundles.add(context.installBundle("reference:" + file.toURI()));
			}
		}
		File[] packaged = new File("target").listFiles((dir, name) -> name.startsWith("be.wellalix.ibs6.ort.reports-")
				&& name.endsWith(".jar"));
		reports = context.installBundle("reference:" + packaged[0].toURI());
		bundles.add(reports);
		// Installed after its host so it can attach when the host resolves. It is not started,
		// because a fragment cannot be started.
		context.installBundle("reference:" + testFragment(work).toURI());
		// The stubs bundle is started on its own first, so it is active before any other bundle
		// starts.
		for (Bundle bundle : bundles) {
			if (bundle.getSymbolicName().equals("be.wellalix.ibs6.ort.stubs")) {
				bundle.start();
			}
		}
		for (Bundle bundle : bundles) {
			if (bundle.getHeaders().get("Fragment-Host") == null) {
				// START_ACTIVATION_POLICY respects a lazy Bundle-ActivationPolicy, so such a
				// bundle activates on its first class load rather than now. Fragments are skipped
				// because starting one throws.
				bundle.start(Bundle.START_ACTIVATION_POLICY);
			}
		}
		return reports;
	}

	private static String symbolicName(File jar) throws Exception {
		try (JarFile jarFile = new JarFile(jar)) {
			Manifest manifest = jarFile.getManifest();
			// Returns null for a jar with no manifest or whose manifest lacks the header; such a
			// jar is not treated as a bundle.
			return manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		}
	}

	/** target/test-classes as a fragment of the reports bundle that may use any exported package. */
	private static File testFragment(File work) throws Exception {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		attributes.putValue("Bundle-SymbolicName", "be.wellalix.ibs6.ort.reports.tests");
		attributes.putValue("Fragment-Host", "be.wellalix.ibs6.ort.reports");
		// The wildcard lets the test classes load any exported package at run time without listing
		// their imports.
		attributes.putValue("DynamicImport-Package", "*");
		work.mkdirs();
		File jar = new File(work, "reports-tests.jar");
		Path classes = new File("target/test-classes").toPath();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			for (Path path : (Iterable<Path>) Files.walk(classes).filter(Files::isRegularFile)::iterator) {
				// Entry names are relative to test-classes and use '/' as the jar format requires,
				// so each class file keeps its package path.
				out.putNextEntry(new JarEntry(classes.relativize(path).toString().replace(File.separatorChar, '/')));
				Files.copy(path, out);
			}
		}
		return jar;
	}
}
