/*
 * Gives the report control view its identifier; all behaviour comes from ControlView.
 */
package be.wellalix.ibs6.ort.reports.ui.view;

import be.wellalix.ibs6.ort.common.ui.ControlView;

public class ReportControlView extends ControlView {
	public static final String ID = "be.wellalix.ibs6.ort.reports.ReportControlView";
	
}
