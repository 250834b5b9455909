/*
 * Runs a saved-style report through ReportHandler inside OSGi, with the test data loaded once for
 * the class, and checks three outcomes. A matching report renders a PDF whose first page carries
 * the report name and rows from the data. An extra book-date criterion that matches nothing makes
 * design creation fail with NO_DATA_FOUND. A dynamic design whose target folder is really a file
 * ends in a RuntimeException caused by an IOException. simpleReport builds the shared portrait PDF
 * report for all three tests.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.criteria.TransactionEntryDateCriterion;
import be.wellalix.ibs6.ort.model.library.exception.ErrorCode;
import be.wellalix.ibs6.ort.model.library.exception.OrtException;
import be.wellalix.ibs6.ort.reports.InOsgi;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.reports.TestData;
import be.wellalix.ibs6.ort.reports.renderer.ReportDataSet;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Printing a saved report as CRUDHandler's print job does: design, then output. */
@RunWith(InOsgi.class)
public class SimpleReportPrintIT {

	@BeforeClass
	public static void loadData() throws Exception {
		// Runs once before all tests of the class, so every test reads the same loaded data.
		TestData.load();
	}

	@Test
	public void simpleReportPdfShowsTheTransactions() throws Exception {
		Report report = simpleReport("Simple IT");
		ReportHandler handler = new ReportHandler();
		// The design is built before generateReport is called, because output is made from that
		// design.
		handler.createReportDesign(report, ReportDataSet.getReportDataSet());
		// generateReport's result is read with PdfReader, and only the text of page 1 is checked.
		String text = new PdfTextExtractor(new PdfReader(handler.generateReport(report))).getTextFromPage(1);
		// The extracted text is the failure message, so a failing run shows what the page actually
		// held.
		assertTrue(text, text.contains("Simple IT") && text.contains("Fabrikam Offices") && text.contains("16/11/2026")
				&& text.contains("-499.75"));
	}

	@Test
	public void withoutMatchingDataThePrintStopsWithNoDataFound() throws Exception {
		Report report = simpleReport("No data IT");
		TransactionEntryDateCriterion bookDate = new TransactionEntryDateCriterion();
		bookDate.setCondition(ConditionalOperator.EQUALS);
		// With EQUALS on 01/01/2000, the test expects no transaction of the loaded data to match.
		bookDate.setRelativeStartDate("01/01/2000");
		report.getFilterCriteria().addCriterion(bookDate);
		try {
			new ReportHandler().createReportDesign(report, ReportDataSet.getReportDataSet());
			// Reached only if createReportDesign returns normally instead of throwing.
			fail("no OrtException");
		} catch (OrtException e) {
			assertEquals(ErrorCode.NO_DATA_FOUND, e.getErrorCode());
		}
	}

	@Test
	public void aDynamicDesignThatCannotBeSavedIsNotHandedOnForPrinting() throws Exception {
		Report report = simpleReport("Unsaved IT");
		// createTempFile makes a regular file, so a path beneath it cannot be written, and that
		// makes the save fail.
		File notAFolder = File.createTempFile("unsaved", ".xml");
		URL design = Platform.getBundle("be.wellalix.ibs6.ort.reports").getEntry(
				ReportsPathHandler.getActualReportDesignPath("Simple reports", "portrait"));
		try {
			ReportsActivator.getBirtReportService().createDynamicReportDesign(report, notAFolder, "Unsaved IT", design,
					new File(notAFolder, "Unsaved IT.rptdesign").getPath(),
					ReportsPathHandler.getReportDataSet("Simple reports"), ReportDataSet.getReportDataSet());
			fail("the path of an unsaved design was returned");
		} catch (RuntimeException e) {
			// The cause is checked, not the thrown wrapper, and the message shows the actual
			// cause.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
		}
	}

	private static Report simpleReport(String name) {
		Report report = new Report();
		report.setName(name);
		report.setType("Simple reports");
		report.setExportType("pdf");
		report.setDisplayType("portrait");
		report.setFilterCriteria(new FilterCriteria());
		report.setColumns(Arrays.asList("IReportConstant.accountNmber", "IReportConstant.bookDate",
				"IReportConstant.counterpartyname", "IReportConstant.amount", "IReportConstant.transactionCurrency"));
		return report;
	}
}
