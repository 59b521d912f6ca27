/*
 * Builds completion proposals that replace both the prefix the user has already typed and any
 * selected text, so the proposal's start moves back by the prefix length and its replaced length
 * grows by the same amount.
 */
package com.ibm.team.process.ide.ui;

import com.ibm.team.process.internal.ide.ui.settings.assist.FilterableCompletionProposal;

/**
 * Completion proposal factory for process-specific auto-completion.
 */
public class ProcessCompletionProposalFactory {
    public static IProcessCompletionProposal createProposal(IProcessProposalContext context, String replacementText) {
        String prefix = context.getPrefixText();
        // For example, offset 20 with typed prefix "wor" gives a start of 17, and a selection
        // length of 0 becomes 3.
        int offset = context.getOffset() - prefix.length();
        int selectionLength = context.getSelectionLength() + prefix.length();
        return new FilterableCompletionProposal(replacementText, offset, selectionLength, replacementText.length());
    }

    public static IProcessCompletionProposal createProposal(IProcessProposalContext context, String replacementText, String displayText) {
        String prefix = context.getPrefixText();
        int offset = context.getOffset() - prefix.length();
        int selectionLength = context.getSelectionLength() + prefix.length();
        // Same range arithmetic as the two-argument form; displayText is also passed to the
        // proposal.
        return new FilterableCompletionProposal(replacementText, offset, selectionLength, replacementText.length(), null, displayText);
    }
}
