/*
 * Draws one collaboration link between two flow nodes and keeps it in step with its Collaboration
 * model. Model changes reach refresh, which uses the property id to choose which visual update to
 * run: direction labels, current/visible state or default labels; refreshVisuals runs all three.
 * Deleting the link only hides it, and endpoint dragging is limited by whether the flow is
 * current. The figure's highlight comes from the endpoint nodes' figures when it is created, and
 * screen readers get a name built from both endpoints.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetPropertyCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.HighlightSelectionEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.CollaborationFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.FlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.handles.ConnectionEndpointHandle;
import org.eclipse.gef.handles.ConnectionHandle;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.accessibility.AccessibleEvent;

public class CollaborationEditPart extends FlowVisConnectionEditPart<Collaboration, CollaborationFigure> {

    /**
     * Created on the first call to getAccessibleEditPart and reused after that.
     */
    private AccessibleEditPart fAccessibleEditPart;

    public CollaborationEditPart(ResourceManager resourceManager) {
        super(resourceManager);
    }

    protected void createEditPolicies() {
        super.createEditPolicies();
        // GEF's second handle argument marks the endpoint as fixed. The source handle is always
        // fixed, and the target handle can be dragged only while the collaboration is the current
        // flow.
        installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy() {
            protected List createSelectionHandles() {
                List<ConnectionHandle> list = new ArrayList<ConnectionHandle>();
                list.add(new ConnectionEndpointHandle(CollaborationEditPart.this, true, ConnectionLocator.SOURCE));
                list.add(new ConnectionEndpointHandle(CollaborationEditPart.this, !getModel2().isCurrentFlow(), ConnectionLocator.TARGET));
                return list;
            }
        });

        installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicy() {
            // Delete does not remove the model. It returns a command that sets VISIBLE to false,
            // so a deleted link is only hidden.
            protected Command createDeleteCommand(GroupRequest deleteRequest) {
                return new SetPropertyCommand(getModel2(), Collaboration.PropertyId.VISIBLE, false, null);
            }
        });
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new HighlightSelectionEditPolicy());
    }

    protected IFigure createFigure() {
        CollaborationFigure connector = new CollaborationFigure(getResourceManager());
        EditPart editPart = getSource();
        // Takes the source node's highlight first and asks the target only if that left it
        // unhighlighted. For example, an unhighlighted source with a highlighted target still
        // gives a highlighted link.
        initHighlight(connector, editPart);
        if (!connector.isHighlighted())
            initHighlight(connector, getTarget());
        return connector;
    }

    private void initHighlight(CollaborationFigure connector, EditPart editPart) {
        // Endpoints that are not flow nodes leave the highlight unchanged.
        if (editPart instanceof FlowNodeEditPart) {
            FlowNodeEditPart flowNodeEditPart = (FlowNodeEditPart) editPart;
            FlowNodeFigure figure = flowNodeEditPart.getFigure2();
            connector.setHighlight(figure.isHighlighted());
        }
    }

    protected void refreshVisuals() {
        super.refreshVisuals();
        refreshDirection();
        refreshCurrent();
        refreshDefault();
    }

    private void refreshDirection() {
        Collaboration collaboration = getModel2();
        CollaborationFigure collaborationFigure = getFigure2();
        // Incoming only shows the incoming label and outgoing only shows the outgoing label. Both
        // directions or neither hide both labels.
        if (collaboration.isIncomingFlow() && !collaboration.isOutgoingFlow()) {
            collaborationFigure.setIncomingLabelVisible(true);
        } else if (!collaboration.isIncomingFlow() && collaboration.isOutgoingFlow()) {
            collaborationFigure.setOutgoingLabelVisible(true);
        } else {
            collaborationFigure.setIncomingLabelVisible(false);
            collaborationFigure.setOutgoingLabelVisible(false);
        }
    }

    private void refreshCurrent() {
        Collaboration collaboration = getModel2();
        FlowNode source = collaboration.getSource();
        CollaborationFigure collaborationFigure = getFigure2();
        boolean isCurrent = collaboration.isCurrentFlow();
        collaborationFigure.setCurrent(isCurrent);
        boolean visible = collaboration.isVisible();
        // When the diagram shows only current flows, a visible but non-current link is hidden:
        // visible true and isCurrent false give false.
        if (source.getDiagram().isShowOnlyCurrent()) {
            visible &= isCurrent;
        }
        collaborationFigure.setVisible(visible);
    }

    /**
     * Visibility depends on both the VISIBLE flag and current-flow state, so a VISIBLE change
     * reruns the whole current/visibility computation.
     */
    private void refreshVisible() {
        refreshCurrent();
    }

    private void refreshDefault() {
        Collaboration collaboration = getModel2();
        FlowNode source = collaboration.getSource();
        CollaborationFigure collaborationFigure = getFigure2();
        // Marks the figure as default if it is the default in either direction, then shows the
        // matching label only when the diagram's show-default-labels setting is on.
        collaborationFigure.setDefault(collaboration.isDefaultIncomingFlow() || collaboration.isDefaultOutgoingFlow());
        boolean showDefaultLabels = source.getDiagram().isShowDefaultLabels();
        // Being the default in both directions uses a single combined label instead of the two
        // directional ones.
        if (collaboration.isDefaultIncomingFlow() && collaboration.isDefaultOutgoingFlow()) {
            collaborationFigure.setDefaultLabelVisible(showDefaultLabels);
        } else if (collaboration.isDefaultIncomingFlow()) {
            collaborationFigure.setDefaultIncomingLabelVisible(showDefaultLabels);
        } else if (collaboration.isDefaultOutgoingFlow()) {
            collaborationFigure.setDefaultOutgoingLabelVisible(showDefaultLabels);
        }
    }

    public void refresh(Observable o, Object arg) {
        // Extracts a Collaboration property id from the notification argument. A null id sends the
        // update to the superclass's general refresh.
        Collaboration.PropertyId id = FlowVisEditPart.getArg(Collaboration.PropertyId.class, arg);
        if (id == null)
            super.refresh(o, arg);
        if (id != null) {
            // Each property is mapped to the narrowest refresh that covers it; both flow-direction
            // properties recompute the direction labels, and any other id is ignored.
            switch (id) {
                case VISIBLE:
                    refreshVisible();
                    break;
                case INCOMING_FLOW:
                    refreshDirection();
                    break;
                case OUTGOING_FLOW:
                    refreshDirection();
                    break;
                default:
                    break;
            }
        } else {
            super.refresh(o, arg);
        }
    }

    /**
     * Builds the accessible name as the edit part type plus a phrase naming the source and target.
     * Each endpoint that is a flow node is described by its kind (stream or not) and its name, and
     * any other endpoint uses a generic text.
     */
    protected AccessibleEditPart getAccessibleEditPart() {
        if (fAccessibleEditPart == null) {
            fAccessibleEditPart = new AbstractGraphicalEditPart.AccessibleGraphicalEditPart(this) {
                public void getName(AccessibleEvent e) {
                    String editPartType = Messages.CollaborationEditPart_0;
                    String sourceName = Messages.CollaborationEditPart_1;
                    if (getSource() instanceof FlowNodeEditPart) {
                        FlowNodeEditPart flowNode = (FlowNodeEditPart) getSource();
                        String flowNodeType = flowNode.getModel2().isStream() ? Messages.CollaborationEditPart_3 : Messages.CollaborationEditPart_4;
                        String flowNodeName = flowNode.getModel2().getName();
                        sourceName = NLS.bind(Messages.CollaborationEditPart_2, flowNodeType, flowNodeName);
                    }
                    String targetName = Messages.CollaborationEditPart_1;
                    if (getTarget() instanceof FlowNodeEditPart) {
                        FlowNodeEditPart flowNode = (FlowNodeEditPart) getTarget();
                        String flowNodeType = flowNode.getModel2().isStream() ? Messages.CollaborationEditPart_3 : Messages.CollaborationEditPart_4;
                        String flowNodeName = flowNode.getModel2().getName();
                        targetName = NLS.bind(Messages.CollaborationEditPart_2, flowNodeType, flowNodeName);
                    }
                    e.result = NLS.bind(Messages.CollaborationEditPart_6, editPartType, NLS.bind(Messages.CollaborationEditPart_5, sourceName, targetName));
                };
            };
        }
        return fAccessibleEditPart;
    }

}
