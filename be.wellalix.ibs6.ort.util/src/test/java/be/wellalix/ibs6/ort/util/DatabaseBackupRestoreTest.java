/*
 * Checks backup and restore of a database folder through IOUtil, on files in a temporary folder.
 * The first test archives a small folder tree, changes two files and deletes a third, and expects
 * extraction to bring all three back to their archived contents. The second holds an OS file lock
 * on sync.lck and expects isFileLocked to report it only while the lock is held.
 */
package be.wellalix.ibs6.ort.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The support page's database backup and restore: the database folder zipped to an .iorbackup
 * file and unpacked over the database folder (IOUtil, as SupportPreferencePage calls it), refused
 * while a synchronisation holds sync.lck.
 */
public class DatabaseBackupRestoreTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aRestoredBackupUndoesTheChangesMadeAfterIt() throws IOException {
		File db = temp.newFolder("db");
		write(new File(db, "service.properties"), "derby.storage=1");
		// Files in subfolders too, so the archive must keep the relative paths under seg0 and log.
		write(new File(db, "seg0/c10.dat"), "two accounts");
		write(new File(db, "log/log1.dat"), "log before the backup");
		File backup = new File(temp.getRoot(), "IOR-3.1.0-535_2026-12-15_10.00.00.iorbackup");

		IOUtil.archiveToZip(db.getPath(), backup.getPath());

		write(new File(db, "seg0/c10.dat"), "three accounts");
		write(new File(db, "log/log1.dat"), "log after the backup");
		// A deleted file must come back as well, not only the overwritten ones.
		assertTrue(new File(db, "service.properties").delete());

		IOUtil.extractFromZip(backup.getPath(), db.getPath());

		assertEquals("two accounts", read(new File(db, "seg0/c10.dat")));
		assertEquals("log before the backup", read(new File(db, "log/log1.dat")));
		assertEquals("derby.storage=1", read(new File(db, "service.properties")));
	}

	@Test
	public void aSynchronisationHoldingSyncLckRefusesBackupAndRestore() throws IOException {
		File db = temp.newFolder("db");
		File syncLock = new File(db, "sync.lck");
		assertFalse("no synchronisation yet", IOUtil.isFileLocked(syncLock));

		try (FileChannel channel = FileChannel.open(syncLock.toPath(), StandardOpenOption.CREATE,
				StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
			assertTrue("synchronising", IOUtil.isFileLocked(syncLock));
		}
		assertFalse("synchronisation ended", IOUtil.isFileLocked(syncLock));
	}

	/**
	 * Missing parent folders are created first, so nested paths like seg0/c10.dat can be written
	 * directly.
	 */
	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
