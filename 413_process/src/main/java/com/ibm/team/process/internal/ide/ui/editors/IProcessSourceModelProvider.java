/*
 * Supplies the process specification source model and lets callers highlight a given element of
 * that model in the source view.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

/**
 * Provides access to the process specification source model
 */
public interface IProcessSourceModelProvider {
    ProcessSpecificationEditorModel getProcessSpecificationSourceModel();

    void selectAndReveal(AbstractElement elementToShow);
}
