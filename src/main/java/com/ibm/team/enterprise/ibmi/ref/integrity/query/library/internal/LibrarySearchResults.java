/*
 * Result container for library searches that adds only the two messages shown when references are
 * or are not found. All other result handling is inherited.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.library.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;

import org.eclipse.search.ui.ISearchQuery;

/**
 * See getNoReferencesFoundLabel and getReferencesFoundLabel
 * 
 */
public class LibrarySearchResults extends ReferenceSearchResults {
    /**
     * LibrarySearchQuery.getSearchResult passes itself in here and keeps this single instance.
     */
    public LibrarySearchResults(ISearchQuery query) {
        super(query);
    }

    @Override
    public String getNoReferencesFoundLabel() {
        return Messages.results_message_no_ref_library_label;
    }

    @Override
    public String getReferencesFoundLabel() {
        return Messages.results_message_library_label;
    }

}
