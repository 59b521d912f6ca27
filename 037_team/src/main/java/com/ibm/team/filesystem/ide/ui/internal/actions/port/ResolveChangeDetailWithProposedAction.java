/*
 * Resolves selected port change details with their proposed state. The selection must pass
 * isValidSelection, which rejects resolved details, blocked moves and details under a missing
 * item. Accepted nodes are grouped by repository, workspace item ID and component item ID. When
 * content details are selected, a Yes/No warning can stop the action. Otherwise a
 * RepositoryOperation queued on the runner saves the related compare editors, then runs one
 * update-current-port operation per component group. Finally it closes compare editors whose
 * content detail is now resolved in the workspace's current patch.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.MoveChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnAutoResolveDilemmaHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IVersionableChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ResolveChangeDetailWithProposedAction extends AbstractPortAction
{
	/**
	 * Accepts only a non-empty structured selection in which every element passes all the checks
	 * below; the first element that fails any check makes the whole selection invalid.
	 */
	public static boolean isValidSelection( ISelection selection )
	{
		boolean isEnabled = false;
		if( selection instanceof IStructuredSelection )
		{
			IStructuredSelection ss = (IStructuredSelection)selection;
			if( ss.size() > 0 )
			{
				boolean allValidObjects = true;
				for( Object object : ss.toList() )
				{
					if( !(object instanceof AbstractChangeDetailNode) )
					{
						// Selected something other than a change detail?
						allValidObjects = false;
						break;
					}

					// Every detail, whatever its kind, must still be unresolved.
					AbstractChangeDetailNode node = (AbstractChangeDetailNode)object;
					if( node.getChangeDetail().isResolved() )
					{
						// Already resolved?  Nothing left to resolve.
						allValidObjects = false;
						break;
					}

					// Only move details get this extra check; other kinds go straight to the
					// parent test.
					if( object instanceof MoveChangeDetailNode )
					{
						MoveChangeDetailNode moveChange = (MoveChangeDetailNode)object;
						if( moveChange.isMissingTargetParent() || moveChange.isDependentOnMoveTargetResolution() )
						{
							// If parent is missing, or dependent on the resolution of another containing item...
							//   we cannot Move this item.
							allValidObjects = false;
							break;
						}
					}

					// If Parent node contains a missing item... we cannot update its contained sub-elements.
					VersionableChangeNode parent = node.getParentNode();
					// A detail with no parent node passes this test.
					if( parent != null && parent.isItemMissing() )
					{
						allValidObjects = false;
						break;
					}
				}
				isEnabled = allValidObjects;
			}
		}
		return isEnabled;
	}

	public static void resolveChangeDetailWithProposed( IStructuredSelection selection, IWorkbenchPage page, Shell shell, IOperationRunner runner )
	{
		// Delegates with the content-overwrite warning turned on.
		resolveChangeDetailWithProposed( selection, true, page, shell, runner );
	}
	
	public static void resolveChangeDetailWithProposed( IStructuredSelection selection, final boolean showTextContentWarning, final IWorkbenchPage page, final Shell shell, IOperationRunner runner )
	{
		// The selection is validated again here, so callers that bypass selectionChanged cannot
		// queue work for an invalid selection; an invalid one returns silently.
		if( isValidSelection( selection ) )
		{
			// Hash sets drop a node selected twice. After validation, every
			// ContentChangeDetailNode is also an AbstractChangeDetailNode, so it goes into both
			// sets. It is resolved like any other detail, and it also drives the warning and the
			// editor save.
			final Set<AbstractChangeDetailNode> allAbstractChangeDetailNodes = new HashSet<AbstractChangeDetailNode>( selection.size() );
			final Set<ContentChangeDetailNode> contentChangeDetailNodes = new HashSet<ContentChangeDetailNode>();
			for( Object object : selection.toList() )
			{
				if( object instanceof AbstractChangeDetailNode )
					allAbstractChangeDetailNodes.add( (AbstractChangeDetailNode)object );
				if( object instanceof ContentChangeDetailNode )
					contentChangeDetailNodes.add( (ContentChangeDetailNode)object );
			}

			if( allAbstractChangeDetailNodes.size() > 0 )
			{
				// Group the change detail nodes by repository, then workspace UUID, then component UUID.
				final Map<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> changeDetailNodeMap = new HashMap<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>>();
				// Grouping follows the same write-back pattern: each put stores maps that may have
				// just been created. For example, two details in component C and one in component
				// D of the same workspace give two lists and, later, two operations.
				for( AbstractChangeDetailNode changeDetailNode : allAbstractChangeDetailNodes )
				{
					ITeamRepository repo = changeDetailNode.getRepository();
					UUID workspaceUUID = changeDetailNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();
					UUID componentUUID = changeDetailNode.getComponent().getItemId();

					Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>> workspaceToComponentMap = changeDetailNodeMap.get(repo);
					if( workspaceToComponentMap == null )
						workspaceToComponentMap = new HashMap<UUID, Map<UUID, List<AbstractChangeDetailNode>>>();

					Map<UUID, List<AbstractChangeDetailNode>> componentToPortMap = workspaceToComponentMap.get( workspaceUUID );
					if( componentToPortMap == null )
						componentToPortMap = new HashMap<UUID, List<AbstractChangeDetailNode>>();

					List<AbstractChangeDetailNode> changeDetailNodes = componentToPortMap.get( componentUUID );
					if( changeDetailNodes == null )
						changeDetailNodes = new ArrayList<AbstractChangeDetailNode>();

					changeDetailNodes.add( changeDetailNode );

					componentToPortMap.put( componentUUID, changeDetailNodes );
					workspaceToComponentMap.put( workspaceUUID, componentToPortMap );
					changeDetailNodeMap.put( repo, workspaceToComponentMap );
				}

				// Callers passing false skip the warning. Exactly one content detail selects the
				// singular message.
				if( showTextContentWarning && contentChangeDetailNodes.size() > 0 ) {
					String title = Messages.ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_TITLE;
					String message = (contentChangeDetailNodes.size() == 1 ? Messages.ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_MESSAGE_SINGLE : Messages.ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_MESSAGE);

					DialogUtil.pauseIfNeededBeforeShowingDialog();
					// Yes is index 0 and No is index 1, and the last argument makes No the
					// default; any returned value other than 0 cancels before the job is queued.
					int button = JFaceUtils.showMessageButtonsBlocking(
							title,
							message,
							new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 
							MessageDialog.QUESTION, 
							1);
					if (button != 0) 
						return; // user did not answer yes, so cancel
				}

				final String jobName = Messages.ResolveChangeDetailWithProposedAction_JOB_NAME;
				runner.enqueue( jobName, new RepositoryOperation( changeDetailNodeMap.keySet() ){

					@Override
					public void repositoryRun( IProgressMonitor monitor, IStatusCollector problems ) throws TeamRepositoryException, FileSystemException, OperationFailedException
					{
						// Work is sized as ten ticks per selected detail plus one per content
						// detail. For example, three details including one content detail give 31
						// ticks. Each editor save consumes 1 and each component group's op.run
						// consumes 10.
						final int size = allAbstractChangeDetailNodes.size();
						SubMonitor progress = SubMonitor.convert(monitor, size*10 + contentChangeDetailNodes.size());
						
						// first, save any open editors related to the selected content elements.
						for( ContentChangeDetailNode contentChangeDetailNode : contentChangeDetailNodes ) {
						    // All saves finish before any operation runs, so the compare editors
						    // for these content changes are saved before their details are
						    // resolved.
						    OpenVersionableChangeInCompareEditorAction.saveOpenCompareEditors(contentChangeDetailNode.getParentNode(), page, shell, progress.newChild(1));
						}
						
						// Collect the change nodes for the compare editors corresponding with the change detail nodes we're "doing propose" on.
						List<VersionableChangeNode> compareEditorsToClose = new ArrayList<VersionableChangeNode>(); 
						
						for(Entry<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> repoToWorkspaceMapEntry : changeDetailNodeMap.entrySet())
						{
							for( Entry<UUID, Map<UUID, List<AbstractChangeDetailNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet() )
							{
								for( Entry<UUID, List<AbstractChangeDetailNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet() )
								{
									List<AbstractChangeDetailNode> changeDetailNodes = componentToVersionableChangesMap.getValue();

									if (changeDetailNodes.size() > 0) {  // should ALWAYS be the case!
										// Workspace and component come from the first node because
										// the grouping keys make them shared by the whole list.
										IWorkspaceConnection workspaceConnection = changeDetailNodes.get(0).getWorkspaceConnection();
										IComponentHandle componentHandle = changeDetailNodes.get(0).getComponent();

										// A fresh dilemma handler and operation are built for each
										// component group. setContext binds the operation to that
										// group's workspace and component before any resolve is
										// recorded.
										UpdateCurrentPatchDilemmaHandler dilemmaHandler = getUpdateCurrentPortDilemmaHandler( shell );
										IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation( dilemmaHandler );
										op.setContext( workspaceConnection, componentHandle );

										for( AbstractChangeDetailNode node : changeDetailNodes )
										{
											VersionableChangeNode versionableChangeNode = node.getParentNode();
											// Each detail is added by its own ID against its
											// parent's versionable; a node without a parent node
											// is left out of the operation.
											if (versionableChangeNode != null) {
												op.resolveWithProposed( versionableChangeNode.getVersionable(), Collections.singleton( node.getChangeDetail().getId() ), true );
											}
										}
										
										// Resolve the selected 'Change Detail' elements with proposed.
										op.run( progress.newChild(10) );
										
										// Now that change detail has been 'resolved' with proposed, determine affected Compare Editors (if any) that should be closed.
										ICurrentPatch currentPort = workspaceConnection.getCurrentPatch( componentHandle );
										// The current patch is read after op.run, so isResolved
										// reflects this operation's outcome; a null patch means no
										// editors are marked for this group.
										if (currentPort != null) {
											for( AbstractChangeDetailNode node : changeDetailNodes )
											{
												// Only close Compare Editors for text content conflicts that got 'resolved' with proposed.
												if (node instanceof ContentChangeDetailNode) {
													VersionableChangeNode versionableChangeNode = node.getParentNode();

													if( versionableChangeNode != null ) {
														// The versionable change and then the change detail
														// are looked up by ID in the fresh patch. A missing
														// entry at either level, or a detail still
														// unresolved, leaves its editor off the close list.
														IVersionableChange versionableChange = currentPort.getVersionableChange( versionableChangeNode.getVersionableChange().getId() );
														if( versionableChange != null ) {
															IChangeDetail changeDetail = versionableChange.getChangeDetail( node.getChangeDetailID() );
															if( changeDetail != null && changeDetail.isResolved() ) {
																// When node is marked as resolved, mark the Compare Editor cooresponding with the node
																// as needing to be closed.
																compareEditorsToClose.add(versionableChangeNode);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
						
						// Close the editors which have been marked in the above loop as needing to be closed due to "Do proposed"
						OpenVersionableChangeInCompareEditorAction.closeNonDirtyCompareEditors(compareEditorsToClose, page, shell);
						
						// Completes the progress after the close call, covering any ticks the
						// loops did not consume.
						progress.done();
					}
				} );
			}
		}
	}

	@Override
	public void selectionChanged( IAction action, ISelection selection )
	{
		super.selectionChanged( action, selection );
		// The same checks decide enablement and, later, whether resolveChangeDetailWithProposed
		// does anything.
		action.setEnabled( isValidSelection( selection ) );
	}

	@Override
	public void run( Shell shell, IWorkbenchPage page, IStructuredSelection selection )
	{
		// The short overload is used, so the content-overwrite warning is always offered from this
		// action.
		resolveChangeDetailWithProposed( selection, page, shell, getOperationRunner() );
	}

	
	/**
	 * Supplies the dilemma handler used by each update-current-port operation: a
	 * WarnAutoResolveDilemmaHandler bound to the given shell.
	 */
	protected static UpdateCurrentPatchDilemmaHandler getUpdateCurrentPortDilemmaHandler(Shell shell) {
		return new WarnAutoResolveDilemmaHandler(shell);
	}

}
