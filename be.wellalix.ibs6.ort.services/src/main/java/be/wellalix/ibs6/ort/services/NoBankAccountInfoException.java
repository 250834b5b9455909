/*
 * Unchecked exception whose four constructors pass their message and cause unchanged to
 * RuntimeException; it adds no fields or behaviour, so only its type tells it apart.
 */
package be.wellalix.ibs6.ort.services;

public class NoBankAccountInfoException extends RuntimeException {
	private static final long serialVersionUID = -3270521320048378791L;

	public NoBankAccountInfoException() {
		super();
	}

	public NoBankAccountInfoException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoBankAccountInfoException(String message) {
		super(message);
	}

	public NoBankAccountInfoException(Throwable cause) {
		super(cause);
	}
}
