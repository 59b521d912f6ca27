/*
 * Supplies content-assist proposals for a quick-query field. It merges the recently used queries
 * that match the text left of the caret with the proposals the QuickQueryParser computes for the
 * same contents and caret position. addRecentQuery keeps recent queries with the most recent
 * first. Each getProposals call builds and sorts a fresh array, so recent-query proposals rank
 * ahead of QuickQueryProposal entries, and labels are compared by collation within each group.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.ui.IMemento;

public class QuickQueryProposalProvider implements IContentProposalProvider {
    
    /**
     * Orders proposals by category rank first and then by collated label; a proposal of any other
     * type ranks last.
     */
    private static class ProposalComparator implements Comparator<IContentProposal> {

        // for sorting, first category, within category alphabetically
        private final int CATEGORY_RECENT_USED= 0;
        private final int CATEGORY_FILTER_OPERATION= 1;
        private final int CATEGORY_OTHER= Integer.MAX_VALUE;
        
        private int category(IContentProposal proposal) {
            if (proposal instanceof ContentProposalRecentQuery) {
                return CATEGORY_RECENT_USED;
            } else if (proposal instanceof QuickQueryProposal) {
                return CATEGORY_FILTER_OPERATION;
            }
            return CATEGORY_OTHER;
        }

        public int compare(IContentProposal p1, IContentProposal p2) {
            int c1= category(p1);
            int c2= category(p2);
            
            if (c1 != c2) {
                // Every category is non-negative, so this subtraction cannot overflow; for example
                // 0 - 1 places a recent query before a filter operation.
                return c1 - c2;
            }
            
            return CollatorCache.getInstance().compare(p1.getLabel(), p2.getLabel());
        }
    }

    private final ProposalComparator fProposalComparator= new ProposalComparator();
    private static final int MAX_RECENT_QUERIES = 50;
    private final List<String> fRecentQueries= new LinkedList<String>();
    private final QuickQueryParser fQuickQueryParser;

    public QuickQueryProposalProvider(QuickQueryParser quickQueryParser) {
        this.fQuickQueryParser = quickQueryParser;
    }

    public void addRecentQuery(String recentFilter) {
        // A query already in the list is removed here and reinserted at the front, so it moves up
        // without duplicating and without trimming; only a new query can push out the entry at
        // index MAX_RECENT_QUERIES.
        if (!fRecentQueries.remove(recentFilter)) {
            //if hist is to large, remove oldest entry  
            if (fRecentQueries.size() > MAX_RECENT_QUERIES) {
                fRecentQueries.remove(MAX_RECENT_QUERIES);  
            }
        }
        fRecentQueries.add(0, recentFilter);
    }
    
    public void loadState(IMemento memento) {
    }

    public void saveState(IMemento memento) {
    }

    public IContentProposal[] getProposals(String contents, int position) {
        
        ArrayList<IContentProposal> proposals= new ArrayList<IContentProposal>();

        // Recent queries are matched only against the text left of the caret: for contents "owner"
        // at position 3 the matcher sees "own".
        ProposalMatcher queryMatcher= new ProposalMatcher(contents.substring(0, position));
        
        for (String query : fRecentQueries) {
            if (queryMatcher.matches(query)) {
                proposals.add(new ContentProposalRecentQuery(query));
            }
        }

        IContentProposal[] quickQueryProposals= fQuickQueryParser.getContentProposals(contents, position);
        // The parser may return null, which adds no parser proposals.
        if (quickQueryProposals != null) {
            for (IContentProposal proposal : quickQueryProposals) {
                proposals.add(proposal);
            }
        }
        
        IContentProposal[] elements= proposals.toArray(new IContentProposal[proposals.size()]);
        Arrays.sort(elements, fProposalComparator);
        return elements;
    }
}
