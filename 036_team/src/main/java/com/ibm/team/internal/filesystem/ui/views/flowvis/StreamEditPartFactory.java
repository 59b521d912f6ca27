/*
 * Turns each flow-diagram model object into the GEF edit part that draws it. The diagram root gets
 * a CanvasEditPart, and streams, workspaces, collaborations and components each get their own part
 * type. Those four node parts share the one ResourceManager this factory was built with. Any other
 * model type is rejected with an exception.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CanvasEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CollaborationEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.ComponentEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.StreamEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.WorkspaceEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Stream;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Workspace;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.resource.ResourceManager;

public class StreamEditPartFactory implements EditPartFactory {

	/**
	 * Handed to every node part this factory creates, so they all share one manager; the factory
	 * itself never disposes it.
	 */
	private final ResourceManager resourceManager;

	public StreamEditPartFactory(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	@Override
    public EditPart createEditPart(EditPart context, Object model) {
		AbstractGraphicalEditPart part = null;
		// The instanceof checks run top to bottom and the first match wins; only the root canvas
		// part is built without the resource manager.
		if (model instanceof FlowDiagram) {
			part = new CanvasEditPart();
		} else if (model instanceof Stream) {
			part = new StreamEditPart(resourceManager);
		} else if (model instanceof Workspace) {
			part = new WorkspaceEditPart(resourceManager);
		} else if (model instanceof Collaboration) {
			part = new CollaborationEditPart(resourceManager);
		} else if (model instanceof Component) {
			part = new ComponentEditPart(resourceManager);
		} else {
			// A null model fails every instanceof test and lands here, where model.toString()
			// throws NullPointerException rather than IllegalArgumentException.
			throw new IllegalArgumentException(
					"Unknown Model Element: " + model.toString()); //$NON-NLS-1$
		}
		// The part is bound to its model before GEF receives it, so the part can read the model as
		// soon as GEF activates it.
		part.setModel(model);
		return part;

	}

}
