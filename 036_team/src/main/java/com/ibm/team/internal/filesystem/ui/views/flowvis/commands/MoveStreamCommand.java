/*
 * A GEF command that, when executed, moves one flow node to a stored point; the constructor keeps
 * the node and target point and sets the label shown for the command.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class MoveStreamCommand extends Command {
	private AbstractFlowNode stream;
	private Point newLocation;

	public MoveStreamCommand(AbstractFlowNode stream, Point newLocation) {
		this.stream = stream;
		this.newLocation = newLocation;
		setLabel(Messages.MoveStreamCommand_0);
	}

	public void execute() {
		stream.setLocation(newLocation.x, newLocation.y);
	}
}
