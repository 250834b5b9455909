package be.wellalix.ibs6.ort.reports.activator;

import org.eclipse.swt.graphics.Image;

/**
 * It loads the images for reports
 */
public class Images {

	/**
	 * Each icon is created once, when this class is first used, and the same Image is handed to
	 * every caller.
	 */
	public static final Image ACCOUNT_STATEMENT_REPORT = getImage("accountStatementsReports.ico"); //$NON-NLS-1$
	public static final Image BALANCE_REPORT = getImage("balanceReports.ico"); //$NON-NLS-1$
	public static final Image flexible_report = getImage("simpleReports.ico"); //$NON-NLS-1$

	private static Image getImage(String fileName) {
		return ReportsActivator.getImageDescriptor("icons/" + fileName ).createImage(); //$NON-NLS-1$
	}

    /**
     * It loads the specific image for particular report type. Here reports is main(parent) tree item
     * and report type is a sub(children) tree item,which has a specific type.
     */
    public static Image getReportImage(String reportName) {
    	// The match is exact and case-sensitive on the tree label. Any other name gives null, and
    	// a null name throws NullPointerException.
    	if(reportName.equals("Account statements reports"))
    		return ACCOUNT_STATEMENT_REPORT;
    	else if(reportName.equals("Balance reports"))
    		return BALANCE_REPORT;
    	else if(reportName.equals("Simple reports"))
    		return flexible_report;
    	else
    		return null;
    }

}
