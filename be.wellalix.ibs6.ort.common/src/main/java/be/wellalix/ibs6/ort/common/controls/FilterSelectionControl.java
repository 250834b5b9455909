/*
 * Builds a filter panel of up to ten criteria rows, each a QueryControl with an and/or combo, a
 * comparison combo, an editable value combo listing the shared input, and remove and add buttons.
 * queryControls holds the rows in display order, and defaultControl, the first row, is created by
 * the constructor with its and/or combo and remove button hidden. Clicking add checks that every
 * row has a value, moves the add button to a new last row through addQueryControl(), and calls
 * refresh(). Clicking remove hands the row's role to a neighbour, drops it from the list and
 * disposes it. The four-argument addQueryControl rebuilds rows from stored operators, using
 * controlCount to decide which row keeps the add button.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.activator.CommonActivator;
import be.wellalix.ibs6.ort.common.content.assist.control.ContentAssistCCombo;
import be.wellalix.ibs6.ort.common.utils.OperatorUtil;
import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.LogicalOperator;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Class responsible for holding all user defined criteria controls
 * 
 * 
 */
public class FilterSelectionControl extends CustomControl {
	/**
	 * Supplies the buttons for each row and the background colour of this panel.
	 */
	private final FormToolkit toolkit;
	/**
	 * Reflowed by refresh() so the scrolled area resizes when rows are added or removed.
	 */
	private final ScrolledForm form;
	private boolean modified;
	private final Composite parent;
	/**
	 * Passed to every row's ComboViewer as the list of selectable values, so all rows offer the
	 * same choices.
	 */
	private final List<?> input;
	private List<IQueryControl> queryControls;// all controls added by user
	/**
	 * Set to the row at index 0; when the first row is removed, the next row takes this role so
	 * clearAll() and a null-operator restore keep the row now at the top.
	 */
	QueryControl defaultControl;// default query line
	/**
	 * Read by the four-argument addQueryControl: above 1 the default line shows remove instead of
	 * add, and a restored row shows add only when its count equals this value.
	 */
	private int controlCount;// total available logical operator(and/or)

	/**
	 * Constructor for FilterSelectionControl.
	 * 
	 * @param toolkit
	 *            FormToolkit
	 * @param form
	 *            ScrolledForm
	 * @param parent
	 *            Composite
	 * @param style
	 *            int
	 * @param input
	 *            List<?>
	 */
	public FilterSelectionControl(FormToolkit toolkit, ScrolledForm form, Composite parent, int style, List<?> input) {
		super(parent, style);
		this.parent = parent;
		this.form = form;
		this.toolkit = toolkit;
		this.input = input;

		// One column, so each QueryControl stacks under the previous one.
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 5;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		setLayout(layout);
		pack();
		setBackground(toolkit.getColors().getColor(IFormColors.TB_BG));

		// Runs after the fields are set, because the default row reads input and toolkit while
		// building its widgets.
		createContent(this);
	}

	/**
	 * creates default query criteria controls
	 * 
	 * @param composite
	 */
	void createContent(Composite composite) {
		if (queryControls == null) {
			queryControls = new ArrayList<IQueryControl>();
		}

		// flag false hides this row's and/or combo and remove button, since the first criterion
		// has no preceding operator.
		defaultControl = new QueryControl(composite, SWT.NULL, false);
		queryControls.add(defaultControl);
	}

	/**
	 * adds more query criteria controls
	 */
	public void addQueryControl() {
		if (queryControls == null) {
			queryControls = new ArrayList<IQueryControl>();
		}
		// The limit is checked before any widget is created, so at ten rows only the dialog
		// appears and the list is unchanged.
		if (queryControls.size() >= 10) {
			MessageDialog.openInformation(getShell(),
					Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
							.getString("FilterControl.max10lines"));
			return;
		}

		// flag true shows the and/or combo and remove button on every row after the first.
		QueryControl control = new QueryControl(this, SWT.FLAT, true);
		queryControls.add(control);
		control.setFocus();
	}

	/**
	 * adds more query criteria controls
	 * 
	 * @param operator
	 *            LogicalOperator
	 * @param conditionalOperator
	 *            ConditionalOperator
	 * @param value
	 *            String
	 * @param count
	 *            int
	 */
	public void addQueryControl(LogicalOperator operator, ConditionalOperator conditionalOperator, String value, int count) {
		if (queryControls == null) {
			queryControls = new ArrayList<IQueryControl>();
		}

		if (queryControls.size() >= 10) {
			MessageDialog.openInformation(getShell(),
					Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
							.getString("FilterControl.max10lines"));
			return;
		}
		// A null operator marks the first stored criterion: it is written into the existing
		// default line instead of a new row, and every other row is then disposed, so the panel
		// restarts from one line. The ten-row check above runs first, so this branch does nothing
		// while ten rows exist.
		if (operator == null) {
			if (conditionalOperator != null) {
				defaultControl.setConditionalOperator(conditionalOperator);
			}

			if (value != null) {
				defaultControl.setValue(value);
			}

			// More than one criterion will follow, so the default line stops being last and gives
			// up its add button.
			if (controlCount > 1) {
				defaultControl.getAddButton().setVisible(false);
				defaultControl.getRemoveButton().setVisible(true);
			}

			if (queryControls.size() > 1) {
				// Rows are collected into a separate list first, so queryControls is not modified
				// while it is being iterated.
				List<IQueryControl> list = new ArrayList<IQueryControl>();
				for (IQueryControl control : queryControls) {
					if (!control.equals(defaultControl)) {
						list.add(control);

					}
				}

				for (IQueryControl control : list) {
					((QueryControl) control).dispose();
					refresh();
				}
				// Removed from the list only after all are disposed; defaultControl stays as the
				// sole entry.
				queryControls.removeAll(list);
				list = null;
			}
		} else {
			QueryControl control = new QueryControl(this, SWT.FLAT, true);
			control.setLogicalOperator(operator);

			if (conditionalOperator != null) {
				control.setConditionalOperator(conditionalOperator);
			}

			if (value != null) {
				control.setValue(value);
			}

			// Only the row whose count equals controlCount, the last one restored, keeps the add
			// button. Example: with controlCount 3, the row restored with count 2 hides add and
			// the row with count 3 shows it.
			if (controlCount != count) {
				control.getAddButton().setVisible(false);
			} else {
				control.getAddButton().setVisible(true);
			}

			queryControls.add(control);
			control.setFocus();
		}
	}

	/**
	 * gets all criteria controls added by user
	 * 
	 * @return List<IQueryControl>
	 */
	public List<IQueryControl> getQueryControls() {
		// Returns the live list, not a copy, so changes by a caller affect the panel's own
		// bookkeeping.
		return queryControls;
	}

	/**
	 * removes user defined criteria
	 * 
	 * @param control
	 *            QueryControl
	 */
	public void removeQueryControl(QueryControl control) {
		if (queryControls != null) {
			// Only updates the list; the widget is neither disposed nor laid out again here.
			queryControls.remove(control);
		}
	}

	/**
	 * deletes all query criteria controls
	 */
	public void clearAll() {
		// Disposes every row except defaultControl, then resets that row to its starting state.
		if (queryControls.size() > 1) {
			List<IQueryControl> list = new ArrayList<IQueryControl>();
			for (IQueryControl control : queryControls) {
				if (!control.equals(defaultControl)) {
					list.add(control);

				}
			}

			for (IQueryControl control : list) {
				((QueryControl) control).dispose();
				refresh();
			}
			queryControls.removeAll(list);
			list = null;
		}
		if (defaultControl != null) {
			// Restores OR, EQUALS, an empty value, and the single-line button state of add shown
			// and remove hidden.
			defaultControl.resetDefault();
		}
	}

	/**
	 * @return true or false
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * @param modified
	 *            boolean
	 */
	public void setModified(boolean modified) {

		this.modified = modified;
	}

	/**
	 * redraw the Form
	 */
	public void refresh() {
		// Lays out this panel, its parent and the parent's parent, then reflows the form, so a
		// change in the number of rows reaches the scrollbars.
		redraw();
		layout();
		parent.redraw();
		parent.layout();
		parent.getParent().redraw();
		parent.getParent().layout();
		form.reflow(true);
		form.layout();
	}

	/**
	 * verifies if all the value types contain text
	 * 
	 * @return boolean
	 */
	public boolean containValue() {
		// Returns false as soon as any row has no value, so an empty list or a null list counts as
		// complete.
		if (queryControls != null) {
			for (IQueryControl control : queryControls) {
				if (control.getValue() == null || control.getValue().isEmpty()) {
					return false;
				}
			}
		} else {
			return true;
		}

		return true;
	}

	/**
	 * @return boolean
	 */
	@Override
	public boolean isEmpty() {
		// True only when no row has a non-empty value; a single filled row makes the panel
		// non-empty.
		if (queryControls != null) {
			for (IQueryControl control : queryControls) {
				if (control.getValue() != null && !control.getValue().isEmpty()) {
					return false;
				}
			}
		} else {
			return true;
		}

		return true;
	}

	/**
	 * @return boolean
	 */
	public boolean containDefaultValue() {
		// Checks only the entry at index 0, which is the default line; StringUtils.isEmpty treats
		// null and "" alike.
		if (queryControls != null && queryControls.size() > 0) {

			if (!StringUtils.isEmpty(queryControls.get(0).getValue())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * gets number of query criteria
	 * 
	 * @return int
	 */
	public int getControlCount() {
		return controlCount;
	}

	/**
	 * sets number of query criteria
	 * 
	 * @param controlCount
	 *            int
	 */
	public void setControlCount(int controlCount) {
		this.controlCount = controlCount;
	}

	/**
	 * Feeds each row's ComboViewer with the elements of the input list.
	 */
	static class DataContentProvider implements IStructuredContentProvider {
		/**
		 * @param input
		 *            Object
		 * @return Object[]
		 */
		public Object[] getElements(Object input) {
			if (input instanceof List<?>) {
				return ((List<?>) input).toArray();
			}

			// Any input that is not a List gives the viewer no elements.
			return null;
		}

		public void dispose() {
		}

		/**
		 * @param viewer
		 *            Viewer
		 * @param oldInput
		 *            Object
		 * @param newInput
		 *            Object
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Shows null elements as an empty string, and otherwise defers to LabelProvider, which uses
	 * toString().
	 */
	static class DataLabelProvider extends LabelProvider {
		/**
		 * @param element
		 *            Object
		 */
		@Override
		public String getText(Object element) {
			if (element == null) {
				return "";
			}
			return super.getText(element);
		}
	}

	/**
	 * Class responsible for creating the query criteria control
	 * 
	 * 
	 */
	class QueryControl extends CustomControl implements IQueryControl {
		// created combo controls
		boolean flag;
		/**
		 * Read-only combo whose text OperatorUtil maps to and from LogicalOperator.
		 */
		Combo logicalCombo;
		Combo conditionalCombo;
		ComboViewer generalViewer;
		/**
		 * Editable combo (no READ_ONLY), so the user can pick from input or type any value.
		 */
		CCombo viewerCombo;
		boolean selected;
		Image addImage;
		Image removeImage;
		Button addButton;
		Button removeButton;
		// default values assigned to combo controls
		LogicalOperator defaultLogicalOperator = LogicalOperator.OR;
		ConditionalOperator defaultConditionalOperator = ConditionalOperator.EQUALS;
		String defaultValue = "";

		/**
		 * Constructor for QueryControl.
		 * 
		 * @param composite
		 *            Composite
		 * @param style
		 *            int
		 * @param flag
		 *            boolean
		 */
		public QueryControl(Composite composite, int style, boolean flag) {
			super(composite, style);
			// flag is false only for the default line and decides whether the and/or combo and
			// remove button start visible.
			this.flag = flag;
			GridLayout layout = new GridLayout(5, false);
			layout.horizontalSpacing = 10;
			setLayout(layout);
			setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));

			// FILL_HORIZONTAL lets each row stretch across the single-column outer layout.
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.grabExcessHorizontalSpace = true;
			setLayoutData(data);

			createContent(this);
		}

		/**
		 * @param composite
		 *            Composite
		 */
		void createContent(Composite composite) {
			GridData data = new GridData();
			data.widthHint = 100;

			// and/or
			logicalCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
			logicalCombo.setData("qtpid", "AndOrCombo_Id");
			logicalCombo.setItems(new String[] { Messages.getString("UpdatedFilterControl.and"),
					Messages.getString("UpdatedFilterControl.or") });
			// The and/or combo starts on OR, matching defaultLogicalOperator.
			logicalCombo.setText(Messages.getString("UpdatedFilterControl.or"));
			// The combo stays in the layout while hidden, so the five columns line up on every
			// row.
			logicalCombo.setVisible(flag);

			// equals/notequals/contains/notcontains
			conditionalCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
			conditionalCombo.setData("qtpid", "EqualContainCombo_Id");
			conditionalCombo.setItems(new String[] { Messages.getString("UpdatedFilterControl.equals"),
					Messages.getString("UpdatedFilterControl.notequals"),
					Messages.getString("UpdatedFilterControl.contains"),
					Messages.getString("UpdatedFilterControl.notcontains") });
			conditionalCombo.setText(Messages.getString("UpdatedFilterControl.equals"));
			data = new GridData();
			conditionalCombo.setLayoutData(data);

			// criteria list
			viewerCombo = new CCombo(composite, SWT.DROP_DOWN | SWT.BORDER);
			viewerCombo.setData("qtpid", "ViewerCombo_Id");
			generalViewer = new ComboViewer(viewerCombo);
			generalViewer.setData("qtpid", "GeneralViewer_Id");
			generalViewer.setContentProvider(new DataContentProvider());
			generalViewer.setLabelProvider(new DataLabelProvider());
			GridData lableGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			generalViewer.getCCombo().setLayoutData(lableGridData);
			new ContentAssistCCombo(viewerCombo);

			// input to list criteria list
			if (input != null) {
				generalViewer.setInput(input);
			}

			// remove
			removeButton = toolkit.createButton(composite, "", SWT.PUSH);
			removeImage = CommonActivator.getImageDescriptor("\\icons\\remove.gif").createImage();
			removeButton.setImage(removeImage);
			removeButton.setData("qtpid", "RemoveButton_Id");
			// Both buttons share one listener, which tells them apart by this untagged data value.
			removeButton.setData("remove");
			removeButton.addSelectionListener(selectionListener);
			removeButton.setVisible(flag);

			// add
			addButton = toolkit.createButton(composite, "", SWT.PUSH);
			// The add button is never hidden here, so every new row starts as the last row with
			// add shown.
			addImage = CommonActivator.getImageDescriptor("\\icons\\add.gif").createImage();
			addButton.setImage(addImage);
			addButton.setData("qtpid", "AddButton_Id");
			addButton.setData("add");
			addButton.addSelectionListener(selectionListener);

			// Images made with createImage are owned by this line. SWT does not call dispose() on a
			// child when its parent is disposed, so they are released on the dispose event.
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					if (removeImage != null && !removeImage.isDisposed()) {
						removeImage.dispose();
					}

					if (addImage != null && !addImage.isDisposed()) {
						addImage.dispose();
					}
				}
			});

			// Blank text (whitespace included) marks the outer panel empty only when isEmpty()
			// agrees. Example: typing " " is blank here, but getValue() returns " ", so isEmpty()
			// is false and setEmpty is not called; the empty flag keeps its previous value.
			viewerCombo.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent event) {
					if (StringUtils.isBlank(viewerCombo.getText())) {
						System.out.println("-------- I am empty----------");
						if (FilterSelectionControl.this.isEmpty()) {
							System.out.println("---------my parent is also empty");
							FilterSelectionControl.this.setEmpty(true);
						}

					} else {
						// Any visible text marks the panel as non-empty.
						FilterSelectionControl.this.setEmpty(false);

					}

				}

			});
		}

		/**
		 * @param list
		 *            List<?>
		 * @return boolean
		 */
		public boolean setInput(List<?> list) {
			// Returns false only when the viewer has not been created yet.
			if (generalViewer != null) {
				generalViewer.setInput(list);
				return true;
			}

			return false;
		}

		/**
		 * @return LogicalOperator
		 */
		@Override
		public LogicalOperator getLogicalOperator() {
			// SWT isVisible() is true only when every ancestor is visible too, so while this row
			// is hidden the combo's own state cannot be read and the check falls through to flag.
			// Example: a first row that was promoted after a removal has its combo hidden while
			// the row shows, so it returns null.
			if (!isVisible() || logicalCombo.isVisible()) {

				// The default line (flag false) never reports an operator.
				if (flag && !logicalCombo.getText().isEmpty()) {
					return OperatorUtil.getLogicalOperator(logicalCombo.getText());
				}
			}

			return null;
		}

		/**
		 * @param operator
		 *            LogicalOperator
		 */
		@Override
		public void setLogicalOperator(LogicalOperator operator) {
			// Skipped on a disposed row so a late restore or reset does not touch a dead widget.
			if (logicalCombo.isDisposed()) {
				return;
			}
			logicalCombo.setText(OperatorUtil.getLocalizedString(operator));
		}

		/**
		 * @return ConditionalOperator
		 */
		@Override
		public ConditionalOperator getConditionalOperator() {

			// An empty comparison text gives null rather than a parse attempt by OperatorUtil.
			if (conditionalCombo.getText().isEmpty()) {
				return null;
			} else {
				return OperatorUtil.getConditionalOperator(conditionalCombo.getText());
			}
		}

		/**
		 * @param operator
		 *            ConditionalOperator
		 */
		@Override
		public void setConditionalOperator(ConditionalOperator operator) {
			if (conditionalCombo.isDisposed()) {
				return;
			}
			conditionalCombo.setText(OperatorUtil.getLocalizedString(operator));
		}

		/**
		 * @return String
		 */
		@Override
		public String getValue() {
			// Empty text is returned as null, so callers test only for null or emptiness of real
			// text.
			if (generalViewer.getCCombo().getText().isEmpty()) {
				return null;
			} else {
				return generalViewer.getCCombo().getText();
			}
		}

		/**
		 * @param value
		 *            String
		 */
		@Override
		public void setValue(String value) {
			if (generalViewer.getCCombo().isDisposed()) {
				return;
			}

			generalViewer.getCCombo().setText(value);
		}

		/**
		 * sets default data to all combo controls
		 */
		public void resetDefault() {
			setLogicalOperator(defaultLogicalOperator);
			setConditionalOperator(defaultConditionalOperator);
			setValue(defaultValue);

			// The disposal and visibility checks make repeated resets harmless.
			if (addButton != null && !addButton.isDisposed() && !addButton.isVisible()) {
				addButton.setVisible(true);
			}

			if (removeButton != null && !removeButton.isDisposed() && removeButton.isVisible()) {
				removeButton.setVisible(false);
			}
		}

		/**
		 * @return boolean
		 */
		public boolean getDeleteSelection() {
			return selected;
		}

		/**
		 * @return Button
		 */
		public Button getAddButton() {
			return addButton;
		}

		/**
		 * @return Button
		 */
		public Button getRemoveButton() {
			return removeButton;
		}

		/**
		 * Field initializers run after the superclass constructor and before this constructor's
		 * body, so the listener exists when createContent() adds it to both buttons.
		 */
		SelectionAdapter selectionListener = new SelectionAdapter() {
			/**
			 * @param event
			 *            SelectionEvent
			 */
			public void widgetSelected(SelectionEvent event) {
				if (!(event.widget instanceof Button)) {
					return;
				}

				Button b = (Button) event.widget;
				if (b.getData().equals("add")) {
					// A new row is refused while any row, not only this one, lacks a value.
					if (!FilterSelectionControl.this.containValue()) {
						MessageDialog.openInformation(b.getShell(), Messages
								.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
								.getString("FilterControl.entervalue"));

						return;
					} else {
						if (!removeButton.isDisposed() && !removeButton.isVisible()) {
							removeButton.setVisible(true);
						}

						// Only the last row shows add, so this row gives it up before the new row
						// is created with its own.
						b.setVisible(false);

						// At ten rows this only shows the limit dialog, which leaves no row with a
						// visible add button.
						FilterSelectionControl.this.addQueryControl();
						FilterSelectionControl.this.refresh();
					}

				} else if (b.getData().equals("remove")) {
					// Removing a line hands its role to a neighbour. If this is the last line, the
					// previous line becomes last and gets the add button, and if that line is then
					// the only one left (index 0) it also loses its remove button. If this is the
					// first line, the next line becomes first and the default line, so its and/or
					// combo is hidden, and when only two lines exist it also takes the single-line
					// button state.
					int index = queryControls.indexOf(QueryControl.this);
					if ((index + 1) == queryControls.size()) {
						QueryControl previousControl = (QueryControl) queryControls.get(index - 1);

						if ((index - 1) == 0) {
							previousControl.removeButton.setVisible(false);
						}

						previousControl.addButton.setVisible(true);
					} else if (index == 0) {
						defaultControl = (QueryControl) queryControls.get(index + 1);
						if (queryControls.size() == 2) {
							QueryControl nextControl = (QueryControl) queryControls.get(index + 1);
							nextControl.removeButton.setVisible(false);
							nextControl.logicalCombo.setVisible(false);
							nextControl.addButton.setVisible(true);
						} else {
							((QueryControl) queryControls.get(index + 1)).logicalCombo.setVisible(false);
						}
					}

					// At ten rows no row shows add (see the add branch), so the last row gets it
					// back because a free slot is about to appear.
					if (queryControls.size() == 10) {
						((QueryControl) queryControls.get(queryControls.size() - 1)).addButton.setVisible(true);
					}

					if (queryControls != null) {
						queryControls.remove(QueryControl.this);
					}
					// Disposal fires the row's dispose listener, which releases its two images.
					QueryControl.this.dispose();
					FilterSelectionControl.this.refresh();
				}
			}
		};

	}

}
