/*
 * Lays out the balance reports page like the other report pages: no editor area, a fixed control
 * view, the balance report view beside it and a folder beneath for wizard views. Both views are
 * locked so users cannot close or move them.
 */
package be.wellalix.ibs6.ort.reports.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * The BalancePerspective class.
 */
public class BalancePerspective implements IPerspectiveFactory {

	public static final String ID = "be.wellalix.ibs6.ort.reports.perspective.balancereport"; //$NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public BalancePerspective() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);

		layout.addStandaloneView("be.wellalix.ibs6.ort.reports.ReportControlView", false, //$NON-NLS-1$
				IPageLayout.BOTTOM, 0.05f, "org.eclipse.ui.editorss"); //$NON-NLS-1$

		// getViewLayout only finds a view that has already been added, so it must follow
		// addStandaloneView.
		final IViewLayout viewLayout = layout.getViewLayout("be.wellalix.ibs6.ort.reports.ReportControlView"); //$NON-NLS-1$
		viewLayout.setCloseable(false);
		viewLayout.setMoveable(false);

		layout.addStandaloneView("be.wellalix.ibs6.ort.reports.view.report:Balance reports", //$NON-NLS-1$
				false, IPageLayout.RIGHT, 0.15f, "be.wellalix.ibs6.ort.reports.ReportControlView"); //$NON-NLS-1$
		final IViewLayout viewLayout2 = layout.getViewLayout("be.wellalix.ibs6.ort.reports.view.report:Balance reports"); //$NON-NLS-1$
		viewLayout2.setCloseable(false);
		viewLayout2.setMoveable(false);

		// The report view keeps the top 45% of its space and the folder takes the lower 55%.
		final IFolderLayout folder = layout.createFolder("bottomRight", IPageLayout.BOTTOM, (float) 0.45, //$NON-NLS-1$
				"be.wellalix.ibs6.ort.reports.view.report:Balance reports"); //$NON-NLS-1$

		folder.addPlaceholder("be.wellalix.ibs6.ort.reports.reportwizardview:*"); //$NON-NLS-1$
	}

}
