/*
 * Error codes with a fixed number each; the number is set in the constructor and read through
 * getCode.
 */
package be.wellalix.ibs6.ort.model.library.exception;

/**
 * Error codes carried by an {@link OrtException}. The numeric code is shown in front of the name
 * in the exception message, e.g. "[1NO_DATA_FOUND]".
 */
public enum ErrorCode {

	/**
	 * A report or search found nothing to show.
	 */
	NO_DATA_FOUND(1);

	private final int code;

	private ErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
