/*
 * Builds the account statements page without an editor: a control view fills the window, the
 * account statements report view is split off to its right, and a folder under that view holds
 * report wizard views. Each placement refers to a part added by an earlier call, so the order of
 * the calls matters.
 */
package be.wellalix.ibs6.ort.reports.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * The AccountStatementPerspective class.
 */
public class AccountStatementPerspective implements IPerspectiveFactory {

	public static final String ID = "be.wellalix.ibs6.ort.reports.perspective.accountstatement"; //$NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public AccountStatementPerspective() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);

		// Ratio 0.05 leaves the hidden editor area the top 5% and gives this untitled control view
		// the other 95%.
		layout.addStandaloneView("be.wellalix.ibs6.ort.reports.ReportControlView", false, //$NON-NLS-1$
				IPageLayout.BOTTOM, 0.05f, "org.eclipse.ui.editorss"); //$NON-NLS-1$

		final IViewLayout viewLayout = layout.getViewLayout("be.wellalix.ibs6.ort.reports.ReportControlView"); //$NON-NLS-1$
		viewLayout.setCloseable(false);
		viewLayout.setMoveable(false);

		layout.addStandaloneView("be.wellalix.ibs6.ort.reports.view.report:Account statements reports", //$NON-NLS-1$
				false, IPageLayout.RIGHT, 0.15f, "be.wellalix.ibs6.ort.reports.ReportControlView"); //$NON-NLS-1$
		final IViewLayout viewLayout2 = layout
				.getViewLayout("be.wellalix.ibs6.ort.reports.view.report:Account statements reports"); //$NON-NLS-1$
		viewLayout2.setCloseable(false);
		viewLayout2.setMoveable(false);

		final IFolderLayout folder = layout.createFolder("bottomRight", IPageLayout.BOTTOM, (float) 0.45, //$NON-NLS-1$
				"be.wellalix.ibs6.ort.reports.view.report:Account statements reports"); //$NON-NLS-1$

		// The * matches any secondary id, so wizard views opened with any secondary id are placed
		// in this folder.
		folder.addPlaceholder("be.wellalix.ibs6.ort.reports.reportwizardview:*"); //$NON-NLS-1$
	}

}
