/*
 * Serves as the editor input that opens the data set definition editor and holds the definition
 * being edited. initializeEditorInput either records an existing definition or, when given null,
 * creates a new one for the input's project area. In both cases it sets the inherited
 * new-definition flag, which the editor reads in init.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class DataSetDefinitionEditorInput extends AbstractEditorInput {

    private ISystemDefinition fDatasetDefinition;

    public DataSetDefinitionEditorInput(ISystemDefinition input,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(input, projectArea);
    }
    
    public DataSetDefinitionEditorInput(ISystemDefinition input,
            IProjectAreaHandle projectArea, AbstractEnterpriseExtensionsNode node)
            throws TeamRepositoryException {
        super(input, projectArea, node);
    }

    @Override
    public String getEditorId() {
        // The editor id returned here is the one the workbench uses to pick the editor for this
        // input.
        return "com.ibm.team.enterprise.zos.systemdefinition.ui.editors.dataSetDefinitionEditor"; //$NON-NLS-1$
    }

    public ISystemDefinition getSystemDefinition() {
        return fDatasetDefinition;
    }

    public void initializeEditorInput(ISystemDefinition cd) {
        fDatasetDefinition = cd;
        // A null definition means a new one. A new item is created for the project area with usage
        // type 0 and the DSN prefix option turned on.
        if (fDatasetDefinition == null) {
            fIsNewSystemDefinition = true;
            fDatasetDefinition = (ISystemDefinition) IDataSetDefinition.ITEM_TYPE.createItem();
            fDatasetDefinition.setProjectArea(getProjectArea());
            ((IDataSetDefinition) fDatasetDefinition).setUsageType(0);
            ((IDataSetDefinition) fDatasetDefinition).setPrefixDSN(true);
        } else {
            // A non-null definition is treated as already stored.
            fIsNewSystemDefinition = false;
        }
    }
}
