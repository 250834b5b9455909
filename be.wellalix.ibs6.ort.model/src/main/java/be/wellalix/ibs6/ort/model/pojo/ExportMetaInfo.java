/*
 * JAXB model of an exported report template, bound through its fields. The outer class lists the
 * sections in a fixed element order. Each section is a nested static type: descriptions and
 * layouts are wrapped lists, the text criteria are a list of filter lines, and the date ranges,
 * amount range and output options are plain strings and flags. The nested names description,
 * filterCriteria, dateInfo, amountInfo, layout and option are also the XML type names. Nothing
 * here parses or checks the values: date and amount texts stay as typed, and enums are written by
 * constant name.
 */
package be.wellalix.ibs6.ort.model.pojo;

import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.LogicalOperator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A report template as exported to, and imported from, an &lt;exportMetaInfo&gt; XML file: the
 * report's name, type and descriptions per locale, its text criteria, date and amount ranges,
 * column layout and output options.
 */
@XmlRootElement(name = "exportMetaInfo")
@XmlType(name = "exportMetaInfo", propOrder = { "name", "type", "defaultReport", "descriptions", "filterCriteria", "dateInfos",
		"amountInfo", "layouts", "option" })
@XmlAccessorType(XmlAccessType.FIELD)
public class ExportMetaInfo {

	private String name;

	// Free text, not an enum, so any value read from the file is kept as it is.
	private String type;

	// Defaults to false when the element is missing.
	private boolean defaultReport;

	// Written as <descriptions> holding one <description> each; not initialised, so it stays null
	// until set or read.
	@XmlElementWrapper(name = "descriptions")
	@XmlElement(name = "description")
	private List<Description> descriptions;

	// This is the nested ExportMetaInfo.FilterCriteria, not the criteria entity of the same name;
	// the imports from the criteria package bring in only the enums.
	private FilterCriteria filterCriteria;

	// Same wrapped form as descriptions, and not initialised either.
	@XmlElementWrapper(name = "dateInfos")
	@XmlElement(name = "dateInfo")
	private List<DateInfo> dateInfos;

	// A single element, null when absent.
	private AmountInfo amountInfo;

	// Wrapped as <layouts> with one <layout> per column; null until set or read.
	@XmlElementWrapper(name = "layouts")
	@XmlElement(name = "layout")
	private List<Layout> layouts;

	private Option option;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isDefaultReport() {
		return defaultReport;
	}

	public void setDefaultReport(boolean defaultReport) {
		this.defaultReport = defaultReport;
	}

	public List<Description> getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(List<Description> descriptions) {
		this.descriptions = descriptions;
	}

	public FilterCriteria getFilterCriteria() {
		return filterCriteria;
	}

	public void setFilterCriteria(FilterCriteria filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	public List<DateInfo> getDateInfos() {
		return dateInfos;
	}

	public void setDateInfos(List<DateInfo> dateInfos) {
		this.dateInfos = dateInfos;
	}

	public AmountInfo getAmountInfo() {
		return amountInfo;
	}

	public void setAmountInfo(AmountInfo amountInfo) {
		this.amountInfo = amountInfo;
	}

	public List<Layout> getLayouts() {
		return layouts;
	}

	public void setLayouts(List<Layout> layouts) {
		this.layouts = layouts;
	}

	public Option getOption() {
		return option;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	/**
	 * The report description in one locale (e.g. "fr_BE").
	 */
	@XmlType(name = "description", propOrder = { "description", "locale" })
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Description {

		private String description;

		// A plain string; nothing checks its form.
		private String locale;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getLocale() {
			return locale;
		}

		public void setLocale(String locale) {
			this.locale = locale;
		}
	}

	/**
	 * The text criteria of the template, one &lt;filterCriteriaAttribute&gt; per filter line.
	 */
	@XmlType(name = "filterCriteria")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FilterCriteria {

		/**
		 * Repeated <filterCriteriaAttribute> children directly inside <filterCriteria>, with no
		 * further wrapper; the list starts empty.
		 */
		@XmlElement(name = "filterCriteriaAttribute")
		private List<FilterCriteriaAttribute> filterCriteriaAttributes = new ArrayList<FilterCriteriaAttribute>();

		/**
		 * The live list; changes made through it are what gets written.
		 */
		public List<FilterCriteriaAttribute> getFilterCriteriaAttributes() {
			return filterCriteriaAttributes;
		}

		public void setFilterCriteriaAttributes(List<FilterCriteriaAttribute> filterCriteriaAttributes) {
			this.filterCriteriaAttributes = filterCriteriaAttributes;
		}

		public void addFilterCriteriaAttribute(FilterCriteriaAttribute filterCriteriaAttribute) {
			// Covers a null set through setFilterCriteriaAttributes.
			if (filterCriteriaAttributes == null) {
				filterCriteriaAttributes = new ArrayList<FilterCriteriaAttribute>();
			}
			filterCriteriaAttributes.add(filterCriteriaAttribute);
		}
	}

	/**
	 * One filter line: the attribute, how it is compared, the value, and the operator linking it
	 * to the previous line.
	 */
	@XmlType(name = "filterCriteriaAttribute", propOrder = { "value", "condition", "entityAttribute", "logic", "lineNumber" })
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FilterCriteriaAttribute {

		// One text whatever the attribute; nothing here converts it.
		private String value;

		// The enum fields use the criteria package's types, so files carry their constant names,
		// e.g. CONTAINS or TRANSACTION_MESSAGE.
		private ConditionalOperator condition;

		private EntityAttribute entityAttribute;

		// Named logic here, but the same LogicalOperator type as Criterion's logicalOperation.
		private LogicalOperator logic;

		// Primitive, so a missing element reads as 0.
		private int lineNumber;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public ConditionalOperator getCondition() {
			return condition;
		}

		public void setCondition(ConditionalOperator condition) {
			this.condition = condition;
		}

		public EntityAttribute getEntityAttribute() {
			return entityAttribute;
		}

		public void setEntityAttribute(EntityAttribute entityAttribute) {
			this.entityAttribute = entityAttribute;
		}

		public LogicalOperator getLogic() {
			return logic;
		}

		public void setLogic(LogicalOperator logic) {
			this.logic = logic;
		}

		public int getLineNumber() {
			return lineNumber;
		}

		public void setLineNumber(int lineNumber) {
			this.lineNumber = lineNumber;
		}
	}

	/**
	 * The date a date range applies to.
	 */
	public enum DateType {
		/**
		 * Written by constant name, BOOKDATE or VALUEDATE.
		 */
		BOOKDATE, VALUEDATE
	}

	/**
	 * A date range; start and end are date texts (dd/MM/yyyy or relative), end empty for one day.
	 */
	@XmlType(name = "dateInfo", propOrder = { "type", "start", "end" })
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DateInfo {

		// Tells which date the range applies to; null when the element is missing.
		private DateType type;

		private String start;

		// Kept as written, e.g. "T-5" or "15/03/2020"; nothing here parses it.
		private String end;

		public DateType getType() {
			return type;
		}

		public void setType(DateType type) {
			this.type = type;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}
	}

	/**
	 * An amount range as typed, end empty for one amount, and whether only debits count.
	 */
	@XmlType(name = "amountInfo", propOrder = { "start", "end", "debit" })
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class AmountInfo {

		// Strings, so the decimal form is whatever was typed; nothing here parses them.
		private String start;

		private String end;

		// False when the element is missing.
		private boolean debit;

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public boolean isDebit() {
			return debit;
		}

		public void setDebit(boolean debit) {
			this.debit = debit;
		}
	}

	/**
	 * One report column: its name, whether it is sorted, grouped or totalled, and its width.
	 */
	@XmlType(name = "layout", propOrder = { "name", "sort", "group", "total", "width" })
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Layout {

		private String name;

		// The three flags default to false when their elements are missing.
		private boolean sort;

		private boolean group;

		private boolean total;

		// Kept as text; no unit or range is checked here.
		private String width;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isSort() {
			return sort;
		}

		public void setSort(boolean sort) {
			this.sort = sort;
		}

		public boolean isGroup() {
			return group;
		}

		public void setGroup(boolean group) {
			this.group = group;
		}

		public boolean isTotal() {
			return total;
		}

		public void setTotal(boolean total) {
			this.total = total;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}
	}

	/**
	 * Output options: export type (pdf, txt), display (portrait, landscape), only statements not
	 * yet printed, and a new page per account.
	 */
	@XmlType(name = "option", propOrder = { "export", "display", "notYetPrinted", "newPage" })
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Option {

		// Plain strings; nothing here limits them to the listed values.
		private String export;

		private String display;

		// Both flags default to false when absent.
		private boolean notYetPrinted;

		private boolean newPage;

		public String getExport() {
			return export;
		}

		public void setExport(String export) {
			this.export = export;
		}

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String display) {
			this.display = display;
		}

		public boolean isNotYetPrinted() {
			return notYetPrinted;
		}

		public void setNotYetPrinted(boolean notYetPrinted) {
			this.notYetPrinted = notYetPrinted;
		}

		public boolean isNewPage() {
			return newPage;
		}

		public void setNewPage(boolean newPage) {
			this.newPage = newPage;
		}
	}
}
