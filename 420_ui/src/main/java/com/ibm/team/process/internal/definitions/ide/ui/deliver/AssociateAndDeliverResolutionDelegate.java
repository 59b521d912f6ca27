package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.filesystem.ide.ui.process.DeliverOperationProblemResolution;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows.DeliverAndFixAction;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * DeliverReport Problem:  Deliver problem where you can both associate the WI and create the change set of the WI.
 */
public class AssociateAndDeliverResolutionDelegate extends DeliverOperationProblemResolution {

	/**
	 * Executes the resolution
	 * 
	 * @param shell
	 * @param operationData
	 * @param changeSets
	 * @param source
	 * @return boolean to indicate the re-evaluation. This defaults to "true".
	 */
	protected boolean execute(Shell shell, DeliverOperationData operationData, List changeSets, final IWorkspaceConnection source) {

		// Copies the selected change sets into a typed array; an empty list gives an empty array,
		// which is still handed to the action.
		final IChangeSet[] resolvedChangeSets = (IChangeSet[]) changeSets.toArray(new IChangeSet[0]);

		// Create the actual deliver action
		DeliverAndFixAction deliverAction = new DeliverAndFixAction(shell, resolvedChangeSets, source);
		// The work items are only linked during this deliver and are left unresolved.
		deliverAction.setResolveWorkItems(false);
		deliverAction.run();

		// The caller is always asked to re-evaluate the deliver, whether or not the action
		// finished.
		return true;
	}

	/**
	 * Offered only when no work item is linked yet and the advisor's requirement is not the
	 * comment value.
	 */
	public boolean mayBeApplicable(IAdvisorInfo problem) {
		Object object = problem.getProblemObject();
		if (object instanceof RequireWorkItemProblemObject) {
			RequireWorkItemProblemObject problemObject = (RequireWorkItemProblemObject) object;
			if (problemObject.getWorkItems().isEmpty() && !problemObject.getRequires().equals(RequireWorkItemAdvisor.VAL_COMMENT))
				return true;
		}
		return false;
	}

}
