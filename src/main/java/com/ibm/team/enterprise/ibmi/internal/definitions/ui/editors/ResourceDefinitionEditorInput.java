package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Takes an existing IBMi resource Definition or creates a new Definition as the editor
 * input. The SystemDefinitionEditor extracts the definition from the input to be
 * displayed/edited.
 * 
 */
public class ResourceDefinitionEditorInput extends AbstractEditorInput {
	
	// the IBMi resource definition being edited
	private IIBMiResourceDefinition fResourceDefinition;
	
	// indicates the resource definition's type
	private int resourceType;
    
    /**
	 * Construct the editor input 
	 * @param resourceDef The IIBMiResourceDefinition attached to the input. If the param is null, we create a new one
	 * @param resourceDefType usageType to go with IResourceDefinition
     * @param projectArea The IProjectAreaHandle containing the ISystemDefinition being edited.
     *
     * @throws TeamRepositoryException If there is a failure fetching fProjectArea.
     */

    public ResourceDefinitionEditorInput( IIBMiResourceDefinition resourceDef, int resourceDefType, IProjectAreaHandle projectArea)
        throws TeamRepositoryException {
        
		super(resourceDef, projectArea);
		this.resourceType = resourceDefType;
		// fResourceDefinition must be set once super returns, or this throws NullPointerException.
		// The given type replaces any usage type the definition already had.
		this.fResourceDefinition.setUsageType(resourceDefType);
    }
    

	/**
	 * Construct the editor input 
	 * @param resourceDef The IIBMiResourceDefinition attached to the input. If the param is null, we create a new one
	 * @param resourceDefType usageType to go with IResourceDefinition
     * @param projectAreaHandle The IProjectAreaHandle containing the ISystemDefinition being edited.
	 * @param teamTreeNode The node the editor was opened from
     * @throws TeamRepositoryException If there is a failure fetching the project area.
	 */
	public ResourceDefinitionEditorInput( IIBMiResourceDefinition resourceDef, int resourceDefType, 
			IProjectAreaHandle projectAreaHandle, AbstractEnterpriseExtensionsNode teamTreeNode)
			throws TeamRepositoryException {

		super(resourceDef, projectAreaHandle, teamTreeNode);
		this.resourceType = resourceDefType;
		// The same rule applies here: the definition must be set after super, and its usage type
		// is replaced.
		this.fResourceDefinition.setUsageType(resourceDefType);
	}
    
    @Override
    public String getEditorId() {
        return "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.resourceDefinitionEditor"; //$NON-NLS-1$
    }

    public ISystemDefinition getSystemDefinition() {
        // This returns the held definition itself. The editor takes a working copy of it.
        return this.fResourceDefinition;
    }

    public void initializeEditorInput(ISystemDefinition systemDefinition) {

        // A null definition means a new one is created. Any type other than
        // IIBMiResourceDefinition throws ClassCastException.
        this.fResourceDefinition = (IIBMiResourceDefinition) systemDefinition;

        if (this.fResourceDefinition == null){
        	this.fIsNewSystemDefinition = true;

        	// usage type 1 is an existing library, 0 a target library
        	if (this.resourceType == 1){
            this.fResourceDefinition = (IIBMiResourceDefinition) IIBMiResourceDefinition.ITEM_TYPE.createItem();
            this.fResourceDefinition.setUsageType(1);
        	} else {
                this.fResourceDefinition = (IIBMiResourceDefinition) IIBMiResourceDefinition.ITEM_TYPE.createItem();
                this.fResourceDefinition.setUsageType(0);
        		
        	}
            // A new definition is tied to the input's project area.
            this.fResourceDefinition.setProjectArea(fProjectArea);
        } else {
            // A supplied definition, such as one just saved, marks the input as no longer new.
            this.fIsNewSystemDefinition = false;
        }
    }
}
