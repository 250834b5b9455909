/*
 * Supplies a JFace tree viewer with its rows. A Collection input gives the root rows, and only
 * List elements have children. getParent searches the input that inputChanged stored for the list
 * holding an element, so that field follows the viewer's current input until dispose clears it.
 */
package be.wellalix.ibs6.ort.accountinfo.model;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the account tree. The input is a Collection whose elements are the root rows:
 * account lists, one per bank (AccountView.createGroup), whose BankAccounts are the leaves, or plain
 * BankAccounts or Transactions, which have no children (the filter and search trees). Any other
 * input shows nothing.
 */
public class AccountTreeContentProvider implements ITreeContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	/**
	 * The current input, used to find the group of an account.
	 */
	private Collection<?> groups;

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return NO_ELEMENTS;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Only a List row has children, its items in list order; any other element, such as a
		// single account, is a leaf.
		if (parentElement instanceof List) {
			return ((List<?>) parentElement).toArray();
		}
		return NO_ELEMENTS;
	}

	/**
	 * The parent of an account is the group list holding it; root rows have no parent.
	 */
	@Override
	public Object getParent(Object element) {
		// Without a Collection input there is nothing to search, and a List is always treated as a
		// root row.
		if (groups == null || element instanceof List) {
			return null;
		}
		for (Object group : groups) {
			// Linear scan using List.contains, so equality is by equals and the first group
			// holding an equal element is returned.
			if (group instanceof List && ((List<?>) group).contains(element)) {
				return group;
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// An empty group reports no children, although getChildren would return an empty array for
		// it.
		return element instanceof List && !((List<?>) element).isEmpty();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		groups = newInput instanceof Collection ? (Collection<?>) newInput : null;
	}

	@Override
	public void dispose() {
		groups = null;
	}
}
