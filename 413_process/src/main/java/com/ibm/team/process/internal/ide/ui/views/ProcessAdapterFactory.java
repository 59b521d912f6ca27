/*
 * Adapts process-related model objects to the interfaces the platform adapter mechanism asks for.
 * Requests for a menu operation target get a new target object chosen by the element's type. Team
 * members adapt to their contributor. Contributors, repositories and project areas each get a new
 * workbench adapter of the same type. Any other pairing of object and type yields null, which the
 * platform treats as no adapter.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.editors.TeamMember;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.part.IShowInTargetList;

public class ProcessAdapterFactory implements IAdapterFactory
{

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (adapterType == IMenuOperationTarget.class) {
			// The checks run in this order, so an element that is both a process area handle and a
			// process definition gets the process area target.
			if (adaptableObject instanceof IProcessAreaHandle) {
				return new ProcessAreaMenuOperationTarget();
			}
			else if (adaptableObject instanceof IProcessDefinition) {
				return new ProcessDefinitionMenuOperationTarget();
			}
			else if (adaptableObject instanceof IContributor) {
				return new ContributorMenuOperationTarget();
			}
		}
		if (adapterType == IContributor.class) {
			if (adaptableObject instanceof TeamMember) {
				// The contributor comes straight from the team member; no new object is created.
				return ((TeamMember)adaptableObject).getContributor();				
			}
		}
		if (adapterType == IWorkbenchAdapter.class) {
			if (adaptableObject instanceof IContributor || 
				adaptableObject instanceof ITeamRepository ||
				adaptableObject instanceof IProjectArea) {
				return new ProcessWorkbenchAdapter();
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList()
	{
		return new Class[] { IMenuOperationTarget.class, IShowInTargetList.class, IWorkbenchAdapter.class, IContributor.class};
	}
}
