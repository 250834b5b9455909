/*
 * Maps a report type string to the files and bundled templates that belong to it. The three
 * account statement types share one group of paths, 'Balance reports' has its own, and 'Simple
 * reports' uses the flexible report paths. Any other type yields null, and a null type throws
 * NullPointerException on the first trim or equals. Saved designs, data files and exported output
 * are built with FileUtil.getFile from constant directories or the 'exportpath' preference.
 * Template paths are fixed '/ort.reports/' strings chosen by type and page orientation, and
 * createResourceFilePath separately copies the current message bundle into the saved resource
 * directory.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.utils.FileUtil;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.util.IOUtil;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Class to generate the report design path, design files path and data set path
 * in the ORT directory
 */
public class ReportsPathHandler
{
	
	static Logger logger = Logger.getLogger(ReportsPathHandler.class);

	/**
	 * The '.xml' extension is added before the FileUtil.getFile call, so the name 'Q1' passes
	 * 'Q1.xml' together with the group's data directory constant.
	 */
	public static File getReportDataFile(String reportType, String reportName)
	{
		if (reportType.trim().equals("Full Account Statement") || reportType.trim().equals("Condensed Account Statement")
				|| 
				reportType.trim().equals("Listed Account Statement"))
		{
			return FileUtil.getFile(ICommonConstant.ACCOUNT_REPORT_DATA_PATH, reportName + ".xml");

		}
		else
			if (reportType.trim().equals("Balance reports"))
			{
				return FileUtil.getFile(ICommonConstant.BALANCE_ACCOUNT_DATA_PATH, reportName + ".xml");
			}
			else
				if (reportType.trim().equals("Simple reports"))
				{
					return FileUtil.getFile(ICommonConstant.SIMPLE_ACCOUNT_DATA_PATH, reportName + ".xml");
				}
				else
				{
					return null;
				}

	}

	public static String getReportDesignPath(String reportType, String reportName)
	{
		if (reportType.trim().equals("Full Account Statement") || reportType.trim().equals("Condensed Account Statement")
				|| 
				reportType.trim().equals("Listed Account Statement"))
		{
			
			// Here the extension is appended after getPath, so the name 'Q1' yields the path of
			// FileUtil.getFile(dir, "Q1") followed by '.rptdesign'.
			return FileUtil.getFile(ICommonConstant.SAVED_ACCOUNT_REPORT_PATH, reportName).getPath() + ".rptdesign";

		}
		else
			if (reportType.trim().equals("Balance reports"))
			{
				return FileUtil.getFile(ICommonConstant.SAVED_BALANCE_REPORT_PATH, reportName).getPath() + ".rptdesign";
			}
			else
				if (reportType.trim().equals("Simple reports"))
				{
					return FileUtil.getFile(ICommonConstant.SAVED_flexible_report_PATH, reportName).getPath() + ".rptdesign";
				}

				else
				{
					return null;
				}
	}

	public static String getActualReportDesignPath(String reportType, String reportFormat)
	{
		// Only the exact string 'landscape' selects the landscape template; any other format,
		// 'Landscape' included, falls back to the portrait one.
		if (reportType.trim().equals("Full Account Statement"))
		{
			if (reportFormat.equals("landscape"))
			{
				return "/ort.reports/AccntRprtLndscpe.rptdesign";

			}
			else
			{
				return "/ort.reports/AccntRprtPrt.rptdesign";
			}
		}
		else
			if (reportType.trim().equals("Condensed Account Statement"))
			{
				if (reportFormat.equals("landscape"))
				{
					return "/ort.reports/CondensedAccntRprtLndscpe.rptdesign";

				}
				else
				{
					return "/ort.reports/CondensedAccntRprtPrt.rptdesign";
				}
			}
			else
				if (reportType.trim().equals("Listed Account Statement"))
				{
					if (reportFormat.equals("landscape"))
					{
						return "/ort.reports/ListingAccntRprtLndscpe.rptdesign";

					}
					else
					{
						return "/ort.reports/ListingAccntRprtPrt.rptdesign";
					}
				}
				else
					if (reportType.trim().equals("Balance reports"))
					{
						if (reportFormat.equals("landscape"))
						{
							return "/ort.reports/BalanceReportLnd.rptdesign";

						}
						else
						{
							return "/ort.reports/BalanceReportPrt.rptdesign";
						}
					}
					else
						if (reportType.trim().equals("Simple reports"))
						{
							if (reportFormat.equals("landscape"))
							{
								return "/ort.reports/SimpleReportLnd.rptdesign";

							}
							else
							{
								return "/ort.reports/SimpleReportPrt.rptdesign";
							}
						}

						else
						{
							return null;
						}
	}

	/**
	 * Spreadsheet and CSV exports use one template per type, with no orientation choice.
	 */
	public static String getActualReportDesignPathForXLSAndCSV(String reportType)
	{
		if (reportType.trim().equals("Full Account Statement"))
		{
			return "/ort.reports/AccntRprtXLS.rptdesign";
		}
		else
			if (reportType.trim().equals("Condensed Account Statement"))
			{
				return "/ort.reports/CondensedAccntRprtXLS.rptdesign";
			}

			else
				if (reportType.trim().equals("Listed Account Statement"))
				{
					return "/ort.reports/ListingAccntRprtXLS.rptdesign";
				}
				else
					if (reportType.trim().equals("Balance reports"))
					{
						return "/ort.reports/BalanceReportXLS.rptdesign";
					}
					else
						if (reportType.trim().equals("Simple reports"))
						{
							return "/ort.reports/SimpleReportXLS.rptdesign";
						}
						else
						{
							return null;
						}
	}

	/**
	 * Only the three account statement types have page-break templates; balance, simple and other
	 * types return null.
	 */
	public static String getActualReportDesignForNewPage(String reportType, String reportFormat)
	{
		if (reportType.trim().equals("Full Account Statement"))
		{
			if (reportFormat.equals("landscape"))
			{
				return "/ort.reports/AccntRprtSprePgLndscpe.rptdesign";
			}
			else
			{
				return "/ort.reports/AccntRprtSprePgPrt.rptdesign";
			}
		}
		else
			if (reportType.trim().equals("Condensed Account Statement"))
			{
				if (reportFormat.equals("landscape"))
				{
					return "/ort.reports/CondensedAccntRprtSprePgLndscpe.rptdesign";
				}
				else
				{
					return "/ort.reports/CondensedAccntRprtSprePgPrt.rptdesign";
				}
			}

			else
				if (reportType.trim().equals("Listed Account Statement"))
				{
					if (reportFormat.equals("landscape"))
					{
						return "/ort.reports/ListingAccntRprtSprePgLndscpe.rptdesign";
					}
					else
					{
						return "/ort.reports/ListingAccntRprtSprePgPrt.rptdesign";
					}
				}
				else
				{
					return null;
				}

	}

	public static String getReportOutputFilePath(String reportType, String reportName, String exportType)
	{
		// The export root is read from the plug-in preference store on every call, so a changed
		// 'exportpath' preference applies to the next path built.
		String exportPath = ReportsActivator.getDefault().getPreferenceStore().getString("exportpath");
		
		if (reportType.trim().equals("Full Account Statement") || reportType.trim().equals("Condensed Account Statement")
				|| 
				reportType.trim().equals("Listed Account Statement"))
		{
			// For exportType 'pdf' and name 'Q1', FileUtil.getFile gets the directory
			// exportPath/account_report/pdf and the name 'Q1', and '.pdf' is appended to the
			// result. ReportEventHandler deletes the file at this path when a report is removed.
			return FileUtil.getFile(exportPath + File.separator + "account_report" + File.separator + exportType, reportName).getPath() + "."
					+ exportType;

		}
		else
			if (reportType.trim().equals("Balance reports"))
			{
				return FileUtil.getFile(exportPath + File.separator + "balance_report" + File.separator + exportType, reportName).getPath()
						+ "."
						+ exportType;
			}
			else
				if (reportType.trim().equals("Simple reports"))
				{
					return FileUtil.getFile(exportPath + File.separator + "flexible_report" + File.separator + exportType, reportName).getPath()
							+ "."
							+ exportType;
				}

				else
				{
					return null;
				}
	}

	// path for both Statement and balance reports
	public static String getReportDefaultDesignPath(String reportType)
	{
		// Takes the group name that ReportEventHandler uses as the account view's secondary id,
		// not one of the three statement types; 'Simple reports' has no default design and gets
		// null.
		if (reportType.trim().equals("Account statements reports"))
		{
			return FileUtil.getFile(ICommonConstant.SAVED_DEFAULT_ACCOUNT_REPORT_PATH, "DefaultAccountReport").getPath()
					+ ".rptdesign";

		}
		else
			if (reportType.trim().equals("Balance reports"))
			{
				return FileUtil.getFile(ICommonConstant.SAVED_DEFAULT_BALANCE_REPORT_PATH, "DefaultBalanceReport")
						.getPath()
						+ ".rptdesign";
			}
			else
			{
				return null;
			}
	}

	public static String[] getReportDataSet(String reportType)
	{
		// Unlike elsewhere, the three account statement types are matched here without trim, so '
		// Full Account Statement' with a leading space falls through to null.
		if (reportType.equals("Full Account Statement"))
		{
			return ICommonConstant.ACCOUNT_REPORT_DATASET;
		}
		else
			if (reportType.equals("Condensed Account Statement"))
			{
				return ICommonConstant.CONDENSED_ACCOUNT_REPORT_DATASET;
			}
			else
				if (reportType.equals("Listed Account Statement"))
				{
					return ICommonConstant.LISTING_ACCOUNT_REPORT_DATASET;
				}

				else
					if (reportType.trim().equals("Balance reports"))
					{
						return ICommonConstant.BALANCE_REPORT_DATASET;
					}
					else
						if (reportType.trim().equals("Simple reports"))
						{
							return ICommonConstant.flexible_report_DATASET;
						}
						else
						{
							return null;
						}
	}

	public static String getResourcePath()
	{
		// Returns null on every call.
		return null;

	}

	public static void createResourceFilePath()
	{
		// The source name is the bundle's full name, '_', the bundle locale and '.properties'; for
		// locale en_US that is '<fullName>_en_US.properties'.
		String resourceFileName = Messages.getFullName() + "_" + Messages.getMessagesBundle().getLocale() + ".properties";
		// Only the part from the last '/' onward, slash included, is appended to
		// RESOURCE_PATH_SAVED, so the copy keeps the bare file name.
		IOUtil.copyResource(resourceFileName, ICommonConstant.RESOURCE_PATH_SAVED + resourceFileName.substring(resourceFileName.lastIndexOf("/")),
							Messages.class.getClassLoader());
		// The second copy reads the same source bundle but names the target 'Message_' plus the
		// locale taken from the system regional settings, with File.separator between directory
		// and name.
		String messageFileName = "Message" + "_" + ORTUtil.getLocaleWithSystemRegionalSettings() + ".properties";
		IOUtil.copyResource(
								resourceFileName,
								ICommonConstant.RESOURCE_PATH_SAVED + File.separator + messageFileName,
								Messages.class.getClassLoader()
							);
	}
}
