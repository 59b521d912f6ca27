/*
 * Implements "Deliver and Override" for a selection of workspace sync contexts and component sync
 * contexts: the selected components replace the matching components in the remote outgoing
 * workspace. selectionChanged sets enablement and also sets the menu label, using the target name
 * from getTargetName. run refuses twin component contexts. It then checks whether any involved
 * component has a component hierarchy, which picks the wording and severity of a blocking
 * confirmation. It then enqueues a repository operation that groups replace requests by target
 * connection, requires exactly one target and applies all replace ops in one call.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action that handles "Deliver and Override"
 */
public class DeliverAndOverrideAction extends AbstractActionDelegate {

    /**
     * One replace request: the target workspace connection, the components to replace there, and
     * the connection that seeds them. Requests are grouped by connection before any component op
     * is built.
     */
    protected static class ReplaceOperationData {
        public IWorkspaceConnection connection;
        public List<? extends IComponentHandle> sources;
        public IConnection seed;
    }

    /**
     * Derives one flow target name for the selection, using incoming or outgoing connections
     * according to the flag. A single selected workspace context supplies the starting name from
     * its cached remote connection; when nothing is cached, or when several workspaces are
     * selected, only the component context names count.
     */
    public static String getTargetName(List selection, boolean incoming) {
        String targetName = null;
        // Allow only one workspace selection for deliver override
        // Allow only one component flow target as well
        Set[] filter = ComponentSyncUtil.filter(selection, new Class[] {
                IWorkspaceSyncContext.class, IComponentSyncContext.class, Object.class });
        // filter returns one set per requested class, in order; the trailing Object.class collects
        // everything else, so index 0 holds workspace contexts and index 1 holds component
        // contexts.
        Set<IWorkspaceSyncContext> workspaces = filter[0];
        Set<IComponentSyncContext> contexts = filter[1];
        if (workspaces.size() == 1) {
            IWorkspaceSyncContext context = (IWorkspaceSyncContext) workspaces.iterator().next();
            ConnectionFacade desc = incoming ? context.getRemoteIncomingConnectionDescriptor() : context
                    .getRemoteOutgoingConnectionDescriptor();
            IConnection remote = desc.getCachedConnection();
            if (remote != null) {
                targetName = remote.getName();
            }
        }
        for (IComponentSyncContext context : contexts) {
            ConnectionFacade connection = incoming ? context.getRemoteIncomingConnection() : context
                    .getRemoteOutgoingConnection();
            String name = connection.getName();

            // The first name seen becomes the target and every later name must equal it. For
            // example, "A","A" gives "A", but "A","B" clears it to null and stops the loop.
            if (targetName == null) {
                targetName = name;
            } else if (!targetName.equals(name)) {
                targetName = null;
                break;
            }
        }
        // The generic message is used whenever no single name was settled, including a selection
        // with no workspace or component contexts.
        return (targetName != null) ? targetName : com.ibm.team.internal.filesystem.ui.Messages.DeliverAndOverrideAction_0;
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        List list = ((IStructuredSelection) selection).toList();
        Set[] filter = ComponentSyncUtil.filter(list, new Class[] { IComponentSyncContext.class, Object.class });
        // Enabled only when nothing falls outside component sync contexts, the selection resolves
        // to exactly one workspace context, and ComponentSyncUtil.allType holds for the components
        // with the argument 10.
        boolean enable = filter[1].isEmpty() && ComponentSyncUtil.getWorkspaceContexts(list).size() == 1
                && ComponentSyncUtil.allType(filter[0], 10);
        action.setEnabled(enable);
        // The label is recomputed on every selection change from the outgoing target name, even
        // when the action ends up disabled.
        action.setText(NLS.bind(Messages.DeliverAndOverrideAction_1, getTargetName(list, false)));
    }

    @Override
    public void run(Shell shell, IWorkbenchPage targetPage, IStructuredSelection selection) {
        final List list = selection.toList();
        // separate into workspaces and components lists
        Set[] filter = ComponentSyncUtil.filter(list, new Class[] { IWorkspaceSyncContext.class, IComponentSyncContext.class, Object.class });
        final Set<IWorkspaceSyncContext> workspaces = filter[0];
        final Set<IComponentSyncContext> contexts = filter[1];

        // Twin component contexts are refused with a message before any confirmation or server
        // work.
        if (ComponentSyncUtil.hasComponentContextTwins(contexts)) {
            JFaceUtils.showMessage(Messages.DeliverAndOverrideAction_7,
                    com.ibm.team.internal.filesystem.ui.Messages.ContextTwinsSelected_0, 2);
            return;
        }

        // Set to true if any component touched by the replace has more than one element in its
        // flattened hierarchy; it only chooses the warning shown below.
        boolean replaceTargetContainsHierarchy = false;
        // iterate over contexts to see if any of their components have subcomponents
        Set<IComponentSyncContext> componentsToCheck = new HashSet<IComponentSyncContext>(contexts);
        for (IWorkspaceSyncContext workspace : workspaces) {
            componentsToCheck.addAll(Arrays.asList(workspace.getComponentSyncContexts()));
        }
        // Covers each selected component context plus every component of each selected workspace.
        // Contexts whose remote outgoing team place is not a workspace connection are skipped, and
        // the scan stops at the first hierarchy found.
        for (IComponentSyncContext component : componentsToCheck) {
            if (!(component.getRemoteOutgoingTeamPlace() instanceof IWorkspaceConnection)) {
                continue;
            }
            IWorkspaceConnection wc = (IWorkspaceConnection) component.getRemoteOutgoingTeamPlace();
            IComponentHierarchyResult hierarchy = wc.getComponentHierarchy(Collections.singletonList(component.getComponent()));
            // A flattened map with one entry holds only the queried component; two or more entries
            // mean the hierarchy reaches further.
            if (hierarchy.getFlattenedElementsMap().size() > 1) {
                replaceTargetContainsHierarchy = true;
                break;
            }
        }

        // Warn user if the replace target has subcomponents

        String dialogTitle = Messages.DeliverAndOverrideAction_2;
        String dialogMessage;
        int severity;
        // A hierarchy selects the no-backup-baseline text with severity 4; otherwise the standard
        // text uses severity 5. A false answer from the blocking dialog ends the action before
        // anything is enqueued.
        if (replaceTargetContainsHierarchy) {
            dialogMessage = Messages.DeliverAndOverrideAction_3_NoBackupBaseline;
            severity = 4;
        } else {
            dialogMessage = Messages.DeliverAndOverrideAction_3;
            severity = 5;
        }
        String[] dialogButtons = { Messages.DeliverAndOverrideAction_4, Messages.DeliverAndOverrideAction_5 };
        if (!JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, dialogButtons, severity)) {
            return;
        }

        getOperationRunner().enqueue(Messages.DeliverAndOverrideAction_6, 
        		new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(list)) {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Two work units are allocated: each workspace context takes one child while its
                // connection is resolved, and applyComponentOperations takes one.
                SubMonitor progress = SubMonitor.convert(monitor, 2);

                try {
                    // build the replace ops
                    Map<IWorkspaceConnection, List<ReplaceOperationData>> groupedReplaces = new HashMap<IWorkspaceConnection, List<ReplaceOperationData>>();

                    // add a replace for each workspace
                    for (IWorkspaceSyncContext workspaceContext : workspaces) {
                        // get the list of components
                        IComponentSyncContext[] componentContexts = workspaceContext.getComponentSyncContexts();
                        List<IComponentHandle> components = new ArrayList<IComponentHandle>(componentContexts.length);
                        for (IComponentSyncContext context : componentContexts) {
                            components.add(context.getComponent());
                        }
                        // build op
                        ReplaceOperationData data = new ReplaceOperationData();
                        // All components of the workspace become sources for its remote outgoing
                        // workspace, and they are seeded from the local workspace connection.
                        data.connection = (IWorkspaceConnection) workspaceContext.getRemoteOutgoingConnectionDescriptor().getConnection(progress.newChild(1));
                        data.sources = components;
                        data.seed = workspaceContext.getLocal();

                        // collect data by connection
                        List<ReplaceOperationData> replaces = groupedReplaces.get(data.connection);
                        // Requests are keyed by connection, so several workspaces or components
                        // flowing to the same target share one list.
                        if (replaces == null) {
                            replaces = new ArrayList<ReplaceOperationData>();
                            groupedReplaces.put(data.connection, replaces);
                        }
                        replaces.add(data);
                    }

                    // add a replace for each component context
                    for (IComponentSyncContext context : contexts) {
                        ReplaceOperationData data = new ReplaceOperationData();
                        // A component context contributes only its own component. It targets its
                        // remote outgoing team place and is seeded from its outgoing team place.
                        data.connection = context.getRemoteOutgoingTeamPlace();
                        data.sources = Arrays.asList(context.getComponent());
                        data.seed = context.getOutgoingTeamPlace();

                        // collect data by connection
                        List<ReplaceOperationData> replaces = groupedReplaces.get(data.connection);
                        if (replaces == null) {
                            replaces = new ArrayList<ReplaceOperationData>();
                            groupedReplaces.put(data.connection, replaces);
                        }
                        replaces.add(data);
                    }

                    // if there is not exactly one connection to replace into
                    // fail the operation
                    Set<IWorkspaceConnection> connections = groupedReplaces.keySet();
                    // For example, items flowing to two different targets give two keys, and the
                    // operation fails with an error status before any replace is applied. A result
                    // with no requests gives zero keys and fails the same way.
                    if (connections.size() != 1) {
                        throw new OperationFailedException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.DeliverAndOverrideAction_8)); //$NON-NLS-1$
                    }

                    // build a list of component ops and add it to the connection
                    List<IFlowNodeConnection.IComponentOp> replaceOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
                    IWorkspaceConnection connection = connections.iterator().next();
                    List<ReplaceOperationData> replaces = groupedReplaces.get(connection);
                    // One replace op is built per source component, seeded from that request's
                    // seed with keepBackup false. All ops go to the single target in one
                    // applyComponentOperations call.
                    for (ReplaceOperationData data : replaces) {
                        for (int count = 0; count < data.sources.size(); count++) {
                            replaceOps.add(connection.componentOpFactory().replaceComponent(data.sources.get(count), /* seedSource */data.seed, /*keepBackup*/false));
                        }
                    }
                    connection.applyComponentOperations(replaceOps, progress.newChild(1));
                } finally {
                    // Runs on success and on failure, including the OperationFailedException
                    // thrown above.
                    monitor.done();
                }
            }
        });
    }

}
