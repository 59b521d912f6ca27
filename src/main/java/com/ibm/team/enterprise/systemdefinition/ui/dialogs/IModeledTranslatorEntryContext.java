package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;

/**
 * Provides context information for an ITranslatorEntry
 * to assist callers in fetching referenced models. The implementors
 * of this interface are responsible for working out how to 
 * get the models from information they have on hand.
 * 
 *
 */
public interface IModeledTranslatorEntryContext extends ITranslatorEntryContext {

	/**
	 * Returns the model-package entry. Prefer it over the deprecated getTranslatorEntry, which may
	 * return null.
	 */
	public ITranslatorEntry getModeledTranslatorEntry();

}
