/*
 * Owns the criteria of one filter or report and keeps both sides of the criterion link in step.
 * Every way in (setCriteria, addCriterion, copy) sets each criterion's back reference, which is
 * the side JPA writes. The criteria load eagerly, ordered by order and then id. The attribute
 * queries filter that list and sort it again.
 */
package be.wellalix.ibs6.ort.model.criteria;

import be.wellalix.ibs6.ort.model.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * The criteria of a filter or report. Criteria removed from the list are deleted with it.
 */
@Entity
@Table(name = "FILTERCRITERIA")
public class FilterCriteria extends BaseEntity {

	/**
	 * Eager, so the criteria are at hand after the entity manager closes.
	 */
	@OneToMany(mappedBy = "filterCriteria", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@OrderBy("order ASC, id ASC")
	private List<Criterion> criteria = new ArrayList<Criterion>();

	/**
	 * The live list of criteria, never null.
	 */
	public List<Criterion> getCriteria() {
		// Covers setCriteria(null): a fresh list then takes its place.
		if (criteria == null) {
			criteria = new ArrayList<Criterion>();
		}
		return criteria;
	}

	/**
	 * Replaces the criteria; each one is pointed back to these criteria.
	 */
	public void setCriteria(List<Criterion> criteria) {
		this.criteria = criteria;
		if (criteria != null) {
			for (Criterion criterion : criteria) {
				criterion.setFilterCriteria(this);
			}
		}
	}

	/**
	 * Adds the criterion at the end and points it back to these criteria.
	 */
	public void addCriterion(Criterion criterion) {
		criterion.setFilterCriteria(this);
		getCriteria().add(criterion);
	}

	/**
	 * Removes every criterion; saved ones are deleted when these criteria are saved.
	 */
	public void removeAll() {
		getCriteria().clear();
	}

	/**
	 * The criteria on the given attribute, by order; criteria of the same order keep their list
	 * order. Never null.
	 */
	public List<Criterion> getCriteriaByEntityAttribute(EntityAttribute entityAttribute) {
		List<Criterion> result = new ArrayList<Criterion>();
		for (Criterion criterion : getCriteria()) {
			if (criterion != null && criterion.getEntityAttribute() == entityAttribute) {
				result.add(criterion);
			}
		}
		// Collections.sort is stable, which is what keeps equal orders in list order. Example: a
		// list a(2), b(1), c(1) comes back as b, c, a.
		Collections.sort(result, new Comparator<Criterion>() {
			@Override
			public int compare(Criterion c1, Criterion c2) {
				return Integer.compare(c1.getOrder(), c2.getOrder());
			}
		});
		return result;
	}

	/**
	 * True when at least one criterion is on the given attribute.
	 */
	public boolean hasCriteraForEntityAttribute(EntityAttribute entityAttribute) {
		// Same match rule as getCriteriaByEntityAttribute, with null entries skipped, so the two
		// always agree.
		for (Criterion criterion : getCriteria()) {
			if (criterion != null && criterion.getEntityAttribute() == entityAttribute) {
				return true;
			}
		}
		return false;
	}

	/**
	 * New, unsaved criteria holding a copy of every criterion.
	 */
	public FilterCriteria copy() {
		FilterCriteria copy = new FilterCriteria();
		for (Criterion criterion : getCriteria()) {
			// The order is copied, so the copy sorts the same way; addCriterion points each copy
			// at the new criteria.
			copy.addCriterion(criterion.copy());
		}
		return copy;
	}
}
