package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents an amount control and a value of a check box to indicate to search on amount or credit/debit. 
 *
 */
public class AmountSectionControl extends CustomControl {
	Logger logger = Logger.getLogger(AmountSectionControl.class);

	String currencyItems [] ;

	/**
	 * The combo for the selection of the type of amount (equals or between)
	 */
	Combo amountCombo;

	Label andLabel;


	Text fromAmountText;

	Text toAmountText;

	Button debitButton;

	/**
	 * Changed only by the combo listener and setBetweenAmount, never by setAmountComboText.
	 */
	boolean isBetweenAmount;
	
	/**
	 * Set true by selection events from the amount texts and the debit check box; nothing here
	 * resets it.
	 */
	boolean modifiyed = false;

	static final String EMPTY = "";

	/**
	 * Constructor of the amount control
	 * @param parent parent composite of the amount group.
	 * @param style swt style of the amount control
	 * @param currencyItems the list of currency items
	 */
	public AmountSectionControl(Composite parent, int style, String [] currencyItems) {
		super(parent, style);
		// Five columns so the debit check box, spanning all five, sits on its own row below the
		// amounts.
		GridLayout layout = new GridLayout(5, false);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		this.setLayout(layout);
		this.currencyItems = currencyItems;
		createContent(this);

	}

	void createContent(Composite parent) {

		GridData gd = new GridData();

		// READ_ONLY keeps the text to one of the two items, which the string comparisons below
		// rely on.
		amountCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		amountCombo.setItems(new String[] { Messages.getString("IReportConstant.equals"), Messages.getString("IReportConstant.between") });
		amountCombo.setText(Messages.getString("IReportConstant.equals"));
		amountCombo.addSelectionListener(amountComboListener);
		GridData amountComboData = new GridData();
		amountComboData.widthHint = 80;
		amountCombo.setLayoutData(amountComboData);

		fromAmountText = new Text(parent, SWT.BORDER | SWT.TRAIL);
		GridData amountTextData = new GridData();
		amountTextData.widthHint = 100;
		fromAmountText.setLayoutData(amountTextData);
		
		fromAmountText.addFocusListener(focusListener);
		fromAmountText.addModifyListener(modifyListener);

		andLabel = new Label(parent, SWT.FLAT);
		andLabel.setText(Messages.getString("AmountSectionControl.and"));

		toAmountText = new Text(parent, SWT.BORDER | SWT.TRAIL);
		GridData toAmountData = new GridData();
		toAmountData.widthHint = 100;
		toAmountText.setLayoutData(toAmountData);
		
		toAmountText.addFocusListener(focusListener);
		toAmountText.addModifyListener(modifyListener);
				
		// The control starts in equals mode, so the second amount and its label are hidden.
		if (amountCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
			andLabel.setVisible(false);
			toAmountText.setVisible(false);
		}

		fromAmountText.addSelectionListener(amountListener);
		toAmountText.addSelectionListener(amountListener);

		debitButton = new Button(parent, SWT.CHECK);
		debitButton.setText(Messages.getString("AmountSectionControl.searchdebit"));
		debitButton.addSelectionListener(amountListener);
		GridData debitData = new GridData();
		debitData.horizontalSpan = 5;
		debitButton.setLayoutData(debitData);

	}

	/**
	 * Set the value in the text widget on right side of the equal or between combo
	 */
	public void setFromAmountText(String fromAmount) {
		fromAmountText.setText(fromAmount);
	}

	/**
	 * Set the value in the text widget on right side of the between combo
	 */
	public void setToAmountText(String toAmount) {
		toAmountText.setText(toAmount);
	}

	/**
	 * Combo.setText fires no selection event, so amountComboListener does not run. Only the
	 * between case is handled here, and isBetweenAmount is left unchanged.
	 */
	public void setAmountComboText(String value) {
		amountCombo.setText(value);
		if (value.equals(Messages.getString("IReportConstant.between"))) {
			andLabel.setVisible(true);
			toAmountText.setVisible(true);
		}
	}


	/**
	 * Returns the value of the text widget on right side of the equal or between combo
	 */
	public BigDecimal getFirstAmountValue() {

		// Blank text gives null. A parse failure is logged and also gives null rather than an
		// exception.
		BigDecimal value = null;

		String from = fromAmountText.getText();
		if (StringUtils.isNotBlank(from)) {
			try {
				value = ORTUtil.getNumberFromString(from);
			}
			catch (ParseException pe) {
				logger.error("Error: Invalid amount " + from + "(Should not happen because should be already validated!!)");
				value = null;
			}
		}
		
		return value;
	}

	/**
	 * Returns the value of the text widget on right side of the between combo
	 */
	public BigDecimal getSecondAmountValue() {

		BigDecimal value = null;

		String to = toAmountText.getText();
		
		if (StringUtils.isNotBlank(to)) {
			
			try {
				value = ORTUtil.getNumberFromString(to);
			}
			catch (ParseException pe) {
				logger.error("Error: Invalid amount " + to + "(Should not happen because should be already validated!!)");
				value = null;
			}
		}
		return value;
	}
	
	public String getFirstAmount(){
		return fromAmountText.getText();
	}
	
	public String getSecondAmount(){
		return toAmountText.getText();
	}

	SelectionAdapter amountComboListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			if (amountCombo.getText().equals(Messages.getString("IReportConstant.equals"))) {
				andLabel.setVisible(false);
				toAmountText.setVisible(false);
				// Clearing the hidden second amount keeps it from being read later in equals mode.
				toAmountText.setText(EMPTY);
				isBetweenAmount = false;
			} else if (amountCombo.getText().equals(Messages.getString("IReportConstant.between"))) {
				andLabel.setVisible(true);
				toAmountText.setVisible(true);
				isBetweenAmount = true;
			}
		}
	};
	
	SelectionAdapter amountListener = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent event) {
			setModifiyed(true);
		}
	};
	
	/**
	 * In equals mode only the first amount counts. In between mode the section is empty only when
	 * both fields are empty. Whitespace counts as content here, unlike in the isNotBlank checks.
	 */
	public boolean isEmpty(){
		if (!isBetweenAmount()){
			if (getFirstAmount() == null || getFirstAmount().isEmpty()){
				return true;
			}
		}else{
			if ((getFirstAmount() == null || getFirstAmount().isEmpty()) && (getSecondAmount() == null || getSecondAmount().isEmpty())){
				return true;
			}
		}
		return false;
	}
	
	ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent event) {//for toAmountText & fromAmountText
			if (event.widget == null){// if Text widget item is null
				return;// not processed
			}
			// Recomputed on every change in either amount field.
			setEmpty(isEmpty());
		}
	};
	
	/**
	 * Returns the amount with the larger absolute value. From -50 and to 20, it returns -50. If
	 * either amount is missing, the second value is returned as is, possibly null.
	 */
	public BigDecimal getAbsoluteMinimunAmount() {
		BigDecimal fromAm = getFirstAmountValue();
		BigDecimal toAm = getSecondAmountValue();

		// swap so that toAm holds the amount with the greater absolute value
		if (fromAm != null && toAm != null && fromAm.abs().compareTo(toAm.abs()) > 0) {
			fromAm = getSecondAmountValue();
			toAm = getFirstAmountValue();
		}
		return toAm;
	}

	/**
	 * Returns the amount with the smaller absolute value. From -50 and to 20, it returns 20. If
	 * either amount is missing, the first value is returned as is, possibly null.
	 */
	public BigDecimal getLowestAmount() {
		BigDecimal fromAm = getFirstAmountValue();
		BigDecimal toAm = getSecondAmountValue();

		// swap so that fromAm holds the amount with the smaller absolute value
		if (fromAm != null && toAm != null && fromAm.abs().compareTo(toAm.abs()) > 0) {
			fromAm = getSecondAmountValue();
			toAm = getFirstAmountValue();
		}
		return fromAm;
	}

	/**
	 * Indicates whether the search should be a between amount or eqauls amount.
	 * @return boolean true if the search should be between the amount in textFromAmount and textToAmount.
	 */
	public boolean isBetweenAmount() {
		return isBetweenAmount;
	}

	/**
	 * Indicates whether the search should be a debit account or credit account.
	 * @return boolean true if the search should be done on a debit account.
	 */
	public boolean isDebit() {
		return debitButton.getSelection();
	}

	public void setDebit(boolean value) {
		debitButton.setSelection(value);
	}

	public void setBetweenAmount(boolean isBetweenAmount) {
		this.isBetweenAmount = isBetweenAmount;
	}


	/**
	 * Listeners are removed only from widgets not yet disposed, and before the superclass dispose.
	 */
	public void dispose() {

		if (amountCombo != null && !amountCombo.isDisposed()) {
			amountCombo.removeSelectionListener(amountComboListener);
		}

		if (toAmountText != null && !toAmountText.isDisposed()) {
			toAmountText.removeFocusListener(focusListener);
			toAmountText.removeSelectionListener(amountListener);

		}

		if (fromAmountText != null && !fromAmountText.isDisposed()) {
			fromAmountText.removeSelectionListener(amountListener);
			fromAmountText.removeFocusListener(focusListener);
		}

		super.dispose();
	}

	FocusListener focusListener = new FocusAdapter() {

		// A non-empty field is rewritten with the text ORTUtil.parseNumber returns. On failure, a
		// dialog is shown, the field is cleared and focus goes back to it.
		public void focusLost(FocusEvent event) {
			if (event.widget instanceof Text){
				if (event.widget.equals(fromAmountText) && (fromAmountText.getText() != null && !fromAmountText.getText().isEmpty())){
					try{
						String text = ORTUtil.parseNumber(fromAmountText.getText());
						fromAmountText.setText(text);
					}catch(Exception e){
						logger.error("Error with number parsing");
						MessageDialog.openInformation(getParent().getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
								.getString("AmountSectionControl.enterValidAmount"));
						fromAmountText.setText(EMPTY);
						fromAmountText.setFocus();
					}
				}
				
				if (event.widget.equals(toAmountText) && (toAmountText.getText() != null && !toAmountText.getText().isEmpty())){					
					try{
						String text = ORTUtil.parseNumber(toAmountText.getText());
						toAmountText.setText(text);
						// A filled second amount with an empty first one asks for both amounts and
						// moves focus to the first field.
						if (fromAmountText.getText() == null || fromAmountText.getText().isEmpty()){
							MessageDialog.openInformation(getParent().getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
									.getString("AmountSectionControl.enterBothAmount") + " " + Messages.getString("AmountSectionControl.equals"));
							fromAmountText.setFocus();
						}
					}catch(Exception e){
						logger.error("Error with number parsing");
						MessageDialog.openInformation(getParent().getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
								.getString("AmountSectionControl.enterValidAmount"));
						toAmountText.setText(EMPTY);
						toAmountText.setFocus();
					}					
				}				
			}			
		}
	};
	
	/**
	 * Checked only in between mode. It is invalid when exactly one of the two fields is blank, and
	 * a dialog is shown. Both blank, or both filled, is valid.
	 */
	public boolean validateAmount(){
		boolean valid = true;
		if (amountCombo.getText().equals(Messages.getString("IReportConstant.between")) && ((StringUtils.isNotBlank(fromAmountText.getText()) && StringUtils.isBlank(toAmountText.getText())) || (StringUtils.isBlank(fromAmountText.getText()) 	&& StringUtils.isNotBlank(toAmountText.getText())) ) ){
			MessageDialog.openInformation(getParent().getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
					.getString("AmountSectionControl.enterBothAmount") + " " + Messages.getString("AmountSectionControl.equals"));
			valid = false;
		}
		return valid;
	}

	public boolean isModifiyed() {
		return modifiyed;
	}

	public void setModifiyed(boolean modifiyed) {
		this.modifiyed = modifiyed;
	}	
}
