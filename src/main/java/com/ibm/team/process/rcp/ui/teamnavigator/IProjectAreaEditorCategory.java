package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.process.common.IProjectArea;

/**
 * Returns the {@link IProjectArea} this category refers to.
 */
public interface IProjectAreaEditorCategory extends
        IProcessAreaEditorCategory
{
    /**
     * Typed project area getter, alongside the inherited getProcessArea.
     */
    public IProjectArea getProjectArea();
}
