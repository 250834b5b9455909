package be.wellalix.ibs6.ort.synchronization;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class that groups two dates in a period
 * 
 */
public class Period
{
	Calendar from;
	Calendar to;

	/**
	 * Constructor for a period with a from and to date (inclusive)
	 * 
	 * @param from
	 * @param to
	 */
	public Period(Calendar from, Calendar to)
	{
		if (from == null)
		{
			throw new IllegalArgumentException(
					"The from calendar for a period can not be null");
		}
		if (to == null)
		{
			throw new IllegalArgumentException(
					"The to calendar for a period can not be null");
		}
		// Both dates are cloned. splitIntoPeriods keeps advancing the same startDate and endDate
		// after adding a period, and without the copies every stored period would move with them.
		this.from = (Calendar) from.clone();
		this.to = (Calendar) to.clone();
	}

	public Calendar getFrom()
	{
		return from;
	}

	public Calendar getTo()
	{
		return to;
	}

	/**
	 * Splits an interval period into smaller periods with a specified maximum size.
	 * The last period can have a smaller size then the specified maximum size.
	 * The last periods end is always equal to the specified interval end. 
	 * 
	 * @param intervalBegin the interval begin
	 * @param intervalEnd the interval end
	 * @param maxSize the maximum size for the interval periods expressed in the number of days
	 * @return A list of periods of a specified maximum size within the given interval 
	 */
	public static List<Period> splitIntoPeriods(Calendar intervalBegin,
			Calendar intervalEnd, int maxSize)
	{
		// Periods are inclusive, so a chunk spans maxSize days. For example, 01/01–20/01 with
		// maxSize 7 gives 01–07, 08–14 and 15–20.
		List<Period> result = new ArrayList<Period>();

		Calendar startDate = (Calendar) intervalBegin.clone();
		Calendar endDate = (Calendar) intervalBegin.clone();
		endDate.add(Calendar.DATE, (maxSize - 1));

		// When the first chunk already runs past intervalEnd, the whole interval is returned as
		// one period.
		if (endDate.after(intervalEnd))
		{
			result.add(new Period(intervalBegin, intervalEnd));
			return result;
		}

		while (!endDate.after(intervalEnd))
		{
			result.add(new Period(startDate, endDate));

			startDate.add(Calendar.DATE, maxSize);
			endDate.add(Calendar.DATE, maxSize);
		}

		// Adds the remaining part after the last full chunk. It is skipped when the last full
		// chunk ended exactly on intervalEnd.
		if (!startDate.after(intervalEnd))
		{
			result.add(new Period(startDate, intervalEnd));
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof Period)
		{
			Period p = (Period) obj;
			if (getFrom().equals(p.getFrom()) && getTo().equals(p.getTo()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields as equals, so equal periods hash equally. Swapping from and to
		// gives the same hash.
		return from.hashCode() + to.hashCode();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Period from ").append(from.getTime()).append(" to ").append(
				to.getTime());

		return sb.toString();
	}
}
