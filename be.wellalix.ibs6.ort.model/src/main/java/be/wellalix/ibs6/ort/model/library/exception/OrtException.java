/*
 * Unchecked exception tied to an ErrorCode value. Both message getters prefix the text with the
 * code's getCode() and toString(), joined inside brackets with no separator. The one-argument
 * constructor also uses toString() as the message text.
 */
package be.wellalix.ibs6.ort.model.library.exception;

public class OrtException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ErrorCode errorCode;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public OrtException(ErrorCode errorCode) {
        // A null errorCode throws NullPointerException here, before the field is set.
        super(errorCode.toString());
        this.errorCode = errorCode;
    }

    public OrtException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public OrtException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        return "[" + errorCode.getCode() + errorCode.toString() + "]"
                + super.getLocalizedMessage();
    }

    /**
     * Dereferences errorCode, so it must not be null, including after setErrorCode.
     */
    @Override
    public String getMessage() {
        return "[" + errorCode.getCode() + errorCode.toString() + "]" + super
                .getMessage();
    }
}
