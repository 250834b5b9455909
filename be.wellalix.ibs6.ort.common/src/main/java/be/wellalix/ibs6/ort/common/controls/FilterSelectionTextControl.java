/*
 * Builds an SWT form widget in which a user composes a filter as a column of query lines. Each
 * line has an and/or combo, an operator combo, a value text and remove/add buttons. Lines are kept
 * in queryControls in display order. A line's add button appends a line through addQueryControl,
 * and its remove button drops that line and passes the button state on to its neighbours; both
 * then call refresh to re-lay the enclosing scrolled form. A null logical operator passed to
 * addQueryControl resets the stack to the default line and fills it. Each non-null call appends
 * one filled line, and controlCount is compared with order to decide whether that line shows the
 * add button.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.activator.CommonActivator;
import be.wellalix.ibs6.ort.common.utils.OperatorUtil;
import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.LogicalOperator;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A vertical stack of filter lines, capped at ten. The first line is always defaultControl. It is
 * first built with flag false, so it has no and/or combo and no remove button; when that line is
 * removed, the next line takes its place. clearAll and the
 * null-operator path of addQueryControl keep it and dispose every other line.
 */
public class FilterSelectionTextControl extends Composite {

	private final FormToolkit toolkit;
	private final ScrolledForm form;
	/**
	 * Only stored and read through setModified and isModified; nothing in this class changes it.
	 */
	private boolean modified = false;
	private final Composite parent;
	/**
	 * Lines in display order. Index 0 is treated as the first line by containDefaultValue and by
	 * the remove handler.
	 */
	private List<IQueryControl> queryControls;
	/**
	 * The line that clearAll and the null-operator path keep. The remove handler moves it to the
	 * next line when the first line is removed.
	 */
	QueryControl defaultControl;

	/**
	 * Set only by callers. addQueryControl compares it with order, and a value above 1 makes the
	 * default line show remove instead of add.
	 */
	private int controlCount;

	public FilterSelectionTextControl(FormToolkit toolkit, ScrolledForm form, Composite parent, int style) {
		super(parent, style);
		this.parent = parent;
		this.form = form;
		this.toolkit = toolkit;
		GridLayout gridlayout = new GridLayout(1, false);
		gridlayout.verticalSpacing = 2;
		gridlayout.horizontalSpacing = 5;
		gridlayout.marginHeight = 1;
		gridlayout.marginWidth = 1;
		setLayout(gridlayout);

		pack();
		setBackground(toolkit.getColors().getColor(IFormColors.TB_BG));
		// Runs after the layout is set, so the default line is laid out as the single grid column.
		createContent(this);
	}

	/**
	 * Builds the first line with flag false, so it starts with a hidden and/or combo and a hidden
	 * remove button.
	 */
	void createContent(Composite parent) {
		if (queryControls == null) {
			queryControls = new ArrayList<IQueryControl>();
		}
		defaultControl = new QueryControl(parent, SWT.NONE, false);
		queryControls.add(defaultControl);
	}

	/**
	 * The size check counts the default line too, so the stack never grows past ten lines. For
	 * example, with ten lines a dialog opens and nothing is added.
	 */
	public void addQueryControl() {
		if (queryControls == null) {
			queryControls = new ArrayList<>();
		}
		if (queryControls.size() >= 10) {
			MessageDialog.openInformation(getShell(),
					Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
					Messages.getString("FilterControl.max10lines"));
			return;
		}
		// A line built with flag true shows its and/or combo and remove button from the start.
		QueryControl control = new QueryControl(this, SWT.FLAT, true);
		queryControls.add(control);
		control.setFocus();
	}

	/**
	 * A null logicalOperator fills the default line and disposes every other line. A non-null one
	 * appends a new line. Hitting the ten-line limit makes an appending call a no-op.
	 */
	public void addQueryControl(LogicalOperator logicalOperator, ConditionalOperator conditionalOperator, String value,
			int order) {

		if (queryControls == null) {
			queryControls = new ArrayList<IQueryControl>();
		}
		// The cap applies only to appending. A null operator never adds a line, so that path still
		// runs at ten lines.
		if (logicalOperator != null && queryControls.size() >= 10) {
			MessageDialog.openInformation(getShell(),
					Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
					Messages.getString("FilterControl.max10lines"));
			return;
		}

		if (logicalOperator == null) {
			if (conditionalOperator != null) {
				defaultControl.setConditionalOperator(conditionalOperator);
			}
			if (value != null) {
				defaultControl.setValue(value);
			}
			// Gives the default line the look of a first line with others below it: add hidden,
			// remove shown.
			if (controlCount > 1) {
				defaultControl.getAddButton().setVisible(false);
				defaultControl.getRemoveButton().setVisible(true);
			}

			if (queryControls.size() > 1) {
				// Other lines are collected first and removed after the loop, because removing
				// from queryControls while iterating it would throw
				// ConcurrentModificationException.
				List<IQueryControl> toBeRemoved = new ArrayList<IQueryControl>();
				for (IQueryControl control : queryControls) {
					if (!control.equals(defaultControl)) {
						toBeRemoved.add(control);
					}
				}
				for (IQueryControl control : toBeRemoved) {
					((QueryControl) control).dispose();
					refresh();
				}
				queryControls.removeAll(toBeRemoved);
				toBeRemoved = null;
			}
		} else {

			QueryControl control = new QueryControl(this, SWT.FLAT, true);
			control.setLogicalOperator(logicalOperator);
			if (conditionalOperator != null) {
				control.setConditionalOperator(conditionalOperator);
			}
			if (value != null) {
				control.setValue(value);
			}
			// The appended line keeps its add button only when controlCount equals order.
			// controlCount is not changed here; the caller sets it.
			if (controlCount != order) {
				control.getAddButton().setVisible(false);
			} else {
				control.getAddButton().setVisible(true);
			}
			queryControls.add(control);
			control.setFocus();
		}

	}

	/**
	 * Returns the live list, so changes made by a caller change this control's lines.
	 */
	public List<IQueryControl> getQueryControls() {
		return queryControls;
	}

	/**
	 * Only drops the line from the list; it neither disposes the widget nor refreshes the layout.
	 */
	public void removeQueryControl(QueryControl control) {
		if (queryControls != null) {
			queryControls.remove(control);
		}
	}

	/**
	 * queryControls is created by the constructor, so it is not null here. Extra lines are
	 * disposed, then the default line is restored to its initial combo, text and button state.
	 */
	public void clearAll() {
		if (queryControls.size() > 1) {
			List<IQueryControl> toBeRemoved = new ArrayList<IQueryControl>();
			for (IQueryControl control : queryControls) {
				if (!control.equals(defaultControl)) {
					toBeRemoved.add(control);
				}
			}
			for (IQueryControl control : toBeRemoved) {
				((QueryControl) control).dispose();
				refresh();
			}
			queryControls.removeAll(toBeRemoved);
			toBeRemoved = null;
		}

		if (defaultControl != null) {
			defaultControl.resetDefault();
		}
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Lays out this control, its parent and its grandparent, then reflows the scrolled form so the
	 * scroll size follows lines being added or removed. The parent must itself have a parent.
	 */
	public void refresh() {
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
	 * True only when every line has text. getValue returns null for empty text, so lines "a" and
	 * "" give false; an empty or null list gives true. The add button relies on this to refuse a
	 * new line while any line is blank.
	 */
	public boolean containValue() {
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
	 * True when no line has text. For example, lines "" and "" give true, while "" and "x" give
	 * false.
	 */
	public boolean isEmpty() {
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
	 * Looks only at index 0, which after the first line is removed is the line that took its
	 * place.
	 */
	public boolean containDefaultValue() {
		if (queryControls != null && queryControls.size() > 0) {
			IQueryControl control = queryControls.get(0);
			if (!StringUtils.isEmpty(control.getValue())) {

				return true;
			}
		}
		return false;
	}

	public int getControlCount() {
		return controlCount;
	}

	public void setControlCount(int controlCount) {
		this.controlCount = controlCount;
	}

	static class DataContentProvider implements IStructuredContentProvider {

		/**
		 * Returns a List input as an array and null for any other input.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof java.util.List) {
				return ((java.util.List) inputElement).toArray();
			}
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	static class DataLabelProvider extends LabelProvider {
		/**
		 * LabelProvider.getText gives the element's toString, or an empty string for null.
		 */
		public String getText(Object data) {
			return super.getText(data);
		}
	}

	/**
	 * One filter line laid out in five columns: and/or combo, operator combo, value text, remove
	 * button, add button.
	 */
	class QueryControl extends CustomControl implements IQueryControl {

		/**
		 * False only for a line built as the first line; getLogicalOperator then always returns
		 * null.
		 */
		boolean flag;
		Combo andOrCombo;
		Combo equalContainCombo;
		Text valueText;
		boolean selected;
		Image addImage;
		Image removeImage;
		Button addButton;
		Button removeButton;
		/**
		 * Defaults that resetDefault restores; value is the empty text put back into valueText.
		 */
		String defaultAndOrValue = Messages.getString("UpdatedFilterControl.or");
		String defaultEqualsValue = Messages.getString("UpdatedFilterControl.equals");
		String value = "";

		public QueryControl(Composite parent, int style, boolean flag) {
			super(parent, style);
			this.flag = flag;
			GridLayout layout = new GridLayout(5, false);
			layout.horizontalSpacing = 10;
			setLayout(layout);
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.grabExcessHorizontalSpace = true;
			setLayoutData(data);
			createContent(this);
		}

		void createContent(Composite parent) {
			GridData data = new GridData();
			data.widthHint = 100;

			andOrCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
			final String[] logicalOperators = { Messages.getString("UpdatedFilterControl.and"),
					Messages.getString("UpdatedFilterControl.or"), };
			andOrCombo.setItems(logicalOperators);
			andOrCombo.setText(Messages.getString("UpdatedFilterControl.or"));
			// A hidden control keeps its grid cell, so hiding the combo on the first line keeps
			// the columns aligned with the other lines.
			andOrCombo.setVisible(flag);
			equalContainCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
			final String[] equalContainLabels = { Messages.getString("UpdatedFilterControl.equals"),
					Messages.getString("UpdatedFilterControl.notequals"),
					Messages.getString("UpdatedFilterControl.contains"),
					Messages.getString("UpdatedFilterControl.notcontains"), };
			equalContainCombo.setItems(equalContainLabels);
			equalContainCombo.setText(Messages.getString("UpdatedFilterControl.equals"));

			data = new GridData();

			equalContainCombo.setLayoutData(data);

			valueText = new Text(parent, SWT.BORDER);
			data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.widthHint = 200;
			valueText.setLayoutData(data);

			removeButton = toolkit.createButton(parent, "", SWT.PUSH);
			// This line owns both images and releases them when it is disposed.
			removeImage = CommonActivator.getImageDescriptor("\\icons\\remove.gif").createImage();
			removeButton.setImage(removeImage);
			// The shared selectionListener tells the two buttons apart by these data tags.
			removeButton.setData("remove");
			removeButton.addSelectionListener(selectionListener);
			removeButton.setVisible(flag);

			addButton = toolkit.createButton(parent, "", SWT.PUSH);
			addImage = CommonActivator.getImageDescriptor("\\icons\\add.gif").createImage();
			addButton.setImage(addImage);
			addButton.setData("add");
			addButton.addSelectionListener(selectionListener);

			// The images are not freed with the widget, and a line disposed with its parent gets
			// no dispose() call, so they are disposed on the dispose event.
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					if (removeImage != null && !removeImage.isDisposed())
						removeImage.dispose();
					if (addImage != null && !addImage.isDisposed())
						addImage.dispose();
				}
			});
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * be.wellalix.ibs6.ort.common.controls.IQueryControl#getLogicalOperator(
		 * ) Logical operator
		 */
		@Override
		public LogicalOperator getLogicalOperator() {
			// The first line, visible but with its combo hidden, contributes no operator. This
			// also covers a line that became first after a remove, even though its flag is true.
			if (isVisible() && !andOrCombo.isVisible()) {
				return null;
			}
			if (flag && !andOrCombo.getText().isEmpty()) {
				return OperatorUtil.getLogicalOperator(andOrCombo.getText());
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * be.wellalix.ibs6.ort.common.controls.IQueryControl#setLogicalOperator(
		 * be.wellalix .ibs6.ort.model.criteria.LogicalOperator) Logical operator
		 */
		@Override
		public void setLogicalOperator(LogicalOperator logicalOperator) {
			// Setting text on a disposed SWT widget throws, so the setters do nothing once the
			// line is gone.
			if (andOrCombo.isDisposed()) {
				return;
			}
			andOrCombo.setText(OperatorUtil.getLocalizedString(logicalOperator));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * be.wellalix.ibs6.ort.common.controls.IQueryControl#getConditionalOperator
		 * ( ) Conditional operator
		 */
		@Override
		public ConditionalOperator getConditionalOperator() {
			// Maps the localized label back to an operator; empty text gives null.
			if (equalContainCombo.getText().isEmpty()) {
				return null;
			}
			return OperatorUtil.getConditionalOperator(equalContainCombo.getText());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * be.wellalix.ibs6.ort.common.controls.IQueryControl#setConditionalOperator
		 * (be .isabel.ibs6.ort.model.criteria.ConditionalOperator) Conditional
		 * operator
		 */
		@Override
		public void setConditionalOperator(ConditionalOperator conditionalOperator) {
			if (equalContainCombo.isDisposed()) {
				return;
			}
			equalContainCombo.setText(OperatorUtil.getLocalizedString(conditionalOperator));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see be.wellalix.ibs6.ort.common.controls.IQueryControl#getValue()
		 */
		@Override
		public String getValue() {
			// Empty text is reported as null, so callers test for null rather than for "".
			if (valueText.getText().isEmpty()) {
				return null;
			}
			return valueText.getText();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * be.wellalix.ibs6.ort.common.controls.IQueryControl#setValue(java.lang
		 * .String)
		 */
		@Override
		public void setValue(String pValue) {
			if (valueText.isDisposed()) {
				return;
			}
			valueText.setText(pValue);
		}

		/**
		 * Restores the look of a sole line: "or", "equals", empty text, add shown and remove
		 * hidden.
		 */
		public void resetDefault() {
			if (!andOrCombo.isDisposed()) {
				andOrCombo.setText(defaultAndOrValue);
			}
			if (!equalContainCombo.isDisposed()) {
				equalContainCombo.setText(defaultEqualsValue);
			}
			if (!valueText.isDisposed()) {
				valueText.setText(value);
			}

			if (addButton != null && !addButton.isDisposed() && !addButton.isVisible()) {
				addButton.setVisible(true);
			}
			if (removeButton != null && !removeButton.isDisposed() && removeButton.isVisible()) {
				removeButton.setVisible(false);
			}
		}

		public boolean getDeleteSelection() {
			return selected;
		}

		public Button getAddButton() {
			return addButton;
		}

		public Button getRemoveButton() {
			return removeButton;
		}

		/**
		 * Adds a new line or removes this line, then refreshes the layout
		 */
		SelectionAdapter selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// On add, no line is appended while any line is blank. Otherwise this line shows
				// remove and hides add, so only the newly appended last line keeps an add button.
				if (!(event.widget instanceof Button)) {
					return;
				}
				Button button = (Button) event.widget;
				if (button.getData().equals("add")) {
					if (!containValue()) {
						MessageDialog.openInformation(button.getShell(),
								Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
								Messages.getString("FilterControl.entervalue"));
						return;
					}
					if (!removeButton.isDisposed() && !removeButton.isVisible()) {
						removeButton.setVisible(true);
					}
					button.setVisible(false);
					addQueryControl();
					FilterSelectionTextControl.this.refresh();
				} else if (button.getData().equals("remove")) {
					// Hands buttons on before this line goes. When the last line is removed, the
					// one before it gets the add button. For example, removing index 1 of two
					// lines leaves index 0 as the sole line, so its remove button is also hidden.
					int index = queryControls.indexOf(QueryControl.this);
					if (index + 1 == queryControls.size()) {
						QueryControl control = (QueryControl) queryControls.get(index - 1);
						if (index - 1 == 0) {
							control.removeButton.setVisible(false);
						}
						control.addButton.setVisible(true);
					} else if (index == 0) {
						defaultControl = (QueryControl) queryControls.get(index + 1);
						if (queryControls.size() != 2) {
							((QueryControl) queryControls.get(index + 1)).andOrCombo.setVisible(false);
						} else {
							QueryControl control = (QueryControl) queryControls.get(index + 1);
							control.removeButton.setVisible(false);
							control.andOrCombo.setVisible(false);
							control.addButton.setVisible(true);
						}
					}
					// At ten lines a refused add has already hidden the last line's add button, so
					// it is shown again because the count is about to drop to nine.
					if (queryControls.size() == 10) {
						QueryControl control = (QueryControl) queryControls.get(queryControls.size() - 1);
						control.addButton.setVisible(true);
					}
					if (queryControls != null) {
						// The line leaves the list before it is disposed, so the list never holds
						// a disposed line. dispose then fires the listener that frees the images.
						queryControls.remove(QueryControl.this);
					}
					QueryControl.this.dispose();
					FilterSelectionTextControl.this.refresh();
				}
			}
		};
	}
}
