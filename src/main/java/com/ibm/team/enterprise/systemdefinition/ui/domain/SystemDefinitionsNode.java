/*
 * Tree node for system definitions that supplies its icon, label and operation id, and fills its
 * context menu. For a non-empty selection, it builds a SystemDefinitionsDomainActionHelper with
 * the site of the domain's workbench part, lets it add its actions, and then runs the inherited
 * menu contribution.
 */
package com.ibm.team.enterprise.systemdefinition.ui.domain;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class SystemDefinitionsNode extends AbstractEnterpriseExtensionsNode
{	
    public Image getIcon() {
    	return Activator.getImage("icons/obj16/system_definitions_obj.gif"); //$NON-NLS-1$
    }
    
    public String getLabel() {
    	return Messages.System_Definitions_label;
    }
    
    protected String[] getOperationIds()
    {
        return new String[] {"com.ibm.teamz.langdef.systemDefinitionsNode"};       //$NON-NLS-1$
    }

    @Override
    public void contributeContextMenuActions(IMenuManager menu, IStructuredSelection selection)
    {
        if (selection.isEmpty())
        {
            return;
        }

        // The site is looked up through the subtree root's domain at menu time, so the node must
        // already belong to a domain with a workbench part.
        SystemDefinitionsDomainActionHelper systemDefinitionsDomainActionHelper = new SystemDefinitionsDomainActionHelper(menu, selection, this.getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());

        systemDefinitionsDomainActionHelper.contributeActions();
        // The helper's entries are appended before the superclass adds its own.
        super.contributeContextMenuActions(menu, selection);
    }
}
