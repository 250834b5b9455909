/*
 * Chooses and opens the help manual page that fits what the user is looking at in the workbench.
 * The entry point reads the active page of the active window, passes it to the resolver, and hands
 * the resulting resource path to the platform help system. The resolver starts from a general page
 * and switches to a perspective-level page for the account-info and report perspectives. It then
 * refines that page from the active view, using the primary view id for account info and the
 * secondary id for reports.
 */
package be.wellalix.ibs6.ort.common.utils;

import org.apache.log4j.Logger;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class HelpUtil
{
	private final static Logger logger = Logger.getLogger(HelpUtil.class);
	
	
	
	public static void openHelp()
	{
		IWorkbenchPage iw = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage();
		
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(getHelpContext(iw));
	}
	
	/**
	 * The help page of the given page's perspective and active view.
	 */
	static String getHelpContext(IWorkbenchPage iw)
	{
		// Any perspective not matched below keeps this general page.
		String helpContext = "/be.wellalix.ibs6.ort.help/html/manual/1000.html";
		
		String perspectiveid = iw.getPerspective().getId();
		if ("be.wellalix.ibs6.ort.accountinfo.perspective".equals(perspectiveid))
		{
			// initiele view in ieder geval of er ist geen goed viewpart
			helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3400.html";
			try
			{
				//	Op zoek naar active view
				ViewPart iv = null;
				// Only ViewPart instances are inspected; an editor or any other kind of part
				// leaves the perspective-level page in place.
				IWorkbenchPart iwp = iw.getActivePart();
				if (iwp instanceof ViewPart)
				{
					iv = (ViewPart)iwp;
					String viewid = iv.getViewSite().getId();
					if ("be.wellalix.ibs6.ort.accountinfo.accounttreeview".equals(viewid))
					{
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3410.html";
					}
					else if ("be.wellalix.ibs6.ort.accountinfo.statementview".equals(viewid))
					{
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3411.html";
					}
					else if ("be.wellalix.ibs6.ort.filter.view".equals(viewid))
					{
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3420.html";
					}
					else if ("be.wellalix.ibs6.ort.filter.view.search".equals(viewid))
					{
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3430.html";
					}
					else if ("be.wellalix.ibs6.ort.filter.view.searchresult".equals(viewid))
					{
						// Search results share the search view's page.
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3430.html";
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while reading the active part is only logged at debug level, and the
				// page chosen so far is returned.
				logger.debug("Failed to analyse the active viewpart");
			}
		}
		else if ("be.wellalix.ibs6.ort.reports.perspective".equals(perspectiveid)
				|| "be.wellalix.ibs6.ort.reports.perspective.accountstatement".equals(perspectiveid)
				|| "be.wellalix.ibs6.ort.reports.perspective.balancereport".equals(perspectiveid))
		{
			// initiele view in ieder geval of er ist geen goed viewpart
			helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3500.html";
			try
			{
				ViewPart iv = null;
				IWorkbenchPart iwp = iw.getActivePart();
				if (iwp instanceof ViewPart)
				{
					iv = (ViewPart)iwp;
					// Report views are told apart by their secondary id, compared ignoring case; a
					// null secondary id matches none of them.
					String secondaryid = iv.getViewSite().getSecondaryId();
					if ("Account statements reports".equalsIgnoreCase(secondaryid))
					{
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3511.html";
					}
					else if ("Balance reports".equalsIgnoreCase(secondaryid))
					{
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3512.html";
					}
					else if ("Simple Reports".equalsIgnoreCase(secondaryid))
					{
						helpContext = "/be.wellalix.ibs6.ort.help/html/manual/3521.html";
					}
				}
			}
			catch (Exception e)
			{
				logger.debug("Failed to analyse the active viewpart");
			}
		}
		
		return helpContext;
	}
	
	
	
	
}
