/*
 * Test helper run in a separate JVM: it opens the Derby connection URL in args[0] and prints READY
 * so the parent knows the database is open. It then holds the connection until its standard input
 * reaches end of file.
 */
package be.wellalix.ibs6.ort.database;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Another process holding a Derby database: opens the URL given as argument, says READY and keeps
 * it open until its standard input closes.
 */
public class DatabaseHolder {

	public static void main(String[] args) throws Exception {
		Connection connection = DriverManager.getConnection(args[0]);
		System.out.println("READY");
		System.out.flush();
		// read() returns -1 only at end of input, so the loop ends when the parent closes the pipe
		// or the process is destroyed.
		while (System.in.read() >= 0) {
			// wait for the end of the input
		}
		connection.close();
	}
}
