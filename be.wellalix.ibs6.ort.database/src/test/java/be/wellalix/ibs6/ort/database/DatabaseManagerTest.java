/*
 * Tests DatabaseManager.prepareDatabase against Derby databases in target/databases. outsideOsgi
 * wipes that folder and fills DatabaseActivator's statics once, then each test takes its own
 * subfolder through properties, so the tests share no database. The missing and managed tests
 * check the resulting DBState and look for tables through JDBC metadata. The held test starts
 * DatabaseHolder in a second JVM and expects a DatabaseException carrying IN_USE.
 */
package be.wellalix.ibs6.ort.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the start rests on: DatabaseManager.prepareDatabase on a missing, a managed and a held
 * database. Runs without OSGi: the statics DatabaseManager reads from DatabaseActivator are filled
 * by reflection (DatabaseOutsideOsgi), with a bundle location that is the folder target/classes, so
 * the scripts are read from target/classes/scripts.
 */
public class DatabaseManagerTest {

	/**
	 * Made absolute once; every database folder, connection URL and Derby log of these tests is
	 * built from it.
	 */
	private static final File DATABASES = new File("target/databases").getAbsoluteFile();

	@BeforeClass
	public static void outsideOsgi() throws Exception {
		// Deleting first guarantees that the "missing" folder does not exist when the first test
		// asserts so, even after an earlier run.
		FileUtils.deleteDirectory(DATABASES);
		DATABASES.mkdirs();
		// Derby's log goes to target, not to the module folder.
		System.setProperty("derby.stream.error.file", new File(DATABASES, "derby.log").getPath());
		// Null properties: each test hands its own DatabaseProperties to its DatabaseManager.
		DatabaseOutsideOsgi.activate(DATABASES, null);
	}

	@Test
	public void missingDatabaseIsCreatedSetUpAndUpdated() throws Exception {
		DatabaseProperties db = properties("missing");
		// Precondition for the create path; it holds because outsideOsgi deleted the whole folder.
		assertTrue(!new File(db.URL).exists());

		DatabaseManager manager = new DatabaseManager(db);
		manager.prepareDatabase(new NullProgressMonitor());

		assertEquals(DBState.MANAGED, manager.getDbState());
		assertTrue(new File(db.URL).isDirectory());
		try (Connection con = DriverManager.getConnection(db.connectionURL, db.username, db.password)) {
			assertTrue(tableExists(con, db.schema, "DBMAINTAIN_SCRIPTS"));
			assertTrue(tableExists(con, db.schema, "BANKACCOUNT"));
		}
	}

	@Test
	public void managedDatabaseIsUpdatedAgain() throws Exception {
		DatabaseProperties db = properties("managed");
		new DatabaseManager(db).prepareDatabase(new NullProgressMonitor());
		// Shuts the database down so that the second DatabaseManager boots it again, as a new
		// start of the program would.
		shutdown(db);

		// A new start: the database now asks for the user and password set up by the first run.
		DatabaseManager manager = new DatabaseManager(db);
		manager.prepareDatabase(new NullProgressMonitor());
		assertEquals(DBState.MANAGED, manager.getDbState());
		try (Connection con = DriverManager.getConnection(db.connectionURL, db.username, db.password)) {
			assertTrue(tableExists(con, db.schema, "BANKACCOUNT"));
		}
	}

	@Test
	public void databaseHeldByAnotherProcessIsInUse() throws Exception {
		DatabaseProperties db = properties("held");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Same java binary and class path as this JVM, so DatabaseHolder and the Derby driver are
		// found; ;create=true lets the holder create the folder, which does not exist yet. Error
		// output is merged into the stream read below.
		Process holder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Dderby.stream.error.file=" + new File(DATABASES, "derby-holder.log").getPath(),
				DatabaseHolder.class.getName(), "jdbc:derby:" + db.URL + ";create=true").redirectErrorStream(true)
				.start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(holder.getInputStream()));
			// Lines before READY are skipped; a null line means the holder exited first, and the
			// assertion fails instead of the loop spinning forever.
			for (String line = out.readLine(); !"READY".equals(line); line = out.readLine()) {
				assertTrue("the holder stopped before opening the database", line != null);
			}
			new DatabaseManager(db).prepareDatabase(new NullProgressMonitor());
			// fail throws an AssertionError, which the DatabaseException catch below does not
			// catch, so a prepare that succeeds fails the test.
			fail("a database held by another process must not be prepared");
		}
		catch (DatabaseException e) {
			assertEquals(DBState.IN_USE, e.getDbState());
		}
		finally {
			// Destroying the holder releases the database; waitFor makes sure the process has
			// ended before the test returns.
			holder.destroy();
			holder.waitFor();
		}
	}

	/**
	 * The properties DatabaseActivator builds from the contribution in plugin.xml, for a database
	 * folder in target/databases.
	 */
	private static DatabaseProperties properties(String name) throws Exception {
		return DatabaseOutsideOsgi.properties(new File(DATABASES, name));
	}

	private static boolean tableExists(Connection con, String schema, String table) throws SQLException {
		// getTables treats schema and table as patterns, and rs.next() is true when at least one
		// table matches; Derby keeps unquoted names in upper case, hence the upper-case names
		// asserted above.
		try (ResultSet rs = con.getMetaData().getTables(null, schema, table, null)) {
			return rs.next();
		}
	}

	private static void shutdown(DatabaseProperties db) {
		try {
			// Derby reports a successful shutdown of one database by throwing an SQLException with
			// state 08006, so reaching the next line means no shutdown happened.
			DriverManager.getConnection("jdbc:derby:" + db.URL + ";shutdown=true", db.username, db.password);
			fail("Derby reports a shutdown with an exception");
		}
		catch (SQLException e) {
			assertEquals("08006", e.getSQLState());
		}
	}
}
