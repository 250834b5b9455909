/*
 * Unchecked subtype of SynchronizationException for lock-related synchronization failures, so
 * callers can catch it on its own or together with its parent.
 */
package be.wellalix.ibs6.ort.synchronization;

public class SynchronizationLockException extends SynchronizationException
{
	private static final long serialVersionUID = 4144122114344610500L;

	public SynchronizationLockException()
	{
	}

	public SynchronizationLockException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SynchronizationLockException(String message)
	{
		super(message);
	}

	public SynchronizationLockException(Throwable cause)
	{
		super(cause);
	}
}
