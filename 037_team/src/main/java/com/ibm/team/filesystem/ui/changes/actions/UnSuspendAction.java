/*
 * Resumes suspended activities by accepting their change sets back into workspaces. run keeps only
 * the suspended activities in the selection and passes them to resumeRemoteActivity, which queues
 * one repository operation. Inside that operation the activities are grouped by workspace sync
 * context. Each group is accepted with a warning handler for unchecked-in changes and a
 * RESUME-type dilemma handler that prefers each component's local namespace. Each group takes one
 * unit of progress.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UnSuspendAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// filter returns one set per requested class, so result[0] holds the elements that matched
		// the only class asked for.
		Set[] result = ComponentSyncUtil.filter(selection.toList(), new Class[] { ISuspendedRemoteActivity.class});
		resumeRemoteActivity(getContext(), result[0]);
	}

	public static void resumeRemoteActivity(final UIContext context, final Collection<ISuspendedRemoteActivity> activities) {
		final String opName = Messages.UnSuspendAction_0; 
		context.getUserOperationRunner().enqueue(
				opName,
				new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(activities)) {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						final Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(activities);
						// Total work equals the number of workspace contexts, and each loop pass
						// hands exactly one unit to acceptChanges through newChild(1).
						final SubMonitor progress = SubMonitor.convert(monitor, wscs.size());
						for (IWorkspaceSyncContext wsc : wscs) {
							// Only the activities belonging to this workspace context are accepted
							// in this pass.
							Collection<ISuspendedRemoteActivity> elements = ComponentSyncUtil.filter(activities, wsc);
							// Both handlers are created anew for each workspace, so the preferred
							// namespaces set on the dilemma handler cover this group only.
							WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(
									context,
									opName,
									Messages.UnSuspendAction_UNCHECKED_IN_CHANGES_MSG,
									Messages.UnSuspendAction_CHECK_IN_AND_RESUME,
									Messages.UnSuspendAction_RESUME);
							StandardAcceptDilemmaHandler dilemmaHandler = new StandardAcceptDilemmaHandler(context, opName, StandardAcceptDilemmaHandler.AcceptType.RESUME);
							dilemmaHandler.setPreferredNamespaces(computePreferredNamespaces(elements));
							List<ItemLocator<IChangeSet>> changeSets = AcceptChangeSetFromWildAction.extractChangeSets(elements);
							AcceptChangeSetFromWildAction.acceptChanges(warnWorkspaceUpdate, dilemmaHandler, changeSets, progress.newChild(1));
						}
					}
		});
	}

	/**
	 * Maps each activity's component to the local namespace of that activity's sync context. When
	 * two activities share a component, the later one's namespace replaces the earlier one.
	 * Elements that are not suspended activities are skipped by the instanceof check.
	 */
	private static Map<ItemId<IComponent>, ItemNamespace> computePreferredNamespaces(Collection<ISuspendedRemoteActivity> activities) {
		Map<ItemId<IComponent>, ItemNamespace> result = NewCollection.hashMap();
		for (Object next : activities) {
			if (next instanceof ISuspendedRemoteActivity) {
				IRemoteActivity activity = (IRemoteActivity) next;
				IComponentSyncContext context = activity.getActivitySource().getModel();
				result.put(PendingChangesUtil.getComponent(context), PendingChangesUtil.getLocalNamespace(context));
			}
		}
		return result;
	}

}
