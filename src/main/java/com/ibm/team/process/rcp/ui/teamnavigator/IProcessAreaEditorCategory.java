package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.process.common.IProcessArea;

/**
 * Returns the {@link IProcessArea} this category refers to.
 */
public interface IProcessAreaEditorCategory extends
        IProcessAreaCategory
{
    /**
     * Sub-interfaces add typed getters for project and team areas.
     */
    public IProcessArea getProcessArea();
}
