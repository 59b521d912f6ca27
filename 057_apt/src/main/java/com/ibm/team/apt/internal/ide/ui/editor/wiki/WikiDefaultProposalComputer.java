/*
 * Chooses which groups of wiki proposals to compute, based on the partition set at construction,
 * and returns them in one list in call order. Heading partitions get heading tokens only. Bullet
 * and numbered list partitions get their own list kind first, then the other list kind, emphasis
 * formats and code. Every other partition gets formats, headings, bullets, numbered items, a
 * horizontal line and code. The context is cast to
 * WikiCompletionProcessor.WikiContentAssistContext, so it must come from that processor's
 * createContext.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.internal.wiki.transformer.Tokens;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class WikiDefaultProposalComputer extends WikiProposalComputer {

	private final WikiPartitionScanner.Partitions fPartition;
	
	public WikiDefaultProposalComputer(final WikiPartitionScanner.Partitions partition) {
		fPartition = partition;
	}
	
	/**
	 * A fresh list is built on each call; it may be empty when no token matches the prefix or
	 * caret position.
	 */
	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		// Partitions are compared by their id strings, not by identity.
		if (WikiPartitionScanner.Partitions.HEADING.id.equals(fPartition.id)) {
			WikiCompletionProcessor.computeProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context, Tokens.HEADINGS);
		} else if (WikiPartitionScanner.Partitions.BULLET_LIST.id.equals(fPartition.id)) {
			WikiCompletionProcessor.computeBulletProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeNumberedProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeFormatsProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeCodeProposal(result, (WikiCompletionProcessor.WikiContentAssistContext) context);
		} else if (WikiPartitionScanner.Partitions.NUMBERED_LIST.id.equals(fPartition.id)) {
			WikiCompletionProcessor.computeNumberedProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeBulletProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeFormatsProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeCodeProposal(result, (WikiCompletionProcessor.WikiContentAssistContext) context);
		} else {
			WikiCompletionProcessor.computeFormatsProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeProposals(result, (WikiCompletionProcessor.WikiContentAssistContext) context, Tokens.HEADINGS);
			WikiCompletionProcessor.computeBulletProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			WikiCompletionProcessor.computeNumberedProposals(result,(WikiCompletionProcessor.WikiContentAssistContext) context);
			// The horizontal line goes through computeProposals, so with an empty prefix it
			// appears only at column 0.
			WikiCompletionProcessor.computeProposals(result, (WikiCompletionProcessor.WikiContentAssistContext) context, Token.HORIZONTAL_LINE);			
			WikiCompletionProcessor.computeCodeProposal(result, (WikiCompletionProcessor.WikiContentAssistContext) context);
		}

		return result;
	}
	
}
