/*
 * An SWT form control lists report variables as rows with sort, order, group and total checkboxes
 * under a five-label header, and keeps three name lists (sorts, groups, totals) in step with those
 * boxes. addRow builds a RowControl and seeds the lists from its arguments; after that, each row's
 * shared listener updates the lists on clicks, renumbers order labels through updateRowOrder, sets
 * the modified flag and notifies registered PropertyChangeListeners with GROUPADDED or
 * GROUPREMOVED. Group and total boxes are visible only while sort is checked, and unchecking sort
 * clears both. The lists are created on first add, so their getters return null until then.
 */
package be.wellalix.ibs6.ort.reports.control;

import be.wellalix.ibs6.ort.common.controls.CustomControl;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SortGroupControl extends CustomControl {

	private FormToolkit toolkit;
	/**
	 * Keyed by variable name; a second addRow with the same name replaces the map entry, but the
	 * earlier row widget stays in the parent.
	 */
	private Map<String, RowControl> rowControls;
	/**
	 * None of these lists checks for duplicates on add; the position of a name in sorts decides
	 * the number shown in its order label.
	 */
	private List<String> groups;
	private List<String> totals;
	private List<String> sorts;

	/**
	 * Set to true by every checkbox click in a row; only setModifiyed resets it.
	 */
	private boolean modifiyed = false;

	public static final String GROUPADDED = "GROUPADDED";
	public static final String GROUPREMOVED = "GROUPREMOVED";

	List<PropertyChangeListener> propertyChangeListeners = new ArrayList<PropertyChangeListener>();

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeListeners.remove(listener);
	}

	/**
	 * Builds one event with a null old value and the group name as the new value, then calls each
	 * listener synchronously in registration order.
	 */
	protected void fireGroupEvent(String event, String groupName) {

		PropertyChangeEvent evt = new PropertyChangeEvent(this, event, null,
				groupName);
		for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {

			propertyChangeListener.propertyChange(evt);
		}
	}

	public SortGroupControl(FormToolkit toolkit, Composite parent, int style) {
		super(parent, style);
		this.toolkit = toolkit;
		GridLayout gl1 = new GridLayout(1, true);
		gl1.verticalSpacing = 2;
		gl1.horizontalSpacing = 0;
		gl1.marginHeight = 1;
		gl1.marginWidth = 1;
		setLayout(gl1);

		this.setBackground(toolkit.getColors().getColor(
				IFormColors.TB_BG));
		createContent(this);

	}

	/**
	 * Header labels line up with the five equal columns each RowControl creates: variable, sort,
	 * order, group, total.
	 */
	void createContent(Composite parent) {
		Composite header = toolkit.createComposite(parent, SWT.FLAT);
		header.setBackground(toolkit.getColors().getColor(IFormColors.TB_BG));
		GridLayout gl1 = new GridLayout(5, false);
		gl1.horizontalSpacing = 5;
		header.setLayout(gl1);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		header.setLayoutData(gd2);
		createLabel(header, Messages.getString("SortGroupControl.variables")); //$NON-NLS-1$
		createLabel(header, Messages.getString("SortGroupControl.sort")); //$NON-NLS-1$
		createLabel(header, Messages.getString("SortGroupControl.order")); //$NON-NLS-1$
		createLabel(header, Messages.getString("SortGroupControl.group")); //$NON-NLS-1$
		createLabel(header, Messages.getString("SortGroupControl.total")); //$NON-NLS-1$

	}

	public boolean isModifiyed() {
		return modifiyed;
	}

	public void setModifiyed(boolean modifiyed) {
		this.modifiyed = modifiyed;
	}

	public void addGroup(String groupName) {

		if (groups == null) {
			groups = new ArrayList<String>();
		}
		groups.add(groupName);
	}

	public boolean removeGroup(String groupName) {
		if (groups == null) {
			return false;
		}
		// Returns true only when the name was present, which lets the row listener fire
		// GROUPREMOVED only for a group that existed.
		return groups.remove(groupName);
	}

	public void addSort(String sortName) {

		if (sorts == null) {
			sorts = new ArrayList<String>();
		}
		sorts.add(sortName);
	}

	public void removeSort(String sortName) {

		if (sorts == null) {
			return;
		}
		sorts.remove(sortName);
	}

	public List<String> getSorts() {
		return sorts;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void addTotal(String totalName) {

		if (totals == null) {
			totals = new ArrayList<String>();
		}
		totals.add(totalName);
	}

	public void removeTotal(String totalName) {

		if (totals == null) {
			return;
		}
		totals.remove(totalName);
	}

	public List<String> getTotals() {
		return totals;
	}

	private void createLabel(Composite header, String text) {

		Label label = toolkit.createLabel(header, text, 1);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.minimumWidth = 120;
		label.setLayoutData(gd);
		label.setBackground(toolkit.getColors().getColor(IFormColors.TB_BG));
	}

	/**
	 * Seeds the lists and the box states without firing events or setting the modified flag. For
	 * example, addRow("x", true, false, false, 2) adds x to sorts, checks sort, shows the group
	 * and total boxes and sets the label to "2"; an order of 0 or less leaves the label empty
	 * until updateRowOrder runs.
	 */
	public RowControl addRow(String variableName, boolean sort, boolean group,
			boolean total, int order) {
		if (rowControls == null) {
			rowControls = new HashMap<String, RowControl>();
		}
		RowControl rowControl = new RowControl(this, SWT.FLAT,
				variableName);

		if(sort) {
			addSort(variableName);
		}
		
		rowControl.getSortButton().setSelection(sort);
		
		if(group) {
			addGroup(variableName);
		}
		
		// Group and total are shown only when sort is checked, the same rule the row listener
		// enforces on clicks.
		rowControl.getGroupButton().setVisible(rowControl.getSortButton().getSelection());
		rowControl.getGroupButton().setSelection(group);

		if(total) {
			addTotal(variableName);
		}
		
		rowControl.getTotalButton().setVisible(rowControl.getSortButton().getSelection());
		rowControl.getTotalButton().setSelection(total);
		
		if (order > 0) {
			rowControl.updateOrder(String.valueOf(order));
		}
		rowControls.put(variableName, rowControl);
		return rowControl;
	}

	/**
	 * Takes the row out of the map before disposing it, then drops the name from all three lists
	 * and renumbers the remaining sorted rows; removing the group here fires no GROUPREMOVED
	 * event.
	 */
	public void removeRow(String variableName) {

		if (rowControls == null) {
			return;
		}

		RowControl rowControl = rowControls.get(variableName);
		
		if(rowControl == null) {
			return;
		}
		
		rowControls.remove(variableName);
		rowControl.dispose();
		removeSort(variableName);
		removeGroup(variableName);
		removeTotal(variableName);
		updateRowOrder();
	}

	/**
	 * Each live row gets its 1-based position in sorts. Names without a live row keep their slot
	 * instead of being compacted: with sorts [a, b, c] and no row for b, a shows 1 and c shows 3.
	 */
	public void updateRowOrder() {
		List<String> sorts = getSorts();

		if (sorts == null || rowControls == null) {
			return;
		}
		int order = 0;
		for (int i = 0; i < sorts.size(); i++) {

			RowControl rowControl = rowControls.get(sorts.get(i));
			order = i;

			if (rowControl != null && !rowControl.isDisposed()) {
				order++;
				rowControl.updateOrder(String.valueOf(order));
			}
		}

	}

	/**
	 * Passing true never selects an unchecked total box, it only leaves checked ones checked.
	 * Passing false clears every checked total box and removes each row's name from totals.
	 */
	public void checkTotalButton(boolean checked) {
		if (rowControls != null && rowControls.values().size() >= 0) {
			for (RowControl row : rowControls.values()) {

				if (row.getTotalButton() != null) {
					if (row.getTotalButton().getSelection()) {
						row.getTotalButton().setSelection(checked);
					}
				}

				if (!checked && getTotals() != null) {
					getTotals().remove(row.variableName);
				}
			}
		}
	}

	/**
	 * Clears and nulls groups, rows and totals, so later add calls create fresh lists and the
	 * getters return null until then; the sorts list is left as it is.
	 */
	@Override
	public void dispose() {
		if (groups != null) {
			groups.clear();
			groups = null;
		}

		if (rowControls != null) {
			rowControls.clear();
			rowControls = null;
		}

		if (totals != null) {
			totals.clear();
			totals = null;
		}
	}

	/**
	 * A single row; it uses the outer toolkit and the outer list and event methods, so its clicks
	 * change the owning control's state directly.
	 */
	class RowControl extends CustomControl {

		String variableName;
		Button sortButton;
		Button groupButton;
		Button totalButton;
		Label orderLabel;

		public RowControl(Composite parent, int style, String variableName) {
			super(parent, style);
			this.variableName = variableName;
			GridLayout gl1 = new GridLayout(5, true);
			gl1.horizontalSpacing = 5;
			gl1.verticalSpacing = 0;
			gl1.marginHeight = 0;
			this.setLayout(gl1);

			createContent(this);
		}

		void createContent(Composite parent) {

			// One GridData object serves as layout data for the row and for every widget in it.
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			this.setLayoutData(gd);

			// The variable name doubles as the message key for the row's caption.
			Label label1 = toolkit.createLabel(parent, Messages
					.getString(variableName));
			label1.setLayoutData(gd);

			sortButton = toolkit.createButton(parent, "", SWT.CHECK);
			// The data tag tells the shared buttonListener which column was clicked.
			sortButton.setData("SORT");
			sortButton.setLayoutData(gd);
			sortButton.addSelectionListener(buttonListener);

			orderLabel = toolkit.createLabel(parent, "");
			orderLabel.setLayoutData(gd);

			groupButton = toolkit.createButton(parent, "", SWT.CHECK);
			groupButton.setData("GROUP");
			groupButton.setLayoutData(gd);
			groupButton.addSelectionListener(buttonListener);
			// Hidden until sort is checked, either by addRow or by a click.
			groupButton.setVisible(false);

			totalButton = toolkit.createButton(parent, "", SWT.CHECK);
			totalButton.setData("TOTAL");
			totalButton.setLayoutData(gd);
			totalButton.addSelectionListener(buttonListener);
			totalButton.setVisible(false);
		}

		public void updateOrder(String order) {
			orderLabel.setText(order);
		}

		boolean getSortValue() {
			if (sortButton.isDisposed()) {
				return false;
			}
			return sortButton.getSelection();
		}

		/**
		 * These getters return null once the button is disposed, so callers that may run late must
		 * check for null.
		 */
		Button getSortButton() {
			if (sortButton.isDisposed()) {
				return null;
			}
			return sortButton;
		}

		Button getGroupButton() {
			if (groupButton.isDisposed()) {
				return null;
			}
			return groupButton;
		}

		Button getTotalButton() {
			if (totalButton.isDisposed()) {
				return null;
			}
			return totalButton;
		}

		void setSortValue(boolean sort) {
			if (sortButton.isDisposed()) {
				return;
			}
			sortButton.setSelection(sort);
		}

		boolean getGroupValue() {
			if (groupButton.isDisposed()) {
				return false;
			}
			return groupButton.getSelection();
		}

		boolean getTotalValue() {
			if (totalButton.isDisposed()) {
				return false;
			}
			return totalButton.getSelection();
		}

		String getRowControlName() {
			return variableName;
		}

		/**
		 * A single adapter serves all three buttons of this row and branches on the button's data
		 * tag.
		 */
		SelectionAdapter buttonListener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				Widget source = e.widget;
				if (source instanceof Button) {

					Button button = (Button) source;

					if (button.getData() != null
							&& button.getData().equals("SORT")) {
						
						// Unchecking sort cascades: it drops the name from sorts, clears group
						// (firing GROUPREMOVED if it was set), clears total and blanks the order
						// label.
						if(button.getSelection()) {
							addSort(variableName);
						} else {
							removeSort(variableName);
							groupButton.setSelection(false);
							if (removeGroup(variableName)) {
								fireGroupEvent(GROUPREMOVED, variableName);
							}
							
							totalButton.setSelection(false);
							removeTotal(variableName);
							orderLabel.setText("");
						}
						
						groupButton.setVisible(button.getSelection());
						totalButton.setVisible(button.getSelection());
						// Runs after every sort change so the order labels of the other rows close
						// up or shift.
						updateRowOrder();
						setModifiyed(true);

					} else if (button.getData() != null
							&& button.getData().equals("GROUP")) {

						if (button.getSelection()) {
							addGroup(variableName);
							fireGroupEvent(GROUPADDED, variableName);
						} else {
							if (removeGroup(variableName)) {
								fireGroupEvent(GROUPREMOVED, variableName);
							}

							// Total depends on group here, so clearing group also clears a checked
							// total.
							if (totalButton.getSelection()) {
								totalButton.setSelection(false);
								removeTotal(variableName);
							}
						}
						setModifiyed(true);
					} else if (button.getData() != null
							&& button.getData().equals("TOTAL")) {

						if (button.getSelection()) {
							
							// Checking total forces group on and adds it to groups, but fires no
							// GROUPADDED event.
							if (!groupButton.getSelection()) {
								groupButton.setSelection(true);
								addGroup(variableName);
							}
							//Only if there is an amount in the selected variables:
							if(rowControls.containsKey("IReportConstant.amount")) {
								// The total is kept only when a row keyed by the literal string
								// "IReportConstant.amount" exists; otherwise the box is unchecked
								// again and an information dialog is shown, while the group
								// checked above stays set.
								addTotal(variableName);
							} else {
								button.setSelection(false);
								MessageDialog.openInformation(Display
										.getDefault().getActiveShell(),
										Messages.getString("SortGroupControl.totalsWarningTitle"),
										Messages.getString("SortGroupControl.totalsWarningText"));
							}
						} else {
							removeTotal(variableName);
						}
						setModifiyed(true);
					}
				}

			}
		};

		/**
		 * Detaches the shared listener from the buttons that are still alive before the composite
		 * and its children are disposed.
		 */
		@Override
		public void dispose() {
			if (sortButton != null && !sortButton.isDisposed()) {
				sortButton.removeSelectionListener(buttonListener);
			}

			if (groupButton != null && !groupButton.isDisposed()) {
				groupButton.removeSelectionListener(buttonListener);
			}
			super.dispose();
		}

	}
}
