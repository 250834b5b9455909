/*
 * Unchecked exception for synchronization failures, whose four constructors pass any message and
 * cause straight through to RuntimeException.
 */
package be.wellalix.ibs6.ort.synchronization;

public class SynchronizationException extends RuntimeException
{
	private static final long serialVersionUID = -1143717441062541653L;

	public SynchronizationException()
	{
	}

	public SynchronizationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SynchronizationException(String message)
	{
		super(message);
	}

	public SynchronizationException(Throwable cause)
	{
		super(cause);
	}
}
