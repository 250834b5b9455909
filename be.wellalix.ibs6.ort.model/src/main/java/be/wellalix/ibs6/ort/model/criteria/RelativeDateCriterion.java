/*
 * Builds a half-open date range from two stored texts and turns it into a JPQL condition. getRange
 * parses the texts through RelativeDates at call time and widens them to whole days.
 * getQueryClause and getParameters both call getRange and skip open ends the same way, so the
 * marks and the values stay in step. Subclasses change only the compared expression, through
 * getDateSubject.
 */
package be.wellalix.ibs6.ort.model.criteria;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.log4j.Logger;

/**
 * A condition on a date attribute, with dates kept as texts: dd/MM/yyyy or relative ("T-5",
 * "EM", "BM+1M", ...), so a saved filter moves with time. The texts are turned into dates each
 * time the query is built, by the rules of ORTUtil (see {@link RelativeDates}), and whole days
 * are compared: EQUALS keeps the day of the start date, NOT_EQUALS every other day, BETWEEN the
 * days from the start date to the end date included (in either order), from the start date on
 * when there is no end date, or up to the end date when there is no start date.
 */
@Entity
@DiscriminatorValue("RELATIVEDATE")
public class RelativeDateCriterion extends Criterion {

	private static final Logger LOG = Logger.getLogger(RelativeDateCriterion.class);

	@Column(name = "RELATIVESTARTDATE")
	private String relativeStartDate;

	@Column(name = "RELATIVEENDDATE")
	private String relativeEndDate;

	public String getRelativeStartDate() {
		return relativeStartDate;
	}

	public void setRelativeStartDate(String relativeStartDate) {
		this.relativeStartDate = relativeStartDate;
	}

	public String getRelativeEndDate() {
		return relativeEndDate;
	}

	public void setRelativeEndDate(String relativeEndDate) {
		this.relativeEndDate = relativeEndDate;
	}

	@Override
	public String getQueryClause() {
		String subject = getDateSubject();
		Date[] range = getRange();
		// Reached with no start outside BETWEEN, or with neither text for BETWEEN: a condition
		// true for every row, with no parameters.
		if (range[0] == null && range[1] == null) {
			return "(" + subject + " IS NULL OR " + subject + " IS NOT NULL)";
		} else if (range[1] == null) {
			return "(" + subject + " >= ?)";
		} else if (range[0] == null) {
			return "(" + subject + " < ?)";
		} else if (getEffectiveCondition() == ConditionalOperator.NOT_EQUALS) {
			return "(" + subject + " < ? OR " + subject + " >= ?)";
		}
		// Any condition but BETWEEN and NOT_EQUALS ends here. Example: start 15/03/2020 gives >=
		// 15/03/2020 00:00 AND < 16/03/2020 00:00.
		return "(" + subject + " >= ? AND " + subject + " < ?)";
	}

	@Override
	public Collection<?> getParameters() {
		List<Object> parameters = new ArrayList<Object>();
		// Nulls are dropped exactly where getQueryClause leaves out a mark, with the start before
		// the end.
		for (Date date : getRange()) {
			if (date != null) {
				parameters.add(date);
			}
		}
		return parameters;
	}

	/**
	 * The JPQL expression of the date to compare.
	 */
	protected String getDateSubject() {
		return getEntityAttribute().getQueryClauseSubject();
	}

	/**
	 * The first moment kept and the first moment after the range; either is null when open.
	 */
	private Date[] getRange() {
		Date start = toDate(relativeStartDate);
		// The end text is parsed only for BETWEEN, so a bad end text is ignored otherwise.
		Date end = getEffectiveCondition() == ConditionalOperator.BETWEEN ? toDate(relativeEndDate) : null;
		if (getEffectiveCondition() != ConditionalOperator.BETWEEN) {
			// a single day
			return start == null ? new Date[2] : new Date[] { RelativeDates.startOfDay(start), RelativeDates.startOfNextDay(start) };
		}
		// Example: start "T" with end "T-5" are swapped, so the range runs from five working days
		// back up to today.
		if (start != null && end != null && start.after(end)) {
			Date swap = start;
			start = end;
			end = swap;
		}
		return new Date[] { start == null ? null : RelativeDates.startOfDay(start),
				end == null ? null : RelativeDates.startOfNextDay(end) };
	}

	private static Date toDate(String text) {
		// Blank means an open end; any other text that cannot be parsed makes the query build fail
		// with IllegalArgumentException.
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		try {
			return RelativeDates.parse(text.trim());
		} catch (ParseException e) {
			LOG.error("Invalid date " + text, e);
			throw new IllegalArgumentException("Invalid date: " + text, e);
		}
	}

	@Override
	protected Criterion newInstance() {
		return new RelativeDateCriterion();
	}

	@Override
	protected void copyValuesTo(Criterion target) {
		// The casts below hold because newInstance gives the same class.
		super.copyValuesTo(target);
		((RelativeDateCriterion) target).setRelativeStartDate(relativeStartDate);
		((RelativeDateCriterion) target).setRelativeEndDate(relativeEndDate);
	}
}
