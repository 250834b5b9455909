/*
 * Builds collapsible form sections that each hold a two-list picker: available strings on the
 * left, chosen strings on the right, and four move buttons between them. Each
 * createListSectionComponent overload gets the section's client area from createSection, fills
 * both lists, hooks one ListButtonListener to all four buttons and returns the right list for the
 * caller to read. One instance shares its modified flag and its expansion listener across every
 * section it creates. The section titled with the field-selection message collapses whenever
 * another section changes state.
 */
package be.wellalix.ibs6.ort.reports.control;

import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Control for creating a list section
 */
public class ListSectionControl {

	FormToolkit toolkit;
	/**
	 * Within this class only button presses touch this flag, and only to set it true; callers
	 * clear it with setModifiyed(false).
	 */
	boolean modifiyed = false;


	/**
	 * The section titled with the field-selection message; if several sections carry that title,
	 * the last one created wins.
	 */
	Section fieldSection;


	/**
	 * Shared by every section built through createSection, and called when a section expands as
	 * well as when it collapses.
	 */
	ExpansionAdapter listener = new ExpansionAdapter() {
		public void expansionStateChanged(ExpansionEvent e) {
			if (e.getSource() instanceof Section) {
				Section section = (Section) e.getSource();
				// Skips the field-selection section itself so that it can still be opened;
				// expanding or collapsing any other section folds it shut.
				if (section != null && !section.equals(fieldSection)
						&& fieldSection != null && fieldSection.isExpanded()) {
					fieldSection.setExpanded(false);
				}
			}
		}
	};


	public ListSectionControl(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	/**
	 * Items that are also in the right set are removed from the caller's own left set before it is
	 * shown. Either set may be null, which leaves that list empty, and items appear in the sets'
	 * iteration order.
	 */
	public List createListSectionComponent(Composite parent, String title,
			Set<String> leftElements, Set<String> rightElements) {
		Composite section = this.createSection(parent, title,
				Section.TWISTIE, false);
		// Children fill the three columns in creation order, so the button column must be created
		// between the two lists.
		section.setLayout(new GridLayout(3, false));
		final List listLeft = new List(section, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);
		GridData listlLeftGd = new GridData();
		listlLeftGd.widthHint = 350;
		listlLeftGd.heightHint = 90;
		listLeft.setLayoutData(listlLeftGd);
		if (leftElements != null) {
			if (rightElements != null) {
				leftElements.removeAll(rightElements);
			}
			listLeft.setItems(leftElements.toArray(new String[leftElements
					.size()]));
		}

		Composite btns = toolkit.createComposite(section);
		btns.setLayout(new GridLayout(1, true));
		GridData btnsGd = new GridData();
		btnsGd.grabExcessVerticalSpace = true;
		btns.setLayoutData(btnsGd);
		final Button right = toolkit.createButton(btns, " >", SWT.PUSH);
		final Button allRight = toolkit.createButton(btns, ">>", SWT.PUSH);
		final Button left = toolkit.createButton(btns, "< ", SWT.PUSH);
		final Button allLeft = toolkit.createButton(btns, "<<", SWT.PUSH);

		final List listRight = new List(section, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);
		GridData listRightGd = new GridData();
		listRightGd.widthHint = 350;
		listRightGd.heightHint = 90;
		listRight.setLayoutData(listRightGd);
		if (rightElements != null) {
			listRight.setItems(rightElements.toArray(new String[rightElements
					.size()]));
		}


		// One listener serves all four buttons and tells them apart by their trimmed text, so the
		// labels must stay >, >>, < and <<.
		final ListButtonListener listener = new ListButtonListener(listLeft,
				listRight);
		right.addSelectionListener(listener);
		allRight.addSelectionListener(listener);
		left.addSelectionListener(listener);
		allLeft.addSelectionListener(listener);
		// Detaches the shared listener when the button column is disposed along with the section.
		btns.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				right.removeSelectionListener(listener);
				allRight.removeSelectionListener(listener);
				left.removeSelectionListener(listener);
				allLeft.removeSelectionListener(listener);
			}
		});
		return listRight;
	}

	/**
	 * Copies the left collection first, so the caller's collection is not changed, and it must not
	 * be null. The copy keeps duplicates, and removeAll drops every copy of a right item; for
	 * example, left [a, b, a] with right [a] shows only b.
	 */
	public List createListSectionComponent(Composite parent, String title,
			Collection<String> leftElements, String[] rightElements) {

		Set<String> rightSet = new HashSet<String>();

		if (rightElements != null) {
			for (String currSelField : rightElements) {
				rightSet.add(currSelField);
			}
		}

		Composite section = this.createSection(parent, title,
				Section.TWISTIE, false);
		section.setLayout(new GridLayout(3, false));
		final List listLeft = new List(section, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);
		GridData listlLeftGd = new GridData();
		listlLeftGd.widthHint = 250;
		listlLeftGd.heightHint = 90;
		listLeft.setLayoutData(listlLeftGd);
		Collection<String> cloneLeftElements = new ArrayList<String>(
				leftElements);
		if (rightElements != null) {
			cloneLeftElements.removeAll(rightSet);
		}
		listLeft.setItems(cloneLeftElements.toArray(new String[cloneLeftElements
				.size()]));

		Composite btns = toolkit.createComposite(section);
		btns.setLayout(new GridLayout(1, true));
		GridData btnsGd = new GridData();
		btnsGd.grabExcessVerticalSpace = true;
		btns.setLayoutData(btnsGd);
		final Button right = toolkit.createButton(btns, " >", SWT.PUSH);
		final Button allRight = toolkit.createButton(btns, ">>", SWT.PUSH);
		final Button left = toolkit.createButton(btns, "< ", SWT.PUSH);
		final Button allLeft = toolkit.createButton(btns, "<<", SWT.PUSH);

		final List listRight = new List(section, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);
		GridData listRightGd = new GridData();
		listRightGd.widthHint = 250;
		listRightGd.heightHint = 90;
		listRight.setLayoutData(listRightGd);
		if (rightElements != null) {
			listRight.setItems(rightElements);
		}


		final ListButtonListener listener = new ListButtonListener(listLeft,
				listRight);
		right.addSelectionListener(listener);
		allRight.addSelectionListener(listener);
		left.addSelectionListener(listener);
		allLeft.addSelectionListener(listener);
		btns.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				right.removeSelectionListener(listener);
				allRight.removeSelectionListener(listener);
				left.removeSelectionListener(listener);
				allLeft.removeSelectionListener(listener);
			}
		});
		return listRight;
	}

	/**
	 * Creates a section on parent composite with title.
	 */
	public Composite createSection(Composite parent, String title, int style,
			boolean expandable) {

		Section section = toolkit.createSection(parent, style);
		section.setText(title);
		// The title must equal the localized message exactly for the section to become
		// fieldSection.
		if (title.equals(Messages.getString("ReportWizardView.fieldSelection"))) {
			fieldSection = section;
		}
		section.addExpansionListener(listener);
		section.layout(true);
		section.setExpanded(expandable);
		// TableWrapData takes effect only when the parent uses a TableWrapLayout.
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.grabHorizontal = true;
		section.setLayoutData(data);
		Composite sectionClient = toolkit.createComposite(section);
		section.setClient(sectionClient);
		// Callers get the client composite, so their widgets go inside the collapsible area.
		return sectionClient;
	}

	/**
	 * Moves strings between the two lists; a moved item is appended to the end of the target list
	 * and removed from the source.
	 */
	class ListButtonListener extends SelectionAdapter {
		List leftList;
		List rightList;

		public ListButtonListener(List listLeft, List listRight) {
			this.leftList = listLeft;
			this.rightList = listRight;
		}

		public void widgetSelected(SelectionEvent e) {
			if (!(e.widget instanceof Button)) {
				return;
			}
			final Button button = (Button) e.widget;
			String[] items = null;
			if (button.getText().trim().equals(">")) {
				// getSelection returns a copy, so removing items while looping is fine;
				// remove(String) drops the first equal entry, so duplicates move one by one.
				for (String item : leftList.getSelection()) {
					rightList.add(item);
					leftList.remove(item);
				}
				// Set even when nothing was selected or the source list was empty.
				setModifiyed(true);
				items = null;
			} else if (button.getText().trim().equals("<")) {
				for (String item : rightList.getSelection()) {
					leftList.add(item);
					rightList.remove(item);
				}
				setModifiyed(true);
				items = null;
			} else if (button.getText().trim().equals(">>")) {
				for (String item : leftList.getItems()) {
					rightList.add(item);
					leftList.remove(item);
				}
				setModifiyed(true);
				items = null;
			} else if (button.getText().trim().equals("<<")) {
				for (String item : rightList.getItems()) {
					leftList.add(item);
					rightList.remove(item);
				}
				setModifiyed(true);
				items = null;
			}
		}
	}

	public boolean isModifiyed() {
		return modifiyed;
	}

	public void setModifiyed(boolean modifiyed) {
		this.modifiyed = modifiyed;
	}

}
