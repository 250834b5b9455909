package be.wellalix.ibs6.ort.accountinfo.model;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the account tree. The input is a Collection of account lists, one per bank
 * (AccountView.createGroup): each list is a root row and its BankAccounts are the leaves.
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
		if (parentElement instanceof List) {
			return ((List<?>) parentElement).toArray();
		}
		return NO_ELEMENTS;
	}

	/**
	 * The parent of an account is the group list holding it; groups have no parent.
	 */
	@Override
	public Object getParent(Object element) {
		if (groups == null || element instanceof List) {
			return null;
		}
		for (Object group : groups) {
			if (group instanceof List && ((List<?>) group).contains(element)) {
				return group;
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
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
