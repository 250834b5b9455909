/*
 * Supplies a JFace table with the transactions of a Statement input as its rows, copying them into
 * a new array on every getElements call; it keeps no state, so inputChanged and dispose have
 * nothing to do.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import be.wellalix.ibs6.ort.model.Statement;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the statement table: the input is a Statement and the rows are its
 * transactions. Any other input, or a statement without transactions, gives no rows.
 */
public class StatementContentProvider implements IStructuredContentProvider {

	/**
	 * One shared empty array serves every empty result; a zero-length array cannot be changed by a
	 * caller.
	 */
	private static final Object[] NO_ELEMENTS = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Statement) {
			List<?> transactions = ((Statement) inputElement).getTransactions();
			if (transactions != null) {
				return transactions.toArray();
			}
		}
		return NO_ELEMENTS;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}
