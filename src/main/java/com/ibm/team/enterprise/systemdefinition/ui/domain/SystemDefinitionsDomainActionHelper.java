/*
 * Adds an edit action to the context menu of a single selected enterprise extensions node; the
 * action opens the system definition mapping editor for that node's repository. contributeActions
 * runs the inherited contributions first. When exactly one node is selected, it resolves the
 * project area from the node's subtree root and appends the action to the open group. The menu
 * manager, selection and part site fields it reads are not declared here, so they come from the
 * superclass, which the constructor fills.
 */
package com.ibm.team.enterprise.systemdefinition.ui.domain;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.ui.editors.SystemDefinitionMappingEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

public class SystemDefinitionsDomainActionHelper extends EnterpriseExtensionsDomainActionHelper
{

    public SystemDefinitionsDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection, IWorkbenchPartSite partSite)
    {
        super(menuManager, selection, partSite);
    }

    @Override
    public void contributeActions()
    {
        // Inherited contributions are added before the early return, so they appear even for an
        // empty selection.
        super.contributeActions();

        if (fSelection.isEmpty())
        {
            return;
        }

        Object firstElement = fSelection.getFirstElement();
        // Multi-selections and non-node elements get no edit action; for example, two selected
        // nodes fail the size check.
        if (fSelection.size() == 1 && firstElement instanceof AbstractEnterpriseExtensionsNode)
        {
            contributeSystemDefinitionsNodeActions((AbstractEnterpriseExtensionsNode) firstElement);
        }
    }

    /**
     * Creates a set of actions that are valid for the selected node and adds them to the menu manager
     * 
     * @param selectedNode
     *            the selected node
     */
    private void contributeSystemDefinitionsNodeActions(AbstractEnterpriseExtensionsNode selectedNode)
    {
        Object rootObject = selectedNode.getDomainSubtreeRoot().getCategoryElement();
        // A team-area root is replaced by its owning project area, so the cast below holds only
        // when the root is a team area or a project area handle; anything else throws
        // ClassCastException.
        if (rootObject instanceof ITeamArea)
        {
            rootObject = ((ITeamArea) rootObject).getProjectArea();
        }

        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) rootObject;

        fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                                   getEditSystemDefinitionMappingAction(projectAreaHandle));
    }

    /**
     * 
     * @param projectAreaHandle
     *            The project area of the selected node
     * @return the action that opens the system definition mapping editor
     */
    protected Action getEditSystemDefinitionMappingAction(IProjectAreaHandle projectAreaHandle)
    {
        return new Action(Messages.SystemDefinitionMappingDomain_EDIT_ACTION_LABEL)
        {
            SystemDefinitionMappingEditorInput  input = null;

            @Override
            public void run()
            {
                // The repository is taken from the handle's origin when the action runs, not when
                // the menu is built; projectAreaHandle is captured by the anonymous class, so it
                // must stay effectively final.
                ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
                
                IWorkbenchPage page = fPartSite.getPage();

                // Without an active page, nothing opens and the action does nothing.
                if (page != null)
                {
                    try
                    {
                        // A new input is built on every run and stored in the field. Any exception
                        // from building it or opening the editor is logged rather than thrown out
                        // of run.
                        input = new SystemDefinitionMappingEditorInput(teamRepository);
                        page.openEditor(input, input.getEditorId());
                    }
                    catch (Exception e)
                    {
                        Activator.log(e);
                    }
                }
            }
        };
    }
}
