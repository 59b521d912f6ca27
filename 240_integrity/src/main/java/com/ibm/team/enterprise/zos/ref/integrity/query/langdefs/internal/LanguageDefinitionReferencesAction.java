/*
 * Wires the reference search for z/OS language definitions into the shared references action. It
 * supplies a fresh LanguageDefinitionSearchQuery on each call and one
 * LanguageDefinitionRetargetDialogWrapper for choosing a replacement language definition.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

/**
 * Action to trigger the query for system definitions that reference a particular system definition.
 */
public class LanguageDefinitionReferencesAction extends ReferencesAction {
	/**
	 * Created on the first getRetargetDialogWrapper call and then reused for the rest of this
	 * action's life.
	 */
	private LanguageDefinitionRetargetDialogWrapper wrapper;

	@Override
	protected IReferenceSearchQuery getQuery() {
		return new LanguageDefinitionSearchQuery();
	}

	@Override
	protected IRetargetDialogWrapper getRetargetDialogWrapper(){
		if(wrapper == null){
			wrapper = new LanguageDefinitionRetargetDialogWrapper();
		}
		
		return wrapper;
	}

	@Override
	public String getActionForID() {
		return null;
	}
		
	

}
