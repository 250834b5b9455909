/*
 * Unchecked exception that carries only a message text, with no error code or cause.
 */
package be.wellalix.ibs6.ort.model.library.exception;

public class BackEndException extends RuntimeException {

    private static final long serialVersionUID = 5999492963298583544L;

    public BackEndException(String message) {
        super(message);
    }

}
