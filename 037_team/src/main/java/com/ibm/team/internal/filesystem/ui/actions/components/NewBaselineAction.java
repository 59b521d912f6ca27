/*
 * Turns the selected components into baselines: the selection is grouped by workspace connection,
 * the user enters a name and comment, and one background job files a baseline request for each
 * grouped component. Accepted items are workspace component wrappers, local component sync
 * contexts and outgoing activity sources that wrap such a context. Inside each connection,
 * components are keyed by item id, so selecting the same component twice yields one request. The
 * same grouping is rebuilt to decide whether the action is enabled and again when it runs. The
 * static createBaselines can be called with a prebuilt map and runner.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ICreateBaselineOperation;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.NewBaselineDialog;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCreateBaselineDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewBaselineAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Enablement rebuilds the full grouping on every selection change. A selection with no
		// usable component gives an empty map and disables the action.
		action.setEnabled(selection != null && selection instanceof IStructuredSelection &&
				!extractConfigurations((IStructuredSelection) selection).isEmpty());
	}
	
	/**
	 * Returns connection to (component item id to component). Elements of any other type are
	 * skipped. Sync contexts count only when they are local and have a non-null component, and
	 * they are filed under the local workspace connection of their sync info.
	 */
	private Map<IWorkspaceConnection, Map<UUID, IComponent>> extractConfigurations(IStructuredSelection selection) {
		Map<IWorkspaceConnection, Map<UUID, IComponent>> configurations = new HashMap<IWorkspaceConnection, Map<UUID, IComponent>>();
		for (Object o : selection.toList()) {
			if (o instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)o;
				addToMap(configurations, wrapper.getWorkspaceConnection(), wrapper.getComponent());
			} else if (o instanceof IComponentSyncContext) {
				IComponentSyncContext componentsyncContext = (IComponentSyncContext)o;
				if (componentsyncContext.getComponent() != null && componentsyncContext.isLocal())
					addToMap(configurations, 
							componentsyncContext.getComponentSyncInfo().getLocalWorkspaceConnection(), 
							componentsyncContext.getComponent());
			} else if (o instanceof IOutgoingActivitySource) {
				IOutgoingActivitySource activitySource = (IOutgoingActivitySource)o;
				// An outgoing activity source counts through its model context, under the same
				// local and non-null rule.
				IComponentSyncContext componentsyncContext = activitySource.getModel();
				if (componentsyncContext.getComponent() != null && componentsyncContext.isLocal())
					addToMap(configurations, 
							componentsyncContext.getComponentSyncInfo().getLocalWorkspaceConnection(), 
							componentsyncContext.getComponent());
			}
		}
		return configurations;
	}

	/**
	 * Gets or creates the inner map, then puts the component by item id so duplicates collapse.
	 * For example, two wrappers for component A in connection W give W to {A}. Re-putting the
	 * connection key stores an inner map that was just created.
	 */
	private void addToMap(Map<IWorkspaceConnection, Map<UUID, IComponent>> configurations, IWorkspaceConnection wc, IComponent component) {
		Map<UUID, IComponent> components = configurations.get(wc);
		if (components == null)
			components = new HashMap<UUID, IComponent>();
		components.put(component.getItemId(), component);
		configurations.put(wc, components);
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		final Map<IWorkspaceConnection, Map<UUID, IComponent>> configurations = extractConfigurations(selection);
		if (configurations.isEmpty())
			return;

		NewBaselineDialog dialog;
		
		// The dedicated dialog is used only for exactly one connection holding exactly one
		// component; its title is bound with that component's name. Any larger selection gets the
		// generic title with a null component and connection.
		if (configurations.size() == 1 && 
				configurations.entrySet().iterator().next().getValue().size() == 1) {
			IWorkspaceConnection wc = configurations.entrySet().iterator().next().getKey();
			Map<UUID, IComponent> componentMap = configurations.entrySet().iterator().next().getValue();
			IComponent component = componentMap.entrySet().iterator().next().getValue();
			
			dialog = new NewBaselineDialog(shell, NLS.bind(Messages.NewBaselineAction_BaselineDialogTitle, component.getName()), component, wc);
		} else {
			dialog = new NewBaselineDialog(shell, Messages.NewBaselineAction_6, null, null);
		}
		
		// Only OK queues the job; cancelling creates nothing.
		if (dialog.open() == Dialog.OK) {
			createBaselines(configurations, dialog.getName(), dialog.getComment(), getOperationRunner());
		}
	}

	/**
	 * The job title is singular only when there is one connection with one component. The map is
	 * read when the job runs, not when it is enqueued.
	 */
	public static void createBaselines(
			final Map<IWorkspaceConnection, Map<UUID, IComponent>> configurations, final String name, final String comment,
			IOperationRunner opRunner) {
		String jobtitle = configurations.size() == 1 && configurations.entrySet().iterator().next().getValue().size() == 1  
			?  Messages.NewBaselineAction_CreateBaselineJobName : Messages.NewBaselineAction_CreateBaselinesJobName;
		opRunner.enqueue(jobtitle, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException {
				// The dilemma handler receives the whole map. Every request is added to one
				// operation, which then runs once under the job's monitor.
				WarnCreateBaselineDilemmaHandler dilemmaHandler = new WarnCreateBaselineDilemmaHandler(configurations);
				ICreateBaselineOperation op = IOperationFactory.instance.getCreateBaselineOperation(dilemmaHandler);
				for (Map.Entry<IWorkspaceConnection, Map<UUID, IComponent>> entry : configurations.entrySet()) {
					IWorkspaceConnection wc = entry.getKey();
					for (IComponent component : entry.getValue().values()) {
						op.createBaselineRequest(wc, component, name, comment);
					}
				}
				op.run(monitor);
			}
		});
	}

}
