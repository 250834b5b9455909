/*
 * Checks which manual page HelpUtil.getHelpContext picks for a workbench page, without a running
 * workbench. The page, the perspective and the view site are dynamic proxies that answer only the
 * calls the choice needs. Any other call throws UnsupportedOperationException, so the test also
 * fails if getHelpContext asks for more. Each case pairs a perspective id with an active part,
 * built from a view id and a secondary id. It then expects the context path of one manual page.
 */
package be.wellalix.ibs6.ort.common.utils;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.junit.Test;

/**
 * The manual page HelpUtil.openHelp() opens (F1, the Help button, the Options item's Help link)
 * for the active perspective and view.
 */
public class HelpUtilTest {

	private static final String ACCOUNTS = "be.wellalix.ibs6.ort.accountinfo.perspective";
	private static final String REPORTS = "be.wellalix.ibs6.ort.reports.perspective";
	private static final String REPORT_VIEW = "be.wellalix.ibs6.ort.reports.view.report";

	@Test
	public void theAccountsPerspectiveOpensThePageOfItsActiveView() {
		// In the accounts perspective the view id picks the page; the statement view and filter
		// view carry secondary ids, and both search views share one page.
		assertPage("3410", ACCOUNTS, view("be.wellalix.ibs6.ort.accountinfo.accounttreeview", null));
		assertPage("3411", ACCOUNTS, view("be.wellalix.ibs6.ort.accountinfo.statementview", "201"));
		assertPage("3420", ACCOUNTS, view("be.wellalix.ibs6.ort.filter.view", "new"));
		assertPage("3430", ACCOUNTS, view("be.wellalix.ibs6.ort.filter.view.search", null));
		assertPage("3430", ACCOUNTS, view("be.wellalix.ibs6.ort.filter.view.searchresult", null));
		assertPage("3400", ACCOUNTS, view("be.wellalix.ibs6.ort.accountinfo.accountcontrolview", null));
		// No active part gives the same page as the account control view.
		assertPage("3400", ACCOUNTS, null);
	}

	@Test
	public void theReportPerspectivesOpenThePageOfTheActiveReportKind() {
		// For the report view the secondary id names the report kind; each kind is checked in its
		// own perspective and has its own page.
		assertPage("3521", REPORTS, view(REPORT_VIEW, "Simple reports"));
		assertPage("3512", "be.wellalix.ibs6.ort.reports.perspective.balancereport", view(REPORT_VIEW, "Balance reports"));
		assertPage("3511", "be.wellalix.ibs6.ort.reports.perspective.accountstatement",
				view(REPORT_VIEW, "Account statements reports"));
		// The wizard view, whose secondary id holds several semicolon-separated values, gives the
		// same page as no active part.
		assertPage("3500", REPORTS, view("be.wellalix.ibs6.ort.reports.reportwizardview", "Simple reports;Totals;new"));
		assertPage("3500", REPORTS, null);
	}

	@Test
	public void anyOtherPerspectiveOpensTheFirstPage() {
		// A perspective outside this application gives page 1000 even while a known view is
		// active.
		assertPage("1000", "org.eclipse.ui.resourcePerspective", view("be.wellalix.ibs6.ort.accountinfo.accounttreeview", null));
	}

	private static void assertPage(String page, String perspectiveId, IWorkbenchPart activePart) {
		IPerspectiveDescriptor perspective = proxy(IPerspectiveDescriptor.class, "getId", perspectiveId);
		IWorkbenchPage workbenchPage = (IWorkbenchPage) Proxy.newProxyInstance(HelpUtilTest.class.getClassLoader(),
				new Class<?>[] { IWorkbenchPage.class }, (p, method, args) -> {
					switch (method.getName()) {
					case "getPerspective":
						return perspective;
					case "getActivePart":
						return activePart;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// The page number fills in the help path: page "3410" expects
		// "/be.wellalix.ibs6.ort.help/html/manual/3410.html".
		assertEquals("/be.wellalix.ibs6.ort.help/html/manual/" + page + ".html", HelpUtil.getHelpContext(workbenchPage));
	}

	/** A view of the given id and secondary id, as the workbench gives it its site. */
	private static ViewPart view(String id, String secondaryId) {
		IViewSite site = (IViewSite) Proxy.newProxyInstance(HelpUtilTest.class.getClassLoader(),
				new Class<?>[] { IViewSite.class }, (p, method, args) -> {
					switch (method.getName()) {
					case "getId":
						return id;
					case "getSecondaryId":
						return secondaryId;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// An anonymous ViewPart whose getViewSite returns the proxy site, so the part has an id
		// and secondary id without the workbench creating it.
		return new ViewPart() {
			@Override
			public IViewSite getViewSite() {
				return site;
			}

			@Override
			public void createPartControl(Composite parent) {
			}

			@Override
			public void setFocus() {
			}
		};
	}

	/**
	 * Single-method proxy: returns value for methodName and throws for every other method;
	 * type.cast keeps the result typed.
	 */
	private static <T> T proxy(Class<T> type, String methodName, Object value) {
		return type.cast(Proxy.newProxyInstance(HelpUtilTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> {
					if (method.getName().equals(methodName)) {
						return value;
					}
					throw new UnsupportedOperationException(method.getName());
				}));
	}
}
