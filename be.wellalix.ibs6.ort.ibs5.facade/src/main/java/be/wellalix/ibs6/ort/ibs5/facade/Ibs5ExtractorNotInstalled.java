/*
 * Unchecked exception for a missing IBS5 extractor executable; the facade implementation throws
 * it, with a message, when no file exists at the computed collector path, and each constructor
 * only passes its arguments to RuntimeException.
 */
package be.wellalix.ibs6.ort.ibs5.facade;

public class Ibs5ExtractorNotInstalled extends RuntimeException
{

    private static final long serialVersionUID = 8247594795797732424L;

    public Ibs5ExtractorNotInstalled()
    {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public Ibs5ExtractorNotInstalled(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * @param message
     */
    public Ibs5ExtractorNotInstalled(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public Ibs5ExtractorNotInstalled(Throwable cause)
    {
        super(cause);
    }
}
