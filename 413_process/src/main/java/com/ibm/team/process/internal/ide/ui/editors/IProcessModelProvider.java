package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

/**
 * Providing editor models to the editor action actors
 */
public interface IProcessModelProvider {

    /**
     * @return {@link ProcessStateModelHandle} for active state
     */
    public abstract ProcessStateModelHandle getProcessStateEditorModel();

    /**
     * @return {@link ProcessSpecificationEditorModel} for active specification
     */
    public abstract ProcessSpecificationEditorModel getProcessSettingsEditorModel();

}
