/*
 * Parses date texts against the current clock. parse picks a Kind from the text's prefix and last
 * letter and reads the signed offset. It then moves a Calendar set to now, to the end of the month
 * or to the begin of the month, by calendar days, by months or by working days. Absolute texts go
 * to a strict dd/MM/yyyy parser. startOfDay and startOfNextDay turn the result into whole-day
 * bounds for RelativeDateCriterion. Every call reads the default time zone and the current time,
 * so the same text gives other dates on other days.
 */
package be.wellalix.ibs6.ort.model.criteria;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Turns a date text into a date following the rules of the common bundle's ORTUtil
 * (parseDateFromString), which this bundle cannot use because that bundle depends on this one.
 * <p>
 * The text is either an absolute date dd/MM/yyyy or relative: a prefix T (today), EM (end of this
 * month, 23:59:59.999 of its last day) or BM (begin of this month, 00:00 of its first day),
 * optionally followed by a signed offset and a unit: D calendar days, M months, none working days
 * (weekends and fixed Belgian holidays skipped). Case does not matter. Examples: "T", "T-5",
 * "T+3D", "EM-1M", "BM+2".
 */
final class RelativeDates {

	private static final Logger LOG = Logger.getLogger(RelativeDates.class);

	private static final String DDMMYYYY = "dd/MM/yyyy";

	/**
	 * The kinds of date text, as ORTUtil's DateType names them.
	 */
	private enum Kind {
		CALENDAR_DATE, WORKING_DATE, CALENDAR_MONTH, EM_CALENDAR_DATE, EM_WORKING_DATE, EM_CALENDAR_MONTH,
		BM_CALENDAR_DATE, BM_WORKING_DATE, BM_CALENDAR_MONTH, DD_MM_YYYY
	}

	/**
	 * What a relative offset counts from.
	 */
	private enum Reference {
		TODAY, EM, BM
	}

	private RelativeDates() {
	}

	/**
	 * The date for the text, as of now; null for an empty text.
	 * 
	 * @throws ParseException
	 *             when an absolute date is not a valid dd/MM/yyyy date
	 */
	static Date parse(String relativeDate) throws ParseException {
		// Example: "T+3D" is CALENDAR_DATE, "T-5" is WORKING_DATE because its last letter is 5,
		// and "BM+2" is BM_WORKING_DATE.
		Kind kind = kindOf(relativeDate);
		if (kind == Kind.DD_MM_YYYY) {
			return dateFromString(relativeDate);
		}
		int numberOfDays = numberOfDays(relativeDate);
		switch (kind) {
		case CALENDAR_DATE:
			return calendarDays(numberOfDays, Calendar.DATE, Reference.TODAY);
		case WORKING_DATE:
			return workingDays(numberOfDays, Reference.TODAY);
		case CALENDAR_MONTH:
			return calendarDays(numberOfDays, Calendar.MONTH, Reference.TODAY);
		case EM_CALENDAR_DATE:
			return calendarDays(numberOfDays, Calendar.DATE, Reference.EM);
		case EM_CALENDAR_MONTH:
			return calendarDays(numberOfDays, Calendar.MONTH, Reference.EM);
		case EM_WORKING_DATE:
			return workingDays(numberOfDays, Reference.EM);
		case BM_CALENDAR_DATE:
			return calendarDays(numberOfDays, Calendar.DATE, Reference.BM);
		case BM_CALENDAR_MONTH:
			return calendarDays(numberOfDays, Calendar.MONTH, Reference.BM);
		case BM_WORKING_DATE:
			return workingDays(numberOfDays, Reference.BM);
		default:
			return null;
		}
	}

	/**
	 * The kind by prefix (t, em, bm) and last letter (d, m, anything else working days); any
	 * other text is an absolute date.
	 */
	private static Kind kindOf(String relativeDate) {
		String lower = relativeDate.toLowerCase();
		// A bare "em" or "bm" ends with m, so it is a month kind with offset 0, which is the
		// reference moment itself.
		if (lower.startsWith("t")) {
			return lower.endsWith("d") ? Kind.CALENDAR_DATE : lower.endsWith("m") ? Kind.CALENDAR_MONTH : Kind.WORKING_DATE;
		} else if (lower.startsWith("em")) {
			return lower.endsWith("d") ? Kind.EM_CALENDAR_DATE : lower.endsWith("m") ? Kind.EM_CALENDAR_MONTH
					: Kind.EM_WORKING_DATE;
		} else if (lower.startsWith("bm")) {
			return lower.endsWith("d") ? Kind.BM_CALENDAR_DATE : lower.endsWith("m") ? Kind.BM_CALENDAR_MONTH
					: Kind.BM_WORKING_DATE;
		}
		return Kind.DD_MM_YYYY;
	}

	/**
	 * The signed offset of a relative text. The digits start after the prefix and the sign
	 * character and end before the unit letter; a bare prefix gives 0 and an offset that is not a
	 * number gives -1 (negated again when the text holds a minus), as in ORTUtil.
	 */
	private static int numberOfDays(String relativeDate) {
		String lower = relativeDate.toLowerCase();
		// Bare prefixes are caught here, before the substrings below would cut past their end.
		if (lower.equals("t") || lower.equals("em") || lower.equals("bm")) {
			return 0;
		}
		int result = -1;
		String daysString;
		// Index 2 skips "t" and the sign, and index 3 skips "em" or "bm" and the sign; the
		// calendar kinds also drop the unit letter. Example: "t+3d" gives "3" and "bm+2" gives
		// "2".
		switch (kindOf(lower)) {
		case CALENDAR_DATE:
		case CALENDAR_MONTH:
			daysString = lower.substring(2, lower.length() - 1);
			break;
		case WORKING_DATE:
			daysString = lower.substring(2);
			break;
		case EM_CALENDAR_DATE:
		case EM_CALENDAR_MONTH:
		case BM_CALENDAR_DATE:
		case BM_CALENDAR_MONTH:
			daysString = lower.substring(3, lower.length() - 1);
			break;
		case EM_WORKING_DATE:
		case BM_WORKING_DATE:
			daysString = lower.substring(3);
			break;
		default:
			daysString = null;
		}
		if (daysString != null) {
			try {
				result = Integer.parseInt(daysString);
			} catch (NumberFormatException e) {
				LOG.error("Error while parsing the offset of the relative date " + relativeDate, e);
			}
		}
		// The sign comes from any minus in the text. Example: "t-5" reads 5 and returns -5; an
		// unreadable offset gives -1, or 1 with a minus.
		if (lower.contains("-")) {
			result *= -1;
		}
		return result;
	}

	/**
	 * A strict dd/MM/yyyy date (31/02/2020 is refused); null for a null or empty text.
	 */
	private static Date dateFromString(String date) throws ParseException {
		if (date == null || date.isEmpty()) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(DDMMYYYY);
		// Non-lenient, so a day or month out of range throws ParseException instead of rolling
		// over.
		formatter.setLenient(false);
		return formatter.parse(date);
	}

	/**
	 * Now, the end or the begin of this month, moved by the amount in the given field (DATE or
	 * MONTH).
	 */
	private static Date calendarDays(int numberOfDays, int field, Reference reference) {
		Calendar calendar = referenceCalendar(reference);
		// Example: "EM-1M" during March takes 31 March 23:59:59.999 back one month to the last day
		// of February, because Calendar pins the day to the shorter month.
		calendar.add(field, numberOfDays);
		return calendar.getTime();
	}

	/**
	 * Now, the end or the begin of this month, moved one day at a time, each step going on past
	 * weekends and holidays. The reference day itself is never checked.
	 */
	private static Date workingDays(int numberOfDays, Reference reference) {
		Calendar calendar = referenceCalendar(reference);
		// Zero runs no step and gives the reference itself, even on a weekend.
		int step = numberOfDays > 0 ? 1 : -1;
		for (int i = 0; i < Math.abs(numberOfDays); i++) {
			calendar.add(Calendar.DATE, step);
			// Example: T-1 on a Monday steps to Sunday, then Saturday, and lands on Friday; a
			// holiday next to a weekend is skipped in the same loop.
			while (isWeekendOrHoliday(calendar)) {
				calendar.add(Calendar.DATE, step);
			}
		}
		return calendar.getTime();
	}

	/**
	 * Saturday, Sunday or a fixed Belgian holiday: 1 January, 1 May, 21 July, 15 August,
	 * 1 and 11 November, 25 December.
	 */
	private static boolean isWeekendOrHoliday(Calendar calendar) {
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY
				|| (month == Calendar.JANUARY && day == 1) || (month == Calendar.MAY && day == 1)
				|| (month == Calendar.JULY && day == 21) || (month == Calendar.AUGUST && day == 15)
				|| (month == Calendar.NOVEMBER && (day == 1 || day == 11))
				|| (month == Calendar.DECEMBER && day == 25);
	}

	private static Calendar referenceCalendar(Reference reference) {
		// Keeps the current time for TODAY, so "T" results carry the time of day until they are
		// widened to whole days.
		Calendar calendar = Calendar.getInstance();
		// Example: on 15 March the next month's first moment is 1 April 00:00, and one millisecond
		// less is 31 March 23:59:59.999.
		if (reference == Reference.EM) {
			// first moment of next month, minus one millisecond
			calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startOfDay(calendar);
			calendar.add(Calendar.MILLISECOND, -1);
		} else if (reference == Reference.BM) {
			// Example: on 15 March this gives 1 March 00:00:00.000.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startOfDay(calendar);
		}
		return calendar;
	}

	/**
	 * The first moment of the day of the given date.
	 */
	static Date startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		startOfDay(calendar);
		return calendar.getTime();
	}

	/**
	 * The first moment of the day after the given date.
	 */
	static Date startOfNextDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		startOfDay(calendar);
		// Added after truncating, so the result is exactly the midnight that starts the next day,
		// the exclusive upper bound of a range.
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}

	private static void startOfDay(Calendar calendar) {
		// HOUR_OF_DAY, not HOUR, so afternoon times also drop to midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
