package be.wellalix.ibs6.ort.reports.control;

import be.wellalix.ibs6.ort.common.controls.CustomControl;
import be.wellalix.ibs6.ort.common.controls.DateType;
import be.wellalix.ibs6.ort.common.controls.RelativeDateWidget;
import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.event.ICustomControlListener;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * This class will create date control with combo box.
 * 
 *
 */
public class DateSectionControl extends CustomControl {

	Logger logger = Logger.getLogger(DateSectionControl.class);

	private Combo eqBetCombo;

	private Composite parent;

	// This is the first date
	private RelativeDateWidget firstDate;

	// This is the second date
	private RelativeDateWidget secondDate;

	boolean modified = false;
	
	boolean isValueDate = false;

	// This listener listens to the text modification in the text control
	ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {

			if (e.widget == null)
				return;

			// Every edit of either date reports the current emptiness.
			setEmpty(isEmpty());	
		}

	};// end of modify listener

	// This listener listens to the event of the equal
	// or between combo selection
	// according to the combo selected second date either visible or not visible
	SelectionAdapter selectionAdapter = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {

			// The combo holds localized labels, so the mode is recognised by comparing against the
			// same message lookups.
			if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.between"))) {
				secondDate.setVisible(true);
			} else if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
				secondDate.setVisible(false);
				// The hidden second date is cleared so no stale end date stays in the field.
				secondDate.setText("");
			}		
			// The flag is set on every selection, including reselecting the current item.
			modified = true;
		}
	};// end of selection adapter

	// This listens to the control value change event of the date control
	// if control value change for its date control then it will take action
	// and validate dates.
	ICustomControlListener customListener = new ICustomControlListener() {

		public void controlClicked(CustomControlEvent event) {
		}

		public void controlValueChanged(CustomControlEvent event) {
			// see if this listener is listening to any control class
			// other than date widget.
			logger.debug("Listening to the controlValueChanged");
			if (!(event.widget instanceof RelativeDateWidget))
				return;

			RelativeDateWidget dateCtrl = (RelativeDateWidget) event.widget;
			// Check for the null
			if (dateCtrl == null)
				return;

			String strDate = dateCtrl.getDateControl().getText();
			// Validate the entered text against the widget's date pattern.
			if (strDate != null && !strDate.isEmpty()) {
				DateType dateType = dateCtrl.getDateType();
				// The date is read before the pattern check and is used only by the ordering check
				// further down.
				Date date = dateCtrl.getDate();

				if (!dateCtrl.checkForPattern(strDate)) {
					MessageDialog.openError(dateCtrl.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
							Messages.getString("DateSectionControl.invalidformat"));
					dateCtrl.reset();
					dateCtrl.getDateControl().setFocus();
					return;
				}
				
				// For relative dates the number of days should not be > 365 or < -365
				if (!dateType.equals(DateType.DD_MM_YYYY) && (dateCtrl.getNumberOfDays() > 365 || dateCtrl.getNumberOfDays() < -365)) {
					MessageDialog.openError(dateCtrl.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
							Messages.getString("DateSectionControl.daysnotgreaterthen365"));
					dateCtrl.reset();
					dateCtrl.getDateControl().setFocus();
					return;
				}
				// For calendar months the number should not be > 12 or < -12
				logger.debug("Date type: " + dateType+ " Number of days or month : " + dateCtrl.getNumberOfDays());
				if((dateType.equals(DateType.CALENDAR_MONTH) || 
						dateType.equals(DateType.BM_CALENDAR_MONTH) || 
						dateType.equals(DateType.EM_CALENDAR_MONTH)) && (dateCtrl.getNumberOfDays() > 12 || dateCtrl.getNumberOfDays() < -12)){
					MessageDialog.openError(dateCtrl.getShell(), 
							Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
							Messages.getString("DateSectionControl.monthsnotgreaterthen12"));
					dateCtrl.reset();
					dateCtrl.getDateControl().setFocus();
					return;
				}
				
				if (dateCtrl.getDateType().equals(DateType.DD_MM_YYYY)) {
					// This is the custom date DD/MM/YYYY
					if (!ORTUtil.validDate(dateCtrl.getDateControl().getText())) {
						MessageDialog.openInformation(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
								Messages.getString("DateSectionControl.enterValidDate"));
						dateCtrl.reset();
						dateCtrl.getDateControl().setFocus();
						return;
					} else if (!isValueDate && ORTUtil.isAfterCurrentDate(dateCtrl.getDateControl().getText())) {
						MessageDialog.openInformation(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
								Messages.getString("DateSectionControl.dateInPast"));
						dateCtrl.reset();
						dateCtrl.getDateControl().setFocus();
						return;
					}
				} else if(!dateCtrl.getDateType().equals(DateType.DD_MM_YYYY)) {
					// This is a relative date
					
					if(!isValueDate && ORTUtil.isAfterCurrentDate(ORTUtil.getFormattedStringDate("dd/MM/yyyy", dateCtrl.getDate()))) {
						MessageDialog.openInformation(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
								Messages.getString("DateSectionControl.dateInPast"));
						dateCtrl.reset();
						return;
					}
				}

				// A second date needs a first date. Focus moves to the first date and the second
				// date keeps its text.
				if (event.widget.equals(secondDate)) {
					if (firstDate.getDateControl().getText().isEmpty()) {
						MessageDialog.openError(dateCtrl.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
								Messages.getString("DualDateSectionControl.startday"));
						firstDate.getDateControl().forceFocus();
						return;
					}
				}

				// The edited date is compared to the other date, and only when the other one parses.
				// The check uses the date read before validation, and since before() is strict, an
				// end date equal to the start date passes.
				if (((firstDate.getDate() != null) && event.widget.equals(secondDate) && date.before(firstDate.getDate()))
						|| (event.widget.equals(firstDate) && secondDate.isVisible() && !secondDate.getDateControl().getText().isEmpty()
								&& (secondDate.getDate() != null) && secondDate.getDate().before(date))) {
					MessageDialog.openError(dateCtrl.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
							Messages.getString("DateWidget.startgreaterthenend"));
					dateCtrl.reset();
					dateCtrl.getDateControl().setFocus();
					return;
				}

				// When the first date changes while a filled second date is shown, both must be
				// the same kind: both DD_MM_YYYY or both relative. On a mismatch the date just
				// edited is reset, not the other one.
				if (event.widget.equals(firstDate) && secondDate.isVisible()) {
					if (!secondDate.getDateControl().getText().isEmpty()) {
						// If second date is custom date and first date is not
						// If first date is custom date and second date is not
						if (((secondDate.getDateType().equals(DateType.DD_MM_YYYY)
								&& !firstDate.getDateType().equals(DateType.DD_MM_YYYY)) || (!secondDate
								.getDateType().equals(DateType.DD_MM_YYYY) && firstDate.getDateType().equals(DateType.DD_MM_YYYY)))) {
							MessageDialog.openError(dateCtrl.getShell(),
									Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
									Messages.getString("DateSectionControl.relativedatescantmix"));
							dateCtrl.reset();
							dateCtrl.getDateControl().setFocus();
							return;
						}
					}
				}

				// This is the same same-kind rule, applied when the second date is edited; the
				// check above has already ensured the first date is not empty.
				if (event.widget.equals(secondDate)) {
					// If right side date is user defined
					// and left side is not
					// If right side date is any of (ma, cd, yy etc)
					// and left side date is not
					if (((firstDate.getDateType().equals(DateType.DD_MM_YYYY) && !secondDate
							.getDateType().equals(DateType.DD_MM_YYYY)))
							|| (!firstDate.getDateType().equals(DateType.DD_MM_YYYY) && secondDate
									.getDateType().equals(DateType.DD_MM_YYYY))) {
						MessageDialog.openError(dateCtrl.getShell(),
								Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
								Messages.getString("DateSectionControl.relativedatescantmix"));
						dateCtrl.reset();
						dateCtrl.getDateControl().setFocus();
						return;
					}
				}

				// The flag is set only after every check passed. Each rejection path returns
				// earlier and leaves it unchanged.
				modified = true;
			}// end of decision making
		}
	};// end of item listener

	/**
	 * @param parent
	 * @param style
	 */
	public DateSectionControl(Composite parent, int style) {
		super(parent, style);
		this.parent = parent;
		// The three columns are the mode combo, the first date and the second date.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		setLayout(layout);
		createContent(this);
	}

	/**
	 * Created constructor to create value date..
	 * @param parent
	 * @param style
	 * @param valueType 
	 */
	public DateSectionControl(Composite parent, int style, String valueType) {
		super(parent, style);
		this.parent = parent;
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		setLayout(layout);
		createContent(this);
		
		// The argument is compared to this literal key, not to a localized message. A value date
		// skips the after-today checks in the listener.
		if(valueType.equals("IReportConstant.valueDate")) {
			isValueDate = true;
		} else {
			isValueDate = false;
		}
		
	}

	/**
	 * This method creates and sets the content.
	 * 
	 * @param composite
	 */
	void createContent(Composite composite) {
		// Create equal combo
		eqBetCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		eqBetCombo.setData("qtpid", "EqBetCombo_Id");
		// Add items to combo
		eqBetCombo.setItems(new String[] { Messages.getString("IReportConstant.equals"),
				Messages.getString("IReportConstant.between") });
		eqBetCombo.setText(Messages.getString("IReportConstant.equals"));
		GridData data = new GridData();
		data.widthHint = 80;
		eqBetCombo.setLayoutData(data);

		firstDate = new RelativeDateWidget(composite, SWT.NONE, "");
		firstDate.addCustomControlListener(customListener);
		firstDate.getDateControl().addModifyListener(modifyListener);

		secondDate = new RelativeDateWidget(composite, SWT.NONE, Messages.getString("IReportConstant.and"));
		secondDate.addCustomControlListener(customListener);
		secondDate.getDateControl().addModifyListener(modifyListener);

		// The combo text was set to equals just above, so the second date always starts hidden.
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
			secondDate.setVisible(false);
		}

		eqBetCombo.addSelectionListener(selectionAdapter);
	}// end of createcontent

	/**
	 * Sets the date combo text.
	 * 
	 * @param text
	 */
	public void setDateCombo(String text) {
		// Only between shows the second date; any other text leaves its visibility unchanged.
		eqBetCombo.setText(text);
		if (text.equals(Messages.getString("IReportConstant.between")))
			secondDate.setVisible(true);
	}

	/**
	 * RelativeDate returns the first date.
	 */
	public String getFirstDate() {
		return firstDate.getDateControl().getText();
	}

	public void setFirstDate(String date) {
		firstDate.getDateControl().setText(date);
	}

	/**
	 * Sets the text of the second date.
	 */
	public void setSecondDate(String date) {
		secondDate.getDateControl().setText(date);
	}

	/**
	 * RelativeDate returns the second date.
	 */
	public String getSecondDate() {
		// In equals mode the end date is always empty, whatever the field holds.
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals")))
			return "";

		return secondDate.getDateControl().getText();
	}

	/***
	 * Returns whether date is equal on between.
	 * 
	 * @return boolean
	 */
	public boolean isBetweenDate() {
		// Between mode is taken from the second date's visibility, not from the combo text. SWT
		// isVisible also requires every ancestor to be visible, so this reports false while the
		// control is hidden.
		return secondDate.isVisible();
	}

	/**
	 * Description : <code>isEmpty()</code>
	 */
	@Override
	public boolean isEmpty() {
		if (!isBetweenDate()) {
			if ((getFirstDate() == null || getFirstDate().isEmpty()))
				return true;
		} else {
			// In between mode the control counts as empty only when both dates are empty; one
			// filled date makes it non-empty.
			if ((getFirstDate() == null || getFirstDate().isEmpty()) && (getSecondDate() == null || getSecondDate().isEmpty()))
				return true;
		}

		return false;
	}
	
	/**
	 * This will validate the dates.
	 * @return
	 */
	public boolean validateDates() {
		// Only between mode is checked. Equals mode always returns true, even with an empty first
		// date.
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.between"))) {
			if (firstDate.getDateControl().getText().isEmpty() && secondDate.getDateControl().getText().isEmpty()) {
				MessageDialog.openInformation(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DateSectionControl.enterBothDates"));
				return false;
			} else if (firstDate.getDateControl().getText().isEmpty()) {
				MessageDialog.openInformation(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DualDateSectionControl.startday"));
				return false;
			} else if (secondDate.getDateControl().getText().isEmpty()) {
				MessageDialog.openInformation(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DualDateSectionControl.endday"));
				return false;
			} else if (secondDate.getDate() == null || firstDate.getDate() == null) {
				MessageDialog.openError(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DateSectionControl.invalidformat"));
				firstDate.getDateControl().forceFocus();
				return false;
			} else if (secondDate.getDate().before(firstDate.getDate())) {
				MessageDialog.openError(parent.getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DateWidget.startgreaterthenend"));
				firstDate.getDateControl().forceFocus();
				return false;
			}
		}
		return true;
	}// end of validate

	@Override
	public void dispose() {
		// Only the combo listener is removed here; the listeners on the date widgets stay
		// attached.
		if (eqBetCombo != null && !eqBetCombo.isDisposed())
			eqBetCombo.removeSelectionListener(selectionAdapter);

		super.dispose();

	}

	/**
	 * Returns true if the control is modifiyed.
	 * 
	 * @return true or false
	 */
	public boolean isModifiyed() {
		return modified;
	}

	/**
	 * Set the modification flag.
	 * 
	 * @param modified
	 */
	public void setModifiyed(boolean modified) {
		this.modified = modified;
	}
	
	
	

}// end of class DateSectionControl
