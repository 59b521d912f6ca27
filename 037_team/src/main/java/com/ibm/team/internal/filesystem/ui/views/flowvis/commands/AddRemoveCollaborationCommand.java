/*
 * Implements an undoable diagram command that adds or removes a collaboration flow between two
 * flow nodes. The diagram side and the repository side are handled separately. setPropertyValue
 * rewrites the node model: connections, counts, dates and the source's current and default flows.
 * redoFlowTarget and undoFlowTarget edit the flow table through add and remove. The setCurrent and
 * oldCurrent fields are written by add and read by remove, so an undo can put back the current
 * accept flow that add replaced.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisConnection;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The source and target of the collaboration are passed to the parent command, so getFlowNode() is
 * the source node and getTarget() the target node.
 */
public class AddRemoveCollaborationCommand extends SetFlowTargetCommand {

	private Collaboration collaboration;
	private boolean add;
	private boolean setCurrent;
	/**
	 * Set by add only when it makes the new collaboration current; remove uses it to restore that
	 * connection.
	 */
	private IWorkspaceConnection oldCurrent;
	
	/**
	 * With setCurrent true, adding always makes the new collaboration the current accept flow, not
	 * only when none is current yet.
	 */
	public AddRemoveCollaborationCommand(Collaboration collaboration, boolean add, boolean setCurrent) {
		super(collaboration.getSource(), collaboration.getTarget());
		this.collaboration = collaboration;
		this.add = add;
		this.setCurrent = setCurrent;
		if (add) {
			setLabel(Messages.AddRemoveCollaborationCommand_0);
		} else {
			setLabel(Messages.AddRemoveCollaborationCommand_1);
		}
	}
	
	public AddRemoveCollaborationCommand(Collaboration collaboration, boolean add) {
		this(collaboration, add, false);
	}

	public FlowNode getSource() {
		return collaboration.getSource();
	}
	
	/**
	 * Keeps the collaboration model's TARGET property in step with the target held by the parent
	 * command.
	 */
	@SuppressWarnings("unchecked")
	public void setTarget(FlowNode target) {
		super.setTarget(target);
		collaboration.setPropertyValue(FlowVisConnection.PropertyId.TARGET, target);
	}

	/**
	 * Runs for both directions: add == redo means the collaboration is being applied, for example
	 * a redo of an add or an undo of a remove. Otherwise it is being taken away, and both counts
	 * drop by one instead of rising. The same addRemove pair goes to the source's outgoing and the
	 * target's incoming connections, so both ends change together. Both nodes receive the same
	 * timestamp.
	 */
	protected void setPropertyValue(FlowNode flowNode, boolean redo) {
		Collection[] addRemove = null;
		int flowTargetsCount = getFlowNode().getFlowTargetsCount();
		int remoteIncomingCount = getTarget().getRemoteIncomingCount();
		if (add == redo) {
			addRemove = addRemove(collaboration, null);
			flowTargetsCount++;
			remoteIncomingCount++;
		} else {
			addRemove = addRemove(null, collaboration);
			flowTargetsCount--;
			remoteIncomingCount--;
		}
		
		Date now = new Date();
		
		getFlowNode().setPropertyValue(FlowVisNode.PropertyId.OUTGOING_CONNECTION, addRemove);
		getFlowNode().setPropertyValue(FlowNode.PropertyId.FLOW_TARGETS_COUNT, flowTargetsCount);
		getTarget().setPropertyValue(FlowVisNode.PropertyId.INCOMING_CONNECTION, addRemove);
		getTarget().setPropertyValue(FlowNode.PropertyId.REMOTE_INCOMING_COUNT, remoteIncomingCount);
		getFlowNode().setPropertyValue(FlowNode.PropertyId.COLLABORATION_DATE, now);
		getTarget().setPropertyValue(FlowNode.PropertyId.COLLABORATION_DATE, now);
		
		// A null connection skips the refresh, so the node's current and default flow properties
		// keep their earlier values.
		IWorkspaceConnection connection = getFlowNode().getWorkspaceConnection();
		if (connection != null) {
			IFlowTable flowTable = connection.getFlowTable();
			
			IFlowEntry currentAcceptFlow = flowTable.getCurrentAcceptFlow();
			// Flow table entries are matched to diagram nodes by item id; an entry with no node on
			// the diagram yields null.
			FlowNode currentIncomingFlowNode = currentAcceptFlow == null ? null : getDiagram().getFlowNode(currentAcceptFlow.getFlowNode().getItemId());
			getFlowNode().setPropertyValue(FlowNode.PropertyId.CURRENT_INCOMING_FLOW, currentIncomingFlowNode);
			getFlowNode().setPropertyValue(FlowNode.PropertyId.CURRENT_INCOMING_FLOW_DATE, now);
			
			IFlowEntry currentDeliverFlow = flowTable.getCurrentDeliverFlow();
			FlowNode currentOutgoingFlowNode = currentDeliverFlow == null ? null : getDiagram().getFlowNode(currentDeliverFlow.getFlowNode().getItemId());
			getFlowNode().setPropertyValue(FlowNode.PropertyId.CURRENT_OUTGOING_FLOW, currentOutgoingFlowNode);
			getFlowNode().setPropertyValue(FlowNode.PropertyId.CURRENT_OUTGOING_FLOW_DATE, now);
			
			IFlowEntry defaultIncomingFlow = flowTable.getDefaultAcceptFlow();
			FlowNode defaultIncomingFlowNode = defaultIncomingFlow == null ? null : getDiagram().getFlowNode(defaultIncomingFlow.getFlowNode().getItemId());
			getFlowNode().setPropertyValue(FlowNode.PropertyId.DEFAULT_INCOMING_FLOW, defaultIncomingFlowNode);
			getFlowNode().setPropertyValue(FlowNode.PropertyId.DEFAULT_INCOMING_FLOW_DATE, now);
			
			IFlowEntry defaultOutgoingFlow = flowTable.getDefaultDeliverFlow();
			FlowNode defaultOutgoingFlowNode = defaultOutgoingFlow == null ? null : getDiagram().getFlowNode(defaultOutgoingFlow.getFlowNode().getItemId());
			getFlowNode().setPropertyValue(FlowNode.PropertyId.DEFAULT_OUTGOING_FLOW, defaultOutgoingFlowNode);
			getFlowNode().setPropertyValue(FlowNode.PropertyId.DEFAULT_OUTGOING_FLOW_DATE, now);
		}
	}
	
	/**
	 * Picks the task name on the same add == redo rule that setPropertyValue uses.
	 */
	protected String getTaskName(boolean redo) {
		if (add == redo) {
			return Messages.AddRemoveCollaborationCommand_2;
		}
		return Messages.AddRemoveCollaborationCommand_3;
	}

	/**
	 * The target node is the value handed back for undo.
	 */
	protected FlowNode getUndoValue() {
		return getTarget();
	}
	 
	protected void redoFlowTarget(IFlowTable flowTable, IWorkspaceConnection source,
			IWorkspaceConnection target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (add) {
			add(flowTable, source, target, monitor);
		} else {
			remove(flowTable, source, target, monitor);
		}
	}
	
	/**
	 * Uses 100 progress units: 50 to fetch the replaced current connection and 50 to update the
	 * active workspace collaboration.
	 */
	private void add(IFlowTable flowTable, IWorkspaceConnection source,
			IWorkspaceConnection target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// This assignment persists in the field. If the table has no current accept flow, the
		// later remove also restores oldCurrent.
		setCurrent = setCurrent || flowTable.getCurrentAcceptFlow() == null;
		FlowTableUtil.addCollaboration(flowTable, source, target);
		if (setCurrent) {
			// Reads the current accept flow after addCollaboration has run, and keeps its
			// workspace connection in oldCurrent.
			IFlowEntry currentFlowEntry = flowTable.getCurrentAcceptFlow();
			if (currentFlowEntry != null) {
				String repositoryURI = currentFlowEntry.getRemoteRepositoryURI();
				ITeamRepository repo = null;
				// A remote entry is looked up in the repository named by its URI; a local entry
				// uses the source's repository.
				if(repositoryURI != null){
					repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI);
				} else {
					repo = source.teamRepository();
				}
                IFlowNodeHandle flowEntryHandle = currentFlowEntry.getFlowNode();
                // Only workspace handles can be opened as a workspace connection, so other flow
                // node kinds leave oldCurrent unchanged.
                if (flowEntryHandle instanceof IWorkspaceHandle) {
    				oldCurrent = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle)flowEntryHandle, progress.newChild(50));
                }
			}
			// Resets the remaining work to 50 whether or not the first 50 units were used.
			progress.setWorkRemaining(50);
			IWorkspaceHandle workspace = target == null ? null : target.getResolvedWorkspace();
			FlowTableUtil.setCurrentCollaboration(flowTable, workspace);
			FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(source.getResolvedWorkspace(), (IWorkspaceConnection)target, false, progress.newChild(50));
		}
	}

	protected void undoFlowTarget(IFlowTable flowTable,
			IWorkspaceConnection source, IWorkspaceConnection target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (add) {
			remove(flowTable, source, target, monitor);
		} else {
			add(flowTable, source, target, monitor);
		}
	}

	/**
	 * The current collaboration is restored only when add made this one current and recorded a
	 * connection to return to.
	 */
	private void remove(IFlowTable flowTable, IWorkspaceConnection source,
			IWorkspaceConnection target, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IWorkspace workspace = target == null ? null : target.getResolvedWorkspace();
		FlowTableUtil.removeCollaboration(flowTable, workspace);
		if (setCurrent && oldCurrent != null) {
			FlowTableUtil.setCurrentCollaboration(flowTable, oldCurrent.getResolvedWorkspace());
			FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(source.getResolvedWorkspace(), (IWorkspaceConnection)oldCurrent, false, monitor);
		}
	}
}
