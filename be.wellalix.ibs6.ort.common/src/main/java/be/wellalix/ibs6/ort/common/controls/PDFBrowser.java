package be.wellalix.ibs6.ort.common.controls;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;

/**
 *
 * this is class to render a pdf documents in browser
 *
 *
 *
 */

public class PDFBrowser  {

	OleFrame frame;

	OleClientSite clientSite;

	OleAutomation automation;

	Composite parent;

	public PDFBrowser(Composite parent) {
		this.parent = parent;
	}


	/**
	 * Leaves the fields null when the ActiveX control cannot be created, because the SWTError is
	 * swallowed. showFile depends on this method having succeeded first.
	 */
	public void createPDFBrowser() {
		try {
			// create a new frame to house the browser
			frame = new OleFrame(parent, SWT.NONE);
			// create the ActiveX "site" to handle communication between SWT and
			// the ActiveX control
			clientSite = new OleClientSite(frame, SWT.NONE,"Shell.Explorer");
			// activate in place should show it
			clientSite.doVerb(OLE.OLEIVERB_SHOW);
			frame.setEnabled(true);
			// get a hold of the control to automate it
			automation = new OleAutomation(clientSite);
		} catch (SWTError e) {
			// for some reason ActiveX is not available. do something else?
		}

	}

	/**
	 * Returns null when nothing exists at the path.
	 */
	File validateFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}


	public void showFile(String fileLocation) {
		// this dispid will navigate to a specified URL
		int[] dispIds = automation.getIDsOfNames(new String[] { "Navigate",
				"URL" }); //$NON-NLS-1$ //$NON-NLS-2$
		Variant[] variants = new Variant[1];
		variants[0] = new Variant(fileLocation);
		// getIDsOfNames returns the method's id first and then one id per parameter name, so the
		// single variant is passed as the named argument URL.
		int[] rgdispid = new int[] { dispIds[1] };
		// set up the call
		automation.invoke(dispIds[0], variants, rgdispid);

	}

	public void close() {
		// automation is assigned last in createPDFBrowser, so a non-null value means clientSite
		// and frame also exist.
		if (automation != null) {
			automation.dispose();
			clientSite.dispose();
			frame.dispose();
		}
	}




}
