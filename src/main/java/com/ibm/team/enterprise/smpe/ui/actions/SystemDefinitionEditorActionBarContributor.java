/*
 * Action bar contributor for the multi-page system definition editor that adds no actions.
 */
package com.ibm.team.enterprise.smpe.ui.actions;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class SystemDefinitionEditorActionBarContributor extends MultiPageEditorActionBarContributor
{

    public SystemDefinitionEditorActionBarContributor()
    {
        super();
    }

    /**
     * Empty, so switching editor pages leaves the action bars unchanged.
     */
    public void setActivePage(IEditorPart activeEditor)
    {
    }
}
