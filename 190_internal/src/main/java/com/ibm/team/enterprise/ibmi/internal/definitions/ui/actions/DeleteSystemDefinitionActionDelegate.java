/*
 * Deletes the system definitions a user has selected in the workbench. The workbench calls
 * selectionChanged, which keeps the latest selection in a field. Later the base class calls
 * performAction with a progress monitor. performAction filters that selection down to
 * ISystemDefinition elements and hands them to removeSystemDefinitions. That method deletes each
 * one through the model client for the repository given to the constructor.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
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
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The delete action for the SystemDefinition.
 */
public class DeleteSystemDefinitionActionDelegate extends AbstractDeleteSystemDefinitionActionDelegate implements IObjectActionDelegate {

	/**
	 * Latest selection passed to selectionChanged; performAction reads it, so it must be set
	 * before the action runs.
	 */
	private ISelection fSelection;
	
	/**
	 * Repository whose model client performs every deletion.
	 */
	private ITeamRepository fTeamRepository;

	/**
	 * Constructor required to set team repository. 
	 * 
	 * @param repository the team repository to be set.
	 */
	public DeleteSystemDefinitionActionDelegate(ITeamRepository repository) {
		fTeamRepository = repository;
	}


	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.actions.
	 * AbstractDeleteSystemDefinitionActionDelegate#getConfirmationMessage()
	 */
	@Override
	protected String getConfirmationMessage() {
		return Messages.DeleteLanguageDefinitionActionDelegate_0;
		
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.systemdefinition.ui.editors.actions.AbstractDeleteSystemDefinitionActionDelegate
	 */
	@Override
	protected String getJobLabel() {
		return Messages.DeleteLanguageDefinitionActionDelegate_1;
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.actions.
	 * AbstractDeleteSystemDefinitionActionDelegate#performAction()
	 */
	@Override
	protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		
		//obtain the system definitions to be deleted. Out of the selected elements, only system 
		//definitions will be added to the list.
		List<ISystemDefinition> selectedSystemDefinitions = new ArrayList<ISystemDefinition>();
		// The cast assumes the stored selection is structured; any other ISelection type throws
		// ClassCastException here.
		IStructuredSelection selection = (IStructuredSelection) fSelection;				
		Iterator iter = selection.iterator();
		
		while (iter.hasNext()) {
			Object element = iter.next();
			// Other element types are skipped, so a selection of three items holding one system
			// definition deletes only that one; with none, an empty list is passed on.
			if (element instanceof ISystemDefinition) {
				selectedSystemDefinitions.add((ISystemDefinition) element);
			}
		}
		 
		removeSystemDefinitions(selectedSystemDefinitions, progressMonitor);
	}

	public void selectionChanged(final IAction action, final ISelection selection) {
		
	fSelection = selection;	
	}
	
	
	private void removeSystemDefinitions(final List<ISystemDefinition> systemDefs,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {

		
		// Total work equals the number of definitions, e.g. 3 for three collected definitions; an
		// empty list begins a task of zero units.
		progressMonitor.beginTask(Messages.DeleteLanguageDefinitionActionDelegate_1, systemDefs.size());
		
		try {
			for (ISystemDefinition systemDef : systemDefs) {
				    ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) ClientFactory.getSystemDefinitionModelClient(fTeamRepository);
				
					try {
						client.deleteSystemDefinition(systemDef, progressMonitor);
					} catch (ItemNotFoundException e) {
						// already gone, nothing to delete
					}
					

				}
		}   finally {
				// Done in finally so the monitor is closed even when a deletion throws
				// TeamRepositoryException, which ends the loop and leaves later definitions
				// undeleted.
				progressMonitor.done();
			}
	}

	
}
