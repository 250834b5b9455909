/*
 * Exports a simple report template to XML and imports it again, checking that every setting
 * survives. The test fills an ExportMetaInfo with a description, a book date range, a debit amount
 * range, two column layouts and export options, and writes it with XmlService. It then passes the
 * file's URL to ImportHandlerUtil and reads the saved report back by its name through the report
 * DAO. The layout helper sets sort, group and total together, so the one layout marked true is
 * expected in all three column lists and the other in none.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import static org.junit.Assert.assertEquals;

import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.criteria.AmountCriterion;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.RelativeDateCriterion;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo;
import be.wellalix.ibs6.ort.reports.InOsgi;
import be.wellalix.ibs6.ort.reports.TestData;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.services.XmlService;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Templates: a simple report exported as ReportWizardView.saveAsDefaultReport writes it
 * comes back the same through the import of ImportHandlerUtil.
 */
@RunWith(InOsgi.class)
public class TemplateRoundTripIT {

	/**
	 * Column keys shared by the layouts that are written and the column lists that are read back.
	 */
	private static final String HOLDER = "IReportConstant.accountHolder", AMOUNT = "IReportConstant.amount";

	@BeforeClass
	public static void loadData() throws Exception {
		TestData.load();
	}

	@Test
	public void anExportedTemplateImportsAsTheSameReport() throws Exception {
		ExportMetaInfo template = new ExportMetaInfo();
		template.setName("Round trip");
		template.setType("Simple reports");
		ExportMetaInfo.Description description = new ExportMetaInfo.Description();
		description.setDescription("Debits per holder");
		description.setLocale("en_US");
		template.setDescriptions(Arrays.asList(description));
		ExportMetaInfo.DateInfo bookDate = new ExportMetaInfo.DateInfo();
		bookDate.setType(ExportMetaInfo.DateType.BOOKDATE);
		bookDate.setStart("T-3m");
		bookDate.setEnd("T");
		template.setDateInfos(Arrays.asList(bookDate));
		ExportMetaInfo.AmountInfo amount = new ExportMetaInfo.AmountInfo();
		amount.setStart("100");
		amount.setEnd("2500");
		amount.setDebit(true);
		template.setAmountInfo(amount);
		template.setLayouts(Arrays.asList(layout(HOLDER, true, "120"), layout(AMOUNT, false, "80")));
		ExportMetaInfo.Option option = new ExportMetaInfo.Option();
		option.setExport("pdf");
		option.setDisplay("landscape");
		template.setOption(option);
		XmlService xmlService = TestData.service(XmlService.class);
		File file = new File("target/osgi-it/Round trip.xml");
		xmlService.createContext(new Class[] { ExportMetaInfo.class });
		xmlService.objectToXML(file, template);

		ImportHandlerUtil.createAndSaveDefaultReport(null, file.toURI().toURL(), xmlService);

		Report report = ReportsActivator.getReportDao().getByName("Round trip");
		// Four settings are checked as one string, so a failure shows all of them at once: type,
		// the en_US description, export type and display type.
		assertEquals("Simple reports Debits per holder pdf landscape", report.getType() + " " + report.getDescription() + " "
				+ report.getExportType() + " " + report.getDisplayType());
		assertEquals(Arrays.asList(HOLDER, AMOUNT), report.getColumns());
		assertEquals(Arrays.asList(HOLDER), report.getSortColumns());
		assertEquals(Arrays.asList(HOLDER), report.getGroupColumns());
		assertEquals(Arrays.asList(HOLDER), report.getTotalColumns());
		Map<String, Integer> widths = new HashMap<String, Integer>();
		widths.put(HOLDER, 120);
		widths.put(AMOUNT, 80);
		// The widths were written as the strings "120" and "80" and come back as Integer values
		// keyed by column name.
		assertEquals(widths, report.getColumnsActualWidth());
		// The BOOKDATE range is read back as the first criterion filed under
		// TRANSACTION_ENTRYDATE, with its relative bounds T-3m and T unchanged.
		RelativeDateCriterion dates = (RelativeDateCriterion) report.getFilterCriteria()
				.getCriteriaByEntityAttribute(EntityAttribute.TRANSACTION_ENTRYDATE).get(0);
		assertEquals("T-3m T", dates.getRelativeStartDate() + " " + dates.getRelativeEndDate());
		AmountCriterion amounts = (AmountCriterion) report.getFilterCriteria()
				.getCriteriaByEntityAttribute(EntityAttribute.TRANSACTION_AMOUNT).get(0);
		// compareTo is used instead of equals, since BigDecimal.equals also compares scale and
		// would reject 100.00 against 100.
		assertEquals(0, new BigDecimal("100").compareTo(amounts.getStartNumber()));
		assertEquals(0, new BigDecimal("2500").compareTo(amounts.getEndNumber()));
		assertEquals(true, amounts.isDebit());
	}

	/**
	 * A single flag drives sort, group and total alike; true for HOLDER and false for AMOUNT gives
	 * the one-element lists asserted above.
	 */
	private static ExportMetaInfo.Layout layout(String name, boolean sortGroupTotal, String width) {
		ExportMetaInfo.Layout layout = new ExportMetaInfo.Layout();
		layout.setName(name);
		layout.setSort(sortGroupTotal);
		layout.setGroup(sortGroupTotal);
		layout.setTotal(sortGroupTotal);
		layout.setWidth(width);
		return layout;
	}
}
