package be.wellalix.ibs6.ort.reports.ui.handler;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.criteria.AmountCriterion;
import be.wellalix.ibs6.ort.model.criteria.BooleanCriterion;
import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.criteria.RelativeDateCriterion;
import be.wellalix.ibs6.ort.model.criteria.StringCriterion;
import be.wellalix.ibs6.ort.model.criteria.TransactionEntryDateCriterion;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo.DateInfo;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo.DateType;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo.Description;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo.Layout;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo.Option;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.services.XmlService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Util class for the import handlers
 */
public class ImportHandlerUtil {
	
	/**
	 * The logger
	 */
	static Logger logger = Logger.getLogger(ImportHandlerUtil.class);

	/**
	 * Create a report from the xml file
	 * @param shell the underlying shell, may be null in this case messages will be logged
	 * @param xmlUrl the URL of the xml file to import
	 * @param xmlService the xml service to use
	 * @throws ParseException exceptions that occur during parsing of the dates
	 */
	public static void createAndSaveDefaultReport(final Shell shell,
			URL xmlUrl, XmlService xmlService) throws ParseException {

		// Without a service nothing is parsed. With a null shell the message only reaches the
		// debug log.
		if (xmlService == null) {
			showInfoMessages(shell, "XML service null");
			return;
		}

		try {
			// The context must be created for ExportMetaInfo before unmarshalling.
			xmlService.createContext(ExportMetaInfo.class);

			@SuppressWarnings("unchecked")
			final JAXBElement<ExportMetaInfo> element = (JAXBElement<ExportMetaInfo>) xmlService
					.xmlToObjectUseStream(xmlUrl, "exportMetaInfo",
							ExportMetaInfo.class);
			logger.debug("Object value is: " + element);
			if (element == null) {
				showInfoMessages(shell, "Import failed");
				return;
			}

			// A null value inside the element is handled by saveDefaultReports.
			saveDefaultReports(element.getValue(), shell);
		} catch (FileNotFoundException e) {
			// These errors are only printed to standard error, with no dialog, and nothing is
			// saved.
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update the description of the default report in case the description changes due to change in language
	 * for this we match the names of the reports since we can safely assume that the default reports while retain the same names
	 * @param shell the underlying shell, may be null in this case messages will be logged
	 * @param xmlUrl the URL of the xml file to import
	 * @param xmlService the xml service to use
	 */
	public static void updateDefaultReportLocale(
			Shell shell, URL xmlUrl,
			XmlService xmlService) {
		// Only the description of the report stored under the file's name is rewritten. Its
		// criteria, layout and options stay as they are.
		ReportDao reportDao = ReportsActivator.getReportDao();
		if (xmlService != null && reportDao != null) {
			try {
				xmlService.createContext(ExportMetaInfo.class);

				@SuppressWarnings("unchecked")
				final JAXBElement<ExportMetaInfo> element = (JAXBElement<ExportMetaInfo>) xmlService
						.xmlToObjectUseStream(xmlUrl, "exportMetaInfo",
								ExportMetaInfo.class);
				logger.debug("Object value is: " + element);
				if (element == null) {
					showInfoMessages(shell, "Import failed");
					return;
				}
				
				ExportMetaInfo exportMetaInfo = element.getValue();
				
				final String name = exportMetaInfo.getName();
	
				Report report = null;
				try {
					// match reports by name. By this time the name property of the pre-installed reports should not be changed
					report = reportDao.getByName(name);
					
					// Same rule as the other imports: the first null or textless entry, or the
					// first entry whose locale matches the bundle's, ends the loop.
					List<Description> descriptions = exportMetaInfo.getDescriptions();
					if (descriptions != null) {
						for (Description description : descriptions) {
							logger.debug("Description updated: " + description.getDescription() + 
									" locale: " + description.getLocale());
							if (description != null && description.getDescription() != null) {
								
								String[] desc = description.getDescription().split("\\s|\r\n|\r|\n");
								StringBuilder buff = new StringBuilder();
								for (String str : desc) {
									buff.append(str.trim()).append(" ");
								}
								
								// compare the locale of the description with that of the current application
								// only save the description if it is of the same locale with the  current application
								if (description.getLocale() == null ||
										!description.getLocale().equals(Messages.getMessagesBundle().getLocale().toString())) {
									continue;
								}
								
								report.setDescription(buff.toString().trim());
							}
							break;
						}
					}
					
					reportDao.save(report);
				} catch (Exception e) {
					// Any failure while looking up or saving the report is logged at debug level,
					// and the update is dropped.
					logger.debug("Error while updating the default report: " + e);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (JAXBException e) {
				e.printStackTrace();
			} catch (XMLStreamException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// This branch is also reached when the DAO is missing, although the message names only
			// the service.
			showInfoMessages(shell, "XML service null");
		}
	}


	/**
	 * Save the default report 
	 * 
	 * @param exportMetaInfo
	 *            the exportMetaInfo
	 * @param shell
	 *            the underlying shell
	 */
	private static void saveDefaultReports(ExportMetaInfo exportMetaInfo,
			Shell shell) throws ParseException {

		ReportDao reportDao = ReportsActivator.getReportDao();
		if (reportDao == null) {
			return;
		}
		
		if (exportMetaInfo == null) {
			showInfoMessages(shell, "Import failed");
			return;
		}
		
		Shell dialogShell = null;
		
		final String name = exportMetaInfo.getName();
		

		// match reports by name. By this time the name property of the pre-installed reports should not be changed
		Report report = reportDao.getByName(exportMetaInfo.getName());
		
		if (report == null) {
			report = new Report();
		}

		// Old criteria are removed so a re-import replaces them instead of adding to them.
		FilterCriteria filterCriteria = report.getFilterCriteria();
		if (filterCriteria != null
				&& filterCriteria.getCriteria() != null) {
			filterCriteria.removeAll();
		}
		if (filterCriteria == null) {
			filterCriteria = new FilterCriteria();
		}

		report.setName(name);

		report.setType(exportMetaInfo.getType());
		
		// Only one description is kept: the first in the application's locale, unless a null or
		// textless entry comes first. Whitespace and line breaks become single separators and the
		// text is trimmed.
		List<Description> descriptions = exportMetaInfo.getDescriptions();
		if (descriptions != null) {
			for (Description description : descriptions) {
				logger.debug("Description saved:" + description.getDescription() + 
						" locale: " + description.getLocale());
				if (description != null && description.getDescription() != null) {
					String[] desc = description.getDescription().split("\\s|\r\n|\r|\n");
					StringBuilder buff = new StringBuilder();
					for (String str : desc) {
						buff.append(str.trim()).append(" ");
					}
					
					// compare the locale of the description with that of the current application
					// only save the description if it is of the same locale with the  current application
					if (description.getLocale() == null ||
							!description.getLocale().equals(Messages.getMessagesBundle().getLocale().toString())) {
						continue;
					}
					
					report.setDescription(buff.toString().trim());
				}
				break;
			}
		}
		

		// Reports imported here are always marked as default, whatever the file says.
		report.setDefaultReport(true);

		processFilterCriteria(exportMetaInfo, filterCriteria);

		processDateInfos(exportMetaInfo, filterCriteria);

		processAmounts(exportMetaInfo, filterCriteria);

		processLayout(exportMetaInfo, report);

		processOptions(exportMetaInfo, report, filterCriteria);

		// This is set after all helpers have run, so a newly created FilterCriteria is attached to
		// the report.
		report.setFilterCriteria(filterCriteria);

		report.setLastModified(new Date());

		reportDao.save(report);

		showInfoMessages(shell, "Import Successful");
	}

	/**
	 * Save the Option section of the {@link ExportMetaInfo}
	 * 
	 * @param exportMetaInfo
	 *            Object containing options
	 */
	public static void processOptions(
			ExportMetaInfo exportMetaInfo, Report report, FilterCriteria filterCriteria) {
		
		// Export and display types overwrite the report only when the file provides them. The
		// separate-page flag is always set.
		Option option = exportMetaInfo.getOption();
		if (option != null) {

			if (option.getExport() != null) {
				report.setExportType(option.getExport());
			}

			if (option.getDisplay() != null) {
				report.setDisplayType(option.getDisplay());
			}
			
			// The criterion is added only when notYetPrinted is true, and it then holds false,
			// giving the filter STATEMENT_PRINTED = false. When notYetPrinted is false, no print
			// filter is added.
			if (option.isNotYetPrinted()) {
				BooleanCriterion booleanCriterion = new BooleanCriterion();
				logger.debug("Not yet printed: " + option.isNotYetPrinted());
				booleanCriterion.setEntityAttribute(EntityAttribute.STATEMENT_PRINTED);
				booleanCriterion.setBooleanValue(!option.isNotYetPrinted());
				filterCriteria.addCriterion(booleanCriterion);
			}
			
			report.setSeparatePage(option.isNewPage());
		}
	}

	/**
	 * Save the layout section of {@link ExportMetaInfo}
	 * 
	 * @param exportMetaInfo the object that contains the object
	 * @param report the report
	 */
	public static void processLayout(ExportMetaInfo exportMetaInfo, Report report) {

		// Without layouts the report's columns, sorting, grouping, totals and widths stay
		// untouched.
		List<Layout> layouts = exportMetaInfo.getLayouts();
		if (layouts == null || layouts.isEmpty()) {
			return;
		}
		
		List<String> columns = new ArrayList<String>();
		List<String> sortColumns = new ArrayList<String>();
		List<String> groupColumns = new ArrayList<String>();
		List<String> totalColumns = new ArrayList<String>();
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		// Column order follows the order of the layout entries in the file.
		for (Layout layout : layouts) {
			if (layout.getName() != null) {
				columns.add(layout.getName());
			}
			
			if (layout.isSort()) {
				sortColumns.add(layout.getName());
			}
			
			if (layout.isGroup()) {
				groupColumns.add(layout.getName());
			}
			
			if (layout.isTotal()) {
				totalColumns.add(layout.getName());
			}
			
			if (layout.getWidth() != null) {
				// A width that cannot be parsed is stored as -1, so "120" gives 120 and "wide"
				// gives -1.
				int width = -1;
				try {
					width = Integer.parseInt(layout.getWidth());
				} catch (Exception e) {
					logger.error("Error while parsing width: ", e);
				}
				map.put(layout.getName(), width);
			}
		}
		
		
		// Empty lists are not set, so the report keeps any values it already had for them.
		if (columns != null && !columns.isEmpty()) {
			report.setColumns(columns);
		}
		
		if(sortColumns != null && !sortColumns.isEmpty()) {
			report.setSortColumns(sortColumns);
		}
		
		if (groupColumns != null && !groupColumns.isEmpty()) {
			report.setGroupColumns(groupColumns);
		}
		if (totalColumns != null && !totalColumns.isEmpty()) {
			report.setTotalColumns(totalColumns);
		}
		
		if (map != null && !map.isEmpty()) {
			report.setColumnsActualWidth(map);
		}

	}

	/**
	 * Save the Amounts section of the {@link ExportMetaInfo}
	 * @param exportMetaInfo export meta info
	 * @param filterCriteria the filter criteria
	 * @throws ParseException 
	 */
	public static void processAmounts(
			ExportMetaInfo exportMetaInfo, FilterCriteria filterCriteria) throws ParseException {

		// Only the exact type "Simple reports" gets an amount criterion. This comparison is
		// case-sensitive, unlike isTransactionReport.
		if (!exportMetaInfo.getType().equals("Simple reports") ||
				exportMetaInfo.getAmountInfo() == null) {
			
			return;
		}
		
		AmountCriterion amountCryterion = new AmountCriterion();
		amountCryterion.setEntityAttribute(EntityAttribute.TRANSACTION_AMOUNT);
		// An amount filter starts as EQUALS, and a non-blank end switches it to BETWEEN.
		amountCryterion.setCondition(ConditionalOperator.EQUALS);
		if (StringUtils.isNotBlank(exportMetaInfo.getAmountInfo().getStart())) {
			amountCryterion.setStartNumber(ORTUtil.getNumberFromString(exportMetaInfo.getAmountInfo().getStart()));
		}
		
		if (StringUtils.isNotBlank(exportMetaInfo.getAmountInfo().getEnd())) {
			amountCryterion.setCondition(ConditionalOperator.BETWEEN);
			amountCryterion.setEndNumber(ORTUtil.getNumberFromString(exportMetaInfo.getAmountInfo().getEnd()));
		}
		amountCryterion.setDebit(exportMetaInfo.getAmountInfo().isDebit());
		filterCriteria.addCriterion(amountCryterion);
	}

	/**
	 * Save the date criteria section of the {@link ExportMetaInfo}
	 * @param exportMetaInfo export meta info
	 * @param filterCriteria the filter criteria
	 */
	public static void processDateInfos(
			ExportMetaInfo exportMetaInfo, FilterCriteria filterCriteria) {
		List<DateInfo> dateInfos = exportMetaInfo.getDateInfos();
		if (dateInfos == null || dateInfos.isEmpty()) {
			return;
		}
		
		for (DateInfo dateInfo : dateInfos) {
			// Entries without a type or a non-blank start are ignored.
			if (dateInfo.getType() == null || StringUtils.isBlank(dateInfo.getStart())) {
				continue;
			}
			
			RelativeDateCriterion relativeDateCriterion = null;
			// BOOKDATE maps to STATEMENT_BOOKDATE for statement reports and to
			// TRANSACTION_ENTRYDATE for simple reports. VALUEDATE maps only for simple reports.
			// Any other combination adds nothing.
			if (dateInfo.getType() == DateType.BOOKDATE) {
				if (isStatementReport(exportMetaInfo)) {
					relativeDateCriterion = new RelativeDateCriterion();
					relativeDateCriterion.setEntityAttribute(EntityAttribute.STATEMENT_BOOKDATE);
				} else if (isTransactionReport(exportMetaInfo)) {
					relativeDateCriterion = new TransactionEntryDateCriterion();
					relativeDateCriterion.setEntityAttribute(EntityAttribute.TRANSACTION_ENTRYDATE);
				}
			} else if (dateInfo.getType() == DateType.VALUEDATE &&
					isTransactionReport(exportMetaInfo)) {
				relativeDateCriterion = new RelativeDateCriterion();
				relativeDateCriterion.setEntityAttribute(EntityAttribute.TRANSACTION_VALUEDATE);
			}
			
			
			if (relativeDateCriterion != null) {
				// Start and end are relative date strings copied unchanged. Without an end the
				// condition is EQUALS on the start, otherwise it is BETWEEN.
				relativeDateCriterion.setRelativeStartDate(dateInfo.getStart());
				if (StringUtils.isBlank(dateInfo.getEnd())) {
					relativeDateCriterion.setCondition(ConditionalOperator.EQUALS);
				} else {
					relativeDateCriterion.setRelativeEndDate(dateInfo.getEnd());
					relativeDateCriterion.setCondition(ConditionalOperator.BETWEEN);
				}
				
				filterCriteria.addCriterion(relativeDateCriterion);
			}
		}

	}

	/**
	 * Import the filter criteria
	 * @param exportMetaInfo exportMetaInfo
	 * @param filterCriteria the filter criteria
	 */
	public static void processFilterCriteria(
			ExportMetaInfo exportMetaInfo, FilterCriteria filterCriteria) {
		
		ExportMetaInfo.FilterCriteria xmlFilterCriteria = exportMetaInfo.getFilterCriteria();
		if (xmlFilterCriteria != null) {
			List<ExportMetaInfo.FilterCriteriaAttribute> atts = xmlFilterCriteria.getFilterCriteriaAttributes();
			if (atts == null || atts.isEmpty()) {
				return;
			}
			
			for (ExportMetaInfo.FilterCriteriaAttribute filterCriteriaAttribute : atts) {

				// Blank values are skipped. The rest are copied one to one, with the line number
				// kept as the criterion order.
				if (StringUtils.isBlank(filterCriteriaAttribute.getValue())) {
					continue;
				}
				
				StringCriterion stringCriterion = new StringCriterion();
				stringCriterion.setCondition(filterCriteriaAttribute.getCondition());
				stringCriterion.setEntityAttribute(filterCriteriaAttribute.getEntityAttribute());
				stringCriterion.setLogicalOperation(filterCriteriaAttribute.getLogic());
				stringCriterion.setOrder(filterCriteriaAttribute.getLineNumber());
				stringCriterion.setStringValue(filterCriteriaAttribute.getValue());
				filterCriteria.addCriterion(stringCriterion);
			}
		}
	}
	
	/**
	 * Check if the report is of type account reports or balance reports
	 * @param metaInfo the meta info object
	 * @return <code>true</code> if the object is of type statement, <code>false</code> otherwise
	 */
	private static boolean isStatementReport(ExportMetaInfo metaInfo) {
		// The type comparison ignores case.
		if ("Account statements reports".equalsIgnoreCase(metaInfo.getType()) ||
				"Balance reports".equalsIgnoreCase(metaInfo.getType())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check if the report is of type simple reports
	 * @param metaInfo the meta info object
	 * @return <code>true</code> if the object is of type transaction, <code>false</code> otherwise
	 */
	private static boolean isTransactionReport(ExportMetaInfo metaInfo) {
		if ("Simple Reports".equalsIgnoreCase(metaInfo.getType())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * helper method to show message dialog
	 * 
	 * @param shell
	 *            the underlying shell
	 * @param message
	 *            the message to show
	 */
	private static void showInfoMessages(Shell shell, String message) {
		// Without a shell the message only goes to the debug log, so these imports can run with no
		// UI.
		if (shell == null) {
			logger.debug(message);
			return;
		}

		MessageDialog.openInformation(
				shell,
				Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
				message);
	}

}
