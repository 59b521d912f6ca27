/*
 * Deletes the system definitions found in the workbench selection from the team repository given
 * at construction. selectionChanged keeps the latest selection, and performAction filters it down
 * to system definitions and removes them one at a time, with one progress unit per definition.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.AbstractDeleteSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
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
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteSystemDefinitionActionDelegate extends AbstractDeleteSystemDefinitionActionDelegate implements IObjectActionDelegate
{

    /**
     * Repository that every delete is sent to; fixed for the life of the delegate.
     */
    private final ITeamRepository fTeamRepository;
    /**
     * Last selection reported; performAction casts it to a structured selection, so it must be
     * set, and structured, before that call.
     */
    private ISelection fSelection;

    public DeleteSystemDefinitionActionDelegate(ITeamRepository teamRepository)
    {
        fTeamRepository = teamRepository;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    protected String getConfirmationMessage()
    {
        return Messages.DeleteLanguageDefinitionActionDelegate_0;
    }

    protected String getJobLabel()
    {
        return Messages.DeleteLanguageDefinitionActionDelegate_1;
    }

    protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        List<ISystemDefinition> selectedSystemDefinitions = new ArrayList<ISystemDefinition>();
        IStructuredSelection selection = (IStructuredSelection)fSelection;
        Iterator iter = selection.iterator();
        while (iter.hasNext())
        {
            Object element = iter.next();
            // Elements that are not system definitions are skipped, so a selection of three items
            // holding two definitions deletes two and starts a task of two units.
            if (element instanceof ISystemDefinition)
            {
                selectedSystemDefinitions.add((ISystemDefinition)element);
            }
        }
        removeSystemDefinitions(selectedSystemDefinitions, progressMonitor);

    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        fSelection = selection;
    }

    private void removeSystemDefinitions(List<ISystemDefinition> systemDefs, IProgressMonitor progressMonitor)
            throws TeamRepositoryException
    {
        progressMonitor.beginTask(Messages.DeleteLanguageDefinitionActionDelegate_1, systemDefs.size());
        try
        {
            for (ISystemDefinition systemDef : systemDefs)
            {
                ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(fTeamRepository);
                try
                {
                    // A definition already gone from the repository is ignored and the loop moves
                    // on; any other repository error stops the loop and propagates, leaving the
                    // later definitions undeleted.
                    client.deleteSystemDefinition(systemDef, progressMonitor);
                }
                catch (ItemNotFoundException ex)
                {
                    // ItemNotFoundExceptions are suppressed
                }
            }
        }
        finally
        {
            // Runs even when a delete throws, so the monitor is finished in every case.
            progressMonitor.done();
        }
    }

}
