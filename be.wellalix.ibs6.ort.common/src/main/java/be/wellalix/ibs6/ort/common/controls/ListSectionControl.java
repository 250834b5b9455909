/*
 * Builds Eclipse Forms sections and, inside them, a dual-list picker. The left list holds the
 * available values and the right list the chosen ones, with four buttons that move the selected
 * items or all items between them. The picker methods return the right-hand list so the caller can
 * read the choice from it. Each move sets the shared modifiyed flag, which callers read and reset
 * through its accessors. Sections made by either createSection share one expansion listener, which
 * collapses the field-selection section whenever another of those sections changes state.
 */
package be.wellalix.ibs6.ort.common.controls;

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

public class ListSectionControl {

	FormToolkit toolkit;
	/**
	 * One flag for every picker built by this instance; any move in any of them sets it.
	 */
	boolean modifiyed = false;
	/**
	 * The latest section from the four-argument createSection whose title equals the
	 * field-selection message; it stays null until such a section is made.
	 */
	Section fieldSection;

	/**
	 * Expanding or collapsing any other listened section collapses fieldSection if it is open.
	 * Events from fieldSection itself are ignored.
	 */
	ExpansionAdapter listener = new ExpansionAdapter() {
		public void expansionStateChanged(ExpansionEvent e) {
			if (e.getSource() instanceof Section) {
				Section section = (Section) e.getSource();
				if (section != null && !section.equals(fieldSection)) {
					if (fieldSection != null && fieldSection.isExpanded())
						fieldSection.setExpanded(false);
				}
			}
		}
	};

	public ListSectionControl(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	/**
	 * Removes values2 from the caller's values set itself, then fills the left list from it. For
	 * example, values {a,b,c} and values2 {b} give a and c on the left and b on the right, in set
	 * iteration order.
	 */
	public org.eclipse.swt.widgets.List createListSectionComponent(Composite parent, String name, Set<String> values,
			Set<String> values2) {
		// The section is built collapsed, because state is false.
		Composite client = createSection(parent, name, 2, false);
		// Three columns: left list, button panel, right list.
		client.setLayout(new GridLayout(3, false));
		final org.eclipse.swt.widgets.List list1 = new org.eclipse.swt.widgets.List(client,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gdata = new GridData();
		gdata.widthHint = 350;
		gdata.heightHint = 90;
		list1.setLayoutData(gdata);
		if (values != null) {
			if (values2 != null) {
				values.removeAll(values2);
			}
			String[] dataList = new String[values.size()];
			values.toArray(dataList);
			list1.setItems(dataList);
		}
		Composite buttonPanel = toolkit.createComposite(client);
		buttonPanel.setLayout(new GridLayout(1, true));
		gdata = new GridData();
		gdata.grabExcessVerticalSpace = true;
		buttonPanel.setLayoutData(gdata);
		// ListButtonListener matches buttons by their trimmed text, so these labels are what
		// select the move direction.
		final Button moveButton = toolkit.createButton(buttonPanel, " >", SWT.PUSH);
		final Button moveAllButton = toolkit.createButton(buttonPanel, ">>", SWT.PUSH);
		final Button removeButton = toolkit.createButton(buttonPanel, "< ", SWT.PUSH);
		final Button removeAllButton = toolkit.createButton(buttonPanel, "<<", SWT.PUSH);
		final org.eclipse.swt.widgets.List list2 = new org.eclipse.swt.widgets.List(client,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gdata = new GridData();
		gdata.widthHint = 350;
		gdata.heightHint = 90;
		list2.setLayoutData(gdata);

		if (values2 != null) {
			String[] dataList = new String[values2.size()];
			values2.toArray(dataList);
			list2.setItems(dataList);
		}
		final ListButtonListener listener = new ListButtonListener(list1, list2);

		moveButton.addSelectionListener(listener);
		moveAllButton.addSelectionListener(listener);
		removeButton.addSelectionListener(listener);
		removeAllButton.addSelectionListener(listener);

		// remove the selection listeners when the button panel is disposed
		buttonPanel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				moveButton.removeSelectionListener(listener);
				moveAllButton.removeSelectionListener(listener);
				removeButton.removeSelectionListener(listener);
				removeAllButton.removeSelectionListener(listener);
			}
		});
		return list2;
	}

	/**
	 * Copies values into a list, so the caller's collection is left unchanged; values must not be
	 * null. ArrayList.removeAll drops every copy, so values [a,b,a] with values2 [a] leave [b] on
	 * the left and [a] on the right.
	 */
	public org.eclipse.swt.widgets.List createListSectionComponent(Composite parent, String name,
			Collection<String> values, String[] values2) {
		Set<String> valueSet = new HashSet<String>();
		if (values2 != null) {
			for (String data : values2) {
				valueSet.add(data);
			}
		}
		Composite client1 = createSection(parent, name, 2, false);
		client1.setLayout(new GridLayout(3, false));
		final org.eclipse.swt.widgets.List list1 = new org.eclipse.swt.widgets.List(client1,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gdata = new GridData();
		gdata.widthHint = 250;
		gdata.heightHint = 90;
		list1.setLayoutData(gdata);
		Collection<String> dataList = new ArrayList<String>(values);
		if (values2 != null) {
			dataList.removeAll(valueSet);
		}
		list1.setItems(dataList.toArray(new String[dataList.size()]));
		Composite buttonPanel = toolkit.createComposite(client1);
		buttonPanel.setLayout(new GridLayout(1, true));
		gdata = new GridData();
		gdata.grabExcessVerticalSpace = true;
		buttonPanel.setLayoutData(gdata);
		final Button moveButton = toolkit.createButton(buttonPanel, " >", SWT.PUSH);
		final Button moveAllButton = toolkit.createButton(buttonPanel, ">>", SWT.PUSH);
		final Button removeButton = toolkit.createButton(buttonPanel, "< ", SWT.PUSH);
		final Button removeAllButton = toolkit.createButton(buttonPanel, "<<", SWT.PUSH);

		final org.eclipse.swt.widgets.List list2 = new org.eclipse.swt.widgets.List(client1,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gdata = new GridData();
		gdata.widthHint = 250;
		gdata.heightHint = 90;
		list2.setLayoutData(gdata);

		if (values2 != null) {
			list2.setItems(values2);
		}

		final ListButtonListener listener = new ListButtonListener(list1, list2);

		moveButton.addSelectionListener(listener);
		moveAllButton.addSelectionListener(listener);
		removeButton.addSelectionListener(listener);
		removeAllButton.addSelectionListener(listener);

		// remove the selection listeners when the button panel is disposed
		buttonPanel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				moveButton.removeSelectionListener(listener);
				moveAllButton.removeSelectionListener(listener);
				removeButton.removeSelectionListener(listener);
				removeAllButton.removeSelectionListener(listener);
			}
		});
		return list2;
	}

	/**
	 * Uses TableWrapData, so parent must use a TableWrapLayout. name must not be null. Returns the
	 * client composite that the caller fills.
	 */
	public Composite createSection(Composite parent, String name, int style, boolean state) {
		Section section = toolkit.createSection(parent, style);
		section.setText(name);
		if (name.equals(Messages.getString("ReportWizardView.fieldSelection"))) {
			fieldSection = section;
		}
		section.addExpansionListener(listener);
		section.layout(true);
		section.setExpanded(state);
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.maxWidth = 800;
		data.grabHorizontal = true;
		data.grabVertical = true;
		section.setLayoutData(data);
		Composite client = toolkit.createComposite(section);
		section.setClient(client);
		return client;
	}

	/**
	 * Uses GridData instead, sets no client and never becomes fieldSection, but still joins the
	 * shared expansion listener.
	 */
	public Section createSection(Composite parent, String name, int style) {
		Section section = toolkit.createSection(parent, style);
		section.setText(name);
		section.addExpansionListener(listener);
		section.layout(true);
		GridData sectionData = new GridData(GridData.FILL_BOTH);
		section.setLayoutData(sectionData);
		return section;
	}

	/**
	 * name is a message key, not display text. No expansion listener is added, so this section
	 * never causes fieldSection to collapse.
	 */
	public Section createReportWizardSection(Composite parent, String name, int style) {
		Section section = toolkit.createSection(parent, style);
		section.setText(Messages.getString(name));
		section.layout(true);
		return section;
	}

	public Composite createComposite(Section section) {
		final Composite content = toolkit.createComposite(section);
		section.setClient(content);
		return content;
	}

	/**
	 * The same instance serves all four buttons of one picker.
	 */
	class ListButtonListener extends SelectionAdapter {

		org.eclipse.swt.widgets.List list1;
		org.eclipse.swt.widgets.List list2;

		public ListButtonListener(org.eclipse.swt.widgets.List list1, org.eclipse.swt.widgets.List list2) {
			this.list1 = list1;
			this.list2 = list2;
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (!(e.widget instanceof Button)) {
				return;
			}

			Button button = (Button) e.widget;
			if (button.getText().trim().equals(">")) {
				// getSelection and getItems return arrays, so removing items inside the loop does
				// not disturb the iteration. Moved items are appended to the end of the target
				// list.
				for (String item : list1.getSelection()) {
					list2.add(item);
					// List.remove(String) drops the first matching item, so with duplicate texts
					// that first copy is the one removed.
					list1.remove(item);
				}
				modifiyed = true;
			} else if (button.getText().trim().equals("<")) {
				for (String item : list2.getSelection()) {
					list1.add(item);
					list2.remove(item);
				}
				modifiyed = true;
			} else if (button.getText().trim().equals(">>")) {
				for (String item : list1.getItems()) {
					list2.add(item);
					list1.remove(item);
				}
				modifiyed = true;
			} else if (button.getText().trim().equals("<<")) {
				for (String item : list2.getItems()) {
					list1.add(item);
					list2.remove(item);
				}
				modifiyed = true;
			}

		}
	}

	/**
	 * Reports whether any move has happened since the flag was last reset through setModifiyed.
	 */
	public boolean isModifiyed() {
		return modifiyed;
	}

	public void setModifiyed(boolean modifiyed) {
		this.modifiyed = modifiyed;
	}

}
