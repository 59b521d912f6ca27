/*
 * Supplies wiki colour completion proposals by filling one fresh list through two static helpers
 * of WikiCompletionProcessor. The context must be a WikiContentAssistContext, or the cast throws
 * ClassCastException.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class WikiColorProposalComputer extends WikiProposalComputer {

	/**
	 * {@inheritDoc}
	 */
	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		ArrayList<ICompletionProposal> r = new ArrayList<ICompletionProposal>();
		// Runs first, so foreground proposals come before background ones in the returned list.
		WikiCompletionProcessor.computeForegroundProposals(r, (WikiCompletionProcessor.WikiContentAssistContext) context);
		WikiCompletionProcessor.computeBackgroundProposals(r, (WikiCompletionProcessor.WikiContentAssistContext) context);
		return r;
	}

}
