/*
 * Integration tests that run inside the framework through InOsgi. Each test builds a Report with a
 * type, export format, orientation and page-break flag, creates its design from the current data
 * set, produces the output file and checks its contents. PDFs are read with PdfReader, and the xls
 * and txt outputs are read as text. Expected amounts come from ORTUtil instead of literals, so the
 * checks hold under whatever number format the locale gives.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.reports.InOsgi;
import be.wellalix.ibs6.ort.reports.TestData;
import be.wellalix.ibs6.ort.reports.renderer.ReportDataSet;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Printing a saved account statement or balance report as CRUDHandler's print job does:
 * createReportDesign, then generateReport for pdf and xls, on the sample IBS5 export (TestData).
 */
@RunWith(InOsgi.class)
public class AccountReportPrintIT {

	@BeforeClass
	public static void loadData() throws Exception {
		TestData.load();
	}

	@Test
	public void fullAccountStatementPdfShowsEachStatementWithItsBalancesAndTransactions() throws Exception {
		// Each expected string must appear in the joined text of all pages; a failure message
		// includes the whole text.
		String text = pdfText(print("Full IT", "Full Account Statement", "pdf", "portrait", false));
		for (String expected : new String[] { "Full account statement", "BE68 5390 0754 7034", "Main account",
				"063-1234567-83", "Example Trading NV", "16/11/2026 : " + amount("3000", "EUR") + " EUR",
				"16/11/2026 : " + amount("2500.25", "EUR") + " EUR", "Office rent November", amount("-499.75", "EUR"),
				"Salaries November", amount("-4500", "EUR") }) {
			assertTrue(expected + " in:\n" + text, text.contains(expected));
		}
	}

	@Test
	public void listedStatementOnANewPageEachGivesOneLandscapePagePerStatement() throws Exception {
		PdfReader reader = new PdfReader(print("Listed IT", "Listed Account Statement", "pdf", "landscape", true));
		// Three pages, one per statement, because the separate-page flag is on. A first page wider
		// than it is tall shows the landscape orientation.
		assertEquals(3, reader.getNumberOfPages());
		assertTrue(reader.getPageSize(1).getWidth() > reader.getPageSize(1).getHeight());
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(3).contains("Client reference"));
	}

	@Test
	public void balancePdfShowsTheBalancesOfEachStatement() throws Exception {
		String text = pdfText(print("Balance IT", "Balance reports", "pdf", "portrait", false));
		assertTrue(text, text.contains("Balance reports") && text.contains("Payroll")
				&& text.contains(amount("12600", "EUR") + " EUR") && text.contains(amount("8100", "EUR") + " EUR"));
	}

	@Test
	public void spreadsheetHasNumberCellsAndTextFileTheDelimitedRows() throws Exception {
		String xls = new String(Files.readAllBytes(new File(print("Full IT", "Full Account Statement", "xls", "portrait",
				false)).toPath()), StandardCharsets.UTF_8);
		// The xls output is read as UTF-8 text. Its cells carry ss:Type, so an amount marked
		// Number shows it was written as a number and not as text.
		assertTrue(xls, xls.contains("<Data ss:Type=\"Number\">-4500</Data>")
				&& xls.contains("<Data ss:Type=\"String\">Salaries November</Data>"));
		// For txt, the path returned by createReportDesign is already the output file, and
		// generateReport is not called.
		List<String> txt = Files.readAllLines(new File(print("Balance IT", "Balance reports", "txt", "portrait", false)).toPath());
		// Four lines in total. The check then finds the exact comma-joined row among them.
		assertEquals(4, txt.size());
		assertTrue(txt.toString(), txt.contains("25/11/2026,063-1234567-83,Payroll,Example Trading NV,"
				+ amount("12600", "EUR") + "," + amount("8100", "EUR") + ",EUR"));
	}

	private static String print(String name, String type, String export, String display, boolean newPage) throws Exception {
		Report report = new Report();
		report.setName(name);
		report.setType(type);
		report.setExportType(export);
		report.setDisplayType(display);
		report.setSeparatePage(newPage);
		report.setFilterCriteria(new FilterCriteria());
		ReportHandler handler = new ReportHandler();
		String path = handler.createReportDesign(report, ReportDataSet.getReportDataSet());
		// txt returns the design's path; every other format returns the file that generateReport
		// writes.
		return export.equals("txt") ? path : handler.generateReport(report);
	}

	private static String amount(String value, String currency) {
		// The expected text uses the same separators that this method produces for the current
		// locale.
		return ORTUtil.getFormattedAmount(new BigDecimal(value), currency);
	}

	private static String pdfText(String path) throws Exception {
		PdfReader reader = new PdfReader(path);
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		return text.toString();
	}
}
