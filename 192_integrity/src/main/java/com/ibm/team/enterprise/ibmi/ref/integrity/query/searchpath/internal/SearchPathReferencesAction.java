/*
 * Plugs search-path parts into the generic references action. Each call to getQuery builds a fresh
 * SearchPathSearchQuery, while the retarget dialog wrapper is created on first use and then
 * reused.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.searchpath.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

/**
 * Special references action that searches for search path references
 * 
 */
public class SearchPathReferencesAction extends ReferencesAction {

    /**
     * Created lazily by getRetargetDialogWrapper and kept for the lifetime of this action.
     */
    private SearchPathRetargetDialogWrapper wrapper;

    @Override
    protected IReferenceSearchQuery getQuery() {
        return new SearchPathSearchQuery();
    }

    @Override
    protected IRetargetDialogWrapper getRetargetDialogWrapper() {
        if (wrapper == null) {
            wrapper = new SearchPathRetargetDialogWrapper();
        }
        return wrapper;
    }

    @Override
    public String getActionForID() {
        return null;
    }

}
