/*
 * Shows a user-drawn UserConnection as a UserConnectionFigure whose color, line width, dash, line
 * style and target decoration follow the model. refreshVisuals applies all five, while
 * refresh(Observable, Object) re-applies only the property named in the change argument and passes
 * anything else to the superclass. An endpoint edit policy lets either end be dragged, and the
 * accessible name describes the flow node at one end.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.UserConnectionFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.UserConnection;

import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.accessibility.AccessibleEvent;

public class UserConnectionEditPart extends FlowVisConnectionEditPart<UserConnection, UserConnectionFigure> {

    private AccessibleEditPart fAccessibleEditPart;

    public UserConnectionEditPart(ResourceManager resourceManager) {
        super(resourceManager);
    }

    protected IFigure createFigure() {
        return new UserConnectionFigure();
    }

    /**
     * Keeps the superclass policies and adds endpoint handles so either end of the connection can
     * be reconnected.
     */
    protected void createEditPolicies() {
        super.createEditPolicies();
        installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
                new ConnectionEndpointEditPolicy());
    }

    /**
     * A null id means the argument carries no UserConnection property, so the superclass handles
     * it; ids not listed in the switch are ignored.
     */
    public void refresh(Observable o, Object arg) {
        UserConnection.PropertyId propertyId = FlowVisEditPart.getArg(UserConnection.PropertyId.class, arg);
        if (propertyId == null) {
            super.refresh(o, arg);
            return;
        }
        
        switch (propertyId) {
        case LINE_WIDTH:
            refreshLineWidth();
            break;
        case COLOR:
            refreshColor();
            break;
        case LINE_STYLE:
            refreshLineStyle();
            break;
        case LINE_DASH:
            refreshLineDash();
            break;
        case TARGET_DECORATION:
            refreshTargetDecoration();
            break;
        }
    }

    public void refreshVisuals() {
        refreshColor();
        refreshLineWidth();
        refreshLineDash();
        refreshLineStyle();
        refreshTargetDecoration();
    }

    /**
     * The model gives the color as an RGB array, which is turned into a Color through the resource
     * manager held by the superclass.
     */
    private void refreshColor() {
        int[] rgb = getModel2().getColor();
        getFigure2().setForegroundColor(FlowVisEditPart.createColor(getResourceManager(), rgb));
    }

    private void refreshLineWidth() {
        getFigure2().setLineWidth(getModel2().getLineWidth());
    }

    private void refreshLineDash() {
        getFigure2().setLineDash(getModel2().getLineDash());
    }

    private void refreshLineStyle() {
        getFigure2().setLineStyle(getModel2().getLineStyle());
    }
    private void refreshTargetDecoration() {
        getFigure2().setTargetDecoration(getModel2().getTargetDecoration());
    }
    
    /**
     * Built once and reused. The source is checked first, then the target; whichever is a
     * FlowNodeEditPart supplies a stream or non-stream label and its name for the description. If
     * neither end is one, the default text from UserConnectionEditPart_1 is used instead.
     */
    protected AccessibleEditPart getAccessibleEditPart() {
        if (fAccessibleEditPart == null) {
            fAccessibleEditPart = new AccessibleGraphicalEditPart() {
                public void getName(AccessibleEvent e) {
                    String editPartType = Messages.UserConnectionEditPart_0;
                    String flowNodeConnection = Messages.UserConnectionEditPart_1;
                    FlowNodeEditPart flowNode = null;
                    if (getSource() instanceof FlowNodeEditPart)
                        flowNode = (FlowNodeEditPart)getSource();
                    else if (getTarget() instanceof FlowNodeEditPart)
                        flowNode = (FlowNodeEditPart)getTarget();
                    if (flowNode != null) {
                        String flowNodeType = (flowNode.getModel2().isStream()) ? Messages.UserConnectionEditPart_2 : Messages.UserConnectionEditPart_3;
                        String flowNodeName = flowNode.getModel2().getName();
                        flowNodeConnection = NLS.bind(Messages.UserConnectionEditPart_4, flowNodeType, flowNodeName);
                    }
                    e.result = NLS.bind(Messages.FlowNodeEditPart_0, editPartType, NLS.bind(Messages.UserConnectionEditPart_5, flowNodeConnection));
                }
            };
        }
        return fAccessibleEditPart;
    }
}
