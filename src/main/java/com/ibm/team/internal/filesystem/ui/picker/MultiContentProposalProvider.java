/*
 * Supplies field-assist proposals from a fixed list of strings, matching them by case-insensitive
 * prefix against the text at the cursor. Without a separator, the whole text before the cursor is
 * the prefix. With a separator, only the segment around the cursor is completed: the text before
 * and after it is kept, and values already present in the field are not offered again.
 * getProposals loops over fProposals, so setProposals must be called first.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class MultiContentProposalProvider implements IContentProposalProvider {
    private String fSeparator;
    private String[] fProposals;

    private static class SimpleContentProposal implements IContentProposal {
        private String fProposal;
        private String fPrefix;
        private String fSuffix;

        public SimpleContentProposal(String proposal, String prefix,
                String suffix) {
            fProposal = proposal;
            fPrefix = prefix;
            fSuffix = suffix;
        }

        public String getContent() {
            // The content is rebuilt from three parts. For example, prefix "ab, " plus proposal
            // "cat" plus suffix " ,ef" gives "ab, cat ,ef".
            return new StringBuilder(String.valueOf(fPrefix)).append(fProposal).append(fSuffix)
                    .toString();
        }

        public int getCursorPosition() {
            // Places the cursor just after the inserted proposal and before the kept suffix, so in
            // the example above it lands at 4 + 3 = 7.
            return fPrefix.length() + fProposal.length();
        }

        public String getDescription() {
            return null;
        }

        public String getLabel() {
            return fProposal;
        }

    }

    public void setSeparator(String separator) {
        fSeparator = separator;
    }

    public void setProposals(String[] proposals) {
        fProposals = proposals;
    }

    public IContentProposal[] getProposals(String contents, int position) {
        if (fSeparator != null) {
            return handleMultiValueProposals(contents, position);
        }
        // In single-value mode the trimmed text before the cursor is the prefix, nothing is kept
        // around it, and nothing is filtered.
        String proposalPrefix = contents.substring(0, position).trim();
        return handleSingleValueProposals(proposalPrefix, "", "", Collections.emptyList()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private IContentProposal[] handleMultiValueProposals(String contents, int position) {
        String contentPrefix = createContentPrefix(contents, position);
        String contentSuffix = createContentSuffix(contents, position);
        String proposalPrefix = createProposalPrefix(contents, position);

        // String.split treats the separator as a regular expression. Every trimmed segment,
        // including the one being typed, goes into the filter.
        String[] parts = contents.split(fSeparator);
        ArrayList<String> filter = new ArrayList<String>();
        for (String part : parts) {
            filter.add(part.trim());
        }
        return handleSingleValueProposals(proposalPrefix, contentPrefix, contentSuffix, filter);
    }

    private String createContentPrefix(String contents, int position) {
        int end= getProposalStartIndex(contents, position);
        return contents.substring(0, end);
    }
    
    private String createProposalPrefix(String contents, int position) {
        int start= getProposalStartIndex(contents, position);
        // Handles a separator at index 0 with the cursor at 0. For ",a" at position 0, the start
        // index is 1, which is clamped to 0, giving an empty prefix.
        return contents.substring(start > position ? position : start, position).trim();
    }
    
    private String createContentSuffix(String contents, int position) {
        // For "ab, cd ,ef" with separator "," and position 5, the next separator is at 7. Backing
        // over the space gives 6, so the suffix is " ,ef" and the "d" after the cursor is
        // replaced.
        int rightBound= contents.indexOf(fSeparator, position);
    
        int start= rightBound > - 1 ? rightBound : contents.length();
        
        while(start > 0 && Character.isWhitespace(contents.charAt(start - 1))) {
            start--;
        }
        
        return contents.substring(start);
    }
    
    private int getProposalStartIndex(String contents, int position) {
        // Searching from position - 1 stops a separator that starts exactly at the cursor from
        // counting as the left bound.
        int leftBound= contents.lastIndexOf(fSeparator, position > 0 ? position-1 : position);
    
        int start= leftBound > -1 ? leftBound + 1 : 0;
    
        // Leading spaces are skipped. In the example the separator at 2 gives 3, the space moves
        // it to 4, so the content prefix is "ab, " and the proposal prefix is "c".
        while (start < position && Character.isWhitespace(contents.charAt(start))) {
            start++;
        }
        return start;
    }

    private IContentProposal[] handleSingleValueProposals(String proposalPrefix, String contentPrefix, String contentSuffix, Collection<String> filter) {
        ArrayList<IContentProposal> list = new ArrayList<IContentProposal>();

        for (String proposal : fProposals) {
            // A proposal must be strictly longer than the prefix, so an exact match is never
            // offered. The prefix test ignores case, but the filter test is an exact,
            // case-sensitive match.
            if (proposal.length() > proposalPrefix.length()
                    && proposal.substring(0, proposalPrefix.length()).equalsIgnoreCase(proposalPrefix)
                    && !filter.contains(proposal)) {
                list.add(new SimpleContentProposal(proposal, contentPrefix, contentSuffix));
            }
        }

        return list.toArray(new IContentProposal[list.size()]);
    }
}
