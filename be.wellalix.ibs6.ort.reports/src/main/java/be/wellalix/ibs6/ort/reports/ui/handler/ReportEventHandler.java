/*
 * Keeps the workbench report views in step with OSGi report events for saved, updated and removed
 * reports. handleEvent reads the report name, type and export type from the event properties. For
 * saved or updated reports it looks the report up through the bound ReportDao; for removed reports
 * it deletes the exported output file. Each view change is queued with Display.asyncExec, so the
 * view lookup and the ReportView call run later on the UI thread. bind and unBind set the shared
 * ReportDao, and events that arrive while it is null are logged and dropped.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.reports.ui.view.ReportView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class ReportEventHandler implements EventHandler
{
	Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Set by bind and cleared by unBind; handleEvent does nothing while it is null.
	 */
	ReportDao reportDao = null;
	
	public void handleEvent(Event event)
	{
		if(reportDao == null)
		{
			logger.error("ReportDao is null");
			return;
		}
		Display display = Display.getDefault();
		if(display == null)
		{
			return;
		}
		
		// All three values come from event properties; a missing NAME ends handling, and the type
		// and export type are only used for removals.
		final String reportName = (String)event.getProperty("NAME");
		final String reportType = (String)event.getProperty("REPORT_TYPE");
		final String exportType = (String)event.getProperty("REPORT_EXPORT_TYPE");
		logger.debug("Event Report name: "+reportName);
		if(reportName == null)
		{
			return;
		}
		String topic = event.getTopic();
		logger.debug("Event Topic: "+topic);

		// The three topic checks are separate ifs, but a topic can equal at most one of these
		// strings, so one branch or none runs.
		if("be/wellalix/ibs6/ort/Report/SAVED".equals(topic))
		{
			// Saved and updated reports are re-read by name so the view gets the stored Report; a
			// name the DAO does not know leaves the views untouched.
			Report report = reportDao.getByName(reportName);
			if(report != null)
			{
				addReport(display, report);			
			}
		}

		if("be/wellalix/ibs6/ort/Report/UPDATED".equals(topic))
		{	
			Report report = reportDao.getByName(reportName);
			if(report != null)
			{
				updateReport(display, report);			
			}
		}

		if("be/wellalix/ibs6/ort/Report/REMOVED".equals(topic))
		{
			logger.debug("Event Report type: "+reportType);
			// Without a type neither the output path nor the target view can be worked out, so
			// both the file deletion and the view removal are skipped.
			if(reportType != null)
			{
				// delete the exported output file of the removed report
				String reportPath = ReportsPathHandler.getReportOutputFilePath(reportType, reportName, exportType);
				
				// The file is deleted right away on the event thread, before the view removal is
				// queued for the UI thread.
				File reportFile = new File(reportPath);
				if(reportFile.exists())
					reportFile.delete();
				
				removeReport(display, reportName, reportType);
			}
		}
		
	}
	
	private void addReport(Display display, final Report report)
	{
		display.asyncExec(
									new Runnable()
									{
										public void run()
										{
											ReportView reportView = getReportView(report.getType());
											if(reportView != null)
											{
												reportView.addReport(report);
											}
										}
									});
	}
	
	private void updateReport(Display display, final Report report)
	{
		display.asyncExec(
									new Runnable()
									{
										
										public void run()
										{
											ReportView reportView = getReportView(report.getType());
											if(reportView == null)
											{
												return;
			    							}
											reportView.updateReport(report);
			    						}
									}
								);
	}
	
	private void removeReport(Display display, final String reportName, final String reportType)
	{
		display.asyncExec(
									new Runnable()
									{
											
											public void run()
											{
												ReportView reportView = getReportView(reportType);
												if(reportView != null)
												{
													reportView.removeReport(reportName, reportType);
												}
											}
									}
								);									
	}

	private ReportView getReportView(String reportType)
	{
		// The three account statement types share one view whose secondary id is the group name:
		// 'Listed Account Statement' maps to 'Account statements reports', while 'Balance reports'
		// is used unchanged as the secondary id.
		String id = getTypeForAccountReports(reportType);
		if (id == null)
		{
			id = reportType;
		}
		ReportView reportView = null;
		// Reached only from the asyncExec runnables, so the workbench is queried on the UI thread;
		// if no reference is found, no such view is open and null is returned.
		IViewReference reference =	PlatformUI.
														getWorkbench().
														getActiveWorkbenchWindow().
														getActivePage().
														findViewReference(
																				"be.wellalix.ibs6.ort.reports.view.report",
																				id
																			 );
		if(reference != null)
		{
			// getView(true) restores the part if needed; a part of another class is treated like a
			// missing view.
			IViewPart viewPart = reference.getView(true);
			if(viewPart == null || !(viewPart instanceof ReportView))
			{
				return null;
			}
			reportView = (ReportView) viewPart;
		}
		return reportView;
	}

	private String getTypeForAccountReports(String reportType)
	{
		// Comparisons use the trimmed type, so a type with leading or trailing spaces still
		// matches.
		if (reportType.trim().equals("Full Account Statement") || reportType.trim().equals("Condensed Account Statement")
				|| 
				reportType.trim().equals("Listed Account Statement"))
		{
			return "Account statements reports";

		}
		else
		{
			return null;
		}
	}

	public synchronized void bind(ReportDao dao)
	{
		reportDao = dao;
	}

	public synchronized void unBind(ReportDao dao)
	{
		// Clears the field only when the DAO being unbound is the one currently held, so unbinding
		// an older instance after a newer bind keeps the newer one.
		if(reportDao == dao)
		{
			reportDao = null;
		}
	}
}
