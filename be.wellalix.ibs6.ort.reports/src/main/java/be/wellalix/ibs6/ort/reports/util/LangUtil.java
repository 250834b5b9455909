/*
 * Converts report menu names, tab titles and column names between fixed English text and the
 * localized text looked up through Messages. The two getLocaleSpecific methods map English to
 * localized text and pass unrecognised input through unchanged. getEnglishName maps back for the
 * three plain menu names only. getNLSName and getNONNLSName accept a column name in either form
 * and normalise it to the constant or to the English label. Every method tests its cases in order
 * and returns on the first match, and all comparisons are case-sensitive.
 */
package be.wellalix.ibs6.ort.reports.util;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.nls.resource.Messages;

public class LangUtil {

	/**
	 * Example: "Balance reports" yields the localized IReportConstant.balanceReport text, "Custom"
	 * comes back as "Custom", and null or "" yields "".
	 */
	public static String getLocaleSpecificName(String subMenuName) {

		if (subMenuName != null && !subMenuName.isEmpty()) {
			if (subMenuName.equals("Simple reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.simpleReport"); //$NON-NLS-1$
			} else if (subMenuName.equals("Account statements reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.accountStatementReport"); //$NON-NLS-1$
			} else if (subMenuName.equals("Balance reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.balanceReport"); //$NON-NLS-1$
			} else if (subMenuName.equals("New Simple Reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.newSimpleReport"); //$NON-NLS-1$
			} else if (subMenuName.equals("New Account Statements Reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.newAccountStatementReport"); //$NON-NLS-1$
			} else if (subMenuName.equals("New Balance Reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.newBalanceReport"); //$NON-NLS-1$
			}
			return subMenuName;
		}
		// return empty string in any other possibility
		return ""; //$NON-NLS-1$
	}

	/**
	 * Reverses only the three non-"New" menu names. A localized new-report name or any other
	 * unmatched non-empty text gives "" rather than the input, unlike getLocaleSpecificName.
	 */
	public static String getEnglishName(String subMenuName) {

		if (subMenuName != null && !subMenuName.isEmpty()) {
			if (subMenuName.equals(Messages.getString("IReportConstant.simpleReport"))) { //$NON-NLS-1$
				return "Simple reports"; //$NON-NLS-1$
			} else if (subMenuName.equals(Messages.getString("IReportConstant.accountStatementReport"))) { //$NON-NLS-1$
				return "Account statements reports"; //$NON-NLS-1$
			} else if (subMenuName.equals(Messages.getString("IReportConstant.balanceReport"))) { //$NON-NLS-1$
				return "Balance reports"; //$NON-NLS-1$
			}
			// return empty string in any other possibility
			return ""; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * The English titles matched here differ in case from those in getLocaleSpecificName ("New
	 * Simple reports" against "New Simple Reports"). Because equals is case-sensitive, each method
	 * accepts only its own spelling, though both resolve to the same message keys.
	 */
	public static String getLocaleSpecificReportTabTitle(String reportScreenTile) {

		if (reportScreenTile != null && !reportScreenTile.isEmpty()) {
			if (reportScreenTile.equals("New Simple reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.newSimpleReport"); //$NON-NLS-1$
			} else if (reportScreenTile.equals("New Account statements reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.newAccountStatementReport"); //$NON-NLS-1$
			} else if (reportScreenTile.equals("New Balance reports")) { //$NON-NLS-1$
				return Messages.getString("IReportConstant.newBalanceReport"); //$NON-NLS-1$
			}
			return reportScreenTile;
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * name must not be null, since it is dereferenced without a check. Either the constant or its
	 * English label returns the constant, so applying the method twice gives the same result.
	 * Example: "Value date" returns ICommonConstant.VALUEDATE.
	 */
	public static String getNLSName(String name) {
		if (name.equals(ICommonConstant.AMOUNT) || name.equals("Amount")) { //$NON-NLS-1$
			return ICommonConstant.AMOUNT;
		} else if (name.equals(ICommonConstant.ACCOUNTHOLDER) || name.equals("Account holder")) { //$NON-NLS-1$
			return ICommonConstant.ACCOUNTHOLDER;
		} else if (name.equals(ICommonConstant.VALUEDATE) || name.equals("Value date")) { //$NON-NLS-1$
			return ICommonConstant.VALUEDATE;
		} else if (name.equals(ICommonConstant.BOOKDATE) || name.equals("Book date")) { //$NON-NLS-1$
			return ICommonConstant.BOOKDATE;
		} else if (name.equals(ICommonConstant.MESSAGE) || name.equals("Message")) { //$NON-NLS-1$
			return ICommonConstant.MESSAGE;
		} else if (name.equals(ICommonConstant.ACCOUNTCURRENCY) || name.equals("Account currency")) { //$NON-NLS-1$
			return ICommonConstant.ACCOUNTCURRENCY;
		} else if (name.equals(ICommonConstant.TRACNSACTIONCURRENCY) || name.equals("Transaction currency")) { //$NON-NLS-1$
			return ICommonConstant.TRACNSACTIONCURRENCY;
		} else if (name.equals(ICommonConstant.STNUMBER) || name.equals("Statement number")) { //$NON-NLS-1$
			return ICommonConstant.STNUMBER;
		} else if (name.equals(ICommonConstant.ALIAS) || name.equals("Alias")) { //$NON-NLS-1$
			return ICommonConstant.ALIAS;
		} else if (name.equals(ICommonConstant.CATEGORY) || name.equals("Account category")) { //$NON-NLS-1$
			return ICommonConstant.CATEGORY;
		} else if (name.equals(ICommonConstant.ACCOUNTNUMBER) || name.equals("Account number")) { //$NON-NLS-1$
			return ICommonConstant.ACCOUNTNUMBER;
		} else if (name.equals(ICommonConstant.BANK) || name.equals("Bank")) { //$NON-NLS-1$
			return ICommonConstant.BANK;
		} else if (name.equals(ICommonConstant.END2ENDREF) || name.equals("End2End Reference")) { //$NON-NLS-1$
			return ICommonConstant.END2ENDREF;
		} else if (name.equals(ICommonConstant.COUNTERPARTYNAME) || name.equals("Counterparty name")) { //$NON-NLS-1$
			return ICommonConstant.COUNTERPARTYNAME;
		} else if (name.equals(ICommonConstant.COUNTERPARTYACCOUNT) || name.equals("Counterparty account")) { //$NON-NLS-1$
			return ICommonConstant.COUNTERPARTYACCOUNT;
		} else if (name.equals(ICommonConstant.REFERENCE) || name.equals("Reference")) { //$NON-NLS-1$
			return ICommonConstant.REFERENCE;
		} else if (name.equals(ICommonConstant.TRANSACTIONTYPE) || name.equals("Transaction type")) { //$NON-NLS-1$
			return ICommonConstant.TRANSACTIONTYPE;
		} else if (name.equals(ICommonConstant.TRANSACTIONMESSAGE) || name.equals("Transaction message")) { //$NON-NLS-1$
			return ICommonConstant.TRANSACTIONMESSAGE;
		} else if (name.equals("Description") || name.equals(Messages.getString("IStatementInfoConstant.description"))) { //$NON-NLS-1$
			return Messages.getString("IStatementInfoConstant.description"); //$NON-NLS-1$
		}
		// Unrecognised names, such as user-defined columns, are returned unchanged.
		return name;
	}

	/**
	 * Maps the constant or English label of each column to the English label; name must not be
	 * null. Example: ICommonConstant.BANK returns "Bank".
	 */
	public static String getNONNLSName(String name) {
		if (name.equals(ICommonConstant.AMOUNT) || name.equals("Amount")) { //$NON-NLS-1$
			return "Amount"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.ACCOUNTHOLDER) || name.equals("Account holder")) { //$NON-NLS-1$
			return "Account holder"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.VALUEDATE) || name.equals("Value date")) { //$NON-NLS-1$
			return "Value date"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.BOOKDATE) || name.equals("Book date")) { //$NON-NLS-1$
			return "Book date"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.MESSAGE) || name.equals("Message")) { //$NON-NLS-1$
			return "Message"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.ACCOUNTCURRENCY) || name.equals("Account currency")) { //$NON-NLS-1$
			return "Account currency"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.TRACNSACTIONCURRENCY) || name.equals("Transaction currency")) { //$NON-NLS-1$
			return "Transaction currency"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.STNUMBER) || name.equals("Statement number")) { //$NON-NLS-1$
			return "Statement number"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.ALIAS) || name.equals("Alias")
				|| name.equals(Messages.getString("IAccountInfoConstant.alias"))) { //$NON-NLS-1$
			return "Alias"; //$NON-NLS-1$
		} else if (name.equals(Messages.getString("IAccountInfoConstant.alias"))) { //$NON-NLS-1$
			return "Alias"; //$NON-NLS-1$
		} else if (name.equals(Messages.getString("IStatementInfoConstant.description"))) { //$NON-NLS-1$
			return "Description"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.CATEGORY) || name.equals("Account category")) { //$NON-NLS-1$
			return "Account category"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.ACCOUNTNUMBER) || name.equals("Account number")) { //$NON-NLS-1$
			return "Account number"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.BANK) || name.equals("Bank")) { //$NON-NLS-1$
			return "Bank"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.END2ENDREF) || name.equals("End2End Reference")) { //$NON-NLS-1$ 
			return "End2End Reference"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.COUNTERPARTYNAME) || name.equals("Counterparty name")) { //$NON-NLS-1$
			return "Counterparty name"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.COUNTERPARTYACCOUNT) || name.equals("Counterparty account")) { //$NON-NLS-1$
			return "Counterparty account"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.REFERENCE) || name.equals("Reference")) { //$NON-NLS-1$
			return "Reference"; //$NON-NLS-1$
		} else if (name.equals(ICommonConstant.TRANSACTIONTYPE) || name.equals("Transaction type")) { //$NON-NLS-1$
			return "Transaction type"; //$NON-NLS-1$
		}
		// Any name that matches no branch passes through unchanged, mirroring getNLSName.
		return name;
	}
}
