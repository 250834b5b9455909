/*
 * Holds the proposal provider and adapter that subclasses create, and supplies the two triggers
 * they give the adapter: the Ctrl+Space key stroke and the ASCII letters and digits that open
 * proposals while typing.
 */
package be.wellalix.ibs6.ort.common.content.assist.control;

import be.wellalix.ibs6.ort.common.content.assist.CommonContentProposalProvider;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.swt.SWT;

/**
 * Base of the content-assist helpers of combo widgets: subclasses create the proposal provider
 * and the proposal adapter, opened with Ctrl+Space or when a letter or digit is typed.
 */
public abstract class CommonContentAssistWidget {

	/**
	 * Letters and digits open the proposals while typing.
	 */
	private static final String AUTO_ACTIVATION_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"; //$NON-NLS-1$

	protected CommonContentProposalProvider provider;

	protected ContentProposalAdapter adapter;

	/**
	 * @return the key stroke opening the proposals: Ctrl+Space.
	 */
	protected KeyStroke getActivationKeystroke() {
		return KeyStroke.getInstance(SWT.CTRL, ' ');
	}

	/**
	 * @return the characters that open the proposals when typed.
	 */
	protected char[] getAutoactivationChars() {
		// Returns a new array on every call, so a caller that changes it does not change what
		// others get.
		return AUTO_ACTIVATION_CHARS.toCharArray();
	}
}
