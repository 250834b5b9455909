/*
 * Shows five labelled single-line text fields for counterparty name, counterparty account,
 * reference, transaction type and message, laid out as label and field pairs in two columns. Each
 * field has a getter and a setter that read or write its text, and isEmpty checks all five at
 * once. Any modify or selection event on a field sets the modified flag, which callers read with
 * isModifiyed and reset with setModifiyed.
 */
package be.wellalix.ibs6.ort.reports.control;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.controls.CustomControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Widget of the miscellaneous section
 */
public class MiscellaneousControl extends CustomControl {

	private FormToolkit toolkit;

	private Text textMessage;
	private Text counterPartyNameText;
	private Text counterPartyAccountText;
	private Text transactionTypeText;
	private Text referenceText;
	/**
	 * Set to true by the listeners; only callers reset it.
	 */
	private boolean modifiyed = false;

	FocusAdapter focusListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {

		}
	};

	SelectionAdapter selectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			setModifiyed(true);
		}

	};

	/**
	 * Any text change in one of the five text fields marks the control as modified.
	 */
	ModifyListener modifyListener = new ModifyListener() {

		public void modifyText(ModifyEvent e) {
			setModifiyed(true);
		}

	};

	public MiscellaneousControl(FormToolkit toolkit, Composite parent, int style) {
		super(parent, style);
		this.toolkit = toolkit;
		// createContent replaces this with a two-column layout of unequal widths, so that layout
		// is the one in force.
		this.setLayout(new GridLayout(2, true));
		createContent(this);
	}

	private void createContent(Composite composite) {
		composite.setLayout(new GridLayout(2, false));
		// Created first but applied to the message field, which is the last row.
		GridData gdMessage = new GridData(SWT.FILL, SWT.FILL, false,
				true);

		toolkit.createLabel(composite, ICommonConstant.COUNTERPARTYNAME);
		this.counterPartyNameText = this.toolkit.createText(composite, "",
				SWT.BORDER);
		counterPartyNameText.addSelectionListener(selectionListener);
		counterPartyNameText.addModifyListener(modifyListener);
		// Each field fills its cell and grabs extra vertical space but not horizontal space.
		GridData gdCounterPartyName = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		counterPartyNameText.setLayoutData(gdCounterPartyName);
		toolkit.createLabel(composite, ICommonConstant.COUNTERPARTYACCOUNT);
		this.counterPartyAccountText = this.toolkit.createText(composite, "",
				SWT.BORDER);
		counterPartyAccountText.addSelectionListener(selectionListener);
		counterPartyAccountText.addModifyListener(modifyListener);
		GridData gdCountPartyAcc = new GridData(SWT.FILL, SWT.FILL,
				false, true);
		counterPartyAccountText.setLayoutData(gdCountPartyAcc);
		toolkit.createLabel(composite, ICommonConstant.REFERENCE);
		this.referenceText = this.toolkit.createText(composite, "",
				SWT.BORDER);
		referenceText.addSelectionListener(selectionListener);
		referenceText.addModifyListener(modifyListener);
		GridData gdRefer = new GridData(SWT.FILL, SWT.FILL, false,
				true);
		referenceText.setLayoutData(gdRefer);

		toolkit.createLabel(composite, ICommonConstant.TRANSACTIONTYPE);
		this.transactionTypeText = this.toolkit.createText(composite, "",
				SWT.BORDER);
		transactionTypeText.addSelectionListener(selectionListener);
		transactionTypeText.addModifyListener(modifyListener);
		GridData gdTransType = new GridData(SWT.FILL, SWT.FILL,
				false, true);
		transactionTypeText.setLayoutData(gdTransType);

		toolkit.createLabel(composite, ICommonConstant.TRANSACTIONMESSAGE);
		this.textMessage = this.toolkit.createText(composite, "", SWT.BORDER);
		this.textMessage.setLayoutData(gdMessage);
		textMessage.addSelectionListener(selectionListener);
		textMessage.addModifyListener(modifyListener);

	}

	public String getMessage() {
		return textMessage.getText();
	}

	/**
	 * SWT's setText fires a modify event, so every setter also marks the control as modified. To
	 * tell user edits apart from loaded values, reset the flag after calling the setters.
	 */
	public void setMessage(String message) {
		this.textMessage.setText(message);
	}

	public void setCounterpartyName(String counterpartyName) {
		this.counterPartyNameText.setText(counterpartyName);
	}

	public String getCounterpartyName() {
		return this.counterPartyNameText.getText();
	}

	public void setCounterpartyAccount(String iban) {
		this.counterPartyAccountText.setText(iban);
	}

	public String getCounterpartyAccount() {
		return this.counterPartyAccountText.getText();
	}

	public void setReference(String refer) {
		this.referenceText.setText(refer);
	}

	public String getReference() {
		return this.referenceText.getText();
	}

	public void setTransactionType(String transType) {
		this.transactionTypeText.setText(transType);
	}

	public String getTransactionType() {
		return this.transactionTypeText.getText();
	}

	@Override
	public boolean isEmpty() {
		// True only when all five fields hold empty text; nothing is trimmed, so a single space in
		// the reference field makes the control non-empty.
		if (getMessage().isEmpty() && getCounterpartyName().isEmpty()
				&& getCounterpartyAccount().isEmpty()
				&& getTransactionType().isEmpty() && getReference().isEmpty())
			return true;
		return false;
	}

	@Override
	public void dispose() {
		// Detaches the selection listener from the message field while it still exists, and the
		// disposed check skips a widget that is already gone. super.dispose then disposes the
		// child widgets.
		if (this.textMessage != null && !this.textMessage.isDisposed()) {
			this.textMessage.removeSelectionListener(selectionListener);
		}
		super.dispose();
	}

	public boolean isModifiyed() {
		return modifiyed;
	}

	public void setModifiyed(boolean modifiyed) {
		this.modifiyed = modifiyed;
	}

}
