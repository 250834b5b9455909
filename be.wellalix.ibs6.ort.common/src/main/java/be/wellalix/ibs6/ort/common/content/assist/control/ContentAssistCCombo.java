/*
 * Gives a CCombo the same content assist as the Combo variant, through a CComboContentAdapter. A
 * focus listener copies the current items into the provider whenever focus arrives. An accepted
 * proposal replaces the text, and a null combo leaves everything unset.
 */
package be.wellalix.ibs6.ort.common.content.assist.control;

import be.wellalix.ibs6.ort.common.content.assist.CommonContentProposalProvider;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * This class is to provides content-assist feature for a CCombo widget.
 * 
 */
public class ContentAssistCCombo extends CommonContentAssistWidget {

	private CCombo combo = null;

	FocusAdapter foucsListener = new FocusAdapter() {
		public void focusGained(FocusEvent event) {
			provider.setProposals(combo.getItems());
		}
	};

	public ContentAssistCCombo(CCombo combo) {
		this.combo = combo;
		if (this.combo != null) {
			this.combo.addFocusListener(foucsListener);
			provider = getContentProposalProvider(this.combo.getItems());

			adapter = new ContentProposalAdapter(this.combo, new CComboContentAdapter(), provider, getActivationKeystroke(), getAutoactivationChars());
			adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		}
	}

	/**
	 * This is an overridable factory, called once from the constructor with the combo's initial
	 * items.
	 */
	protected CommonContentProposalProvider getContentProposalProvider(String[] list) {
		return new CommonContentProposalProvider(list);
	}
}
