/*
 * Unchecked exception that pairs a numeric error code with its message; both message getters put
 * the code in brackets in front of the text.
 */
package be.wellalix.ibs6.ort.model.library.exception;

public class CISException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    /**
     * Leaves errorCode at 0 and the message null, so getMessage() returns "[0]null".
     */
    public CISException() {
        super();
    }

    public CISException(int errorCode) {
        // Uses the code itself as the message, so code 5 gives getMessage() "[5]5".
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public CISException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CISException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        return "[" + errorCode + "]" + super.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return "[" + errorCode + "]" + super.getMessage();
    }

    public int getError() {
        return errorCode;

    }

    public void setError(int errorCode) {
        this.errorCode = errorCode;
    }

}
