/*
 * Sets up the simple reports page: the editor area is hidden, a control view and the simple
 * reports view sit side by side, and a folder below the report view receives report wizard views.
 */
package be.wellalix.ibs6.ort.reports.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * The ReportPerspective class.
 */
public class ReportPerspective implements IPerspectiveFactory {

	public static final String ID = "be.wellalix.ibs6.ort.reports.perspective"; //$NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public ReportPerspective() {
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

		final IViewLayout viewLayout = layout.getViewLayout("be.wellalix.ibs6.ort.reports.ReportControlView"); //$NON-NLS-1$
		viewLayout.setCloseable(false);
		viewLayout.setMoveable(false);

		// The colon separates the primary view id from the secondary id that selects the simple
		// reports instance; the control view keeps the left 15%.
		layout.addStandaloneView("be.wellalix.ibs6.ort.reports.view.report:Simple reports", false, //$NON-NLS-1$
				IPageLayout.RIGHT, 0.15f, "be.wellalix.ibs6.ort.reports.ReportControlView"); //$NON-NLS-1$
		final IViewLayout viewLayout2 = layout.getViewLayout("be.wellalix.ibs6.ort.reports.view.report:Simple reports"); //$NON-NLS-1$
		viewLayout2.setCloseable(false);
		viewLayout2.setMoveable(false);

		// The folder is anchored on the report view, so it must be created after that view is
		// placed.
		final IFolderLayout folder = layout.createFolder("bottomRight", IPageLayout.BOTTOM, (float) 0.45, //$NON-NLS-1$
				"be.wellalix.ibs6.ort.reports.view.report:Simple reports"); //$NON-NLS-1$

		folder.addPlaceholder("be.wellalix.ibs6.ort.reports.reportwizardview:*"); //$NON-NLS-1$
	}

}
