package be.wellalix.ibs6.ort.reports.ui.content;

import be.wellalix.ibs6.ort.common.utils.FileUtil;

import java.io.File;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class is declared to populate the content in Reports view
 * 
 */
public class ReportContentProvider implements IStructuredContentProvider {
	/**
	 * This method is used to get the elements of list or file in Reports view
	 * 
	 * @param inputElement Object type path of list or file
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// A List yields its elements in order, and a File yields what FileUtil.getFiles returns.
		// Any other input, including null, yields null.
		if (inputElement instanceof List<?>) {
			return ((List<?>) inputElement).toArray();
		} else if (inputElement instanceof File) {
			return FileUtil.getFiles((File) inputElement);
		}
		return null;
	}
	/**
	 * This method is to dispose the contents in Reports view
	 */
	@Override
	public void dispose() {

	}
	/**
	 * This method is invoked when any change happens in Reports view
	 * 
	 * @param viewer Instance of Viewer
	 * @param oldInput Old input of the Reports view
	 * @param newInput New input of the Reports View
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

}
