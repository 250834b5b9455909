/*
 * Unchecked exception that only carries an optional message and cause, both passed unchanged to
 * RuntimeException, so code that throws or catches it needs no throws clause.
 */
package be.wellalix.ibs6.ort.services;

public class IllegalFileFormatException extends RuntimeException {

	private static final long serialVersionUID = -1038462927847881213L;

	public IllegalFileFormatException() {
		super();
	}

	public IllegalFileFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public IllegalFileFormatException(String message) {
		super(message);
	}

	public IllegalFileFormatException(Throwable cause) {
		super(cause);
	}
}
