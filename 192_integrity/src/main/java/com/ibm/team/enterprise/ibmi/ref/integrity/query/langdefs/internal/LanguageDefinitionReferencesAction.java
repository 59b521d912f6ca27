/*
 * Plugs the language-definition search query and retarget dialog wrapper into the shared
 * ReferencesAction.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

public class LanguageDefinitionReferencesAction extends ReferencesAction {

	private LanguageDefinitionRetargetDialogWrapper wrapper;
	
	public LanguageDefinitionReferencesAction() {}

  
	protected IReferenceSearchQuery getQuery() {
		return new LanguageDefinitionSearchQuery();
	}

	
	/**
	 * The wrapper is created on the first call and reused afterwards, so each action instance
	 * holds at most one.
	 */
	protected IRetargetDialogWrapper getRetargetDialogWrapper() {
		if (wrapper == null) {
			wrapper = new LanguageDefinitionRetargetDialogWrapper();
		}
		return wrapper;
	}


	public String getActionForID() {
		return null;
	}
}
