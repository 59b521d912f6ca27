/*
 * Wires the reference search for z/OS translators into the shared references action. It supplies a
 * fresh TranslatorSearchQuery on each call and one TranslatorRetargetDialogWrapper for choosing a
 * replacement translator.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

/**
 * Action to trigger the query for system definitions that reference a particular system definition.
 */
public class TranslatorReferencesAction extends ReferencesAction {
	/**
	 * Created on the first getRetargetDialogWrapper call and reused afterwards.
	 */
	private TranslatorRetargetDialogWrapper wrapper;

	@Override
	protected IReferenceSearchQuery getQuery() {
		return new TranslatorSearchQuery();
	}

	@Override
	protected IRetargetDialogWrapper getRetargetDialogWrapper(){
		if(wrapper == null){
			wrapper = new TranslatorRetargetDialogWrapper();
		}
		
		return wrapper;
	}

	@Override
	public String getActionForID() {
		return null;
	}
}
