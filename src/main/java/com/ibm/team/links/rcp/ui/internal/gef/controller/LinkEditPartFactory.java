/*
 * Builds the GEF edit part for each model object, choosing by its type. A DiagramElement gives a
 * DiagramPart, a NodeElement gives a NodePart that shares the viewer passed to the constructor,
 * and a ConnectionElement gives a ConnectionPart carrying that element's link type. The model
 * object is then set on the new part.
 */
package com.ibm.team.links.rcp.ui.internal.gef.controller;

import com.ibm.team.links.rcp.ui.LinksViewer;
import com.ibm.team.links.rcp.ui.internal.gef.model.ConnectionElement;
import com.ibm.team.links.rcp.ui.internal.gef.model.DiagramElement;
import com.ibm.team.links.rcp.ui.internal.gef.model.NodeElement;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * <code>EditPartFactory</code> implementation for model objects in the model.
 */
public class LinkEditPartFactory implements EditPartFactory {
	/**
	 * Every NodePart built here gets this viewer, and reads its label provider and action provider
	 * from it.
	 */
	LinksViewer fLinksViewer;

	/**
	 * Constructor.
	 * 
	 * @param linksViewer LinksViewer that will use this EditPartFactory and
	 *            associated EditParts.
	 */
	public LinkEditPartFactory(LinksViewer linksViewer) {
		fLinksViewer = linksViewer;
	}

	public EditPart createEditPart(EditPart context, Object modelElement) {
		EditPart part = null;
		if (modelElement instanceof DiagramElement) {
			part = new DiagramPart();
		} else if (modelElement instanceof NodeElement) {
			part = new NodePart(fLinksViewer);
		} else if (modelElement instanceof ConnectionElement) {
			part = new ConnectionPart(((ConnectionElement)modelElement).getLinkType());
		}
		part.setModel(modelElement);
		return part;
	}
}
