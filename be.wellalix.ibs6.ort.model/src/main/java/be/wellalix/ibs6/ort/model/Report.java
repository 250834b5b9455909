/*
 * Persists a report definition as scalar settings, one owned criteria object and several eagerly
 * loaded lists and maps of column keys. Each collection lives in its own table joined by
 * REPORT_ID. cloneReport builds an unsaved copy that shares no collections with the original.
 * equals and hashCode follow the database key, so the same stored report loaded twice counts as
 * one.
 */
package be.wellalix.ibs6.ort.model;

import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A report definition: its type (e.g. "Simple reports"), output (pdf, xls or txt; portrait or
 * landscape), criteria and, for simple reports, the column layout. Report names are unique.
 */
@Entity
@Table(name = "REPORT")
public class Report extends Named {

	/**
	 * The column allows 4000 characters; nothing in this class shortens longer text.
	 */
	@Column(name = "DESCRIPTION", length = 4000)
	private String description;

	@Column(name = "TYPE")
	private String type;

	/**
	 * pdf, xls or txt.
	 */
	@Column(name = "EXPORTTYPE")
	private String exportType;

	/**
	 * portrait or landscape.
	 */
	@Column(name = "DISPLAYTYPE")
	private String displayType;

	@Column(name = "PATH", length = 1000)
	private String path;

	@Column(name = "DEFAULTREPORT")
	private boolean defaultReport;

	@Column(name = "SEPARATEPAGE")
	private boolean separatePage;

	/**
	 * Stored with time of day; no code here sets it, so callers must update it when they change
	 * the report.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LASTMODIFIED")
	private Date lastModified;

	/**
	 * Cascade ALL persists, merges and removes the criteria together with the report, so each
	 * report needs a criteria object of its own.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "FILTERCRITERIA_ID")
	private FilterCriteria filterCriteria;

	/**
	 * The shown columns, in display order.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "REPORT_COLUMNS", joinColumns = @JoinColumn(name = "REPORT_ID"))
	@OrderColumn(name = "COLUMNS_ORDER")
	@Column(name = "ELEMENT")
	private List<String> columns = new ArrayList<String>();

	/**
	 * Unlike columns there is no order column, so JPA does not promise to return these elements in
	 * the order they were saved; the same holds for group and total columns.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "REPORT_SORTCOLUMNS", joinColumns = @JoinColumn(name = "REPORT_ID"))
	@Column(name = "ELEMENT")
	private List<String> sortColumns = new ArrayList<String>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "REPORT_GROUPCOLUMNS", joinColumns = @JoinColumn(name = "REPORT_ID"))
	@Column(name = "ELEMENT")
	private List<String> groupColumns = new ArrayList<String>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "REPORT_TOTALCOLUMNS", joinColumns = @JoinColumn(name = "REPORT_ID"))
	@Column(name = "ELEMENT")
	private List<String> totalColumns = new ArrayList<String>();

	/**
	 * Keyed by column key, with KEY0 holding the map key; widths are kept as text here, while
	 * columnsActualWidth beside it holds Integer values.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "REPORT_COLUMNSWIDTH", joinColumns = @JoinColumn(name = "REPORT_ID"))
	@MapKeyColumn(name = "KEY0")
	@Column(name = "VALUE")
	private Map<String, String> columnsWidth = new HashMap<String, String>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "REPORT_COLUMNSACTUALWIDTH", joinColumns = @JoinColumn(name = "REPORT_ID"))
	@MapKeyColumn(name = "KEY0")
	@Column(name = "VALUE")
	private Map<String, Integer> columnsActualWidth = new HashMap<String, Integer>();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isDefaultReport() {
		return defaultReport;
	}

	public void setDefaultReport(boolean defaultReport) {
		this.defaultReport = defaultReport;
	}

	public boolean isSeparatePage() {
		return separatePage;
	}

	public void setSeparatePage(boolean separatePage) {
		this.separatePage = separatePage;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public FilterCriteria getFilterCriteria() {
		return filterCriteria;
	}

	public void setFilterCriteria(FilterCriteria filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public List<String> getSortColumns() {
		return sortColumns;
	}

	public void setSortColumns(List<String> sortColumns) {
		this.sortColumns = sortColumns;
	}

	public List<String> getGroupColumns() {
		return groupColumns;
	}

	public void setGroupColumns(List<String> groupColumns) {
		this.groupColumns = groupColumns;
	}

	public List<String> getTotalColumns() {
		return totalColumns;
	}

	public void setTotalColumns(List<String> totalColumns) {
		this.totalColumns = totalColumns;
	}

	public Map<String, String> getColumnsWidth() {
		return columnsWidth;
	}

	public void setColumnsWidth(Map<String, String> columnsWidth) {
		this.columnsWidth = columnsWidth;
	}

	public Map<String, Integer> getColumnsActualWidth() {
		return columnsActualWidth;
	}

	public void setColumnsActualWidth(Map<String, Integer> columnsActualWidth) {
		this.columnsActualWidth = columnsActualWidth;
	}

	/**
	 * A new, unsaved report with the same values: id and version stay null, the collections are
	 * new copies and the criteria are copied one by one.
	 */
	public Report cloneReport() {
		Report clone = new Report();
		clone.setName(getName());
		clone.setDescription(getDescription());
		clone.setType(getType());
		clone.setExportType(getExportType());
		clone.setDisplayType(getDisplayType());
		clone.setPath(getPath());
		clone.setDefaultReport(isDefaultReport());
		clone.setSeparatePage(isSeparatePage());
		// Only the reference is copied: Date is mutable, so changing it in place on either report
		// changes both.
		clone.setLastModified(getLastModified());
		// A null criteria stays null; otherwise copy() is used instead of sharing the object,
		// because with cascade ALL removing one report would also remove criteria the other still
		// points to.
		clone.setFilterCriteria(getFilterCriteria() == null ? null : getFilterCriteria().copy());
		// copy() turns a null list into an empty one, so the clone always gets non-null lists even
		// when a setter put null into this report.
		clone.setColumns(copy(getColumns()));
		clone.setSortColumns(copy(getSortColumns()));
		clone.setGroupColumns(copy(getGroupColumns()));
		clone.setTotalColumns(copy(getTotalColumns()));
		// Null becomes an empty map here too; the keys and values are immutable Strings and
		// Integers, so a shallow copy fully separates the two maps.
		clone.setColumnsWidth(getColumnsWidth() == null ? new HashMap<String, String>() : new HashMap<String, String>(getColumnsWidth()));
		clone.setColumnsActualWidth(getColumnsActualWidth() == null ? new HashMap<String, Integer>() : new HashMap<String, Integer>(getColumnsActualWidth()));
		return clone;
	}

	/**
	 * Always returns a new list and never the argument itself, so edits to the clone's lists leave
	 * the original untouched.
	 */
	private static List<String> copy(List<String> list) {
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/**
	 * Reports are equal when they have the same id; a report without id is only equal to itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Without an id only the identity test above can succeed: two fresh clones with identical
		// fields are not equal.
		if (!(obj instanceof Report) || getId() == null) {
			return false;
		}
		return getId().equals(((Report) obj).getId());
	}

	@Override
	public int hashCode() {
		// Matches equals by using the identity hash while there is no id. The value changes once
		// persisting assigns an id, so a new report hashed before saving gives a different hash
		// after saving.
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}

	@Override
	public String toString() {
		return "Report[id=" + getId() + ", name=" + getName() + ", type=" + type + "]";
	}
}
