package be.wellalix.ibs6.ort.filter.content;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the filter and search trees. The input is a List whose elements are the
 * root rows: either account groups (List&lt;List&lt;BankAccount&gt;&gt;, the groups then hold
 * their accounts as leaves), or plain BankAccounts or Transactions, which have no children. A null
 * input shows nothing.
 */
public class FilterSearchTreeContentProvider implements ITreeContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	/** The current input, used to find the group of an account. */
	private List<?> input;

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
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
	 * The parent of an account in a grouped input is its group; root rows have no parent.
	 */
	@Override
	public Object getParent(Object element) {
		if (input == null || element instanceof List) {
			return null;
		}
		for (Object root : input) {
			if (root instanceof List && ((List<?>) root).contains(element)) {
				return root;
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
		input = newInput instanceof List ? (List<?>) newInput : null;
	}

	@Override
	public void dispose() {
		input = null;
	}
}
