/*
 * Moves one or both ends of a diagram connection as a single undoable command. The old source and
 * target are captured when the command is constructed. The new ends are set later through the
 * setters, and createAndExecute queues the property updates and runs them.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisConnection;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;

import java.util.Collection;
import java.util.Iterator;

public class ConnectionCommand extends FlowVisCommand {
	private FlowVisNode oldSource;
	private FlowVisNode newSource;
	private FlowVisNode oldTarget;
	private FlowVisNode newTarget;
	private FlowVisConnection connection;
	
	public ConnectionCommand(FlowVisConnection connection, String label) {
		this.connection = connection;
		this.oldSource = connection.getSource();
		this.oldTarget = connection.getTarget();
		this.setLabel(label);
	}
	
	/**
	 * A null source always passes. Otherwise it rejects a connection back to the source itself and
	 * a second connection from the source to a target it already reaches.
	 */
	public static boolean canExecute(FlowVisNode source, FlowVisNode target){
		if (source != null) {
			if (source.equals(target)) {
				return false;
			}
			
			for (Iterator it = source.getOutgoingFlowVisConnections().iterator(); it.hasNext();) {
				FlowVisConnection c = (FlowVisConnection) it.next();
				if (c.getTarget().equals(target)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Only the original source is checked against the new target, so a pending new source is not
	 * validated here.
	 */
	public boolean canExecute(){
		return canExecute(oldSource, newTarget);
	}

	@SuppressWarnings("unchecked")
	protected void createAndExecute() {
		add(new UpdateArg(connection, FlowVisConnection.PropertyId.SOURCE, oldSource, newSource));
		add(new UpdateArg(connection, FlowVisConnection.PropertyId.TARGET, oldTarget, newTarget));
		// The two pairs are mirror images: one adds the connection and the other removes it. Each
		// UpdateArg below is given them in the order that makes the old target lose the connection
		// and the new source and target gain it.
		Collection[] add = addRemove(connection, null);
		Collection[] remove = addRemove(null, connection);
		if (oldTarget != null) {
			add(new UpdateArg(oldTarget, FlowVisNode.PropertyId.INCOMING_CONNECTION, add, remove));
		}
		if (newSource != null) {
			add(new UpdateArg(newSource, FlowVisNode.PropertyId.OUTGOING_CONNECTION, remove, add));
		}
		if (newTarget != null) {
			add(new UpdateArg(newTarget, FlowVisNode.PropertyId.INCOMING_CONNECTION, remove, add));
		}
		
		execute();
	}

	public void setNewSource(FlowVisNode newSource) {
		this.newSource = newSource;
	}

	public void setNewTarget(FlowVisNode newTarget) {
		this.newTarget = newTarget;
	}

	public FlowVisNode getNewSource() {
		return newSource;
	}

	public FlowVisNode getOldSource() {
		return oldSource;
	}

	public FlowVisNode getOldTarget() {
		return oldTarget;
	}

}
