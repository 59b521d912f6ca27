/*
 * Supplies wiki attachment completion proposals by handing a fresh list to
 * WikiCompletionProcessor's static helper, which fills it. The context must be a
 * WikiContentAssistContext, or the cast throws ClassCastException.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class WikiAttachmentProposalComputer extends WikiProposalComputer {
    @Override
	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		ArrayList<ICompletionProposal> r = new ArrayList<ICompletionProposal>();
		WikiCompletionProcessor.computeAttachmentProposals(r, (WikiCompletionProcessor.WikiContentAssistContext) context);
		return r;
	}
}
