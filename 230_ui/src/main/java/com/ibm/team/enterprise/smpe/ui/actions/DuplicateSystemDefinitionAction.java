/*
 * Menu action that opens the duplicate dialog for one system definition node and, when the user
 * confirms, starts a job that copies the definition under the name and id typed in the dialog.
 */
package com.ibm.team.enterprise.smpe.ui.actions;

import com.ibm.team.enterprise.smpe.ui.dialogs.DuplicateSystemDefinitionDialog;
import com.ibm.team.enterprise.smpe.ui.elements.DuplicateSystemDefinitionJob;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Provide the ability to duplicate a function definition or         
 * version definition.
 */

public class DuplicateSystemDefinitionAction extends Action
{
    private final AbstractEnterpriseExtensionsSystemDefinitionNode node;
    private final IWorkbenchPartSite site;
    /**
     * Static, so each new instance replaces the handle for all instances and run uses the one from
     * the action built most recently.
     */
    private static IProjectAreaHandle projectAreaHandle;

    public DuplicateSystemDefinitionAction(AbstractEnterpriseExtensionsSystemDefinitionNode node, IWorkbenchPartSite site, IProjectAreaHandle projectAreaHandle)
    {
        super(Messages.DuplicateSystemDefinitionAction_Dialog_Label_Action);
        this.node = node;
        this.site = site;
        DuplicateSystemDefinitionAction.projectAreaHandle = projectAreaHandle;
    }

	@Override
    public void run()
    {
		
        DuplicateSystemDefinitionDialog dialog = new DuplicateSystemDefinitionDialog(site.getShell(), node);
        // Any result other than OK, such as cancel, does nothing.
        if (dialog.open() == Window.OK)
        {
	        	
        	// Name and id are read from the dialog after it has closed with OK.
        	DuplicateSystemDefinitionJob job = new DuplicateSystemDefinitionJob(node, projectAreaHandle, dialog.getName(), dialog.getId());
            job.scheduleAndUpdateUI();
            
        }
 
    }

}
