/*
 * Builds a one-row date filter with a booking/value date choice, an equals/between choice and one
 * or two relative date widgets, and checks each date as it is entered. Combo selections go through
 * one selection adapter that shows, hides or clears the second date and records whether value date
 * is chosen. Date edits go through one custom listener that runs checks in a fixed order, shows an
 * error dialog, resets the widget and stops at the first failure. Callers read the result through
 * the getters and validateDates, and can use the modified flag to detect user changes.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.event.ICustomControlListener;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DualDateSectionControl extends CustomControl {

	Logger logger = Logger.getLogger(DualDateSectionControl.class);

	/** controls **/
	private Combo eqBetCombo, dateCombo;
	private Composite parent;

	/**
	 * The second widget is shown only in between mode; the first is always shown.
	 */
	private RelativeDateWidget firstDate, secondDate;

	/**
	 * isValueDate is updated only by the adapter and turns off the future-date checks in the
	 * listener; modified is set by any combo selection or accepted date, and cleared only through
	 * setModifiyed.
	 */
	boolean isValueDate = false, modified = false;

	/**
	 * Shared by both combos, so each branch first checks which widget fired the event and, for the
	 * equals/between combo, which text is now selected.
	 */
	SelectionAdapter selectionAdapter = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			if (event.widget == null) {
				return;
			}
			if (event.widget.equals(eqBetCombo) && eqBetCombo.getText().equals(Messages.getString("IReportConstant.between"))) {
				secondDate.setVisible(true);
			}
			else if (event.widget.equals(eqBetCombo) && eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
				secondDate.setVisible(false);
				// Choosing equals also clears the hidden second date, so getSecondDateString
				// returns empty text rather than an old value.
				secondDate.setText("");
			}
			else if (event.widget.equals(dateCombo)) {
				isValueDate = dateCombo.getText().equals(ICommonConstant.VALUEDATE) ? true : false;
			}
			// Reached for every non-null event, including a reselection that changed nothing.
			modified = true;
		}

	};

	/**
	 * Registered on both date widgets; only value changes are checked, clicks are ignored.
	 */
	ICustomControlListener customListener = new ICustomControlListener() {

		@Override
		public void controlClicked(CustomControlEvent event) {
		}

		@Override
		public void controlValueChanged(CustomControlEvent event) {

			logger.debug("Listening to the controlValueChanged");
			if (event.widget instanceof RelativeDateWidget) {
				RelativeDateWidget widget = (RelativeDateWidget) event.widget;
				if (widget == null) {
					return;
				}
				String text = widget.getDateControl().getText();
				// Empty text skips every check and leaves modified unchanged, so clearing a field
				// is always accepted.
				if (text != null && !text.isEmpty()) {
					DateType dateType = widget.getDateType();
					Date date = widget.getDate();

					if (widget.checkForPattern(text)) {
						// relative dates are limited to one year of days or 12 months
						if (dateType.equals(DateType.DD_MM_YYYY) || widget.getNumberOfDays() <= 365 && widget.getNumberOfDays() >= -365) {

							logger.debug("Date type: " + dateType + " Number of days or month : " + widget.getNumberOfDays());

							// For the three calendar-month types the count is months, limited to
							// -12..12; for example 13 months passes the 365 test but is refused
							// here.
							if ((dateType.equals(DateType.CALENDAR_MONTH) || dateType.equals(DateType.BM_CALENDAR_MONTH) || dateType
									.equals(DateType.EM_CALENDAR_MONTH)) && (widget.getNumberOfDays() > 12 || widget.getNumberOfDays() < -12)) {
								MessageDialog.openError(widget.getShell(),
										Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
										Messages.getString("DateSectionControl.monthsnotgreaterthen12"));
								widget.reset();
								widget.getDateControl().setFocus();
								return;
							}
						}
						else {
							MessageDialog.openError(widget.getShell(),
									Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
									Messages.getString("DateSectionControl.daysnotgreaterthen365"));
							widget.reset();
							widget.getDateControl().setFocus();
							return;
						}

						// Only the first matching branch of this chain runs, so the checks between
						// the two dates are reached only once validity and the future check have
						// passed.
						if ((widget.getDateType().equals(DateType.DD_MM_YYYY))
								&& !ORTUtil.validDate(widget.getDateControl().getText())) {
							MessageDialog.openError(parent.getShell(),
									Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
									Messages.getString("DateSectionControl.enterValidDate"));
							widget.reset();
							widget.getDateControl().setFocus();
							return;
						}
						else if ((widget.getDateType().equals(DateType.DD_MM_YYYY))
								&& !isValueDate
								&& ORTUtil.isAfterCurrentDate(widget.getDateControl().getText())) {
							// A typed absolute date for which ORTUtil.isAfterCurrentDate reports
							// true is refused unless value date is selected.
							MessageDialog.openError(parent.getShell(),
									Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
									Messages.getString("DateSectionControl.dateInPast"));
							widget.reset();
							widget.getDateControl().setFocus();
							return;
						}
						else if (!(widget.getDateType().equals(DateType.DD_MM_YYYY))
								&& !isValueDate
								&& ORTUtil.isAfterCurrentDate(ORTUtil.getFormattedStringDate("dd/MM/yyyy", widget.getDate()))) {
							// Relative types are resolved through getDate and formatted as
							// dd/MM/yyyy, so they meet the same check as typed dates; unlike the
							// other failures, focus is not moved back.
							MessageDialog.openError(parent.getShell(),
									Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
									Messages.getString("DateSectionControl.dateInPast"));
							widget.reset();
							return;
						}

						else if (widget.equals(secondDate)) {
							// An end date without a start is not reset; focus moves to the first
							// widget so the user can fill it in.
							if (firstDate.getDateControl().getText().isEmpty()) {
								MessageDialog.openError(widget.getShell(),
										Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
										Messages.getString("DualDateSectionControl.startday"));
								firstDate.getDateControl().forceFocus();
								return;
							}

							// date is the second widget's resolved date; with a start of
							// 10/03/2020 and an end of 05/03/2020 the end is reset.
							if (date.before(firstDate.getDate())) {
								MessageDialog.openError(widget.getShell(),
										Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
										Messages.getString("DateWidget.startgreaterthenend"));
								widget.reset();
								widget.getDateControl().setFocus();
								return;
							}
						}

						else if (widget.equals(firstDate) && secondDate.isVisible()
								&& !secondDate.getDateControl().getText().isEmpty()) {
							// When the start changes while an end is present, both must be
							// absolute or both relative.
							if ((secondDate.getDateType().equals(DateType.DD_MM_YYYY) && !firstDate.getDateType()
									.equals(DateType.DD_MM_YYYY))
									|| (!secondDate.getDateType().equals(DateType.DD_MM_YYYY) && firstDate.getDateType()
											.equals(DateType.DD_MM_YYYY))) {
								MessageDialog.openError(widget.getShell(),
										Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
										Messages.getString("DateSectionControl.relativedatescantmix"));
								widget.reset();
								widget.getDateControl().setFocus();
								return;
							}

						}
						// Outside the chain, so an end date that passed the start checks above
						// still must not mix absolute and relative with the start.
						if (widget.equals(secondDate)
								&& ((firstDate.getDateType().equals(DateType.DD_MM_YYYY) && !secondDate.getDateType().equals(
										DateType.DD_MM_YYYY)) || (!firstDate.getDateType().equals(DateType.DD_MM_YYYY) && secondDate
										.getDateType().equals(DateType.DD_MM_YYYY)))) {
							MessageDialog.openError(widget.getShell(),
									Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
									Messages.getString("DateSectionControl.relativedatescantmix"));
							widget.reset();
							widget.getDateControl().setFocus();
							return;
						}

						// Set only when every check passed.
						modified = true;

					}
					else {
						// Text that does not match any pattern the widget accepts.
						MessageDialog.openError(widget.getShell(),
								Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
								Messages.getString("DateSectionControl.invalidformat"));
						widget.reset();
						widget.getDateControl().setFocus();
						return;
					}
				}

			}
		}
	};

	public DualDateSectionControl(Composite parent, int style) {
		super(parent, style);
		this.parent = parent;

		// set layout
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		this.setLayout(layout);

		// create controls for data
		createContent(this);

	}

	void createContent(Composite parent) {
		// booking/value date
		dateCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		dateCombo.setItems(new String[] { ICommonConstant.BOOKDATE, ICommonConstant.VALUEDATE });
		dateCombo.setText(ICommonConstant.BOOKDATE);
		dateCombo.addSelectionListener(selectionAdapter);
		// The same GridData instance is given to both combos, so both get the 80-pixel width hint.
		GridData data = new GridData();
		data.widthHint = 80;
		dateCombo.setLayoutData(data);
		// equals/between
		eqBetCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		eqBetCombo.setItems(new String[] { Messages.getString("IReportConstant.equals"), Messages.getString("IReportConstant.between") });
		eqBetCombo.setText(Messages.getString("IReportConstant.equals"));
		eqBetCombo.setLayoutData(data);
		firstDate = new RelativeDateWidget(parent, SWT.NONE, "");
		firstDate.addCustomControlListener(customListener);
		secondDate = new RelativeDateWidget(parent, SWT.NONE, Messages.getString("IReportConstant.and"));
		secondDate.addCustomControlListener(customListener);
		// Always true here, since the text was just set to equals, so the second date starts
		// hidden.
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
			secondDate.setVisible(false);
		}
		eqBetCombo.addSelectionListener(selectionAdapter);
	}

	/**
	 * Returns the booking/value date combo text, not the relative DateType of either widget.
	 */
	public String getDateType() {
		return dateCombo.getText();
	}

	/**
	 * Only between changes visibility here; passing equals leaves the second date visible or
	 * hidden as it was.
	 */
	public void setDateCombo(String str) {

		eqBetCombo.setText(str);
		if (str.equals(Messages.getString("IReportConstant.between"))) {
			secondDate.setVisible(true);
		}
	}

	/**
	 * Blank text gives null; a ParseException is logged and also gives null, so callers cannot
	 * tell the two apart.
	 */
	public Date getFirstDate() {

		Date date = null;
		String dateString = this.firstDate.getDateControl().getText();

		if (StringUtils.isBlank(dateString)) {
			return null;
		}
			
		// parse date
		try {
			date = ORTUtil.parseDateFromString(dateString);
		}
		catch (ParseException e) {
			logger.error("Error: Invalid date " + dateString + "(Should not happen because should be already validated!!)");
		}

		return date;
	}

	/**
	 * Returns the raw text, including relative entries, or null when the widget or its text
	 * control is absent.
	 */
	public String getFirstDateString() {
		if (this.firstDate != null && firstDate.getDateControl() != null) {
			return this.firstDate.getDateControl().getText();
		}

		return null;
	}

	public String getSecondDateString() {
		if (this.secondDate != null && secondDate.getDateControl() != null) {
			return this.secondDate.getDateControl().getText();
		}

		return null;
	}

	/**
	 * Writes the text straight into the control without the listener's checks being run here.
	 */
	public void setFirstDate(String date) {
		this.firstDate.getDateControl().setText(date);
	}

	public void setSecondDate(String date) {
		this.secondDate.getDateControl().setText(date);
	}

	/**
	 * Parses the same way as getFirstDate, with null for blank or unparseable text.
	 */
	public Date getSecondDate() {
		Date date = null;
		String dateString = this.secondDate.getDateControl().getText();
		
		if (StringUtils.isBlank(dateString)) {
			return null;
		}

		// parse date
		try {
			date = ORTUtil.parseDateFromString(dateString);
		}
		catch (ParseException e) {
			logger.error("Error: Invalid date " + dateString + "(Should not happen because should be already validated!!)");
		}

		return date;
	}

	/**
	 * Follows the second widget's visibility, which the adapter and setDateCombo keep in line with
	 * the between choice.
	 */
	public boolean isBetweenDate() {
		return this.secondDate.isVisible();
	}

	/**
	 * This only applies in between mode. Both dates blank is valid. A start after the end is
	 * refused here too, as the start may change after the end was entered.
	 */
	public boolean validateDates() {
		boolean valid = true;

		// Outside between mode nothing is checked and the result is true.
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.between"))) {
			Text firstDateText = firstDate.getDateControl();
			Text secondDateText = secondDate.getDateControl();
			if (StringUtils.isBlank(firstDateText.getText()) && StringUtils.isNotBlank(secondDateText.getText())) {
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DualDateSectionControl.startday"));
				return false;
			}

			else if (StringUtils.isNotBlank(firstDateText.getText()) && StringUtils.isBlank(secondDateText.getText())) {
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DualDateSectionControl.endday"));
				return false;
			}

			else if ((StringUtils.isNotBlank(firstDateText.getText()) && StringUtils.isBlank(secondDateText.getText()))
					|| (StringUtils.isBlank(firstDateText.getText()) && StringUtils.isNotBlank(secondDateText.getText()))) {
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DateSectionControl.enterBothDates"));
				return false;
			}

			else if (StringUtils.isNotBlank(firstDateText.getText()) && firstDate.getDate() != null
					&& secondDate.getDate() != null && secondDate.getDate().before(firstDate.getDate())) {
				// The comparison uses each widget's resolved getDate value, so relative entries
				// are compared by the dates they resolve to; a null from either side skips it.
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowStatus"),
						Messages.getString("DateWidget.startgreaterthenend"));
				return false;
			}
		}
		// valid is never changed, so true is returned unless an earlier branch returned false.
		return valid;
	}

	@Override
	public void dispose() {
		// Detaches the shared adapter from the equals/between combo before the composite is
		// disposed.
		if (eqBetCombo != null && !eqBetCombo.isDisposed()) {
			eqBetCombo.removeSelectionListener(selectionAdapter);
		}
		super.dispose();
	}

	/**
	 * True after any combo selection or accepted date entry since the last setModifiyed(false).
	 */
	public boolean isModifiyed() {
		return modified;
	}

	public void setModifiyed(boolean modified) {
		this.modified = modified;
	}
}
