/*
 * Base for folder nodes under a DomainSubtreeRoot. Subclasses supply the label and image, while
 * the base resolves the project area, and from it the repository, out of the root's category
 * element.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;

public abstract class AbstractLanguageDefinitionItemFolderNode
{

    private DomainSubtreeRoot           fParent;

    public AbstractLanguageDefinitionItemFolderNode(DomainSubtreeRoot parent)
    {
        fParent = parent;
    }

    public abstract String getLabel();

    public ITeamRepository getTeamRepository()
    {
        return (ITeamRepository) getProjectArea().getOrigin();
    }

    public IProjectAreaHandle getProjectArea() {
        // A team area is replaced by its project area; any other category is cast straight to a
        // project area handle, so a category of another type throws ClassCastException.
        Object category = fParent.getCategoryElement();
        if (category instanceof ITeamArea) {
            category = ((ITeamArea) category).getProjectArea();
        }
        return (IProjectAreaHandle) category;
    }

    public abstract Image getImage();

}
