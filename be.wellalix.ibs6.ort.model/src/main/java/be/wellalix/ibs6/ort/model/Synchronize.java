/*
 * Records one synchronisation run as three timestamps: when it ran, and the start and end of the
 * period it fetched. It has no links to other entities, and nothing here checks that fromDate
 * comes before toDate.
 */
package be.wellalix.ibs6.ort.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One synchronisation with the bank: when it ran and the period it fetched.
 */
@Entity
@Table(name = "SYNCHRONIZE")
public class Synchronize extends BaseEntity {

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SYNCHRONIZEDATE")
	private Date synchronizeDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "FROMDATE")
	private Date fromDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TODATE")
	private Date toDate;

	public Date getSynchronizeDate() {
		return synchronizeDate;
	}

	public void setSynchronizeDate(Date synchronizeDate) {
		this.synchronizeDate = synchronizeDate;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	@Override
	public String toString() {
		return "Synchronize[id=" + getId() + ", synchronizeDate=" + synchronizeDate + ", fromDate=" + fromDate
				+ ", toDate=" + toDate + "]";
	}
}
