/*
 * Signals, through the SynchronizationException hierarchy, that a synchronization run found
 * nothing for its period; it carries no message or cause.
 */
package be.wellalix.ibs6.ort.synchronization;

/**
 * Thrown when a synchronization finds no data for its period; Ibs6SynchronizationJob reports it
 * as information, not as an error. Unchecked, like SynchronizationException.
 */
public class NoDataFoundException extends SynchronizationException
{
	private static final long serialVersionUID = 2958046317390811744L;

	public NoDataFoundException()
	{
	}
}
