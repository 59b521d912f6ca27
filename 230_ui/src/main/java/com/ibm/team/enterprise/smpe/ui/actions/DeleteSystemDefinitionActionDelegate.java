/*
 * Deletes the function and version definitions chosen in a workbench selection from the
 * repository, acting as the delete step of the system definition delete action base class.
 * selectionChanged stores the raw selection that performAction later filters down to system
 * definitions, and setNodeSelection stores the tree node selection used to refresh the parent
 * function definitions node after a delete. removeSystemDefinitions runs every delete through one
 * model client for the repository given to the constructor, drops cached function data for the
 * project area, and skips items that are already gone.
 */
package com.ibm.team.enterprise.smpe.ui.actions;

import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.smpe.ui.domain.FunctionDefinitionNodeEE;
import com.ibm.team.enterprise.smpe.ui.domain.FunctionDefinitionsNodeEE;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.AbstractDeleteSystemDefinitionActionDelegate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteSystemDefinitionActionDelegate extends AbstractDeleteSystemDefinitionActionDelegate implements IObjectActionDelegate
{
    /**
     * Raw selection from selectionChanged; performAction casts it to IStructuredSelection, so a
     * structured selection must arrive before the action runs.
     */
    private ISelection             selection;
    /**
     * Tree node selection from setNodeSelection; removeSystemDefinitions reads its first element
     * to find the parent node to refresh.
     */
    private IStructuredSelection   nodeSelection;
    /**
     * Same repository serves the model client and the item cache lookups and evictions.
     */
    private final ITeamRepository teamRepository;
    
    public DeleteSystemDefinitionActionDelegate(ITeamRepository teamRepository)
    {
    	this.teamRepository = teamRepository;
    }

    /**
     * Supplies the text asking the user to confirm the delete.
     */
    protected String getConfirmationMessage()
    {
        return Messages.DeleteSystemDefinitionActionDelegate_Confirm_Delete;

    }

    /**
     * Names the job; the same message also labels the progress task in removeSystemDefinitions.
     */
    protected String getJobLabel()
    {
        return Messages.DeleteSystemDefinitionActionDelegate_Label_Job;
    }

    @Override
    protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Only elements that are ISystemDefinition are kept, so other selected objects are skipped
        // and an empty result still begins and ends a progress task of size zero.
        List<ISystemDefinition> selectedSystemDefinitions = new ArrayList<ISystemDefinition>();
        Object element;
        IStructuredSelection selection = (IStructuredSelection) this.selection;
        for (Iterator iterator = selection.iterator(); iterator.hasNext();)
        {
            element = iterator.next();
            if (element instanceof ISystemDefinition)
            {
                selectedSystemDefinitions.add((ISystemDefinition) element);
            }
        }
        removeSystemDefinitions(selectedSystemDefinitions, progressMonitor);
    }

    /**
     * Resolves the system definition to be a function definition or version definition and removes it from the
     * repository.
     * 
     * @param systemDefinitions
     * @param progressMonitor 
     */
    private void removeSystemDefinitions(List<ISystemDefinition> systemDefinitions, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Task total is the definition count, for example three selected definitions give a total
        // of 3.
        progressMonitor.beginTask(Messages.DeleteSystemDefinitionActionDelegate_Label_Job, systemDefinitions.size());
        try
        {
        	// One client is looked up for the whole batch and reused for every delete.
        	ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
            for (ISystemDefinition systemDefinition : systemDefinitions)
            {
                // An ItemNotFoundException, as for a definition already removed, is swallowed and
                // the loop moves on to the next one; other repository errors end the loop and
                // propagate.
                try
                {
                    // Function definitions get three steps in order: the server delete, a tree
                    // refresh, then cache eviction.
                    if (systemDefinition instanceof IFunctionDefinitionHandle)
                    {
                        client.deleteSystemDefinition(systemDefinition, progressMonitor);
                        // Only the first selected node is checked, so when several nodes are
                        // selected just the parent of the first one is refreshed.
                        if (nodeSelection.getFirstElement() instanceof FunctionDefinitionNodeEE)
						{
							FunctionDefinitionNodeEE functionDefinitionNode = (FunctionDefinitionNodeEE) nodeSelection.getFirstElement();
							final FunctionDefinitionsNodeEE functionDefinitionsNode = (FunctionDefinitionsNodeEE) functionDefinitionNode.getParent();
							if (functionDefinitionsNode != null)
							{
								// The tree viewer update is posted to the SWT display thread
								// without waiting, so the delete loop goes on while the refresh is
								// queued.
								Display.getDefault().asyncExec(new Runnable()
								{
									public void run()
									{
										((EnterpriseExtensionsDomainContentProvider)functionDefinitionsNode
											.getDomain().getContentProvider())
											.updateTreeViewer(functionDefinitionsNode);
									}
								});
							}
						}
                        // Removes the cached function entry for the definition's project area so
                        // later reads go back to the repository.
                        if (ItemCacheFactory.containsFunction(teamRepository, systemDefinition.getProjectArea()))
                        {
                            ItemCacheFactory.deleteFunction(teamRepository, systemDefinition.getProjectArea());
                        }
                    }
                    // Version definitions are only deleted; no tree refresh or cache eviction
                    // follows.
                    if (systemDefinition instanceof IVersionDefinitionHandle)
                    {
                        client.deleteSystemDefinition(systemDefinition, progressMonitor);
                    }
                }
                catch (ItemNotFoundException e)
                {
                }
            }
        }
        finally
        {
        	// Runs in finally so the progress task ends even when a delete throws.
        	progressMonitor.done();
        }
    }

    /**
     * Stored without a type check; the cast happens later in performAction.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        this.selection = selection;
    }

    /**
     * The target part is not needed by this delegate.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }
    
    /**
     * Hands the selection to the base class and keeps its own copy for the refresh in
     * removeSystemDefinitions.
     */
    public void setNodeSelection(IStructuredSelection selection)
    {
    	super.setNodeSelection(selection);
    	this.nodeSelection = selection;
    }

}
