/*
 * Lets the user delete selected pending ports after confirming. The selection is filtered to
 * PendingPortNode items. These are grouped into nested maps keyed by repository, workspace item ID
 * and component item ID, and the map is captured by a RepositoryOperation queued on the supplied
 * runner. When that operation runs, each component group becomes one removeAcceptQueueEntries call
 * on its workspace connection. Each call is followed by an asynchronous request to close the port
 * editor if that component has no ports left. selectionChanged keeps the action enabled only for
 * selections that isValidSelection accepts, and run passes the current selection to
 * removePendingPorts.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to remove the selected pending ports.
 */
public class RemovePendingPortAction extends AbstractPortAction
{
	/**
	 * Returns true only for a non-empty structured selection in which every element is a
	 * PendingPortNode; a single other element, or a non-structured selection, gives false.
	 */
	public static boolean isValidSelection( ISelection selection )
	{
		boolean isValid = false;
		if( !selection.isEmpty() && selection instanceof IStructuredSelection )
		{
			IStructuredSelection ss = (IStructuredSelection)selection;

			boolean allValidObjects = true;
			for( Object object : ss.toList() )
			{
				if( ! (object instanceof PendingPortNode) )
				{
					// Selected something other than a PendingPort?
					allValidObjects = false;
					break;
				}
			}
			isValid = allValidObjects;
		}

		return isValid;
	}

	public static void removePendingPorts( ISelection selection, final IWorkbenchPart workbenchPart, IOperationRunner runner )
	{
		if( !selection.isEmpty() && selection instanceof IStructuredSelection )
		{
			IStructuredSelection ss = (IStructuredSelection)selection;
			// Sized to the whole selection, but elements that are not PendingPortNode are skipped,
			// so the list may be shorter; an empty result ends the method without showing any
			// dialog.
			final List<PendingPortNode> allPendingPorts = new ArrayList<PendingPortNode>( ss.toList().size() );
			for( Object object : ss.toList() )
				if( object instanceof PendingPortNode )
					allPendingPorts.add( (PendingPortNode)object );

			if( allPendingPorts.size() > 0 )
			{
				// Compute appropriate confirmation message to use.
				String confirmationMessage;
				// Exactly one port picks the singular wording; two or more pick the plural
				// message.
				if( allPendingPorts.size() == 1 )
					confirmationMessage = Messages.RemovePendingPortAction_REMOVE_CONFIRMATION_SINGLE_MESSAGE;
				else
					confirmationMessage = Messages.RemovePendingPortAction_REMOVE_CONFIRMATION_MESSAGE;

				// The question runs before any grouping or queuing, so any answer other than yes
				// returns with nothing queued.
				if( !MessageDialog.openQuestion( workbenchPart.getSite().getShell(), Messages.RemovePendingPortAction_REMOVE_CONFIRMATION_TITLE, confirmationMessage) )
				{
					// User opted-out of removing accept queue entries
					return;
				}

				// Group the pending ports by repository, then workspace UUID, then component UUID.
				final Map<ITeamRepository, Map<UUID, Map<UUID, List<PendingPortNode>>>> pendingPortNodeMap = new HashMap<ITeamRepository, Map<UUID, Map<UUID, List<PendingPortNode>>>>();
				// Nodes that share repository, workspace ID and component ID land in one list. For
				// example, three ports of one component in one workspace give a single list of
				// three and later a single remove call. Each put writes back maps that may have
				// just been created, which would otherwise be lost.
				for( PendingPortNode pendingPortNode : allPendingPorts )
				{
					ITeamRepository repo = pendingPortNode.getRepository();
					UUID workspaceUUID = pendingPortNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();
					UUID componentUUID = pendingPortNode.getComponent().getItemId();

					Map<UUID, Map<UUID, List<PendingPortNode>>> workspaceToComponentMap = pendingPortNodeMap.get(repo);
					if( workspaceToComponentMap == null )
						workspaceToComponentMap = new HashMap<UUID, Map<UUID, List<PendingPortNode>>>();

					Map<UUID, List<PendingPortNode>> componentToPortMap = workspaceToComponentMap.get( workspaceUUID );
					if( componentToPortMap == null )
						componentToPortMap = new HashMap<UUID, List<PendingPortNode>>();

					List<PendingPortNode> pendingPorts = componentToPortMap.get( componentUUID );
					if( pendingPorts == null )
						pendingPorts = new ArrayList<PendingPortNode>();

					pendingPorts.add( pendingPortNode );
					componentToPortMap.put( componentUUID, pendingPorts );
					workspaceToComponentMap.put( workspaceUUID, componentToPortMap );
					pendingPortNodeMap.put( repo, workspaceToComponentMap );
				}

				String jobName = Messages.RemovePendingPortAction_JOB_NAME;
				// The operation receives the repository key set and runs on the runner's schedule,
				// after the confirmation and grouping are already fixed.
				runner.enqueue( jobName, new RepositoryOperation( pendingPortNodeMap.keySet() ){

					@Override
					public void repositoryRun( IProgressMonitor monitor, IStatusCollector problems ) throws TeamRepositoryException, FileSystemException, OperationFailedException
					{
						for( Entry<ITeamRepository, Map<UUID, Map<UUID, List<PendingPortNode>>>> repoToWorkspaceMapEntry : pendingPortNodeMap.entrySet() )
						{
							for( Entry<UUID, Map<UUID, List<PendingPortNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet() )
							{
								for( Entry<UUID, List<PendingPortNode>> componentToPendingPortsMap : workspaceToComponentMap.getValue().entrySet() )
								{
									List<PendingPortNode> pendingPortNodes = componentToPendingPortsMap.getValue();
									
									if (pendingPortNodes.size() > 0) {  // should ALWAYS be the case!
										// IDs follow list order, with one port source ID per
										// pending port node.
										final UUID[] pendingPortIds = new UUID[pendingPortNodes.size()];
										for (int i=0; i<pendingPortNodes.size(); i++) {
											pendingPortIds[i] = pendingPortNodes.get(i).getPortSource().getSourceId();
										}
										
										// The grouping keys make workspace and component shared by
										// every node in the list, so the first node supplies both.
										final IWorkspaceConnection workspace = pendingPortNodes.get(0).getWorkspaceConnection();
										final IComponent component = pendingPortNodes.get(0).getComponent();
										
										workspace.removeAcceptQueueEntries( component, pendingPortIds, monitor );

										// Wrap call to 'closePortEditorIfNoPortsExist(...)' with an 'asyncExec'.
										Display display = workbenchPart.getSite().getShell().getDisplay();
										if( display != null ) {
											// asyncExec queues the editor check on the display's
											// UI thread without waiting for it. The isDisposed
											// test skips the check when the display is gone by the
											// time the runnable executes.
											display.asyncExec(new Runnable() {
											
												public void run() {
													if( !display.isDisposed() ) 
														closePortEditorIfNoPortsExist(workbenchPart, workspace, component);
												}});
										}
									}
								}
							}
						}
					}
				} );
			}
		}		
	}

	@Override
	public void selectionChanged( IAction action, ISelection selection )
	{
		super.selectionChanged( action, selection );
		// Enablement is recomputed on every selection change with the same rule used to validate a
		// selection.
		action.setEnabled( isValidSelection( selection ) );
	}

	@Override
	public void run( Shell shell, IWorkbenchPage page, IStructuredSelection selection )
	{
		removePendingPorts( selection, getPart(), getOperationRunner() );
	}

}
