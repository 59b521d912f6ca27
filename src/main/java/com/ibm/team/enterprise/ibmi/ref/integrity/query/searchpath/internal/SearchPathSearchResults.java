/*
 * Result container for search path searches that adds only the two messages shown when references
 * are or are not found. All other result handling is inherited.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.searchpath.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;

import org.eclipse.search.ui.ISearchQuery;

/**
 * See getNoReferencesFoundLabel and getReferencesFoundLabel
 * 
 */
public class SearchPathSearchResults extends ReferenceSearchResults {
    /**
     * SearchPathSearchQuery.getSearchResult passes itself in here and keeps this single instance.
     */
    public SearchPathSearchResults(ISearchQuery query) {
        super(query);
    }

    @Override
    public String getNoReferencesFoundLabel() {
        return Messages.results_message_no_ref_search_path_label;
    }

    @Override
    public String getReferencesFoundLabel() {
        return Messages.results_message_search_path_label;
    }

}
