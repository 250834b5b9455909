package be.wellalix.ibs6.ort.common;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Supplies a control built on demand in a given parent, with its title text and an index.
 */
public interface IExpandContributionItem {

	/**
	 * Create the control in the given parent.
	 * 
	 * @param parent
	 *            The parent of the control
	 * @return The created control.
	 */
	Control createControl(Composite parent);

	/**
	 * @return The text to use as the title
	 */
	String getText();

	/**
	 * @return The provided index
	 */
	int getIndex();
}
