/*
 * Adds content assist to an SWT Combo: a proposal provider built from the combo's items drives a
 * ContentProposalAdapter. Each time the combo gains focus, the provider's list is reloaded, so
 * items added after construction are offered too. With a null combo nothing is registered or
 * built.
 */
package be.wellalix.ibs6.ort.common.content.assist.control;

import be.wellalix.ibs6.ort.common.content.assist.CommonContentProposalProvider;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * This class is to provides content-assist feature for a Combo widget.
 * 
 */
public class CommonContentAssistCombo extends CommonContentAssistWidget {
	private Combo combo = null;

	FocusAdapter foucsListener = new FocusAdapter() {
		public void focusGained(FocusEvent event) {
			provider.setProposals(combo.getItems());
		}
	};

	public CommonContentAssistCombo(Combo combo) {
		this.combo = combo;
		if (this.combo != null) {
			this.combo.addFocusListener(foucsListener);
			provider = getContentProposalProvider(this.combo.getItems());

			adapter = new ContentProposalAdapter(this.combo, new org.eclipse.jface.fieldassist.ComboContentAdapter(), provider, getActivationKeystroke(),
					getAutoactivationChars());
			// An accepted proposal replaces the combo's whole text instead of being inserted at
			// the cursor.
			adapter.setProposalAcceptanceStyle(org.eclipse.jface.fieldassist.ContentProposalAdapter.PROPOSAL_REPLACE);
		}
	}

	/**
	 * Subclasses can override this to supply a different provider for the same wiring.
	 */
	protected CommonContentProposalProvider getContentProposalProvider(
			String[] list) {
		return new CommonContentProposalProvider(list);
	}
}
