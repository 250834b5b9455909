/*
 * A date filter control made of an equals/between combo and two RelativeDateWidget fields, where
 * "DD/MM/YYYY" in a field means no date was entered. The combo's selection listener shows or hides
 * the second field, and the shared custom listener checks each value change through checkDate.
 * Both listeners set the modifiyed flag, which callers read and reset through its accessors.
 * Callers read the dates through getFirstDate and getSecondDate, which turn the placeholder into
 * "", and call validateDates before using them; it shows a dialog for the first rule that fails.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.event.ICustomControlListener;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.text.ParseException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Date filter built from an equals/between combo and two RelativeDateWidgets. The second date is
 * shown only in between mode, and "DD/MM/YYYY" is the placeholder meaning no date entered.
 */
public class DateSectionControl extends CustomControl {

	Logger logger = Logger.getLogger(DateSectionControl.class);
	private Combo eqBetCombo;
	private Composite parent;

	private RelativeDateWidget firstDate;
	private RelativeDateWidget secondDate;
	/**
	 * Dirty flag set by every combo selection and every date value change; only setModifiyed
	 * clears it.
	 */
	boolean modifiyed = false;

	/**
	 * Switching to between shows the second field; switching to equals hides it and resets its
	 * text to the placeholder so no stale second date is kept.
	 */
	SelectionAdapter selectionAdapter = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent event) {
			if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.between"))) {
				secondDate.setVisible(true);
			} else if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
				secondDate.setVisible(false);
				secondDate.setText("DD/MM/YYYY");
			}
			modifiyed = true;
		}
	};

	FocusAdapter focusAdapter = new FocusAdapter() {
		@Override
		public void focusLost(final FocusEvent e) {
			if (e.widget instanceof Text) {
				Text widget = (Text) e.widget;
				checkDate(widget.getText());
			}
		}
	};

	/**
	 * Shared by both date widgets. A value that fails checkDate is replaced by the placeholder,
	 * and the control is marked modified either way.
	 */
	ICustomControlListener customListener = new ICustomControlListener() {

		@Override
		public void controlClicked(final CustomControlEvent event) {
		}

		@Override
		public void controlValueChanged(final CustomControlEvent event) {
			if (event.widget instanceof RelativeDateWidget) {
				RelativeDateWidget widget = (RelativeDateWidget) event.widget;
				// The event source is taken as the entered text. A null or empty text fails
				// checkDate without a dialog, so the field is reset silently.
				if (!checkDate((String) event.getSource())) {
					widget.setText("DD/MM/YYYY");
				}
				modifiyed = true;
			}
		}

	};

	public DateSectionControl(final Composite parent, final int style) {
		super(parent, style);
		this.parent = parent;
		// Three columns place the combo, first date and second date on one row.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		this.setLayout(layout);
		createContent(this);
	}

	void createContent(final Composite composite) {
		eqBetCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		eqBetCombo.setItems(new String[] { Messages.getString("IReportConstant.equals"),
				Messages.getString("IReportConstant.between") });
		eqBetCombo.setText(Messages.getString("IReportConstant.equals"));
		GridData data = new GridData();
		data.widthHint = 80;
		eqBetCombo.setLayoutData(data);
		firstDate = new RelativeDateWidget(composite, SWT.NONE, "");
		firstDate.addCustomControlListener(customListener);
		secondDate = new RelativeDateWidget(composite, SWT.NONE, Messages.getString("IReportConstant.and"));
		secondDate.addCustomControlListener(customListener);
		// The combo starts on equals, so the second date starts hidden, matching the selection
		// listener's equals case.
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
			secondDate.setVisible(false);
		}
		eqBetCombo.addSelectionListener(selectionAdapter);
	}

	/**
	 * Mirrors the selection listener's between case for a value set from code, but does not set
	 * modifiyed or reset the second date.
	 */
	public void setDateCombo(final String text) {
		eqBetCombo.setText(text);
		if (text.equals(Messages.getString("IReportConstant.between"))) {
			secondDate.setVisible(true);
		}
	}

	public String getFirstDate() {
		// Returns "" for the placeholder, otherwise the raw text.
		if ("DD/MM/YYYY".equals(firstDate.getDateControl().getText())) {
			return "";
		}
		return firstDate.getDateControl().getText();
	}

	public void setFirstDate(final String date) {
		firstDate.getDateControl().setText(date);
	}

	public void setSecondDate(final String date) {
		secondDate.getDateControl().setText(date);
	}

	/**
	 * Also returns "" in equals mode whatever the field holds. For example, with equals selected
	 * and "05/03/2020" typed earlier, the result is "".
	 */
	public String getSecondDate() {
		if ("DD/MM/YYYY".equals(secondDate.getDateControl().getText())
				|| eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
			return "";
		}
		return secondDate.getDateControl().getText();

	}

	/**
	 * Reads the second field's visibility, which createContent, the selection listener and
	 * setDateCombo control.
	 */
	public boolean isBetweenDate() {
		return secondDate.isVisible();
	}

	/**
	 * The checks run in order: well-formed, then not before 1900, then not after today. The first
	 * failure shows its dialog and returns false. In between mode both fields are checked at each
	 * step.
	 */
	public boolean validateDates() {
		boolean valid = true;
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.between"))) {
			if (!ORTUtil.validDate(firstDate.getDateControl().getText())
					|| !ORTUtil.validDate(secondDate.getDateControl().getText())) {
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
						Messages.getString("DateSectionControl.enterValidDate"));
				return false;
			}
			if (ORTUtil.isBefore1900(firstDate.getDateControl().getText())
					|| ORTUtil.isBefore1900(secondDate.getDateControl().getText())) {
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
						Messages.getString("DateSectionControl.enterValidDate"));
				return false;
			}
			if (ORTUtil.isAfterCurrentDate(secondDate.getDateControl().getText())
					|| ORTUtil.isAfterCurrentDate(firstDate.getDateControl().getText())) {
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
						Messages.getString("DateSectionControl.dateInPast"));
				return false;
			}
		}
		if (eqBetCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
			// In equals mode the placeholder skips the format and 1900 checks, but its text still
			// goes to isAfterCurrentDate in the else branch.
			if (!"DD/MM/YYYY".equals(firstDate.getDateControl().getText())
					&& (!ORTUtil.validDate(firstDate.getDateControl().getText()) || ORTUtil.isBefore1900(firstDate.getDateControl().getText()))) {
				MessageDialog.openInformation(parent.getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
						Messages.getString("DateSectionControl.enterValidDate"));
				return false;
			} else {
				if (ORTUtil.isAfterCurrentDate(firstDate.getDateControl().getText())) {
					MessageDialog.openInformation(parent.getShell(),
							Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
							Messages.getString("DateSectionControl.dateInPast"));
					return false;

				}
			}
		}
		return valid;
	}

	/**
	 * checks the date, used in textbox, onfocuslost or onchange also MUST be in the past
	 * 
	 * @param date
	 * @return
	 */

	private boolean checkDate(final String date) {
		// Returns false for null or empty input without a dialog. Otherwise it shows a dialog and
		// returns false for an invalid, pre-1900 or future date, and returns true only when all
		// checks pass.
		boolean valid = false;
		try {
			if (date != null && !date.isEmpty()) {
				if (!ORTUtil.validDate(date) || ORTUtil.isBefore1900(date)) {
					MessageDialog.openInformation(parent.getShell(),
							Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
							Messages.getString("DateSectionControl.enterValidDate"));
					return false;
				}
				// Both sides use dd/MM/yyyy, and after() is strict, so today's date passes.
				if (ORTUtil.getDateFromString("dd/MM/yyyy", date).after(ORTUtil.getCurrentDate("dd/MM/yyyy"))) {
					MessageDialog.openInformation(parent.getShell(),
							Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
							Messages.getString("DateSectionControl.dateInPast"));
					return false;
				}
				valid = true;
			}
		} catch (ParseException e) {
			// A parse failure shows the same invalid-date dialog as a bad format, and valid stays
			// false.
			MessageDialog.openInformation(parent.getShell(),
					Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
					Messages.getString("DateSectionControl.enterValidDate"));
			logger.error("Error with date parsing");
		}
		return valid;
	}

	@Override
	public void dispose() {
		// Each widget is checked for disposal first, because SWT throws when a listener is removed
		// from a disposed widget. The listeners are removed before super.dispose() tears down the
		// children.
		if (eqBetCombo != null && !eqBetCombo.isDisposed()) {
			eqBetCombo.removeSelectionListener(selectionAdapter);
		}
		if (firstDate != null && !firstDate.isDisposed()) {
			firstDate.getDateControl().removeFocusListener(focusAdapter);
		}
		if (secondDate != null && !secondDate.isDisposed()) {
			secondDate.getDateControl().removeFocusListener(focusAdapter);
		}
		super.dispose();
	}

	public boolean isModifiyed() {
		return modifiyed;
	}

	public void setModifiyed(final boolean modifiyed) {
		this.modifiyed = modifiyed;
	}

}
