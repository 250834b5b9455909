/*
 * Shared constants for the reporting code: message keys, labels resolved through Messages, fixed
 * English labels, data set column names, output formats and file paths for report designs, saved
 * reports, data and output. Most report variables come in parallel groups with the same prefix,
 * such as AMOUNT, AMOUNT_KEY, AMOUNT_NON_NLS and AMOUNT_DATASET. Labels from Messages.getString
 * and every path built from BASE_PATH are computed once, when the interface is first initialized,
 * not on each read.
 */
package be.wellalix.ibs6.ort.common.constant;

import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.core.runtime.Platform;

/**
 * Fields are implicitly public, static and final. Those holding a plain literal are compile-time
 * constants copied into the classes that use them, so reading only those never initializes the
 * interface; the others are assigned during initialization.
 */
public interface ICommonConstant {

	// Report Elements
	String REPORT = "IReportConstant.reports";
	/**
	 * Like REPORT above, these are bundle keys rather than display text, so callers must resolve
	 * them through Messages.
	 */
	String ACCOUNT_REPORT="IReportConstant.accountReports";
	
	String ACCOUNT_STATEMENT="IReportConstant.accountStatement";
	String TRANSACTION_REPORT="IReportConstant.transactionReport";
	
	// Report name
	String ACCOUNT_STATEMENT_REPORT = "Account statements reports";
	/**
	 * Resolved once at initialization, in the locale active then; a later locale change does not
	 * update it.
	 */
	String ACCOUNT_STATEMENT_REPORT_LNG = Messages.getString("IReportConstant.accountStatementReport");

	String BALANCE_REPORT = "Balance reports";
	/**
	 * Unlike the _LNG field above, these _NLG fields hold the key itself, which must still be
	 * passed to Messages.
	 */
	String BALANCE_REPORT_NLG = "IReportConstant.balanceReport";
	String flexible_report = "Simple reports";
	String flexible_report_NLG = "IReportConstant.simpleReport";

	String FULL_ACCOUNT_STATEMENT_REPORT = "Full Account Statement";
	String CONDENSED_ACCOUNT_STATEMENT_REPORT = "Condensed Account Statement";
	String LISTED_ACCOUNT_STATEMENT_REPORT = "Listed Account Statement";

	String FLEXIBLE_REPORT = "Simple Reports";
	/**
	 * Resolves the same key that flexible_report_NLG holds, so it equals
	 * Messages.getString(flexible_report_NLG).
	 */
	String FLEXIBLE_REPORT_NLG = Messages.getString("IReportConstant.simpleReport");
	
	// Report Variables
	String AMOUNT = Messages.getString("IReportConstant.amount");
	/**
	 * Display labels for report variables, resolved at initialization; each has a _KEY twin below
	 * holding the key passed here, e.g. VALUEDATE and VALUEDATE_KEY both use
	 * IReportConstant.valueDate.
	 */
	String VALUEDATE = Messages.getString("IReportConstant.valueDate");
	String BOOKDATE = Messages.getString("IReportConstant.bookDate");
	String MESSAGE = Messages.getString("IReportConstant.message");
	String ACCOUNTCURRENCY = Messages.getString("IReportConstant.accountCurrency");
	String TRACNSACTIONCURRENCY = Messages.getString("IReportConstant.transactionCurrency");
	String STNUMBER = Messages.getString("IReportConstant.statementNumber");
	String ALIAS = Messages.getString("IReportConstant.accountAlias");
	String ACCOUNTHOLDER = Messages.getString("IReportConstant.accountHolder");
	String CATEGORY = Messages.getString("IReportConstant.accountCategory");
	String ACCOUNTNUMBER = Messages.getString("IReportConstant.accountNmber");
	String BANK = Messages.getString("IReportConstant.bank");
	String END2ENDREF = Messages.getString("IReportConstant.end2endReference");
	String CURRENCY = Messages.getString("IReportConstant.currency");
	String COUNTERPARTYNAME = Messages.getString("IReportConstant.counterpartyname");
	String COUNTERPARTYACCOUNT = Messages.getString("IReportConstant.counterpartyaccount");
	String COUNTERPARTY = Messages.getString("IReportConstant.counterparty");
	String REFERENCE = Messages.getString("IReportConstant.reference");	
	String TRANSACTIONTYPE = Messages.getString("IReportConstant.transactiontype");	
	String TRANSACTIONMESSAGE = Messages.getString("IReportConstant.transactionmsg");	
	String DESCRIPTION = Messages.getString("IReportConstant.description");
	String CLIENT_REFERENCE = Messages.getString("IReportConstant.clientReference");
	
	/**
	 * Raw keys matching the Messages.getString arguments above one for one, so a stored key
	 * resolves to the same text as its label field.
	 */
	String AMOUNT_KEY = "IReportConstant.amount";
	String VALUEDATE_KEY = "IReportConstant.valueDate";
	String BOOKDATE_KEY = "IReportConstant.bookDate";
	String MESSAGE_KEY = "IReportConstant.message";
	String ACCOUNTCURRENCY_KEY = "IReportConstant.accountCurrency";
	String TRACNSACTIONCURRENCY_KEY = "IReportConstant.transactionCurrency";
	String STNUMBER_KEY = "IReportConstant.statementNumber";
	String ALIAS_KEY = "IReportConstant.accountAlias";
	String ACCOUNTHOLDER_KEY = "IReportConstant.accountHolder";
	String CATEGORY_KEY = "IReportConstant.accountCategory";
	String ACCOUNTNUMBER_KEY = "IReportConstant.accountNmber";
	String BANK_KEY = "IReportConstant.bank";
	String END2ENDREF_KEY = "IReportConstant.end2endReference";
	String CURRENCY_KEY = "IReportConstant.currency";
	String COUNTERPARTYNAME_KEY = "IReportConstant.counterpartyname";
	String COUNTERPARTYACCOUNT_KEY = "IReportConstant.counterpartyaccount";
	String COUNTERPARTY_KEY = "IReportConstant.counterparty";
	String REFERENCE_KEY = "IReportConstant.reference";	
	String TRANSACTIONTYPE_KEY = "IReportConstant.transactiontype";	
	String TRANSACTIONMESSAGE_KEY = "IReportConstant.transactionmsg";	
	String DESCRIPTION_KEY = "IReportConstant.description";	
	String CLIENT_REFERENCE_KEY = "IReportConstant.clientReference";
	
	/**
	 * Fixed English labels; unlike the fields above they do not change with the locale or the
	 * bundle.
	 */
	String AMOUNT_NON_NLS = "Amount";
	String VALUEDATE_NON_NLS = "Value date";
	String BOOKDATE_NON_NLS = "Book date";
	String MESSAGE_NON_NLS = "Message";
	String ACCOUNTCURRENCY_NON_NLS = "Account currency";
	String TRACNSACTIONCURRENCY_NON_NLS = "Transaction currency";
	String STNUMBER_NON_NLS = "Statement number";
	String ALIAS_NON_NLS = "Alias";
	String ACCOUNTHOLDER_NON_NLS = "Account holder";
	String CATEGORY_NON_NLS = "Account category";
	String ACCOUNTNUMBER_NON_NLS = "Account number";
	String BANK_NON_NLS = "Bank";
	String END2ENDREF_NON_NLS = "End2End Reference";
	String COUNTERPARTYNAME_NON_NLS = "Counterparty name";
	String COUNTERPARTYACCOUNT_NON_NLS = "Counterparty account";
	String REFERENCE_NON_NLS = "Reference";	
	String TRANSACTIONTYPE_NON_NLS = "Transaction type";
	String TRANSACTIONMESSAGE_NON_NLS = "Transaction message";
	String DESCRIPTION_NON_NLS = "Description";	
	

	/**
	 * Column names of the report data sets, paired by prefix with the labels; MESSAGE_DATASET and
	 * TRANSACTIONMESSAGE_DATASET share the value message, so a lookup from column name back to
	 * variable finds two matches.
	 */
	String AMOUNT_DATASET = "amount";
	String VALUEDATE_DATASET = "valueDate";
	String BOOKDATE_DATASET = "entryDate";
	String MESSAGE_DATASET = "message";
	String ACCOUNTCURRENCY_DATASET = "accountCurrency";
	String TRACNSACTIONCURRENCY_DATASET = "currency";
	String STNUMBER_DATASET = "statementNumber";
	String ALIAS_DATASET = "alias";
	String ACCOUNTHOLDER_DATASET = "bankAccountHolder";
	String CATEGORY_DATASET = "accountType";
	String ACCOUNTNUMBER_DATASET = "bankAccount";
	String BANK_DATASET = "bankService";
	String END2ENDREF_DATASET = "End2End Reference";
	String COUNTERPARTYNAME_DATASET = "counterPartName";
	String COUNTERPARTYACCOUNT_DATASET = "counterPartyAccount";
	String REFERENCE_DATASET = "transactionReference";	
	String TRANSACTIONTYPE_DATASET = "transactionType";	
	String TRANSACTIONMESSAGE_DATASET = "message";	
	String DESCRIPTION_DATASET = "description";
	
	/**
	 * Bundle keys for filter wording, left unresolved, unlike the REPORT_ labels below.
	 */
	String EQUALS = "IReportConstant.equals";
	String BETWEEN ="IReportConstant.between";
	String AND = "IReportConstant.and";
	String REPORT_NAME = Messages.getString("IReportConstant.reportName");
	String REPORT_DESC = Messages.getString("IReportConstant.reportDescription");
	String REPORT_MODIFIED = Messages.getString("IReportConstant.lastModified");
	
	/**
	 * Output format identifiers: lowercase, with no leading dot, unlike RTP_DESIGN_EXT.
	 */
	String PDF_FORMAT = "pdf";
	String HTML_FORMAT = "html";
	String XLS_FORMAT = "xls";
	String DOC_FORMAT = "doc";
	String TXT_FORMAT = "txt";
	
	/**
	 * File part of the Platform instance location URL, read once at initialization; an instance
	 * location must be set by then, since a null location or URL makes this chain throw and the
	 * interface fail to initialize. Every path built from it below is fixed at that moment too.
	 */
	String BASE_PATH = Platform.getInstanceLocation().getURL().getFile();
	/**
	 * Fixed prefix for report design files, not under BASE_PATH; the design constants append a
	 * file name, e.g. ACCNT_RPRT_LND_PTH is /ort.reports/AccntRprtLndscpe.rptdesign.
	 */
	String RESOURCE_PATH = "/ort.reports/";
	/**
	 * Built by plain string concatenation: with BASE_PATH /ws this is
	 * /ws/resources/reports/resource, and CSS_PATH is /ws/resources/reports/resource/CSS.
	 */
	String RESOURCE_PATH_SAVED = BASE_PATH + "/resources/reports/resource";
	String CSS_PATH = RESOURCE_PATH_SAVED + "/CSS";
	String ACCNT_RPRT_LND_PTH = RESOURCE_PATH+"AccntRprtLndscpe.rptdesign";
	String ACCNT_RPRT_PRT_PTH = RESOURCE_PATH+"AccntRprtPrt.rptdesign";

	/**
	 * Each report type has a PRT and an LND design file, mirroring the pair above.
	 */
	String CONDENSED_ACCNT_RPRT_PRT_PTH = RESOURCE_PATH+"CondensedAccntRprtPrt.rptdesign";
	String CONDENSED_ACCNT_RPRT_LND_PTH = RESOURCE_PATH+"CondensedAccntRprtLndscpe.rptdesign";
	
	String LIST_ACCNT_RPRT_PRT_PTH = RESOURCE_PATH+"ListingAccntRprtPrt.rptdesign";
	String LIST_ACCNT_RPRT_LND_PTH = RESOURCE_PATH+"ListingAccntRprtLndscpe.rptdesign";
	
	String BLNC_RPRT_LND_PTH = RESOURCE_PATH+"BalanceReportLnd.rptdesign";
	String BLNC_RPRT_PRT_PTH = RESOURCE_PATH+"BalanceReportPrt.rptdesign";
	String SMPL_RPRT_PRT_PTH = RESOURCE_PATH+"SimpleReportPrt.rptdesign"; 
	String SMPL_RPRT_LND_PTH = RESOURCE_PATH+"SimpleReportLnd.rptdesign"; 
	/**
	 * A second set of design files per report type and layout, named with SprePg.
	 */
	String ACCNT_RPRT_DSGN_LND_PAGE_PTH = RESOURCE_PATH+"AccntRprtSprePgLndscpe.rptdesign";
	String ACCNT_RPRT_DSGN_PRT_PAGE_PTH = RESOURCE_PATH+"AccntRprtSprePgPrt.rptdesign";
	
	String CONDENSED_ACCNT_RPRT_DSGN_LND_PAGE_PTH = RESOURCE_PATH+"CondensedAccntRprtSprePgLndscpe.rptdesign";
	String CONDENSED_ACCNT_RPRT_DSGN_PRT_PAGE_PTH = RESOURCE_PATH+"CondensedAccntRprtSprePgPrt.rptdesign";
	
	String LISTING_ACCNT_RPRT_DSGN_LND_PAGE_PTH = RESOURCE_PATH+"ListingAccntRprtSprePgLndscpe.rptdesign";
	String LISTING_ACCNT_RPRT_DSGN_PRT_PAGE_PTH = RESOURCE_PATH+"ListingAccntRprtSprePgPrt.rptdesign";
	
	/**
	 * Folders for saved report designs per report type, under BASE_PATH.
	 */
	String SAVED_ACCOUNT_REPORT_PATH = BASE_PATH + "/resources/reports/account_report";
	String SAVED_BALANCE_REPORT_PATH = BASE_PATH + "/resources/reports/balance_report";
	String SAVED_flexible_report_PATH = BASE_PATH + "/resources/reports/flexible_report";
	
	String SAVED_DEFAULT_ACCOUNT_REPORT_PATH = BASE_PATH + "/resources/reports/account_report/default";
	String SAVED_DEFAULT_BALANCE_REPORT_PATH = BASE_PATH + "/resources/reports/account_report/default";
	
	String SAVED_DEFAULT_ACCOUNT_REPORT_NAME = "DefaultAccountReport";
	String SAVED_DEFAULT_BALANCE_REPORT_NAME = "DefaultBalanceReport";
	
	String[] ACCOUNT_REPORT_DATASET = new String[] { "Account_Data_Set" };
	String[] CONDENSED_ACCOUNT_REPORT_DATASET = new String[] { "Condensed_Account_Data_Set" };
	String[] LISTING_ACCOUNT_REPORT_DATASET = new String[] { "Listing_Account_Data_Set" };
	String[] BALANCE_REPORT_DATASET = new String[] { "Balance_Data_set" };
	String[] flexible_report_DATASET = new String[] {"Simple_Data_Set"};
	/**
	 * Output folders per report type; the DEFALUT_ paths below add a default subfolder to the
	 * account and balance ones.
	 */
	String ACCOUNT_REPORT_OUTPUT_PATH =BASE_PATH + "/resources/output/account_report";
	String BALANCE_REPORT_OUTPUT_PATH = BASE_PATH + "/resources/output/balance_report";
	String flexible_report_OUTPUT_PATH = BASE_PATH + "/resources/output/flexible_report";
	
	/**
	 * Data folders per report type, with default subfolders for account and balance reports.
	 */
	String ACCOUNT_REPORT_DATA_PATH = BASE_PATH + "/resources/data/account_report";
	String BALANCE_ACCOUNT_DATA_PATH = BASE_PATH + "/resources/data/balance_report";
	String SIMPLE_ACCOUNT_DATA_PATH = BASE_PATH + "/resources/data/flexible_report";
	
	String DEFAULT_ACCOUNT_REPORT_DATA_PATH = BASE_PATH + "/resources/data/account_report/default";
	String DEFAULT_BALANCE_REPORT_DATA_PATH = BASE_PATH + "/resources/data/balance_report/default";
	
	String DEFALUT_ACCOUNT_REPORT_OUTPUT_PATH =BASE_PATH + "/resources/output/account_report/default";
	String DEFALUT_BALANCE_REPORT_OUTPUT_PATH =BASE_PATH + "/resources/output/balance_report/default";
	
	/**
	 * Design file extension including the leading dot; the design path constants above spell out
	 * the same suffix themselves.
	 */
	String RTP_DESIGN_EXT = ".rptdesign";
	String DEFAULT_REPORT_NAME = "DefaultReport";
	String LANDSCAPE = "landscape";
	String PORTRAIT = "portrait";
	String NEW = Messages.getString("IReportConstant.new");
	String EDIT = Messages.getString("IReportConstant.edit");
	String COPY = Messages.getString("IReportConstant.copy");

	/**
	 * DELIMITER and EXPORTPATH hold identifiers rather than a delimiter or a path;
	 * DEFAULTDELIMITER is the comma itself.
	 */
	String DELIMITER = "delimiter";
	String EXPORTPATH = "exportpath";
	String DEFAULTDELIMITER = ",";
	/**
	 * Subfolder names equal to the last segment of the matching output paths, e.g. account_report
	 * in ACCOUNT_REPORT_OUTPUT_PATH.
	 */
	String ACCNT_RPT_OTPT_PATH = "account_report";
	String BLNC_RPT_OTPT_PATH = "balance_report";
	String SMPL_RPT_OTPT_PATH = "flexible_report";
	/**
	 * Balance labels resolved at initialization, like the variable labels above.
	 */
	String OPENING_BALANCE = Messages.getString("IReportConstant.openingBlnc");
	String CLOSING_BALANCE = Messages.getString("IReportConstant.closingBlnc");
	String OPENING_BOOK_BALANCE_DATE = Messages.getString("IReportConstant.openingBkBlncDt");
	String CLOSING_BOOK_BALANCE_DATE = Messages.getString("IReportConstant.closingBkBlncDt");
	String DATE = Messages.getString("IReportConstant.date");
	

	/**
	 * English report type names with a New prefix, matching the names under Report name.
	 */
	String NEW_ACCOUNT_STATEMENT_REPORT = "New Account statements reports";
	String NEW_BALANCE_REPORT = "New Balance reports";
	String NEW_flexible_report = "New Simple reports";
	String IMPORTDEFAULTREPORTPATH = "importpath";
	/**
	 * Adds no slash of its own, unlike the paths above: with BASE_PATH /ws/ this is
	 * /ws/resources/default_report.
	 */
	String DEFAULTREPORTPATH = BASE_PATH + "resources/default_report";
	/**
	 * Further design files per report type, under RESOURCE_PATH.
	 */
	String ACCNT_RPRT_XLS_CSV_PTH = RESOURCE_PATH+"AccntRprtXLS.rptdesign";
	String CONDENSED_ACCNT_RPRT_XLS_CSV_PTH = RESOURCE_PATH+"CondensedAccntRprtXLS.rptdesign";
	
	String LISTING_ACCNT_RPRT_XLS_CSV_PTH = RESOURCE_PATH+"ListingAccntRprtXLS.rptdesign";
	String BLNC_RPRT_XLS_CSV_PTH = RESOURCE_PATH+"BalanceReportXLS.rptdesign";
	String SMPL_RPRT_XLS_CSV_PTH = RESOURCE_PATH+"SimpleReportXLS.rptdesign"; 
	/**
	 * Also joined without a leading slash, and ends in one, so a file name can be appended
	 * directly.
	 */
	String DEFAULTEXPORTPATH = BASE_PATH + "resources/output/";
	
	//Search
	String SEARCH_REPORT_PATH = "/filter_reports/SearchResult.rptdesign";
	/**
	 * Search counterparts of the saved, output and data paths; SEARCH_REPORT_PATH above is a fixed
	 * path like RESOURCE_PATH, not under BASE_PATH.
	 */
	String SEARCH_REPORT_PATH_SVD = BASE_PATH +"/resources/reports/search";
	String SERCH_OTPT_PATH = "search_result/";
	String SEARCH_REPORT_DATA_PATH = BASE_PATH + "/resources/data/search";
	String QTP_ELEMENT_ID = "qtpid";
}
