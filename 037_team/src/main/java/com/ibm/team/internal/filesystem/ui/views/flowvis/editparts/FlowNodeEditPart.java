/*
 * Presents a flow node model as a figure in a GEF diagram and keeps that figure in step with the
 * model. Model notifications arrive in refresh(Observable, Object) and are dispatched by property
 * id to narrow refresh methods. Many of those methods also resize the node through
 * setConstraintToFigurePreferredSize, which writes the new rectangle back as the CONSTRAINT
 * property; the CONSTRAINT case then applies it to the parent layout. A custom drag tracker
 * hit-tests clicks on the two drop-down buttons and the expand label, and runs expand, collapse or
 * component commands on the diagram's command stack. All connections share one lazily built
 * anchor.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.ExpandComponentsCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.ExpandFlowTargetsCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.ExpandRemoteIncomingCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.RemoveFlowNodesCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.FlowNodeGraphicalEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.DropDown;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.FlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FlowNodeEditPart extends FlowVisEditPart<FlowNode, FlowNodeFigure> implements NodeEditPart {

    /**
     * Supplied at construction and used for the figure, the graphical node policy and the icons of
     * the drop-down menu.
     */
    private ResourceManager fResourceManager;
    /**
     * Built on first request in getAccessibleEditPart and reused afterwards.
     */
    private AccessibleEditPart fAccessibleEditPart;

    /**
     * Runs ExpandFlowTargetsCommand on the diagram's command stack. It is called from a menu item
     * or directly with a null event, which is harmless because the event is never read.
     */
    private Listener expandFlowTargetsListener = new Listener() {
        public void handleEvent(Event event) {
            FlowVisUtil util = getModel2().getDiagram().getUtil();
            util.getCommandStack().execute(new ExpandFlowTargetsCommand(FlowNodeEditPart.this));
        }
    };

    /**
     * Collects the target node of every shown flow-target collaboration and removes them all in
     * one undoable command. When nothing is shown, no command is executed, so nothing is added to
     * the undo stack.
     */
    private Listener collapseFlowTargetsListener = new Listener() {
        public void handleEvent(Event event) {
            FlowVisUtil util = getModel2().getDiagram().getUtil();
            List<FlowNode> nodes = new ArrayList<FlowNode>();
            List<Collaboration> collaborations = getModel2().getFlowTargetCollaborations();
            for (Iterator iter = collaborations.iterator(); iter.hasNext();) {
                Collaboration collaboration = (Collaboration) iter.next();
                nodes.add(collaboration.getTarget());
            }
            if (nodes.size() > 0) {
                util.getCommandStack().execute(new RemoveFlowNodesCommand(getModel2().getDiagram(), nodes));
            }
        }

    };

    /**
     * Runs ExpandRemoteIncomingCommand for this node, either from the drop-down menu or from a
     * direct click on the button's left part.
     */
    private Listener expandRemoteIncomingListener = new Listener() {
        public void handleEvent(Event event) {
            FlowVisUtil util = getModel2().getDiagram().getUtil();
            util.getCommandStack().execute(new ExpandRemoteIncomingCommand(FlowNodeEditPart.this));
        }
    };

    /**
     * Mirrors the flow-target collapse but gathers each collaboration's source, because remote
     * incoming collaborations end at this node.
     */
    private Listener collapseRemoteIncomingListener = new Listener() {
        public void handleEvent(Event event) {
            FlowVisUtil util = getModel2().getDiagram().getUtil();
            List<Collaboration> collaborations = getModel2().getRemoteIncomingCollaborations();
            List<FlowNode> nodes = new ArrayList<FlowNode>();
            for (Iterator iter = collaborations.iterator(); iter.hasNext();) {
                Collaboration collaboration = (Collaboration) iter.next();
                nodes.add(collaboration.getSource());
            }
            if (nodes.size() > 0) {
                util.getCommandStack().execute(new RemoveFlowNodesCommand(getModel2().getDiagram(), nodes));
            }
        }
    };

    /**
     * Shared by every source and target connection, created in getAnchor.
     */
    private ConnectionAnchor anchor;

    /**
     * Create an instance of FlowNodeEditPart.
     * 
     * @param resourceManager
     */
    public FlowNodeEditPart(ResourceManager resourceManager) {
        this.fResourceManager = resourceManager;
    }

    public ResourceManager getResourceManager() {
        return fResourceManager;
    }

    /**
     * Create the required figure.
     */
    protected IFigure createFigure() {
        FlowNode flowNode = getModel2();
        boolean isStream = flowNode.isStream();
        // Stream and remote flags are read only here; refresh has no case that rebuilds the figure
        // when they change.
        FlowNodeFigure flowNodeFigure = new FlowNodeFigure(fResourceManager, isStream, flowNode.isRemote());
        // The expanded state is set before any preferred size is taken, so the first size matches
        // the model.
        flowNodeFigure.setComponentsExpanded(flowNode.isComponentsExpanded());
        return flowNodeFigure;
    }

    /**
     * Create policies that allow the model to be modified.
     */
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicy() {
            protected Command createDeleteCommand(GroupRequest deleteRequest) {
                // Deleting this part removes just its own node, wrapped as a one-element
                // collection for the shared remove command.
                return new RemoveFlowNodesCommand(getModel2().getDiagram(), Collections.singleton(getModel2()));
            }
        });

        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new FlowNodeGraphicalEditPolicy(fResourceManager));
    }

    public DragTracker getDragTracker(Request request) {
        // Extends the normal drag tracker with hit tests on the node's sub-figures. The default
        // behaviour still runs after each override.
        return new DragEditPartsTracker(this) {

            protected boolean handleButtonDown(final int button) {
                FlowNodeFigure f = getFigure2();
                FlowVisUtil util = getModel2().getDiagram().getUtil();
                double zoom = util.getZoomManager().getZoom();
                IFigure target = getFigure(f, zoom);
                // A press on any child of a DropDown sets that drop-down to state 2 for button 1
                // and to state 0 for other buttons.
                if (target != null && (target.getParent() instanceof DropDown)) {
                    DropDown dropDown = (DropDown) target.getParent();
                    dropDown.setState((button == 1) ? 2 : 0);
                }
                return super.handleButtonDown(button);
            }

            protected boolean handleDragStarted() {
                // Once a real drag begins, both buttons are reset to 0, clearing anything
                // handleButtonDown set. The casts require both buttons to be DropDown instances.
                FlowNodeFigure f = getFigure2();
                ((DropDown) f.getRemoteIncomingButton()).setState(0);
                ((DropDown) f.getFlowTargetsButton()).setState(0);
                return super.handleDragStarted();
            }

            protected boolean handleButtonUp(final int button) {
                // In DragEditPartsTracker, STATE_DRAG holds from press until the drag threshold is
                // crossed, so this branch handles plain clicks and skips real drags.
                if (button == 1 && isInState(STATE_DRAG)) {
                    FlowNodeFigure f = getFigure2();
                    FlowVisUtil util = getModel2().getDiagram().getUtil();
                    double zoom = util.getZoomManager().getZoom();
                    IFigure target = getFigure(f, zoom);
                    if (target != null && (target.getParent() instanceof DropDown)) {
                        DropDown dropDown = (DropDown) target.getParent();
                        if (dropDown == f.getRemoteIncomingButton()) {
                            Listener expand = expandRemoteIncomingListener;
                            Listener collapse = collapseRemoteIncomingListener;
                            if (target == dropDown.getDownButton()) {
                                // The arrow opens a menu whose items are enabled from the counts.
                                // For example, with count 3 and visible 1 both items are enabled;
                                // with visible 3 only collapse is; with visible 0 only expand is.
                                int count = getModel2().getRemoteIncomingCount();
                                int visible = getModel2().getRemoteIncomingCollaborations().size();
                                boolean isStream = getModel2().isStream();
                                String expandLabel;
                                String collapseLabel;
                                if (isStream) {
                                    expandLabel = Messages.FlowNodeEditPart_ShowRemoteIncomingFlowsToStream;
                                    collapseLabel = Messages.FlowNodeEditPart_HideRemoteIncomingFlowsToStream;
                                } else {
                                    expandLabel = Messages.FlowNodeEditPart_ShowRemoteIncomingFlowsToWorkspace;
                                    collapseLabel = Messages.FlowNodeEditPart_HideRemoteIncomingFlowsToWorkspace;
                                }
                                openMenu(dropDown, util, expandLabel,
                                        collapseLabel, expand, collapse, visible != count, visible != 0);
                            } else if (target == dropDown.getLeftFigure()) {
                                // A click on the left part expands directly, with no menu.
                                expand.handleEvent(null);
                            }
                            // The drop-down goes back to state 0 once the click has been handled.
                            dropDown.setState(0);
                        } else if (dropDown == f.getFlowTargetsButton()) {
                            Listener expand = expandFlowTargetsListener;
                            Listener collapse = collapseFlowTargetsListener;
                            if (target == dropDown.getDownButton()) {
                                // Same enabling rule as for remote incoming flows, but using
                                // flow-target totals and shown flow-target collaborations.
                                int count = getModel2().getFlowTargetsCount();
                                int visible = getModel2().getFlowTargetCollaborations().size();
                                openMenu(dropDown, util,
                                        Messages.FlowNodeFigure_8,
                                        Messages.FlowNodeFigure_7,
                                        expand, collapse, visible != count, visible != 0);
                            } else if (target == dropDown.getLeftFigure()) {
                                expand.handleEvent(null);
                            }
                            dropDown.setState(0);
                        } else {
                            // A press on any other DropDown leaves it in state 1.
                            dropDown.setState(1);
                        }
                    } else if (target == f.getExpandCollapseLabel()) {
                        // The expand/collapse label toggles the component list through a command,
                        // so the toggle can be undone.
                        util.getCommandStack().execute(new ExpandComponentsCommand(FlowNodeEditPart.this));
                    }
                }
                return super.handleButtonUp(button);
            }

            // Turns the current mouse location into coordinates for findFigureAt. At zoom 1,
            // translateToAbsolute adds the ancestors' offset o, so p becomes 2p minus (p plus o),
            // which is p minus o. For example, mouse (100,50) with offset (10,20) gives (90,30).
            // The result is then divided by the zoom.
            private IFigure getFigure(FlowNodeFigure f, double zoom) {
                Point p = getCurrentInput().getMouseLocation().getCopy();
                Point p2 = p.getCopy();
                p2.scale(1 / zoom);
                f.translateToAbsolute(p2);
                p.x += p.x - p2.x;
                p.y += p.y - p2.y;
                p.scale(1 / zoom);
                IFigure target = f.findFigureAt(p.x, p.y);
                return target;
            }

            private void openMenu(IFigure target, FlowVisUtil util, String expandLabel, String collapseLabel, Listener expand, Listener collapse,
                    boolean expandEnabled, boolean collapseEnabled) {
                // Builds a two-item popup on the viewer's shell: expand with the expand-all icon
                // and collapse with the collapse-all icon. Each item forwards its selection to the
                // given listener.
                Menu menu = new Menu(util.getShell(), SWT.POP_UP);
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setImage(fResourceManager.createImage(ImagePool.EXPANDALL_ICON));
                item.setText(expandLabel);
                item.setEnabled(expandEnabled);
                item.addListener(SWT.Selection, expand);

                item = new MenuItem(menu, SWT.PUSH);
                item.setImage(fResourceManager.createImage(ImagePool.COLLAPSEALL_ICON));
                item.setText(collapseLabel);
                item.setEnabled(collapseEnabled);
                item.addListener(SWT.Selection, collapse);

                // The menu opens under the drop-down's bottom-left corner. The bounds are made
                // absolute in the viewer control, then Display.map converts them from control to
                // display coordinates.
                Rectangle b = target.getBounds().getCopy();
                target.translateToAbsolute(b);
                Control control = util.getGraphicalViewer().getControl();
                org.eclipse.swt.graphics.Point loc = control.getDisplay().map(control, null, b.x, b.bottom());

                menu.setLocation(loc.x, loc.y);
                menu.setVisible(true);
            }
        };

    }

    /**
     * Perform updates on the figure. The updates are performed based on what has changed in the model.
     */
    public void refresh(Observable observable, Object arg) {
        // The FlowNode id is checked first and the FlowVisNode id second. Only when neither is
        // present does the superclass refresh run. A recognised id that falls to a default case
        // does nothing.
        FlowNode.PropertyId id = getArg(FlowNode.PropertyId.class, arg);
        FlowVisNode.PropertyId id2 = getArg(FlowVisNode.PropertyId.class, arg);
        if (id != null) {
            switch (id) {
            case NAME:
                refreshName();
                // Owner and name changes can alter the title width, so the node is resized to its
                // new preferred size.
                setConstraintToFigurePreferredSize();
                return;
            case OWNER:
                refreshName();
                setConstraintToFigurePreferredSize();
                return;
            case DESCRIPTION:
                refreshToolTip();
                return;
            // This case is also where the resize from setConstraintToFigurePreferredSize arrives,
            // so the new size reaches the layout.
            case CONSTRAINT:
                refreshConstraint();
                return;
            case SHOW_REPOSITORY_WORKSPACE_NAME:
                refreshName();
                setConstraintToFigurePreferredSize();
                return;
            case SHOW_STREAM_OWNER:
                refreshName();
                setConstraintToFigurePreferredSize();
                return;
            case FLOW_TARGETS_COUNT:
                refreshFlowTargetsCount();
                setConstraintToFigurePreferredSize();
                return;
            case REMOTE_INCOMING_COUNT:
                refreshRemoteIncomingCount();
                setConstraintToFigurePreferredSize();
                return;
            // Child parts are rebuilt from the component list. The node is resized only when
            // components are expanded.
            case COMPONENTS:
                refreshChildren();
                if (getModel2().isComponentsExpanded()) {
                    setConstraintToFigurePreferredSize();
                }
                return;
            case COMPONENTS_EXPANDED:
                setConstraintToFigurePreferredSize();
                return;
            case COMPONENT_COUNT:
                refreshComponentCount();
                setConstraintToFigurePreferredSize();
                return;
            // Current and default flow changes only refresh outgoing connection parts; incoming
            // connections are left as they are.
            case CURRENT_INCOMING_FLOW:
                refreshCurrentFlow();
                return;
            case CURRENT_OUTGOING_FLOW:
                refreshCurrentFlow();
                return;
            case DEFAULT_INCOMING_FLOW:
                refreshDefaultFlow();
                return;
            case DEFAULT_OUTGOING_FLOW:
                refreshDefaultFlow();
                return;
            default:
                break;
            }
        } else if (id2 != null) {
            switch (id2) {
            case INCOMING_CONNECTION:
                refreshTargetConnections();
                return;
            case OUTGOING_CONNECTION:
                refreshSourceConnections();
                return;
            default:
                break;
            }
        } else {
            super.refresh(observable, arg);
        }
    }

    /**
     * The figure's expanded flag is synced before its preferred size is read, so the size reflects
     * the model. The location stays the same and only the size changes.
     */
    private void setConstraintToFigurePreferredSize() {
        FlowNode flowNode = getModel2();
        Rectangle constraint = flowNode.getConstraint();
        FlowNodeFigure flowNodeFigure = getFigure2();
        flowNodeFigure.setComponentsExpanded(flowNode.isComponentsExpanded());
        constraint.setSize(flowNodeFigure.getPreferredSize());
        getModel2().setPropertyValue(FlowNode.PropertyId.CONSTRAINT, constraint);
    }

    /**
     * Default-flow changes need the same connection refresh as current-flow changes.
     */
    protected void refreshDefaultFlow() {
        refreshCurrentFlow();
    }

    protected void refreshCurrentFlow() {
        // Only source (outgoing) connections are visited, and only items that are edit parts are
        // refreshed.
        for (Iterator iterator = getSourceConnections().iterator(); iterator.hasNext();) {
            Object item = iterator.next();
            if (item instanceof EditPart) {
                EditPart editPart = (EditPart) item;
                editPart.refresh();
            }
        }
    }

    protected List getModelSourceConnections() {
        return getModel2().getOutgoingFlowVisConnections();
    }

    protected List getModelTargetConnections() {
        return getModel2().getIncomingFlowVisConnections();
    }

    /**
     * A fresh list is handed to GEF's child reconciliation rather than the model's own list.
     */
    protected List getModelChildren() {
        return new ArrayList<>(getModel2().getComponents());
    }

    protected void refreshSourceConnections() {
        // After outgoing connection parts are synced, the flow-target button is updated, since the
        // shown collaborations may have changed.
        super.refreshSourceConnections();
        refreshFlowTargetsCount();
    }

    private void refreshFlowTargetsCount() {
        FlowNode flowNode = getModel2();
        // Passes the total flow-target count together with the number currently shown, the same
        // pair used to enable the menu items.
        getFigure2().setFlowTargetsCount(flowNode.getFlowTargetsCount(), flowNode.getFlowTargetCollaborations().size());
    }

    protected void refreshTargetConnections() {
        // After incoming connection parts are synced, the remote-incoming button count is updated.
        super.refreshTargetConnections();
        refreshRemoteIncomingCount();
    }

    private void refreshRemoteIncomingCount() {
        FlowNode flowNode = getModel2();
        getFigure2().setRemoteIncomingCount(flowNode.getRemoteIncomingCount(), flowNode.getRemoteIncomingCollaborations().size(), flowNode.isStream());
    }

    protected void refreshConstraint() {
        FlowNodeFigure flowNodeFigure = getFigure2();
        // The figure must already have a parent, because the model rectangle is set on the
        // parent's layout.
        flowNodeFigure.getParent().setConstraint(flowNodeFigure, getModel2().getConstraint());
    }

    protected void refreshName() {
        FlowNode flowNode = getModel2();
        // Streams show the owner when either the node's flag or the diagram's flag asks for it,
        // and the name otherwise. Workspaces do the reverse: they show the name only when a flag
        // is set, and the owner otherwise.
        if (flowNode.isStream()) {
            boolean showOwner = false;
            showOwner = flowNode.isShowStreamOwner() || flowNode.getDiagram().isShowStreamOwner();
            getFigure2().setTitle(showOwner ? flowNode.getOwner() : flowNode.getName());
        } else {
            boolean showName = false;
            showName = flowNode.isShowRepositoryWorkspaceName() || flowNode.getDiagram().isShowRepositoryWorkspaceName();
            getFigure2().setTitle(showName ? flowNode.getName() : flowNode.getOwner());
        }
        refreshToolTip();
    }

    protected void refreshToolTip() {
        FlowNode flowNode = getModel2();
        // The tooltip always carries name, owner and description, whichever of them is used as the
        // title.
        getFigure2().setTitleTooltip(flowNode.getName(), flowNode.getOwner(), flowNode.getDescription());
    }

    protected void refreshComponentCount() {
        FlowNode flowNode = getModel2();
        FlowNodeFigure flowNodeFigure = getFigure2();
        flowNodeFigure.setComponentCount(flowNode.getComponentCount());
    }

    /**
     * Child component figures are placed inside the node's components figure rather than directly
     * in the node figure.
     */
    public IFigure getContentPane() {
        FlowNodeFigure flowNodeFigure = getFigure2();
        return flowNodeFigure.getComponentsFigure();
    }

    /**
     * Pushes all displayed model state to the figure, ending with the layout constraint.
     */
    protected void refreshVisuals() {
        refreshFlowTargetsCount();
        refreshRemoteIncomingCount();
        refreshComponentCount();
        refreshName();
        refreshToolTip();
        refreshConstraint();
    }

    private ConnectionAnchor getAnchor() {
        if (anchor == null) {
            // The chopbox is 2 pixels smaller on each side than the figure. For example, 100x40
            // bounds become 96x36, so connections stop just inside the border.
            anchor = new ChopboxAnchor(getFigure()) {
                protected Rectangle getBox() {
                    return super.getBox().getCopy().shrink(2, 2);
                }
            };
        }
        return anchor;
    }

    /**
     * Source and target, existing and pending connections all use the same anchor.
     */
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        return getAnchor();
    }

    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        return getAnchor();
    }

    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        return getAnchor();
    }

    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return getAnchor();
    }

    protected AccessibleEditPart getAccessibleEditPart() {
        if (fAccessibleEditPart == null) {
            fAccessibleEditPart = new AbstractGraphicalEditPart.AccessibleGraphicalEditPart(this) {
                public void getName(AccessibleEvent e) {
                    // The accessible name binds a stream or workspace type label and the node name
                    // into one message.
                    String editPartType = getModel2().isStream() ? Messages.FlowNodeEditPart_1 : Messages.FlowNodeEditPart_2;
                    e.result = NLS.bind(Messages.FlowNodeEditPart_0, editPartType, getModel2().getName());
                }
            };
        }
        return fAccessibleEditPart;
    }
}
