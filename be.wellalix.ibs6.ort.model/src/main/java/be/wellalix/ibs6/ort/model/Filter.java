/*
 * Persists a named saved search that owns one criteria object and refers to bank accounts through
 * a join table. Both are loaded eagerly with the filter, so they can still be read after the
 * filter leaves its persistence context.
 */
package be.wellalix.ibs6.ort.model;

import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A saved search: either a fixed list of bank accounts or criteria. The DAOs use the accounts
 * when there are any and the criteria otherwise.
 */
@Entity
@Table(name = "FILTER")
public class Filter extends Named {

	/**
	 * Cascade ALL ties the criteria to the filter: persisting, merging or removing the filter does
	 * the same to its criteria, so a criteria object also held by a Report would be removed with
	 * this filter.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "FILTERCRITERIA_ID")
	private FilterCriteria filterCriteria;

	/**
	 * No cascade here, so the accounts must already be stored; saving the filter only writes the
	 * link rows in FILTER_BANKACCOUNT.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "FILTER_BANKACCOUNT", joinColumns = @JoinColumn(name = "FILTER_ID"), inverseJoinColumns = @JoinColumn(name = "BANKACCOUNT_ID"))
	private List<BankAccount> bankAccounts = new ArrayList<BankAccount>();

	public FilterCriteria getFilterCriteria() {
		return filterCriteria;
	}

	public void setFilterCriteria(FilterCriteria filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	public List<BankAccount> getBankAccounts() {
		return bankAccounts;
	}

	public void setBankAccounts(List<BankAccount> bankAccounts) {
		this.bankAccounts = bankAccounts;
	}

	@Override
	public String toString() {
		return "Filter[id=" + getId() + ", name=" + getName() + "]";
	}
}
