/*
 * Keeps a process-wide set of objects marked as locked, shared through one eagerly created
 * instance; callers add, test and remove membership, with equality decided by each object's equals
 * and hashCode.
 */
package be.wellalix.ibs6.ort.common.utils;

import java.util.HashSet;
import java.util.Set;

public class LockUtil
{

	private static LockUtil lockUtil = new LockUtil();
	private Set<Object> lockedObject;

	public static LockUtil getInstance()
	{
		if (lockUtil == null)
		{
			lockUtil = new LockUtil();
		}
		return lockUtil;
	}

	private LockUtil()
	{
	}

	public boolean addToLock(Object object)
	{
		if (lockedObject == null)
		{
			lockedObject = new HashSet<Object>();
		}
		// Returns false when an equal object is already locked.
		return lockedObject.add(object);
	}

	public boolean removeFromLock(Object object)
	{
		if (lockedObject == null)
			return false;

		return lockedObject.remove(object);
	}

	public boolean isLocked(Object object)
	{
		if (lockedObject == null)
			return false;

		return lockedObject.contains(object);
	}

}
