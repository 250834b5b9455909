package be.wellalix.ibs6.ort.database;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Migrates data from a pilot version to the latest version.
 * 
 */
public interface DBMigration {

	/**
	 * Checks whether an empty database can be recovered from existing data.
	 * 
	 * @return true, if a recovery should be made by migrating the data.
	 */
	public boolean recoverDB();

	/**
	 * Migrate the data.
	 * 
	 * @param monitor
	 *            The progress monitor.
	 */
	public void migrateData(IProgressMonitor monitor);

}
