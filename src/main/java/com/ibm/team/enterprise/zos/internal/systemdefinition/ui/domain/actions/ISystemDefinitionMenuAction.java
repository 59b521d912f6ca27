/*
 * A menu action that, besides its part site, can be given the system definition it works on.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

public interface ISystemDefinitionMenuAction extends IMenuAction
{

    /**
     * Sets the System Definition
     * 
     * @param systemDefinition
     */
    public void setSystemDefinition(ISystemDefinition systemDefinition);
}
