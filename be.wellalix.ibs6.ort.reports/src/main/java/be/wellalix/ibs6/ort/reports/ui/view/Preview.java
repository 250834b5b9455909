package be.wellalix.ibs6.ort.reports.ui.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * 
 * This class represents a view holding a browser used for previews.
 * 
 */
public class Preview extends ViewPart {
	/**
	 * Public view id string for this preview part; browser stays null until createPartControl
	 * runs.
	 */
	public static String ID= "be.wellalix.ibs6.ort.reports.view.preview";
	Browser browser ;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	
	public void createPartControl(Composite parent) {
	 browser = new Browser(parent, SWT.NONE);
	 
	}

	/**
	 * Returns null if called before the part control has been created.
	 */
	public Browser getPreviewBrowser() {
		return browser;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() { }

}
