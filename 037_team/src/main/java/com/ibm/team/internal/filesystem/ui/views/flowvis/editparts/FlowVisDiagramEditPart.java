/*
 * Root edit part of the flow diagram: flow nodes and notes sit on a freeform layer, the connection
 * router comes from the model, and newly added flow nodes are placed so they do not touch existing
 * figures. Model notifications reach refresh(Observable, Object). A PropertyId found in the
 * argument picks a targeted refresh, and any other argument falls back to a full refresh. Node
 * placement and router changes run between Animation.markBegin and Animation.run at the model's
 * animation speed.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.FlowVisLayoutEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram.PropertyId;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FanRouter;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ShortestPathConnectionRouter;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

public class FlowVisDiagramEditPart extends FlowVisEditPart<FlowVisDiagram, IFigure> {

    @Override
    protected IFigure createFigure() {
        Figure f = new FreeformLayer();
        // Keeps a 30 pixel margin around the diagram content.
        f.setBorder(new MarginBorder(30));
        f.setLayoutManager(new FreeformLayout());
        // The layout animator lets layout changes made between Animation.markBegin and
        // Animation.run be shown as an animation.
        f.addLayoutListener(LayoutAnimator.getDefault());
        return f;
    }

    @Override
    protected void createEditPolicies() {
        // Disallows the removal of this edit part from its parent
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
        FlowVisLayoutEditPolicy lep = new FlowVisLayoutEditPolicy();
        // The cast holds because createFigure installs a FreeformLayout, which is an XYLayout;
        // changing that layout manager would break this line.
        lep.setXyLayout((XYLayout) getContentPane().getLayoutManager());
        installEditPolicy(EditPolicy.LAYOUT_ROLE, lep);
    }

    /**
     * @return the flow nodes and notes of the diagram
     */
    protected List getModelChildren() {
        // Flow nodes are listed before notes, which sets the order of the child edit parts.
        List list = new ArrayList();

        FlowVisDiagram diagram = getModel2();
        list.addAll(diagram.getFlowNodes());
        list.addAll(diagram.getNotes());

        return list;
    }

    @Override
    protected void refreshVisuals() {
        super.refreshVisuals();
        refreshRouter();
    }

    @SuppressWarnings("unchecked")
    public void refresh(Observable observable, Object arg) {
        // getArg finds a PropertyId either as the argument itself or as the property id of an
        // UpdateArg.
        PropertyId propertyId = getArg(PropertyId.class, arg);
        if (propertyId != null) {
            switch (propertyId) {
            case FLOW_NODES:
                // Children are refreshed first so that new flow nodes already have edit parts and
                // figures before they are placed.
                refreshChildren();
                // Expects an array of three collections: index 0 holds the nodes to place and the
                // first element of index 2 is the start point, while index 1 is not read here.
                Collection[] flowNodes = getArg(Collection[].class, arg);
                if (flowNodes != null && flowNodes.length == 3) {
                    Point newLocation = (Point) flowNodes[2].iterator().next();
                    // Laying out first makes getBounds below reflect the current constraints of
                    // every child.
                    getFigure().getLayoutManager().layout(getFigure());
                    // Records bounds and preferred size for each child that is a FlowVisEditPart;
                    // only these rectangles are checked for collisions.
                    Map<FlowVisModel, Rectangle> modelToEditPart = new HashMap<FlowVisModel, Rectangle>();
                    Map<FlowVisModel, Dimension> modelToPreferredSize = new HashMap<FlowVisModel, Dimension>();
                    for (Object o : getChildren()) {
                        if (o instanceof FlowVisEditPart) {
                            FlowVisEditPart<?, ?> editPart = (FlowVisEditPart<?, ?>) o;
                            FlowVisModel model = editPart.getModel2();
                            IFigure figure = editPart.getFigure();
                            Rectangle contraint = figure.getBounds();
                            modelToEditPart.put(model, contraint);
                            modelToPreferredSize.put(model, figure.getPreferredSize());
                        }
                    }
                    int x = newLocation.x;
                    int y = newLocation.y;

                    Animation.markBegin();
                    // Nodes still waiting for placement are skipped in collision checks; each is
                    // removed once placed, so later nodes are checked against its recorded bounds.
                    HashSet<Object> toAdd = new HashSet<Object>();
                    toAdd.addAll(flowNodes[0]);
                    for (Object o : flowNodes[0]) {
                        if (o instanceof FlowNode) {
                            FlowNode flowNode = (FlowNode) o;
                            Dimension preferredSize = modelToPreferredSize.get(flowNode);
                            // A node with no recorded preferred size falls back to a size of -1 by
                            // -1.
                            if (preferredSize == null) {
                                preferredSize = new Dimension(-1, -1);
                            }
                            boolean collision = true;
                            // On a collision move below the colliding figure and check all figures again
                            collisionCheck: while (collision) {
                                for (Map.Entry<FlowVisModel, Rectangle> me : modelToEditPart.entrySet()) {
                                    Rectangle constraint = me.getValue();
                                    if (!toAdd.contains(me.getKey())) {
                                        Rectangle flowVisRectangle = new Rectangle(x, y, preferredSize.width, preferredSize.height);
                                        if (constraint.touches(flowVisRectangle)) {
                                            y = constraint.y + constraint.height + 32;
                                            x = newLocation.x;
                                            continue collisionCheck;
                                        }
                                    }
                                }
                                collision = false;
                            }
                            flowNode.setPropertyValue(FlowNode.PropertyId.CONSTRAINT,
                                    new Rectangle(x, y, preferredSize.width, preferredSize.height));
                            // The next node starts 32 pixels right of this one on the same row,
                            // for example x = 100 and width 80 give 212.
                            x += preferredSize.width + 32;
                            toAdd.remove(flowNode);
                        }
                    }
                    Animation.run(getModel2().getAnimationSpeed());
                }
                break;
            case NOTES:
                refreshChildren();
                break;
            case ROUTER:
                refreshRouter();
                break;
            default:
                break;
            }
        } else {
            // Arguments that carry no PropertyId lead to the plain full refresh.
            super.refresh(observable, arg);
        }
    }

    private void refreshRouter() {
        Animation.markBegin();
        ConnectionLayer cLayer = (ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER);
        FanRouter router = new FanRouter();
        // Router value 1 chooses Manhattan routing, 2 chooses bendpoint routing, and any other
        // value chooses shortest-path routing around the diagram figure; a FanRouter wraps each of
        // them so connections that share endpoints fan apart.
        switch (getModel2().getRouter()) {
        case 1:
            router.setNextRouter(new ManhattanConnectionRouter());
            break;
        case 2:
            router.setNextRouter(new BendpointConnectionRouter());
            break;
        default:
            router.setNextRouter(new ShortestPathConnectionRouter(getFigure()));
            break;
        }
        cLayer.setConnectionRouter(router);
        Animation.run(getModel2().getAnimationSpeed());
    }

}
