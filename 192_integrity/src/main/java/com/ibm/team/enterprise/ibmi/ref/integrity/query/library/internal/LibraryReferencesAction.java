/*
 * Plugs library-specific parts into the generic references action. Each call to getQuery builds a
 * fresh LibrarySearchQuery, while the retarget dialog wrapper is created on first use and then
 * reused.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.library.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

/**
 * Special references action that searches for Library references
 * 
 */
public class LibraryReferencesAction extends ReferencesAction {

    /**
     * Created lazily by getRetargetDialogWrapper and kept for the lifetime of this action.
     */
    private LibraryRetargetDialogWrapper wrapper;

    @Override
    protected IReferenceSearchQuery getQuery() {
        return new LibrarySearchQuery();
    }

    @Override
    protected IRetargetDialogWrapper getRetargetDialogWrapper() {
        if (wrapper == null) {
            wrapper = new LibraryRetargetDialogWrapper();
        }
        return wrapper;
    }

    @Override
    public String getActionForID() {
        return null;
    }

}
