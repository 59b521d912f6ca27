package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;

/**
 * Interface for classes that receive notifications of changes to the 
 * system definition workingCopy contained in the Eclipse UI.
 */
public interface ISysDefUIListener 
{
    /**
     * Receives the working copy as it stands after a change.
     */
    public void processEvent(ISystemDefinition systemDefCopy);
}
