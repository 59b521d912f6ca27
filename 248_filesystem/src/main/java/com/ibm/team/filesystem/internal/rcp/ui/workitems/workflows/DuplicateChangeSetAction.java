/*
 * Offers a duplicate command for one completed outgoing change set in a workspace, built on the
 * combine-change-sets action. shouldEnable decides whether the command is available for the
 * selection, getCombineChangeSetsInfo turns that selection into the workspace, component, sync
 * context and single change set to work on, and the remaining overrides supply the
 * duplicate-specific messages, the change set count rule, the DUPLICATE squash mode and the
 * dilemma handler.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.workitems.internal.operations.CombineChangeSetsOperation;
import com.ibm.team.filesystem.client.workitems.operations.CombineChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.util.WarnDuplicateChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingChangeSetNode;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class DuplicateChangeSetAction extends CombineChangeSetsAction {

	@Override
	protected boolean shouldEnable(IStructuredSelection selection) {
		// Enabled for exactly one selected element; an empty or multiple selection turns the
		// command off.
		if (selection.size() != 1) {
			return false;
		}
		Object obj = selection.getFirstElement();
		if (obj == null) {
			return false;
		}
		if (obj instanceof OutgoingChangeSetNode) {
			OutgoingChangeSetNode changeSetNode = (OutgoingChangeSetNode) obj;
			IOutgoingActivitySource remoteActivitySource = (IOutgoingActivitySource) changeSetNode.getActivitySource();
			// A logged-out repository disables the command.
			if (!remoteActivitySource.getTeamRepository().loggedIn()) {
				return false;
			}
			IWorkspace workspace = remoteActivitySource.getWorkspace();
			// The change set must come from a workspace; streams and a missing workspace are
			// excluded.
			if (workspace == null || workspace.isStream()) {
				return false;
			}
			IChangeSet cs = changeSetNode.getChangeSet();
			// Only a completed, inactive change set can be duplicated; an active one keeps the
			// command disabled.
			if (cs != null && !cs.isActive()) {
				return true;
			}
		} 
		return false;
	}


	@Override
	protected CombineChangeSetsInfo getCombineChangeSetsInfo(IStructuredSelection selection) {
		// These checks repeat the enablement rules and throw IllegalStateException when this is
		// reached with a selection shouldEnable would have refused.
		if (selection.size() != 1) {
			throw new IllegalStateException("There must be exactly 1 outgoing change set."); //$NON-NLS-1$
		}
		// Adapting may drop elements that are not outgoing change set nodes, so the size is
		// checked again after adapting.
		List<OutgoingChangeSetNode> outgoingNodes = AdapterUtil.adaptList(selection.toList(), OutgoingChangeSetNode.class);
		if (outgoingNodes.size() != 1) {
			throw new IllegalStateException("The selection is not an outgoing change set node."); //$NON-NLS-1$
		}
		OutgoingChangeSetNode outgoingNode = outgoingNodes.get(0);
		IComponentSyncContext componentSyncContext = outgoingNode.getActivitySource().getModel();
		if (componentSyncContext == null) {
			throw new IllegalStateException("componentSyncContext must not be null"); //$NON-NLS-1$
		}
		
		IConnection conn = outgoingNode.teamPlace;
		if (!(conn instanceof IWorkspaceConnection)) {
			throw new IllegalStateException("Only workspaces are allowed"); //$NON-NLS-1$
		}
		// The node list and the change set list each hold the single selected change set.
		CombineChangeSetsInfo retval = new CombineChangeSetsInfo((IWorkspaceConnection)conn, outgoingNode.changeSet.getComponent(), componentSyncContext, 
															   outgoingNodes, Collections.singletonList(outgoingNode.getChangeSet()));
		return retval;
	}

	@Override
	protected String getCannotSquashMessage() {
		return Messages.DuplicateChangeSetAction_CannotDuplicate;
	}

	@Override
	protected String getConflictsMessage() {
		return Messages.DuplicateChangeSetAction_Conflicts;
	}

	@Override
	protected String getTitleMessage() {
		return Messages.DuplicateChangeSetAction_Title;
	}

	@Override
	protected String getJobNameMessage() {
		return Messages.DuplicateChangeSetAction_JobName;
	}

	@Override
	protected String getNWayConflictsMessage() {
		return Messages.DuplicateChangeSetAction_NWayConclict;
	}

	@Override
	protected String getGapMessage() {
		return Messages.DuplicateChangeSetAction_Gap;
	}

	@Override
	protected String getInvalidParameterCountMessage() {
		return Messages.WarnDuplicateChangeSet_InvalidParameterCount;
	}


	@Override
	protected boolean isChangeSetCountCorrect(int numberOfChangeSets) {
		// Duplicating works on one change set only; any other count, including zero, is rejected.
		if (numberOfChangeSets == 1) {
			return true;
		} 
		return false;
	}

	@Override
	protected CombineChangeSetsOperation.SquashMode getSquashMode() {
		return CombineChangeSetsOperation.SquashMode.DUPLICATE;
	}
	
	@Override
	protected CombineChangeSetsDilemmaHandler getDilemmaHandler(Shell shell) {
		// The job name message is passed on as the title of the warnings the dilemma handler
		// shows.
		return new WarnDuplicateChangeSet(shell, getJobNameMessage());
	}
}
