/*
 * Empty view part registered under ID; it builds no controls and setFocus does nothing.
 */
package be.wellalix.ibs6.ort.platform;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ReportWizardSupportView extends ViewPart {
	
	public static String ID = "be.wellalix.ibs6.ort.platform.view.reportfolder";

	public void createPartControl(Composite parent) {
	}

	public void setFocus() {
	}

}
