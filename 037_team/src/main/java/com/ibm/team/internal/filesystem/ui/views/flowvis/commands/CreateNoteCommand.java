/*
 * Adds a new note to a diagram as one undoable step: it registers the note in the diagram's NOTES,
 * places it at the given bounds and gives it the default text.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;

import org.eclipse.draw2d.geometry.Rectangle;

public class CreateNoteCommand extends FlowVisCommand {
	private Note note;
	private FlowVisDiagram diagram;
	private Rectangle constraint;
	
	public CreateNoteCommand(FlowVisDiagram diagram, Rectangle constraint, Note note) {
		this.note = note;
		this.diagram = diagram;
		this.constraint = constraint;
		setLabel(Messages.CreateNoteCommand_0);
	}
	
	protected void createAndExecute() {
		// Each pair is the mirror of the other, arranged so that running the command adds the note
		// and undoing it takes the note away.
		add(new UpdateArg(diagram, FlowVisDiagram.PropertyId.NOTES, addRemove(null, note), addRemove(note, null)));
		add(new UpdateArg(note, Note.PropertyId.CONSTRAINT, constraint));
		add(new UpdateArg(note, Note.PropertyId.TEXT, Messages.CreateNoteCommand_1));
		execute();
	}
}
