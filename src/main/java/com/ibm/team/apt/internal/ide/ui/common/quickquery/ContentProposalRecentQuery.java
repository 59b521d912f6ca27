/*
 * Offers a stored query string as a content proposal: it is both content and label, has no
 * description, and puts the cursor at its end.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import org.eclipse.jface.fieldassist.IContentProposal;

public class ContentProposalRecentQuery implements IContentProposal {

	private final String fRecentQuery;
	
	public ContentProposalRecentQuery(String recentQuery) {
		fRecentQuery = recentQuery;
	}
	
	public String getContent() {
		return fRecentQuery;
	}

	public String getLabel() {
		return fRecentQuery;
	}

	public String getDescription() {
		return null;
	}

	public int getCursorPosition() {
		return fRecentQuery.length();
	}

}
