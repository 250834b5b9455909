/*
 * Turns a Report definition into an output file. createReportDesign loads the data through
 * getReportData: a flat transaction list for "Simple reports", and statements grouped per bank
 * account for every other type. For txt exports it writes delimited text directly. Otherwise it
 * serialises the data to a data file and has the BIRT report service build a generated .rptdesign
 * from a bundled template. generateReport then renders that design to the output path, and
 * showReport opens the result. The text writers read the delimiter field, which only
 * createReportDesign sets, so text output depends on a prior createReportDesign call on the same
 * instance.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import be.wellalix.ibs6.ort.birt.service.BirtReportService;
import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.controls.PrintRenderer;
import be.wellalix.ibs6.ort.common.controls.PrintWindow;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.dal.TransactionDao;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.library.exception.ErrorCode;
import be.wellalix.ibs6.ort.model.library.exception.OrtException;
import be.wellalix.ibs6.ort.model.library.util.NotYetPrintedCache;
import be.wellalix.ibs6.ort.model.pojo.AccountWithStatement;
import be.wellalix.ibs6.ort.model.pojo.AccountsWithStatements;
import be.wellalix.ibs6.ort.model.pojo.ORTReportData;
import be.wellalix.ibs6.ort.model.pojo.TransactionForXML;
import be.wellalix.ibs6.ort.model.pojo.TransactionsForXML;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class ReportHandler {

	static final Logger logger = Logger.getLogger(ReportHandler.class);
	/**
	 * Delimiter for the current report. createReportDesign sets it to the preference store's
	 * "delimiter" value for txt exports and to "," for any other export type. Every header and row
	 * builder below reads it.
	 */
	String delimiter;

	/**
	 * Generates report design ( .rptdesign ), this file will be used to
	 * generating the report
	 * 
	 * @param report
	 *            - Report (Simple/Account report)
	 * @return report design path ( for .rptdesign )
	 * @throws IOException 
	 * @throws ParseException 
	 */
	public String createReportDesign(Report report, Map<String, String> args)
			throws IOException, ParseException {
		// convert filter criteria to filter
		Filter filter = new Filter();
		// The Filter only carries the report's criteria; getReportData reads them straight back
		// through getFilterCriteria.
		filter.setFilterCriteria(report.getFilterCriteria());
		// get report data according to the selected filter criteria
		ORTReportData reportData = this.getReportData(filter, report.getType());
		String reportType = report.getType();
		String reportName = report.getName();
		String exportType = report.getExportType();
		boolean separatePage = report.isSeparatePage();
		String displayType = report.getDisplayType();
        // exportType must be non-null because equals is called on it. The delimiter is fixed
        // before branching so that both text paths see it. For example, a "csv" export gets ",",
        // while "txt" gets whatever the user stored under "delimiter".
        if(exportType.equals("txt")){
		    delimiter = ReportsActivator.getDefault()
				.getPreferenceStore().getString("delimiter");
        }else{
        	delimiter = ",";
        }
		// Only the BIRT branch below writes this data file; both text branches return before it is
		// used.
		File reportDataFile = ReportsPathHandler.getReportDataFile(reportType,
				reportName);
		// generate text report
		if (exportType.equals("txt") && !reportType.equals("Simple reports")) {
			// Account-type txt exports (Full, Condensed, Listed account statements and Balance
			// reports) bypass BIRT and return the written output file path, not a design path.
			return generateTextReport(reportData, report);
		}

		File outputFile;

		// The same type, name and export type always map to the same output path, so a later
		// generateReport call can find this file again.
		String outputFilePath = ReportsPathHandler.getReportOutputFilePath(
				report.getType(), report.getName(), report.getExportType());
		outputFile = new File(outputFilePath);

		// Clear outputfile
		if (exportType.equals("txt") && reportType.equals("Simple reports")) {
			// Opening with append=false truncates any earlier output of the same report. The file
			// is then reopened in append mode behind a BufferedWriter for the actual rows.
			FileWriter outFile = new FileWriter(outputFile, false);
			outFile.write("");
			outFile.close();
			outputFile = new File(outputFilePath);
			// generateSimpleTextReport closes this writer itself once it has written rows. The
			// close below covers its early returns, and closing an already closed BufferedWriter
			// has no effect.
			Writer output = new BufferedWriter(new FileWriter(outputFile, true));
			generateSimpleTextReport(reportData, report.getColumns(),
					output, exportType);
			output.close();
			// Simple txt reports also return the finished output file, so callers receive an
			// output path for txt and a design path otherwise.
			return outputFilePath;
		}

		BirtReportService birtReportService = ReportsActivator
				.getBirtReportService();
		// Without the BIRT service nothing is written and the caller receives null instead of a
		// path.
		if (birtReportService == null) {
			return null;
		}

		// The template design reads its data from this file, so it must be populated before the
		// design is created from it.
		birtReportService
				.populateReportDataFile(reportDataFile, reportData, ORTReportData.class);
        String actualrptFileName = null;
        
		//Excel
		if (exportType.equals("xls")){
			actualrptFileName = ReportsPathHandler.getActualReportDesignPathForXLSAndCSV(reportType);
		}
		else {
			if(!separatePage){
				actualrptFileName = ReportsPathHandler.getActualReportDesignPath(reportType, displayType);
				}else{
					actualrptFileName = ReportsPathHandler.getActualReportDesignForNewPage(reportType,displayType);
				 }
         }

		// get the report data set names
		String[] reportDataSetNames = ReportsPathHandler
				.getReportDataSet(reportType);

		// this variable name is for .rptdesign file and the file name is
		// generated according to the selected report name
		String generatedRptDesignFilePath = ReportsPathHandler
				.getReportDesignPath(reportType, reportName);
        
		// this file is for actual rptdesign file, this is a hard coded
		// template rptdesign file. ( not for output )
		
		URL actualrptFileurl = Platform.getBundle(
				"be.wellalix.ibs6.ort.reports").getEntry(actualrptFileName);

		// generate report design for PDF and Excel
		//Simple report
		if ((exportType.equals("pdf") || exportType.equals("xls"))
				&& reportType.equals("Simple reports")) {
			birtReportService.createFlexibleReportDesign(report, reportDataFile,
					actualrptFileurl, outputFilePath, generatedRptDesignFilePath,
					reportDataSetNames, args);
		}else
		  //Account report	
			// for PDF and Excel
			if (exportType.equals("pdf") || exportType.equals("xls")) {
				birtReportService.createReportDesign(report, reportDataFile,
						actualrptFileurl, outputFilePath, generatedRptDesignFilePath,
						reportDataSetNames, args);
			}
		// delete the generated report design and the data file on exit
		File rptdsgFile = new File(generatedRptDesignFilePath);
		// deleteOnExit only removes the files when the JVM shuts down. They therefore stay
		// available for generateReport, which reads the design from the path returned here.
		rptdsgFile.deleteOnExit();
		reportDataFile.deleteOnExit();
		// return the generated rptdesign file path
		return generatedRptDesignFilePath;
	}

	/**
	 * Returns the Output path of the report (.Rptdesign - pdf/excel/html)
	 * 
	 * @param report
	 *            - Report (simple/Account)
	 * @return report path
	 */
	public String generateReport(Report report) {
		// Recomputes the same paths createReportDesign used, so it must run after
		// createReportDesign with an unchanged Report. If the BIRT service is missing, the path is
		// returned without any file being rendered.
		String outputFilePath = ReportsPathHandler.getReportOutputFilePath(
				report.getType(), report.getName(), report.getExportType());
		String rptdesgnTemplatePath = ReportsPathHandler.getReportDesignPath(
				report.getType(), report.getName());
		if (ReportsActivator.getBirtReportService() != null) {
			ReportsActivator.getBirtReportService().generateReport(
					report.getExportType(), rptdesgnTemplatePath,
					outputFilePath);
		}
		return outputFilePath;
	}

	/**
	 * generating simple text report
	 * 
	 * @param reportData
	 * @param columns
	 * @param output
	 * @param exportType
	 */
	private void generateSimpleTextReport(ORTReportData reportData,
			List<String> columns, Writer output, String exportType) {
		// Writes one header line of translated column labels, then one line per non-null
		// transaction. Each line holds the column values in the order of columns, separated by
		// delimiter.
		logger.debug("Generating flexible text report");
		try {
			StringBuilder header = new StringBuilder();

			// Each column key is both translated for the header and used again per row by
			// getSimpleTextReportData. Header order and value order therefore always match.
			for (String col : columns) {
				header.append(Messages.getString(col));
				header.append(delimiter);
			}

			// remove extra delimiter from end of the string
			if (header.toString().endsWith(delimiter))
				header.delete(header.lastIndexOf(delimiter), header.length());

			// The header is written even when no transactions follow, so an empty result still
			// yields a one-line file.
			header.append(System.getProperty("line.separator"));
			output.write(header.toString());
			// retrieve transaction for xml from reportdata
			TransactionsForXML txns = reportData.getTransactions();
			// A null transaction wrapper or list returns right after the header, leaving the
			// writer open for the caller to close.
			if (txns == null)
				return;

			List<TransactionForXML> txnList = txns.getTransactions();

			if (txnList == null)
				return;
			else {
				for (TransactionForXML tran : txnList) {
					if (tran == null)
						continue;
					// iterate through all the transaction and append value in
					// the report
					StringBuilder tnData = new StringBuilder();
					// txt trims every value. Other export types pass the untrimmed value through
					// ORTUtil.correctCommaForCSV instead.
					if(exportType.equals("txt")){
					for (String col : columns) {
						String message = getSimpleTextReportData(tran, col);
						tnData.append(message!=null?message.trim():message);
						tnData.append(delimiter);
					}
					}else{
						for (String col : columns){
							tnData.append(ORTUtil.correctCommaForCSV(getSimpleTextReportData(tran, col)));
						    tnData.append(delimiter);
						}
					}
					
					// remove extra delimiter from end of the string
					if (tnData.toString().endsWith(delimiter))
						tnData.delete(tnData.lastIndexOf(delimiter),
								tnData.length());

					tnData.append(System
							.getProperty("line.separator"));
					output.write(tnData.toString());
				}
				// This close runs only after the row loop; the caller's own close afterwards then
				// has no further effect.
				output.close();
				output = null;
				/*
				 * end of the transaction list
				 */
			}
		}
		/** exception processing */
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e1) {
			e1.printStackTrace();
		} catch (IOException e4) {
			e4.printStackTrace();
		}
	}

	/**
	 * Returns the data that needs to be appended in the report. For simple text
	 * report
	 * 
	 * @param tran
	 * @param colLabel
	 * @return value of respective key
	 */
	private String getSimpleTextReportData(TransactionForXML tran,
			String colLabel) {
		// get the values of the respective column label
		if (colLabel.equals("IReportConstant.accountAlias")) {
			return tran.getAlias();
		} else if (colLabel.equals("IReportConstant.accountHolder")) {
			return tran.getBankAccountHolder();
		} else if (colLabel.equals("IReportConstant.accountCurrency")) {
			return tran.getAccountCurrency();
		} else if (colLabel.equals("IReportConstant.bank")) {
			return tran.getBankService();
		} else if (colLabel.equals("IReportConstant.accountCategory")) {
			return tran.getAccountType();
		} else if (colLabel.equals("IReportConstant.bookDate")) {
			// Both dates use the day/month/year pattern "dd/MM/yyyy"; formatting is left to
			// ORTUtil.
			return ORTUtil.getFormattedStringDate("dd/MM/yyyy",
					tran.getEntryDate());
		} else if (colLabel.equals("IReportConstant.valueDate")) {
			return ORTUtil.getFormattedStringDate("dd/MM/yyyy",
					tran.getValueDate());
		} else if (colLabel.equals("IReportConstant.amount")) {
			return ORTUtil.getFormattedAmount(tran.getAmount(),
					tran.getCurrency());
		} else if (colLabel.equals("IReportConstant.message")) {
			// A null message becomes a single space. Otherwise every line break becomes one space.
			// The regex tries "\r\n" first, so a CRLF counts as one break: "a\r\nb\nc" gives "a b
			// c", not "a  b c".
			String msg = tran.getMessage();
			if (msg == null) { 
				return " ";
			} else {
				String strArr[] = msg.split("\r\n|\r|\n");
				StringBuffer strBuffer = new StringBuffer();
				for (String str : strArr) {
					strBuffer.append(str);
					strBuffer.append(" ");
				}
				return strBuffer.toString().trim();
			} 
		} 
		else if (colLabel.equals("IReportConstant.transactionCurrency")) {
			// Uses the transaction currency when it is present and non-empty, and the statement
			// currency otherwise.
			if (tran.getCurrency() != null && !tran.getCurrency().isEmpty())
				return tran.getCurrency();
			else 
				return tran.getStatementCurrency();
		}else if (colLabel.equals("IReportConstant.statementNumber")) {
			return String.valueOf(tran.getStatementNumber());
		}
		
		else if (colLabel.equals("IReportConstant.counterpartyname")) {
			return tran.getCounterPartName();
		} else if (colLabel.equals("IReportConstant.counterpartyaccount")) {
			return tran.getCounterPartyAccount();
		} else if (colLabel.equals("IReportConstant.reference")) {
			return tran.getTransactionReference();
		} else if (colLabel.equals("IReportConstant.transactiontype")) {
			return tran.getTransactionType();
		} else if (colLabel.equals("IReportConstant.transactionmsg")) {
			// Same line-break flattening as the message column, except that a null message gives
			// an empty string instead of a space.
			String msg = tran.getMessage();
			if (msg == null)
				return "";
			else {
				String strArr[] = msg.split("\r\n|\r|\n");
				StringBuffer strBuffer = new StringBuffer();
				for (String str : strArr) {
					strBuffer.append(str);
					strBuffer.append(" ");
				}				
				return strBuffer.toString().trim();
			}
		} else if (colLabel.equals("IReportConstant.accountNmber")) {
			return tran.getBankAccount();
		}
		return "";
	}

	/**
	 * 
	 * @param path
	 *            - report document path
	 * @param exportType
	 *            = pdf/excell
	 * @return the print window for PDF reports, otherwise null
	 */
	public PrintWindow showReport(String path, String exportType) {
		logger.debug("While showing report from path :" + path);
		// Anything other than "pdf" is handed to the operating system's program for that file and
		// returns null. pdf is shown inside the application.
		if (!exportType.equals("pdf")) {
			Program.launch(path);
			return null;
		}
		return openReportRenderer(path);
	}

	/**
	 * open PDF report in the PrintRenderer
	 * 
	 * @param path
	 *            - report document path
	 */
	private PrintWindow openReportRenderer(String path) {
		final File output = new File(path);
		// asyncExec queues showPrint on the UI thread and returns at once. The window read on the
		// next line can therefore be taken before the queued showPrint has run.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				PrintRenderer.getInstance().showPrint(output.getPath());
			}
		});
		return PrintRenderer.getInstance().getPrintWindow();
	}

	/**
	 * "Simple reports" gives transaction-level data. Every other type gives statements grouped per
	 * bank account. Either path returns null when its DAO is unavailable and throws OrtException
	 * with NO_DATA_FOUND on an empty result.
	 */
	private ORTReportData getReportData(Filter filter, String type) throws ParseException {
		ORTReportData reportData = null;
		// get simple report data based on the criteria
		if (type.equals("Simple reports")) {
			reportData = getSimpleReportData(filter.getFilterCriteria());
		} else {
			reportData = getAccountReportData(filter.getFilterCriteria());
		}
		return reportData;
	}

	
	public ORTReportData getAccountReportData(FilterCriteria filterCriteria) throws ParseException {
		StatementDao statementDao = ReportsActivator.getStatementDao();
		// Without a statement DAO the report data is null; generateTextReport then writes an empty
		// file and returns null.
		if (statementDao == null) {
			return null;
		}

		ORTReportData ortReportData = new ORTReportData();

		List<Statement> lsStmts = statementDao.getByFilterCriteria(filterCriteria);
		// An empty statement list is reported as NO_DATA_FOUND rather than producing an empty
		// report.
		if (lsStmts.size() == 0) // if no statements we haven't any data
									// to show
			throw new OrtException(ErrorCode.NO_DATA_FOUND);

		// Statements are grouped by bank account id. The first statement seen for an account
		// creates the group and copies the account's display fields (reporting display, bank
		// service, alias, holder). Later statements for the same id are only added to that group.
		Map<Object, AccountWithStatement> mapAccountWithStatements = new HashMap<Object, AccountWithStatement>();
		AccountWithStatement aStatement = null;
		AccountsWithStatements statementsToShow = new AccountsWithStatements();
		for (Statement statement : lsStmts) {
			statement.getTransactions();

			if (!mapAccountWithStatements
					.containsKey(statement.getBankAccount().getId())) {
				AccountWithStatement statTmp = new AccountWithStatement();
				mapAccountWithStatements.put(statement.getBankAccount().getId(),
						statTmp);
				
				statTmp.setBankAccount(statement.getBankAccount().getReportingDisplay());
				statTmp.setBankService(statement.getBankAccount().getBankService());
				statTmp.setAlias(statement.getBankAccount().getAlias());
				statTmp.setBankAccountHolder(statement.getBankAccount().getBankAccountHolder());
				statTmp.addStatement(statement);
			} else
				mapAccountWithStatements.get(statement.getBankAccount().getId())
						.addStatement(statement);

			// Each unprinted statement's id is handed to NotYetPrintedCache every time this data
			// is built, including runs that go on to fail later.
			if (!statement.isPrinted()) {
				NotYetPrintedCache.addStmtId(statement.getId());
			}
		}
		// values() of a HashMap has no defined order, so the accounts may come out in a different
		// order from the one the DAO returned.
		statementsToShow
				.setAccountWithStatements(new ArrayList<>(
						mapAccountWithStatements.values()));
		ortReportData.setAccountsWithStatements(statementsToShow);
		return ortReportData;
	}
	
	
	

	/**
	 * converts simple input report values to outputValues
	 * 
	 * @param filterCriteria
	 * @return
	 */
	
	public ORTReportData getSimpleReportData(FilterCriteria filterCriteria)
			throws ParseException {
		// Without a transaction DAO the result is null instead of an exception.
		TransactionDao transactionDao = ReportsActivator.getTransactionDao();
		if (transactionDao == null) {
			return null;
		}

		List<Transaction> transactions = transactionDao
				.getByFilterCriteria(filterCriteria);

		// An empty transaction list is reported as NO_DATA_FOUND.
		if (transactions.size() == 0) // if no transactions we haven't any data
										// to show
			throw new OrtException(ErrorCode.NO_DATA_FOUND);


		List<TransactionForXML> transactionForXMLs = new ArrayList<TransactionForXML>();

		TransactionForXML transactionForXML;

		for (Transaction transaction : transactions) {

			// Text fields go through StringUtils.defaultString, so null becomes "". Amount,
			// currency and dates are copied as they are, which is why a missing transaction
			// currency later falls back to the statement currency.
			transactionForXML = new TransactionForXML();
			transactionForXML.setSequenceNumber(transaction.getSequenceNumber());
			transactionForXML.setAmount(transaction.getAmount());
			transactionForXML.setCurrency(transaction.getCurrency());
			transactionForXML.setValueDate(transaction.getValueDate());
			transactionForXML.setEntryDate(transaction.getEntryDate());
			transactionForXML.setCounterPartName(StringUtils.defaultString(transaction.getCounterPartName()));
			transactionForXML.setCounterPartyAccount(StringUtils.defaultString(transaction.getCounterPartyAccount()));
			transactionForXML.setTransactionType(StringUtils.defaultString(transaction.getTransactionType()));
			transactionForXML.setMessage(StringUtils.defaultString(transaction.getMessage()));
			transactionForXML.setTransactionReference(StringUtils.defaultString(transaction.getTransactionReference()));
			transactionForXML.setDescription(StringUtils.defaultString(transaction.getDescription()));
			
			Statement statement = transaction.getStatement();
			// Account and statement fields are filled only when the transaction has a statement.
			// The statement's bank account is used without a null check.
			if (statement != null) {
				transactionForXML.setClosingBalanceDate(statement.getClosingBalanceDate());
			BankAccount bankAccount = transaction.getStatement().getBankAccount();
			transactionForXML.setStatementNumber(statement.getNumber());
			transactionForXML.setAlias(StringUtils.defaultString(bankAccount.getAlias()));
			transactionForXML.setAccountCurrency(StringUtils.defaultString(bankAccount.getCurrency()));
			transactionForXML.setAccountType(StringUtils.defaultString(bankAccount.getAccountType()));
			transactionForXML.setBankAccount(StringUtils.defaultString(bankAccount.getReportingDisplay()));
			transactionForXML.setBankAccountHolder(StringUtils.defaultString(bankAccount.getBankAccountHolder()));
			transactionForXML.setBankService(StringUtils.defaultString(bankAccount.getBankService()));
			transactionForXML.setStatementCurrency(StringUtils.defaultString(statement.getCurrency()));
			}

			transactionForXMLs.add(transactionForXML);

		}

		TransactionsForXML transcationsForXML = new TransactionsForXML();
		transcationsForXML.setTransactions(transactionForXMLs);

		// wrap transaction for xml in ReportData
		ORTReportData repData = new ORTReportData();
		repData.setTransactions(transcationsForXML);
		
		return repData;
		
	}

	/**
	 * Truncates the output file, then appends through a buffered writer. Null data leaves an empty
	 * file and returns null. Account statement types and "Balance reports" are written by their
	 * generators; any other type leaves the file empty but still returns its path.
	 */
	public String generateTextReport(ORTReportData reportXMLData, Report report)
			throws IOException {
		File outputFile;

		String outputFilePath = ReportsPathHandler.getReportOutputFilePath(
				report.getType(), report.getName(), report.getExportType());
		outputFile = new File(outputFilePath);
		FileWriter outFile = new FileWriter(outputFile, false);
		outFile.write("");
		outFile.close();
		outputFile = new File(outputFilePath);
		Writer output = new BufferedWriter(new FileWriter(outputFile, true));

		if (reportXMLData == null) {
			output.close();
			return null;
		}

		AccountsWithStatements accountsWithStatements = reportXMLData
				.getAccountsWithStatements();

		// generate full/condensed/listed account report
		if (report.getType().equals("Full Account Statement")
				|| report.getType().trim()
						.equals("Condensed Account Statement")
				|| report.getType().trim()
						.equals("Listed Account Statement")) {
			generateAccountReport(accountsWithStatements, output,
					report.getExportType(), report.getType());
		} else if (report.getType().equals("Balance reports")) {
			generateBalanceTextReport(accountsWithStatements, output,
					report.getExportType());
		}
		output.close();
		return outputFilePath;
	}

	
	/**
	 * Writes the header line, then delegates the rows to the txt or CSV writer by export type. The
	 * header columns here must stay in step with the value order those two writers use.
	 */
	private void generateAccountReport(
			AccountsWithStatements accountWithStatementForXML, Writer output,
			String exportType, String reportType)
			throws IOException {
		StringBuilder tempId = new StringBuilder();

		/**********uppendBankAccount**********/
		/** generate header **/
		tempId.append(ICommonConstant.ACCOUNTNUMBER);
		tempId.append(delimiter);
		
		/**********uppendAlias**********/
		/** generate header **/
		tempId.append(ICommonConstant.ALIAS);
		tempId.append(delimiter);

		/** *****************************uppendBank************************** */
		/** generate header **/
		tempId.append(ICommonConstant.BANK);
		tempId.append(delimiter);

		/** **************************uppendAccountholder******************** */
		/** generate header **/
		tempId.append(ICommonConstant.ACCOUNTHOLDER);
		tempId.append(delimiter);

		/** *****************************uppendStatementNo***************** */
		/** generate header **/
		tempId.append(ICommonConstant.STNUMBER);
		tempId.append(delimiter);

		/** ************************uppendOpeningBalanceDate******************** */
		/** generate header **/
		tempId.append(ICommonConstant.OPENING_BOOK_BALANCE_DATE);
		tempId.append(delimiter);

		/** ************************uppendOpeningBalance******************** */
		/** generate header **/
		tempId.append(ICommonConstant.OPENING_BALANCE);
		tempId.append(delimiter);

		/** ************************uppendClosingBalanceDate******************** */
		/** generate header **/
		tempId.append(ICommonConstant.CLOSING_BOOK_BALANCE_DATE);
		tempId.append(delimiter);

		/** ************************uppendClosingBalance******************** */
		/** generate header **/
		tempId.append(ICommonConstant.CLOSING_BALANCE);
		tempId.append(delimiter);

		/** *****************************uppendLedgerDate******************** */
		/** generate header **/
		tempId.append(ICommonConstant.BOOKDATE);
		tempId.append(delimiter);

		/** ***************************uppendValueDate********************** */
		/** generate header **/
		tempId.append(ICommonConstant.VALUEDATE);
		tempId.append(delimiter);

		/** *****************************uppendAmount******************** */
		/** generate header **/
		tempId.append(ICommonConstant.AMOUNT);
		tempId.append(delimiter);

		/** *****************************uppendCurrency******************** */
		/** generate header **/
		tempId.append(ICommonConstant.CURRENCY);
		tempId.append(delimiter);
		
		/**Additional header for specified report**/
		if(reportType.equals("Full Account Statement") || !exportType.equals("txt"))
			tempId.append(ICommonConstant.MESSAGE);
		else if(reportType.equals("Condensed Account Statement"))
			tempId.append(ICommonConstant.DESCRIPTION);
		else if(reportType.equals("Listed Account Statement")){
			tempId.append(ICommonConstant.COUNTERPARTY);
			tempId.append(delimiter);
			tempId.append(ICommonConstant.CLIENT_REFERENCE);
		}

		tempId.append(System.getProperty("line.separator"));
		output.write(tempId.toString());
		if(exportType.equals("txt"))
		  generateAccountTXT(accountWithStatementForXML, output, tempId, reportType);
		else
		  generateAccountCVS(accountWithStatementForXML, output, tempId);
	}

	
	/**
	 * Writes one line per non-null transaction, walking accounts, then statements, then
	 * transactions. Null lists and null elements are skipped at every level. Account and statement
	 * values repeat on each transaction line of that statement.
	 */
	private void generateAccountTXT(
			AccountsWithStatements accountWithStatementForXML, Writer output,
			StringBuilder tempId, String reportType)throws IOException {
		/** extract values **/

		/*******
		 * start of account with statement list******
		 */
		List<AccountWithStatement> accountWithStatementList = accountWithStatementForXML
				.getAccountWithStatements();

		for (AccountWithStatement accountWithStatement : accountWithStatementList) {

			List<Statement> statementList = accountWithStatement.getStatements();

			if (statementList == null)
				continue;
			else {
				/** ****************extract statement details************ */
				/** **************start of statement****************** */
				for (Statement statement : statementList) {
					if (statement == null)
						continue;
					else {
						List<Transaction> transactionList = statement
								.getTransactions();
						if (transactionList == null)
							continue;
						else {
							/**********extract transaction datas*************/
							/** *******************start of transaction list*************************** */
							for (Transaction transaction : transactionList) {

								if (transaction == null)
									continue;
								else {
									StringBuilder txntempId = new StringBuilder();
									
									//append bank account
									txntempId.append(accountWithStatement.getBankAccount()!=null?accountWithStatement.getBankAccount().trim():accountWithStatement.getBankAccount());
									txntempId.append(delimiter);
									
                                    //append alias
									txntempId.append(accountWithStatement.getAlias()!=null?accountWithStatement.getAlias().trim():accountWithStatement.getAlias());
									txntempId.append(delimiter);
									
									//append bank service
									txntempId.append(accountWithStatement.getBankService()!=null?accountWithStatement.getBankService().trim():accountWithStatement.getBankService());
									txntempId.append(delimiter);					
									
									//append bank account holder
									txntempId.append(accountWithStatement.getBankAccountHolder()!=null?accountWithStatement.getBankAccountHolder().trim():accountWithStatement.getBankAccountHolder());
									txntempId.append(delimiter);
									
									//append statement number
									txntempId.append(statement.getNumber()!=null?statement.getNumber().trim():statement.getNumber());
									txntempId.append(delimiter);
									
									//append opening balance date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",statement.getOpeningBalanceDate()));
									txntempId.append(delimiter);
									
									//append opening balance
									String openingBalance = ORTUtil.getFormattedAmount(statement.getOpeningBalance(),statement.getCurrency());
									txntempId.append(openingBalance!=null?openingBalance.trim():openingBalance);
									txntempId.append(delimiter);
									
									//append closing balance date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",statement.getClosingBalanceDate()));
									txntempId.append(delimiter);
									
									//append closing balance
									String closingBalance = ORTUtil.getFormattedAmount(statement.getClosingBalance(),statement.getCurrency());
									txntempId.append(closingBalance!=null?closingBalance.trim():closingBalance);
									txntempId.append(delimiter);							
									
									//append entry date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",transaction.getEntryDate()));
									txntempId.append(delimiter);							
									
									//append value date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",transaction.getValueDate()));
									txntempId.append(delimiter);                                    
									
									//append amount
									txntempId.append(ORTUtil.getFormattedAmount(transaction.getAmount(), transaction.getCurrency()));
									txntempId.append(delimiter);	
									
									//append currency
									if (transaction.getCurrency() != null && !transaction.getCurrency().isEmpty())
										txntempId.append(transaction.getCurrency()!=null?transaction.getCurrency().trim():transaction.getCurrency());
									else 
										txntempId.append(statement.getCurrency()!=null?statement.getCurrency().trim():statement.getCurrency());
									
									/**Setting specific report values**/
									String desc = null;
									// Full reports take the message and Condensed reports the
									// description. Listed reports write counterparty and reference
									// directly and leave desc null, so no message column follows
									// them.
									if(reportType.equals("Full Account Statement")){
										desc = transaction.getMessage();
									}else if(reportType.equals("Condensed Account Statement")){
										desc = transaction.getDescription();
									}else if(reportType.equals("Listed Account Statement")){
										
									  //append counterparty
									  txntempId.append(delimiter);
									  // A null counterparty becomes an empty string.
									  txntempId.append(transaction.getCounterparty()!=null?transaction.getCounterparty().trim():"");
										
									  txntempId.append(delimiter);
									  
									  /**********append client reference**********/
                                      txntempId.append(transaction.getTransactionReference()!=null?transaction.getTransactionReference().trim():transaction.getTransactionReference());									
									}
									
									// A null desc adds no column, so the line ends at the
									// currency. Otherwise each line of text is trimmed and
									// followed by a space. For example, "a \n b" becomes "a b "
									// with one trailing space.
									if(desc != null){
		                            /**********append description/message**********/
										String strArr[] = desc.split("\r\n|\r|\n");
										StringBuffer stringBuffer = new StringBuffer();
										for(String str : strArr){
											stringBuffer.append(str!=null?str.trim():str);
											stringBuffer.append(" ");
										}									
										txntempId.append(delimiter);							
										txntempId.append(stringBuffer.toString());
									}	
									/*********insert new line**********/
									txntempId.append(System
											.getProperty("line.separator"));
									output.write(txntempId.toString());
								}
							}
							/** *******************end of transaction list************************* */
						}
					}
					/** *****end of statement************ */
				}
			}
		}
		/*******
		 * end of account with statement list******
		 */
	}

	/**
	 * CSV counterpart of generateAccountTXT with the same walk and skip rules. Values go through
	 * ORTUtil.correctCommaForCSV instead of being trimmed, and every line ends with the message
	 * column to match the non-txt header.
	 */
	private void generateAccountCVS(
			AccountsWithStatements accountWithStatementForXML, Writer output,
			StringBuilder tempId)throws IOException {
		/** extract values **/

		/*******
		 * start of account with statement list******
		 */
		List<AccountWithStatement> accountWithStatementList = accountWithStatementForXML
				.getAccountWithStatements();

		for (AccountWithStatement accountWithStatement : accountWithStatementList) {

			List<Statement> statementList = accountWithStatement.getStatements();

			if (statementList == null)
				continue;
			else {
				/** ****************extract statement details************ */
				/** **************start of statement****************** */
				for (Statement statement : statementList) {
					if (statement == null)
						continue;
					else {
						List<Transaction> transactionList = statement
								.getTransactions();
						if (transactionList == null)
							continue;
						else {
							/**********extract transaction datas*******/
							/** *******start of transaction list********* */
							for (Transaction transaction : transactionList) {

								if (transaction == null)
									continue;
								else {
									StringBuilder txntempId = new StringBuilder();
									
									//append bank account
									txntempId.append(ORTUtil.correctCommaForCSV(accountWithStatement.getBankAccount()));
									txntempId.append(delimiter);
									
                                    //append alias
									txntempId.append(ORTUtil.correctCommaForCSV(accountWithStatement.getAlias()));
									txntempId.append(delimiter);
									
									//append bank service
									txntempId.append(ORTUtil.correctCommaForCSV(accountWithStatement.getBankService()));
									txntempId.append(delimiter);					
									
									//append bank account holder
									txntempId.append(ORTUtil.correctCommaForCSV(accountWithStatement.getBankAccountHolder()));
									txntempId.append(delimiter);
									
									//append statement number
									txntempId.append(statement.getNumber());
									txntempId.append(delimiter);
									
									//append opening balance date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",statement.getOpeningBalanceDate()));
									txntempId.append(delimiter);
									
									//append opening balance
									txntempId.append(ORTUtil.correctCommaForCSV(ORTUtil.getFormattedAmount(statement.getOpeningBalance(),statement.getCurrency())));
									txntempId.append(delimiter);
									
									//append closing balance date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",statement.getClosingBalanceDate()));
									txntempId.append(delimiter);
									
									//append closing balance
									txntempId.append(ORTUtil.correctCommaForCSV(ORTUtil.getFormattedAmount(statement.getClosingBalance(),statement.getCurrency())));
									txntempId.append(delimiter);							
									
									//append entry date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",transaction.getEntryDate()));
									txntempId.append(delimiter);							
									
									//append value date
									txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",transaction.getValueDate()));
									txntempId.append(delimiter);										
	
									//append amount
									txntempId.append(ORTUtil.correctCommaForCSV(ORTUtil.getFormattedAmount(transaction.getAmount(), transaction.getCurrency())));
									txntempId.append(delimiter);				
									
									//append currency
									if (transaction.getCurrency() != null && !transaction.getCurrency().isEmpty())
										txntempId.append(ORTUtil.correctCommaForCSV(transaction.getCurrency()));
									else		
										txntempId.append(ORTUtil.correctCommaForCSV(statement.getCurrency()));													
									
									
		                            /**********append message**********/
									String strArr[] = StringUtils.defaultString(transaction.getMessage()).split("\r\n|\r|\n");
									StringBuffer stringBuffer = new StringBuffer();
									for(String str : strArr){
										stringBuffer.append(str);
										stringBuffer.append(" ");
									}									
									txntempId.append(delimiter);							
									txntempId.append(ORTUtil.correctCommaForCSV(stringBuffer.toString()));
									
									/*********insert new line**********/
									txntempId.append(System
											.getProperty("line.separator"));
									output.write(txntempId.toString());
								}
							}
							/** *******************end of transaction list************************* */
						}
					}
					/** *****end of statement************ */
				}
			}
		}
		/*******
		 * end of account with statement list******
		 */
	}	
	
	/**
	 * Writes seven header columns: book date, account number, alias, holder, opening and closing
	 * balance, and currency. The last one has no trailing delimiter. Rows are then written per
	 * statement, not per transaction, by the txt or CSV writer.
	 */
	private void generateBalanceTextReport(
			AccountsWithStatements accountWithStatementForXML, Writer output, final String exportType)throws IOException {
		StringBuilder tempId = new StringBuilder();

		/** ****************uppendLedgerDate******************** */
		tempId.append(ICommonConstant.BOOKDATE);
		tempId.append(delimiter);

		/**********uppendBankAccount**********/
		/** generate header **/
		tempId.append(ICommonConstant.ACCOUNTNUMBER);
		tempId.append(delimiter);
		
		/**********uppendAlias**********/
		/** generate header **/
		tempId.append(ICommonConstant.ALIAS);
		tempId.append(delimiter);

		/** *****************************uppendAccountholder******************** */
		/** generate header **/
		tempId.append(ICommonConstant.ACCOUNTHOLDER);
		tempId.append(delimiter);

		/** *****************************uppendOpeningBalance******************** */
		/** generate header **/
		tempId.append(ICommonConstant.OPENING_BALANCE);
		tempId.append(delimiter);

		/** *****************************uppendClosingBalance******************** */
		/** generate header **/
		tempId.append(ICommonConstant.CLOSING_BALANCE);
		tempId.append(delimiter);

		/** *****************************uppendCurrency******************** */
		/** generate header **/
		tempId.append(ICommonConstant.CURRENCY);
		tempId.append(System.getProperty("line.separator"));
		output.write(tempId.toString());
		if(exportType.equals("txt"))
		  generateBalanceTXT(accountWithStatementForXML, output, tempId);
		else
		  generateBalanceCVS(accountWithStatementForXML, output, tempId);
	}	
	
	/**
	 * Writes one line per statement whose transaction list is non-null; an empty list still
	 * produces a line. The date column holds the closing balance date, under the book date header.
	 */
	private void generateBalanceCVS(
			AccountsWithStatements accountWithStatementForXML, Writer output,
			StringBuilder tempId)throws IOException {
		/** extract values **/

		/*******
		 * start of account with statement list******
		 */
		List<AccountWithStatement> accountWithStatementList = accountWithStatementForXML
				.getAccountWithStatements();

		for (AccountWithStatement accountWithStatement : accountWithStatementList) {

			List<Statement> statementList = accountWithStatement.getStatements();

			if (statementList == null)
				continue;
			else {
				/** ****************extract statement details************ */
				/** **************start of statement****************** */
				for (Statement statement : statementList) {
					// The transaction list is checked for null only to decide whether to skip the
					// statement; its contents are never read.
					if (statement == null || statement.getTransactions() == null)
						continue;
					else {
							StringBuilder txntempId = new StringBuilder();
							
							//append date
							txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",statement.getClosingBalanceDate()));
							txntempId.append(delimiter);	
							
							//append bank account
							txntempId.append(ORTUtil.correctCommaForCSV(accountWithStatement.getBankAccount()));
							txntempId.append(delimiter);
							
                            //append alias
							txntempId.append(ORTUtil.correctCommaForCSV(accountWithStatement.getAlias()));
							txntempId.append(delimiter);
							
							//append bank account holder
							txntempId.append(ORTUtil.correctCommaForCSV(accountWithStatement.getBankAccountHolder()));
							txntempId.append(delimiter);
							

							//append opening balance
							txntempId.append(ORTUtil.correctCommaForCSV(ORTUtil.getFormattedAmount(statement.getOpeningBalance(),statement.getCurrency())));
							txntempId.append(delimiter);
							
							//append closing balance
							txntempId.append(ORTUtil.correctCommaForCSV(ORTUtil.getFormattedAmount(statement.getClosingBalance(),statement.getCurrency())));
							txntempId.append(delimiter);																	
	
							//append currency
							txntempId.append(ORTUtil.correctCommaForCSV(statement.getCurrency()));											
							
							/*********insert new line**********/
							txntempId.append(System
									.getProperty("line.separator"));
							output.write(txntempId.toString());
						}
					}
				}
			}
	}
	
	/**
	 * txt counterpart of generateBalanceCVS: the same rows and skip rules, with text values
	 * trimmed when non-null instead of going through correctCommaForCSV.
	 */
	private void generateBalanceTXT(
			AccountsWithStatements accountWithStatementForXML, Writer output,
			StringBuilder tempId)throws IOException {
		/** extract values **/

		/*******
		 * start of account with statement list******
		 */
		List<AccountWithStatement> accountWithStatementList = accountWithStatementForXML
				.getAccountWithStatements();

		for (AccountWithStatement accountWithStatement : accountWithStatementList) {

			List<Statement> statementList = accountWithStatement.getStatements();

			if (statementList == null)
				continue;
			else {
				/** ****************extract statement details************ */
				/** **************start of statement****************** */
				for (Statement statement : statementList) {
					if (statement == null || statement.getTransactions() == null)
						continue;
					else {
							StringBuilder txntempId = new StringBuilder();
							
							//append date
							txntempId.append(ORTUtil.getFormattedStringDate("dd/MM/yyyy",statement.getClosingBalanceDate()));
							txntempId.append(delimiter);	
							
							//append bank account
							txntempId.append(accountWithStatement.getBankAccount()!=null?accountWithStatement.getBankAccount().trim():accountWithStatement.getBankAccount());
							txntempId.append(delimiter);
							
                            //append alias
							txntempId.append(accountWithStatement.getAlias()!=null?accountWithStatement.getAlias().trim():accountWithStatement.getAlias());
							txntempId.append(delimiter);
							
							//append bank account holder
							txntempId.append(accountWithStatement.getBankAccountHolder()!=null?accountWithStatement.getBankAccountHolder().trim():accountWithStatement.getBankAccountHolder());
							txntempId.append(delimiter);
							

							//append opening balance
							String openingBalance = ORTUtil.getFormattedAmount(statement.getOpeningBalance(),statement.getCurrency());
							txntempId.append(openingBalance!=null?openingBalance.trim():openingBalance);
							txntempId.append(delimiter);
							
							//append closing balance
							String closingBalance = ORTUtil.getFormattedAmount(statement.getClosingBalance(),statement.getCurrency());
							txntempId.append(closingBalance!=null?closingBalance.trim():closingBalance);
							txntempId.append(delimiter);																	
	
							//append currency
							txntempId.append(statement.getCurrency()!=null?statement.getCurrency().trim():statement.getCurrency());											
							
							/*********insert new line**********/
							txntempId.append(System
									.getProperty("line.separator"));
							output.write(txntempId.toString());
						}
					}
				}
			}
	}	
	
}
