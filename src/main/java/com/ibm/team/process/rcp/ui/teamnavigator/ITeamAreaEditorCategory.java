package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.process.common.ITeamArea;

/**
 * Returns the {@link ITeamArea} this category refers to.
 */
public interface ITeamAreaEditorCategory extends
        IProcessAreaEditorCategory
{
    /**
     * Typed team area getter, alongside the inherited getProcessArea.
     */
    public ITeamArea getTeamArea();
}
