/*
 * Base for commands that change one flow target of a node. Subclasses supply the table edit, the
 * undo value, the task name and the model update. Execute records the undo value and then queues a
 * repository operation. That operation loads a working copy of the flow table, lets the subclass
 * edit it, writes it back and updates the model. Undo runs the same path with the recorded value
 * and the redo flag set to false.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowTable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.gef.commands.Command;

public abstract class SetFlowTargetCommand extends Command {

	private FlowNode flowNode;
	private FlowNode target;
	/**
	 * Filled by execute from getUndoValue, so it reflects the state at the last execute, not at
	 * construction.
	 */
	private FlowNode undo;

	public SetFlowTargetCommand(FlowNode flowNode, FlowNode target) {
		this.flowNode = flowNode;
		this.target = target;
	}

	/**
	 * The flag tells whether the operation applies the target (true) or reverts it (false).
	 */
	protected abstract String getTaskName(boolean redo);

	/**
	 * Execute reads this field each time it runs, so a redo uses the latest target set here.
	 */
	public void setTarget(FlowNode target) {
		this.target = target;
	}

	protected FlowVisDiagram getDiagram() {
		return flowNode.getDiagram();
	}

	@Override
	public void execute() {
		undo = getUndoValue();
		setFlowTarget(target, true);
	}

	@Override
	public void redo() {
		execute();
	}

	@Override
	public void undo() {
		setFlowTarget(undo, false);
	}

	private void setFlowTarget(final FlowNode newFlow, final boolean redo) {
		// The diagram's command stack is flushed before every queued change, including undo.
		getDiagram().getUtil().getCommandStack().flush();
		getDiagram().getUtil().getOperationRunner().enqueue(getTaskName(redo), new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// Four ticks: own connection, target connection, the subclass edit and the table
				// write.
				SubMonitor sub= SubMonitor.convert(monitor, getTaskName(redo), 4);

				IWorkspaceConnection connection = flowNode.getWorkspaceConnection(sub.newChild(1));
				IWorkspaceConnection target = getWorkspaceConnectionOrNull(newFlow, sub.newChild(1));
				IFlowTable flowTable= connection.getFlowTable().getWorkingCopy();
				// The flag chooses the subclass hook; by default undoFlowTarget delegates to
				// redoFlowTarget.
				if (redo) {
					redoFlowTarget(flowTable, connection, target, sub.newChild(1));
				} else {
					undoFlowTarget(flowTable, connection, target, sub.newChild(1));
				}
				connection.setFlowTable(flowTable, sub.newChild(1));
				// Runs after setFlowTable, so a subclass can compare the model against the stored
				// table.
				setPropertyValue(newFlow, redo);
			}
		});
	}

	protected FlowNode getFlowNode() {
		return flowNode;
	}

	protected FlowNode getTarget() {
		return target;
	}

	protected static IWorkspaceConnection getWorkspaceConnectionOrNull(FlowNode flowNode, IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
		if (flowNode != null) {
			return flowNode.getWorkspaceConnection(monitor);
		}
		return null;
	}

	/**
	 * Override only when reverting needs a different table edit than applying.
	 */
	protected void undoFlowTarget(IFlowTable flowTable, IWorkspaceConnection connection, IWorkspaceConnection target, IProgressMonitor monitor) throws TeamRepositoryException {
		redoFlowTarget(flowTable, connection, target, monitor);
	}

	protected abstract void redoFlowTarget(IFlowTable flowTable, IWorkspaceConnection connection, IWorkspaceConnection target, IProgressMonitor monitor) throws TeamRepositoryException;

	protected abstract FlowNode getUndoValue();

	protected abstract void setPropertyValue(FlowNode newFlow, boolean redo);
}
