/*
 * Filters a list of strings down to those that begin with the typed text, ignoring case, and wraps
 * each match as a JFace content proposal. getProposals passes the whole contents to matches(),
 * then wraps the result in getMatchingProposals, so the position argument plays no part.
 * setProposals swaps the array used by later lookups.
 */
package be.wellalix.ibs6.ort.common.content.assist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * This is to provide content-proposal feature for Combo and CCombo among others
 * 
 */
public class CommonContentProposalProvider implements IContentProposalProvider {

	private String[] proposals = null;

	public CommonContentProposalProvider(String[] proposals) {
		this.proposals = proposals;
	}

	public IContentProposal[] getProposals(String contents, int position) {
		List list = getMatchingProposals(proposals, contents);
		return (IContentProposal[]) list.toArray(new IContentProposal[list.size()]);
	}

	public void setProposals(String[] newList) {
		proposals = newList;
	}

	/**
	 * Each proposal's content is the full string, with the cursor placed after its last character
	 * and no label or description. For example, proposals {"EUR","Euro","USD"} and contents "eu"
	 * give EUR and Euro.
	 */
	protected List<IContentProposal> getMatchingProposals(String[] proposals, final String contents) {
		List list = new ArrayList();
		String[] possibleProposals = matches(proposals, contents);
		for (int i = 0; i < possibleProposals.length; i++) {
			final String proposal = possibleProposals[i];
			IContentProposal iContentProposal = new IContentProposal() {
				public String getContent() {
					return proposal;
				}

				public String getDescription() {
					return null;
				}

				public String getLabel() {
					return null;
				}

				public int getCursorPosition() {
					return proposal.length();
				}
			};
			list.add(iContentProposal);
		}
		return list;
	}

	/**
	 * An empty prefix keeps every entry, since every string starts with "". A null array, null
	 * entry or null prefix throws NullPointerException.
	 */
	private String[] matches(String[] proposals, String prefix) {
		List list = new ArrayList();
		for (int i = 0; i < proposals.length; i++) {
			if (startsWithIgnoreCase(proposals[i], prefix)) {
				list.add(proposals[i]);
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	private boolean startsWithIgnoreCase(String proposal, String prefix) {
		return ((proposal.toLowerCase()).startsWith(prefix.toLowerCase()));

	}
}
