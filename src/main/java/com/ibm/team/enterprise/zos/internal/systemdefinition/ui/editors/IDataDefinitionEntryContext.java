/*
 * Supplies an editor with a data definition entry and a team repository through two getters.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry;
import com.ibm.team.repository.client.ITeamRepository;

@Deprecated
public interface IDataDefinitionEntryContext {

    @Deprecated
    IDataDefinitionEntry getEntry();

    /**
     * Unlike the interface and getEntry, this getter is not marked deprecated.
     */
    ITeamRepository getTeamRepository();

}
