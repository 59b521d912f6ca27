/*
 * Represents a translator system definition in the reference-integrity search tree. It supplies
 * translator icons for active and archived definitions and opens the definition in the system
 * definition editor.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.ref.integrity.Images;
import com.ibm.team.enterprise.ref.integrity.internal.search.SystemDefinitionTreeNode;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public class TranslatorTreeNode extends SystemDefinitionTreeNode
{
    public TranslatorTreeNode(Object value)
    {
        super(value);
    }
    
    @Override
    public Image getActiveImage()
    {
        // Drawn when the definition is active; archived definitions use getArchivedImage below.
        return Images.getTranslatorImage();
    }

    @Override
    public Image getArchivedImage()
    {
        return Images.getTranslatorArchivedImage();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.SystemDefinitionTreeNode#open(org.eclipse.ui.IWorkbenchSite)
     */
    @Override
    protected void open(IWorkbenchSite site)
    {
		// The definition's origin is cast to ITeamRepository, so a definition from any other
		// origin throws ClassCastException here.
		EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(), 
                (ITeamRepository)systemDefinition.getOrigin(), site.getPage());
    }

}
