/*
 * Supplies the translator-specific pieces of a reference search action. Each request for a query
 * gets a fresh TranslatorSearchQuery, while the retarget dialog wrapper is created on first
 * request and then reused for the life of the action instance.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

/**
 * IBMi version of the ReferenceAction class. Provides all needed extensions
 * for Translator references.
 * 
 */
public class TranslatorReferencesAction extends ReferencesAction {
    
    /**
     * Created lazily by getRetargetDialogWrapper and kept, so every later call returns the same
     * wrapper.
     */
    private TranslatorRetargetDialogWrapper wrapper;

	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction#getQuery()
     */
    @Override
    protected IReferenceSearchQuery getQuery() {
        // A new query object on each call, so no search state carries over between runs.
        return new TranslatorSearchQuery();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction#getRetargetDialogWrapper()
     */
    @Override
    protected IRetargetDialogWrapper getRetargetDialogWrapper() {
        if (null == wrapper) {
            wrapper = new TranslatorRetargetDialogWrapper();
        }
        return wrapper;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction#getActionForID()
     */
    @Override
    public String getActionForID() {
        return null;
    }
    
	
}
