package be.wellalix.ibs6.ort.database;

/**
 * Exception for failed database operations.
 * 
 */
public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = -9072608853691158639L;

	private DBState dbState;

	/**
	 * @param dbState
	 *            The state of the database.
	 */
	public DatabaseException(DBState dbState) {
		// No message is set, so callers such as DatabaseManager rely on the state alone to tell
		// why the operation failed.
		this.dbState = dbState;
	}

	/**
	 * @param dbState
	 *            The state of the database.
	 * @param message
	 *            A message about what is wrong.
	 */
	public DatabaseException(DBState dbState, String message) {
		super(message);
		this.dbState = dbState;
	}

	public DBState getDbState() {
		return dbState;
	}
}
