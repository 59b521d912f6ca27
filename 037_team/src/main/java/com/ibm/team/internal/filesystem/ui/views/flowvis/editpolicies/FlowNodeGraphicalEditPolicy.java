/*
 * Handles creating and retargeting links that start or end on flow nodes: collaborations between
 * flow nodes, and user connections. Creation happens in two phases. On the source node,
 * getConnectionCreateCommand builds a command that holds the source and stores it as the request's
 * start command. On the node under the pointer, getConnectionCompleteCommand takes that same
 * command back, checks ConnectionCommand.canExecute and sets the target. createDummyConnection
 * draws the rubber-band line in the style of the link being made. Source ends can never be
 * reconnected, and a target end can be reconnected only on a user connection that starts from a
 * note, or on the current collaboration.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.AddRemoveCollaborationCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.ConnectionCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetCurrentTargetCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.CollaborationFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.UserConnectionFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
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

public class FlowNodeGraphicalEditPolicy extends GraphicalNodeEditPolicy {

	/**
	 * Supplied by the owner and used for the colors and the collaboration figure of the
	 * rubber-band line.
	 */
	private ResourceManager resourceManager;
	
	public FlowNodeGraphicalEditPolicy(ResourceManager resourceManager){
		this.resourceManager = resourceManager;
	}
	
	@Override
	protected Connection createDummyConnection(Request req) {
		if(req instanceof CreateConnectionRequest)
		{
			CreateConnectionRequest createConnectionRequest = (CreateConnectionRequest)req;
			// Only a creation request for a Collaboration gets the collaboration figure, with both
			// its default and current looks switched off; every other request, reconnects
			// included, falls through to the user-connection styling.
			if(Collaboration.class.equals(createConnectionRequest.getNewObjectType()))
			{
				CollaborationFigure collaborationFigure = new CollaborationFigure(resourceManager);
				collaborationFigure.setDefault(false);
				collaborationFigure.setCurrent(false);
				return collaborationFigure;
			}
		}
		
		UserConnectionFigure userConnectionFigure = new UserConnectionFigure();
		userConnectionFigure.setLineWidth(UserConnection.s_lineWidth);
		userConnectionFigure.setForegroundColor(FlowVisEditPart.createColor(resourceManager, UserConnection.s_color));
		userConnectionFigure.setLineStyle(UserConnection.s_lineStyle);
		userConnectionFigure.setLineDash(UserConnection.s_lineDash);
		userConnectionFigure.setTargetDecoration(UserConnection.s_targetDecoration);
		return userConnectionFigure;
	}

	@Override
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// The host's model is cast to FlowNode, so this policy must only be installed on flow node
		// edit parts.
		FlowNode node = (FlowNode)getHost().getModel();
		
		// This is the command stored in the request when the drag started, for example by
		// getConnectionCreateCommand, so it already carries the source.
		Command cmd = request.getStartCommand();
		
		ConnectionCommand connectionCommand = null;
		AddRemoveCollaborationCommand addRemoveCollaborationCommand = null;
		FlowVisNode source = null;
		if(cmd instanceof ConnectionCommand)
		{
			connectionCommand = (ConnectionCommand)cmd;
			
			source = connectionCommand.getNewSource();
		}
		else if(cmd instanceof AddRemoveCollaborationCommand)
		{
			addRemoveCollaborationCommand = (AddRemoveCollaborationCommand)cmd;
			source = addRemoveCollaborationCommand.getSource();
		}
		
		// If the start command is of neither known type, source is still null here and the outcome
		// rests on canExecute; a null return rejects this node as the target.
		if(!ConnectionCommand.canExecute(source, node))
		{
			return null;
		}
		
		// The target is set only after validation, and the same command object is returned, so
		// executing it uses the source and target gathered across both phases.
		if(connectionCommand != null)
			connectionCommand.setNewTarget(node);
		else if(addRemoveCollaborationCommand != null)
			addRemoveCollaborationCommand.setTarget(node);
		
		return cmd;
	}

	@Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		Object type = request.getNewObjectType();
		
		if(type == null)
			return null;
		
		if(Collaboration.class.equals(type)){
			FlowNode node = (FlowNode)getHost().getModel();
			// The collaboration starts with a null target, which getConnectionCompleteCommand
			// fills in through setTarget.
			AddRemoveCollaborationCommand cmd = new AddRemoveCollaborationCommand(new Collaboration(node,null), true);
			request.setStartCommand(cmd);
			return cmd;
		}else if(UserConnection.class.equals(type)){
			FlowNode node = (FlowNode)getHost().getModel();
			// Both endpoints start as null: setNewSource supplies the source just below, and the
			// completion phase supplies the target.
			UserConnection<FlowNode,FlowVisNode> connection = new UserConnection<FlowNode,FlowVisNode>(
					FlowNode.class,
					FlowVisNode.class,
					null,
					null
				);
			ConnectionCommand cmd = new ConnectionCommand(connection, Messages.FlowNodeGraphicalEditPolicy_0);
			cmd.setNewSource(node);
			// Storing the command in the request is the only way getConnectionCompleteCommand on
			// the target node can find it.
			request.setStartCommand(cmd);
			return cmd;
		}
		return null;
	}

	@Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		// no source reconnects allowed
		return null;
	}

	@Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		Object model = request.getConnectionEditPart().getModel();
		if(model instanceof UserConnection)
		{
			UserConnection conn = (UserConnection)model;
			// Unlike the completion path, this cast accepts any FlowVisNode host.
			FlowVisNode node = (FlowVisNode)getHost().getModel();
	
			FlowVisNode source = conn.getSource();
			if(!(source instanceof Note)){
				// cannot drag normal UserConnection target.
				return null;
			}	
			
			if(!ConnectionCommand.canExecute(source, node))
			{
				// cannot connect source to node
				return null;
			}
			
			ConnectionCommand cmd = new ConnectionCommand(conn,Messages.FlowNodeGraphicalEditPolicy_1);
			cmd.setNewTarget(node);
			return cmd;
		} 
		else if (model instanceof Collaboration)
		{
			Collaboration retargetingCollaboration = (Collaboration) model;
			FlowNode flowNode = (FlowNode)getHost().getModel();
			
			// Dropping the end anchor back on the collaboration's current target changes nothing,
			// so no command is produced.
			if(flowNode.equals(retargetingCollaboration.getTarget()))
			{
				return null;
			}
			
			if(request.isMovingStartAnchor() || !retargetingCollaboration.isCurrentFlow()){
				// only the end anchor of the current collaboration can be dragged
				return null;
			}
			
			// we know we are moving end anchor of current collaboration...
			FlowNode source = retargetingCollaboration.getSource();
			Collaboration existingCollaboration = null;
			// Looks for an existing collaboration from the same source to the host node; the first
			// match is used.
			for(Collaboration c : source.getFlowTargetCollaborations()){
				FlowNode target = c.getTarget();
				if(flowNode.equals(target)){
					existingCollaboration = c;
					break;
				}
			}
			// Choosing between adding a collaboration and switching the current one keeps the
			// source from getting two collaborations to the same node.
			if(existingCollaboration ==  null){
				// not existing, add it and set current
				return new AddRemoveCollaborationCommand(new Collaboration(source,flowNode), true, true); 
			}else{
				// make existing current
				return new SetCurrentTargetCommand(source,flowNode);
			}
		}
		return null;
	}
}
