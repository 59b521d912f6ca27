/*
 * Base for wiki content-assist computers: session start and end do nothing, no error message is
 * reported, and the remaining work is left to subclasses.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;

public abstract class WikiProposalComputer implements IContentAssistProposalsComputer {

	public void sessionStarted() {
		// nothing
	}

	public void sessionEnded() {
		// nothing
	}

	public String getErrorMessage() {
		return null;
	}

}
