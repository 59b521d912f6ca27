/*
 * Offers one completion proposal for each of four text-format tokens (bold, italics, underline,
 * strike-out), and each proposal inserts the token's wiki marker twice.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class FormatsProposalComputer extends WikiProposalComputer implements IContentAssistProposalsComputer {

	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		final int offset = context.getOffset();

		final Token[] formats= new Token[]{
				Token.BOLD,
				Token.ITALICS,
				Token.UNDERLINE,
				Token.STRIKE_OUT
		};

		String prefix= context.getPrefix();

		ArrayList<ICompletionProposal> result= new ArrayList<ICompletionProposal>();
		for (Token token : formats) {
			String replaceStr= token.wiki + token.wiki;
			int replaceOffset= offset;
			int replaceLength= 0;
			// If the typed prefix is the start of the marker, the proposal replaces that prefix:
			// with a 1-character prefix at offset 10, replacement starts at 9 with length 1.
			// Otherwise the text goes in at the caret and nothing is replaced. An empty prefix
			// always matches but changes nothing.
			if (token.wiki.startsWith(prefix)) {
				replaceOffset-= prefix.length();
				replaceLength= prefix.length();
			}
			result.add(new WikiCompletionProcessor.TokenBasedProposal(token, null, replaceStr, replaceOffset, replaceLength, token.wiki.length()));
		}
		return result;
	}

}
