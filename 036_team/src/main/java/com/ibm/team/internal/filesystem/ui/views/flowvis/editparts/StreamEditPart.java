/*
 * Edit part for a stream node: it builds a StreamFigure wired to the editor through
 * instrumentFigure and, after the shared visual refresh, titles the figure with the node's name.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures.AbstractFlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures.StreamFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.resource.ResourceManager;

public class StreamEditPart extends AbstractFlowNodeEditPart {
	public StreamEditPart(ResourceManager resourceManager) {
		super(resourceManager);
	}

	protected IFigure createFigure() {
		AbstractFlowNodeFigure figure = new StreamFigure(getResourceManager());
		this.instrumentFigure(figure);
		return figure;
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		AbstractFlowNode node = (AbstractFlowNode) this.getModel();
		AbstractFlowNodeFigure figure = (AbstractFlowNodeFigure) this.getFigure();
		// The title is set after the shared refresh, which sets the tooltip, counts and position
		// but no title.
		figure.setTitle(node.getName());
	}
}
