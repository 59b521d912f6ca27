/*
 * Builds the GEF delete command for notes and user connections in the flow visualization diagram.
 * The instance method first finds the owning diagram from the host edit part. It then collects the
 * note and connection models among the selected edit parts into one RemoveNotesCommand. If the
 * selection holds neither, it falls back to the inherited ComponentEditPolicy behaviour. The two
 * helpers are public, static and stateless, so they work with any host or diagram passed in.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.RemoveNotesCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.NoteEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.UserConnectionEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisConnection;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class NoteComponentEditPolicy extends ComponentEditPolicy {

	/**
	 * Returns the RemoveNotesCommand when the request holds at least one note or user connection;
	 * a null result from the helper defers to the superclass implementation instead.
	 */
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		Command command= createDeleteCommand(deleteRequest, getDiagram(getHost()));
		if (command != null) 
			return command;
		return super.createDeleteCommand(deleteRequest);
	}
	
	/**
	 * Finds the diagram model by walking up from the host: a note or flow node yields the model of
	 * its parent diagram edit part, and a user connection recurses through its source edit part.
	 * Any other host type, or a parent that is not a FlowVisDiagramEditPart, gives null, so the
	 * resulting command may receive a null diagram.
	 */
	public static FlowVisDiagram getDiagram(EditPart host) {
		if(host instanceof NoteEditPart) {
			NoteEditPart noteEditPart = (NoteEditPart)host;
			EditPart parent = noteEditPart.getParent();
			if (parent instanceof FlowVisDiagramEditPart) {
				FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart)parent;
				return flowVisDiagramEditPart.getModel2();
			}
		} else if (host instanceof FlowNodeEditPart) {
			FlowNodeEditPart flowNodeEditPart = (FlowNodeEditPart)host;
			EditPart parent = flowNodeEditPart.getParent();
			if (parent instanceof FlowVisDiagramEditPart) {
				FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart)parent;
				return flowVisDiagramEditPart.getModel2();
			}
		} else if (host instanceof UserConnectionEditPart) {
			UserConnectionEditPart connection= (UserConnectionEditPart)host;
			// Recursion stops after one step when the source is a note or flow node; a null source
			// fails every instanceof test and reaches the final return null.
			return getDiagram(connection.getSource());
		}
		return null;
	}

	public static Command createDeleteCommand(GroupRequest deleteRequest, FlowVisDiagram diagram) {
		List<Note> notes = new ArrayList<Note>();
		List<FlowVisConnection> connections = new ArrayList<FlowVisConnection>();
		// Each element is tested with instanceof, so parts of other types, such as flow nodes, are
		// skipped rather than causing a cast failure.
		for (Iterator it = deleteRequest.getEditParts().iterator(); it.hasNext();) {
			Object part = it.next();
			if (part instanceof NoteEditPart) {
				NoteEditPart noteEditPart = (NoteEditPart)part;
				notes.add((Note)noteEditPart.getModel2());
			} else if (part instanceof UserConnectionEditPart) {
				UserConnectionEditPart connectionEditPart = (UserConnectionEditPart)part;
				connections.add((FlowVisConnection)connectionEditPart.getModel2());
			}
		}
		// Example: two notes plus one flow node give notes of size 2 and an empty connections
		// list, so a command is built; a selection of only flow nodes yields null.
		if (notes.size() > 0 || connections.size() > 0) {
			return new RemoveNotesCommand(notes, connections, diagram);
		}
		return null;
	}
	
}
