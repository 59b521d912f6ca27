/*
 * Connection edit part that draws a FlowVisConnection model as a polyline and keeps itself in step
 * by observing that model. Because it extends GEF's connection base class instead of
 * FlowVisEditPart, it hands observer updates, refresh and the typed accessors to FlowVisEditPart's
 * static helpers. activate registers it as a model observer and deactivate removes it, so
 * notifications only reach it while it is active.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.NoteComponentEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisConnection;

import java.util.Observable;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.resource.ResourceManager;

public class FlowVisConnectionEditPart<Model extends FlowVisConnection, Figure extends PolylineConnection> extends AbstractConnectionEditPart
        implements IFlowVisEditPart<Model, Figure> {

    final private ResourceManager resourceManager;
    
    public FlowVisConnectionEditPart(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
    
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy() {

            @Override
            public EditPart getTargetEditPart(Request request) {
                // Only creation requests make the host connection the target of this policy; every
                // other request type gets null from this policy.
                if (RequestConstants.REQ_CREATE.equals(request.getType())) {
                    return getHost();
                }
                return null;
            }

            protected Command getDeleteCommand(GroupRequest request) {
                // Deleting a connection uses the shared delete command from
                // NoteComponentEditPolicy, built against the diagram found from the host.
                return NoteComponentEditPolicy.createDeleteCommand(request, NoteComponentEditPolicy.getDiagram(getHost()));
            }
        });
    }

    /** {@inheritDoc} */
    public void update(Observable observable, final Object arg) {
        FlowVisEditPart.update(this, observable, arg);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Model getModel2() {
        return (Model) FlowVisEditPart.getModel2(this);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Figure getFigure2() {
        return (Figure) FlowVisEditPart.getFigure2(this);
    }


    public void refresh(Observable o, Object arg) {
        FlowVisEditPart.refresh(this, o, arg);
    }

    public void activate() {
        super.activate();
        // Registration follows super.activate so the part is fully active before the first
        // notification arrives.
        getModel2().addObserver(this);
    }
    
    @Override
    public void deactivate() {
        // The observer is removed before super.deactivate, mirroring activate, so no update
        // reaches a part that is shutting down.
        getModel2().deleteObserver(this);
        super.deactivate();
    }
    
}
