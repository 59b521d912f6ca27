/*
 * Maps each flow-diagram model object to a new GEF edit part of the matching kind and binds the
 * model to it. GEF calls it for the diagram and for each child and connection model. All parts
 * except the diagram part receive the shared resource manager passed in at construction.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CollaborationEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.ComponentEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.NoteEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.UserConnectionEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.UserConnection;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.jface.resource.ResourceManager;

public class FlowVisEditPartFactory implements EditPartFactory {

	private ResourceManager resourceManager;

	public FlowVisEditPartFactory(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}
	
	/**
	 * The first matching instanceof check wins, so the test order matters only if a model type
	 * extends another.
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		
		EditPart part = null;
		if (model instanceof FlowVisDiagram) {
			part = new FlowVisDiagramEditPart();
		}
		else if (model instanceof FlowNode) {
			part = new FlowNodeEditPart(resourceManager);
		}
		else if (model instanceof Collaboration) {
			part = new CollaborationEditPart(resourceManager);
		}
		else if (model instanceof Component) {
			part = new ComponentEditPart(resourceManager);
		}
		else if (model instanceof Note) {
			part = new NoteEditPart(resourceManager);
		}
		else if (model instanceof UserConnection) {
			part = new UserConnectionEditPart(resourceManager);
		}
	    else {
	        // Unknown types throw. A null model fails the toString call with a
	        // NullPointerException before this message is built.
	        throw new IllegalArgumentException("Unknown Model Element: " + model.toString());
	    }
			
	    // Each new part is bound to its model here, before GEF uses it.
	    part.setModel(model);
	    return part;
	}

}
