package be.wellalix.ibs6.ort.common.controls;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * this is class to render a print document in printwindow
 *
 *
 *
 */

public class PrintRenderer {

	private PrintWindow printWindow;

	/**
	 * Created when the class loads, so getInstance returns this one object. Its window has no
	 * parent shell and opens as a top-level window.
	 */
	private static PrintRenderer instance = new PrintRenderer();

	/**
	 * Constructor
	 */
	private PrintRenderer() {
		printWindow = new PrintWindow((Shell) null);
	}

	/**
	 * get PrintRenderer object
	 *
	 * @return
	 */
	public static PrintRenderer getInstance() {
		if (instance != null) {
			return instance;
		} else {
			return new PrintRenderer();
		}
	}

	public void showPrint(String fileLocation) {
		printWindow.showFile(fileLocation);
	}

	/**
	 * its check wether printWindow is rendering document or not .
	 * true if printWindow is rendering the given file, false otherwise
	 *
	 * @param fileLocation
	 * @return
	 */
	public boolean inUse(String fileLocation) {
		if (printWindow == null || printWindow.getFileLocation() == null)
			return false;

		// Compared as File objects rather than strings, so separators are normalized and platform
		// rules apply, such as ignoring case on Windows.
		return new File(printWindow.getFileLocation()).equals(new File(
				fileLocation));
	}

	public void reset() {
		// Blocks the caller until the UI thread has cleared the window, because the Browser widget
		// may only be touched on that thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				printWindow.reset();
			}
		});

	}

	/**
	 * get printwindow object
	 *
	 * @return
	 */
	public PrintWindow getPrintWindow() {
		return printWindow;
	}

}
