/*
 * Adds a getter for the model-package ITranslatorEntry to the translator entry context.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;

public interface IModeledTranslatorEntryContext extends ITranslatorEntryContext {

	ITranslatorEntry getModeledTranslatorEntry();
}
