/*
 * Handles drawing user connections that start from a note in the flow visualization diagram.
 * getConnectionCreateCommand runs on the note where the drag starts: it creates an unattached
 * UserConnection and a ConnectionCommand, and stores that command as the request's start command.
 * getConnectionCompleteCommand then runs on the host under the pointer, checks the source and
 * target pair, and fills in the target on that same command. On reconnection, only the target end
 * may move; the source end stays fixed. While dragging, the feedback line takes its look from the
 * static UserConnection appearance constants.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.ConnectionCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.UserConnectionFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.UserConnection;

import org.eclipse.draw2d.Connection;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.RGB;

public class NoteGraphicalEditPolicy extends GraphicalNodeEditPolicy {

	/**
	 * Supplies the color for the feedback line; colors created through a JFace ResourceManager are
	 * released with the manager, not by this policy.
	 */
	private ResourceManager resourceManager;

	public NoteGraphicalEditPolicy(ResourceManager resourceManager) {
		this.resourceManager= resourceManager;
	}
	
	/**
	 * Returns the temporary figure GEF shows while a connection is dragged, copying the color,
	 * width, style, dash and arrow of a real UserConnection so the preview matches the final line.
	 */
	protected Connection createDummyConnection(Request req) {
		UserConnectionFigure noteConnectionFigure = new UserConnectionFigure();
		noteConnectionFigure.setForegroundColor(resourceManager.createColor(new RGB(
				UserConnection.s_color[0],
				UserConnection.s_color[1], 
				UserConnection.s_color[2])));
		noteConnectionFigure.setLineWidth(UserConnection.s_lineWidth);
		noteConnectionFigure.setLineStyle(UserConnection.s_lineStyle);
		noteConnectionFigure.setLineDash(UserConnection.s_lineDash);
		noteConnectionFigure.setTargetDecoration(UserConnection.s_targetDecoration);
		return noteConnectionFigure;
	}
	
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// The host here is the candidate target, not the note that started the drag, and its model
		// is assumed to be a FlowVisNode.
		FlowVisNode node = (FlowVisNode) getHost().getModel();
		Command startCommand = request.getStartCommand();
		// A start command of any other type comes from a different creation request, so no
		// completion is offered.
		if ( startCommand instanceof ConnectionCommand ) {
			ConnectionCommand cmd = (ConnectionCommand) startCommand;
			FlowVisNode source = (FlowVisNode)cmd.getNewSource();
			// Returning null for a rejected source and target pair makes GEF treat the drop as not
			// allowed.
			if (!ConnectionCommand.canExecute(source, node))
				return null;
			// The start command itself is updated and returned, so the command built in
			// getConnectionCreateCommand is the one that runs.
			cmd.setNewTarget(node);
			cmd.setLabel(Messages.NoteGraphicalEditPolicy_0);
			return cmd;			
		} else {
			return null;
		}
	}

	
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {		
		// Only a request whose new object type is exactly the UserConnection class starts a
		// connection; a null type or any other type returns null.
		Object type = request.getNewObjectType();
		if (type == null)
			return null;
		if ( UserConnection.class.equals(type)) {
			Note note = (Note) getHost().getModel();
			// Both end models start as null; the source is set on the command below and the target
			// only on completion.
			UserConnection<Note, FlowVisNode> noteConnection=new UserConnection<Note, FlowVisNode>(Note.class, FlowVisNode.class, null, null);
			ConnectionCommand cmd = new ConnectionCommand(noteConnection, Messages.NoteGraphicalEditPolicy_0);
			cmd.setNewSource(note);
			request.setStartCommand(cmd);
			return cmd;
		} else {
			return null;
		}
	}

	/**
	 * Always null, so dragging a connection's source end onto another node is never allowed.
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		// Only UserConnection models can be retargeted: the existing source is kept, checked
		// against the new target node, and wrapped in a fresh command carrying the reconnect
		// label.
		Object model = request.getConnectionEditPart().getModel();
		if (model instanceof UserConnection) {
			UserConnection conn = (UserConnection)model;
			FlowVisNode node = (FlowVisNode) getHost().getModel();		
			FlowVisNode source = conn.getSource();
			if (!ConnectionCommand.canExecute(source, node))
				return null;			
			ConnectionCommand cmd = new ConnectionCommand(conn, Messages.NoteGraphicalEditPolicy_2);
			cmd.setNewTarget(node);
			return cmd;			
		}
		return null;
	}

}
