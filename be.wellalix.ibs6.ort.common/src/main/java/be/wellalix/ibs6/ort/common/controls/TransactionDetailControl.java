/*
 * Shows a transaction's counterparty, message, type and reference as collapsible titled sections
 * in a scrolled form, each holding plain wrapped text. create builds the form and one hidden
 * section per TxAttribute into txAttributeMap, so it must run before updateTxDetails or
 * hideSection. updateTxDetails shows only sections with a non-blank value and titles the form by
 * whether any were shown; hideSection clears and hides every section.
 */
package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 *
 * this is a transaction details section in details section of the statement
 *
 */

public class TransactionDetailControl {

	private final FormToolkit toolkit;

	private ScrolledForm form;

	private final Map<TxAttribute, Section> txAttributeMap;

	/**
	 * Each constant pairs a Messages key for its section title with the Transaction value read in
	 * getValue; declaration order is the order of sections on screen.
	 */
	enum TxAttribute {
		COUNTERPARTY("StatementView.counterPartyLabel"),
		TXMESSAGE("StatementView.transactionMessageLabel"),
		TXTYPE("StatementView.transactionTypeLabel"),
		TXREFERENCE("StatementView.transactionReferenceLabel");

		private String titleMessageKey;

		public String getTitleMessageKey() {
			return titleMessageKey;
		}
	TxAttribute(String titleMessageKey) {
			this.titleMessageKey = titleMessageKey;
	}

		public String getValue(Transaction transaction) {
			switch (this) {
			case COUNTERPARTY:
				return transaction.getCounterparty();
			case TXMESSAGE:
				return transaction.getMessage();
			case TXTYPE:
				// The space is always added, so with no type code the value is a single space,
				// which is blank; the type is then not appended and the section stays hidden. With
				// code "01" and a null type the result is "01 ".
				String returnValue = StringUtils.defaultString(transaction.getTransactionTypeCode()) + " ";
				returnValue += StringUtils.isNotBlank(returnValue) ? StringUtils
						.defaultString(transaction.getTransactionType()) : "";

				return returnValue;
			case TXREFERENCE:
				return transaction.getTransactionReference();
			default:
			return null;
	}
		}
	}

	public TransactionDetailControl(FormToolkit toolkit) {
		this.toolkit = toolkit;
		this.txAttributeMap = new HashMap<TxAttribute, Section>();
	}

	public void create(Composite parent) {
		form = toolkit.createScrolledForm(parent);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		form.getBody().setLayout(new FillLayout());
		form.setFont(new Font(Display.getCurrent(), "Tahoma", 10, SWT.BOLD));

		createSections(form.getBody());
	}

	private Composite createSections(Composite parent) {
		Composite container = toolkit.createComposite(parent);
		container.setLayout(new GridLayout(1, false));

		// Sections are created in enum order in a one-column grid and keyed by attribute for later
		// lookup.
		for (TxAttribute txAttribute : TxAttribute.values()) {
			txAttributeMap.put(
					txAttribute,
					createNewSection(container,
					        Messages.$(txAttribute.getTitleMessageKey())));
		}
		return container;
	}

	private Section createNewSection(Composite parent, String title) {
		Section section = toolkit.createSection(parent,
		        Section.TITLE_BAR | Section.COMPACT | Section.TWISTIE);
		section.setText(title);
		section.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		FormText formText = new FormText(section, SWT.WRAP | SWT.NO_FOCUS);
		formText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		// Keeps whitespace in the value as given instead of collapsing it.
		formText.setWhitespaceNormalized(false);
		section.setClient(formText);
		// Starts hidden until updateTxDetails finds a value for it.
		section.setVisible(false);
		return section;
	}

	public void updateTxDetails(Transaction transaction) {
		boolean scrollRequired = true;

		for (TxAttribute txAttribute : TxAttribute.values()) {
			Section section = txAttributeMap.get(txAttribute);

			// Blank covers null, empty and whitespace-only values; the two false flags make
			// FormText show the value as plain text, without parsing tags or turning URLs into
			// links.
			if (StringUtils.isNotBlank(txAttribute.getValue(transaction))) {
				((FormText) section.getClient()).setText(
						txAttribute.getValue(transaction), false, false);
				section.setVisible(true);
				section.setEnabled(true);
				section.setExpanded(true);
				// scrollRequired stays true only when every section was hidden, which selects the
				// no-transaction title below.
				scrollRequired = false;
			} else {
				section.setVisible(false);
			}
		}

		if (scrollRequired) {
			form.setText(Messages.$("StatementView.noTransactionAvailableLabel"));
		} else {
			form.setText(Messages.$("StatementView.transactionRelatedDataLabel"));
		}
	}

	public void hideSection() {
		// The same title updateTxDetails uses when no attribute has a value.
		form.setText(Messages.$("StatementView.noTransactionAvailableLabel"));
		for (Section section : txAttributeMap.values()) {
			((FormText) section.getClient()).setText("", false, false);
			section.setVisible(false);
		}
	}
}
