/*
 * Supplies an expandable entry, titled with the reports message, whose control is a column of
 * links to the report screens. Two entries are plain headings, because their text has no <A> tag,
 * and three are clickable links indented under them. Each click calls openView with a fixed label.
 * That label picks the perspective to show and becomes the secondary id of the shared report view.
 */
package be.wellalix.ibs6.ort.reports.control;

import be.wellalix.ibs6.ort.common.IExpandContributionItem;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Contribution item with links to the report views
 */
public class ReportExpandContributionItem implements IExpandContributionItem{

	@Override
	public Control createControl(Composite parent) {
		// create composite

		final Composite linkComposite = new Composite(parent, SWT.NONE);
		GridLayout linkLayout = new GridLayout();
		linkLayout.numColumns = 1;
		linkLayout.marginBottom = 10;
		linkLayout.marginTop = 10;
		linkLayout.marginLeft = 10;
		linkLayout.verticalSpacing = 10;
		linkComposite.setLayout(linkLayout);

		Link linkAccount = new Link(linkComposite, SWT.WRAP);
		linkAccount.setData("qtpid", "AccountReport_Id");
        // With no <A> tag, the Link shows plain text and has nothing to click.
        linkAccount.setText(Messages.getString("IReportConstant.accountReports"));


		Link accountReportLink = new Link(linkComposite, SWT.WRAP);
		accountReportLink.setData("qtpid", "AccountStatementReport_Id");
		// The label passed to openView must match one of its branches exactly, or the view opens
		// without a perspective switch.
		accountReportLink.setText("<A>" + Messages.getString("IReportConstant.accountStatement") + "</A>");
		accountReportLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openView("Account statements reports");
			}
		});
		GridData gldAccountLink = new GridData();
		// The 10 pixel indent places the link under its heading.
		gldAccountLink.horizontalIndent = 10;
		accountReportLink.setLayoutData(gldAccountLink);

		Link balanceLink = new Link(linkComposite, SWT.WRAP);
		balanceLink.setData("qtpid", "BalanceReport_Id");
		balanceLink.setText("<A>" + Messages.getString("IReportConstant.balanceReport") + "</A>");
		balanceLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openView("Balance reports");
			}
		});
		GridData gldBalanceLink = new GridData();
		gldBalanceLink.horizontalIndent = 10;
		balanceLink.setLayoutData(gldBalanceLink);


		Link transactionLink = new Link(linkComposite, SWT.WRAP);
		transactionLink.setData("qtpid", "TransactionReport_Id");
        // Plain heading above the simple-report link.
        transactionLink.setText(Messages.getString("IReportConstant.transactionReport"));
		
		Link simpleLink = new Link(linkComposite, SWT.WRAP);
		simpleLink.setData("qtpid", "SimpleReport_Id");
		simpleLink.setText("<A>" + Messages.getString("IReportConstant.simpleReport") + "</A>");
		simpleLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openView("Simple reports");
			}
		});

		GridData dataSimpleLink = new GridData();
		dataSimpleLink.horizontalIndent = 10;
		simpleLink.setLayoutData(dataSimpleLink);

		return linkComposite;
	}


	/**
	 * Switches to the perspective chosen by label, then opens the report view in the active page
	 * with label as its secondary id. Each label therefore keeps its own view instance, and a
	 * repeated click brings that instance forward. An unknown label skips the switch but still
	 * opens a view. Failures are only printed, so a failed click shows nothing to the user.
	 */
	private void openView(String label) {
		try {
			if ("Simple reports".equals(label))
				PlatformUI.getWorkbench().showPerspective("be.wellalix.ibs6.ort.reports.perspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			else if ("Balance reports".equals(label))
				PlatformUI.getWorkbench().showPerspective("be.wellalix.ibs6.ort.reports.perspective.balancereport", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			else if ("Account statements reports".equals(label))
				PlatformUI.getWorkbench().showPerspective("be.wellalix.ibs6.ort.reports.perspective.accountstatement", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage()
					.showView("be.wellalix.ibs6.ort.reports.view.report",
                            label,
							IWorkbenchPage.VIEW_ACTIVATE);

		} catch (PartInitException e) {
			e.printStackTrace();
		}catch (WorkbenchException we) {
			we.printStackTrace();
		}
	}
	@Override
	public String getText() {
		return Messages.getString("IReportConstant.reports");
	}
	
	@Override
	public int getIndex() {
		return 2;
	}
}
