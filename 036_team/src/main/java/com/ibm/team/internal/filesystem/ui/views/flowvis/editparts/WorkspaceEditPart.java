/*
 * Edit part for a workspace node: it builds a WorkspaceFigure wired to the editor through
 * instrumentFigure and, after the shared visual refresh, sets the title.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures.AbstractFlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures.WorkspaceFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.resource.ResourceManager;

public class WorkspaceEditPart extends AbstractFlowNodeEditPart {
	public WorkspaceEditPart(ResourceManager resourceManager) {
		super(resourceManager);
	}
	
	protected IFigure createFigure() {
		AbstractFlowNodeFigure figure = new WorkspaceFigure(getResourceManager());
		this.instrumentFigure(figure);
		return figure;
	}
	
	protected void refreshVisuals() {
		super.refreshVisuals();
		AbstractFlowNode node = (AbstractFlowNode) this.getModel();
		AbstractFlowNodeFigure figure = (AbstractFlowNodeFigure) this.getFigure();
		// The title is the node's name when the owning diagram's show-workspace-names setting is
		// on, and the owner otherwise, so changing that setting changes the titles on the next
		// refresh.
		figure.setTitle(node.getDiagram().getShowWorkspaceNames() ? node.getName() : node.getOwner()); 
	}
}
