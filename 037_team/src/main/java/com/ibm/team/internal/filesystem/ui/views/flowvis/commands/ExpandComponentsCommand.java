/*
 * Toggles whether a flow node's components are shown, loading them from the repository the first
 * time. With nothing recorded yet, execute runs createAndExecute. That method either flips the
 * expanded property at once or marks the figure busy and queues a background operation. The
 * operation calls getComponents to reconcile the node's component models with the workspace's
 * components, records the result as UpdateArg entries, then returns to the display thread to
 * execute them. After that, execute, undo and redo in FlowVisCommand replay or reverse those
 * entries.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.FlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ExpandComponentsCommand extends FlowVisCommand {
    private FlowNodeEditPart flowNodeEditPart;

    public ExpandComponentsCommand(FlowNodeEditPart flowNodeEditPart) {
        this.flowNodeEditPart = flowNodeEditPart;
        FlowNode flowNode = (FlowNode) flowNodeEditPart.getModel();
        boolean componentsExpanded = flowNode.isComponentsExpanded();
        // The label reflects the expanded state when the command is built: the first message if
        // expanded, the second if collapsed.
        String label = componentsExpanded
                ? Messages.ExpandComponentsCommand_0
                : Messages.ExpandComponentsCommand_1;
        setLabel(label);
    }

    /**
     * Runs off the display thread and sets no property itself; it only records entries through
     * add, which take effect when execute replays them.
     */
    private void createArg(IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
        FlowNode flowNode = (FlowNode) flowNodeEditPart.getModel();
        List<UpdateArg> updates = getComponents(flowNode, monitor);
        for (Iterator<UpdateArg> iter = updates.iterator(); iter.hasNext();) {
            UpdateArg updateArg = iter.next();
            add(updateArg);
        }
        // Added last, so replay expands the node after its components, names and count are in
        // place, and undo, walking backwards, collapses it first.
        add(new UpdateArg(flowNode, FlowNode.PropertyId.COMPONENTS_EXPANDED, Boolean.FALSE, Boolean.TRUE));
    }

    /**
     * Builds, without applying, the updates that align the node's component models with the
     * components its workspace holds now.
     */
    static public List<UpdateArg> getComponents(FlowNode flowNode, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        Map<UUID, IComponent> refreshedComponents = new HashMap<UUID, IComponent>();
        IWorkspaceConnection workspaceConnection = flowNode.getWorkspaceConnection(progress.newChild(1));
        IItemManager itemManager = flowNode.getTeamRepository().itemManager();
        // Two monitor ticks, one for the connection and one for this fetch; only IComponent
        // results are kept, keyed by item id, so a repeated handle yields one entry.
        IFetchResult result = itemManager.fetchCompleteItemsPermissionAware(workspaceConnection.getComponents(),
                0, progress.newChild(1));
        for (Object o : result.getRetrievedItems()) {
            if (o instanceof IComponent) {
                IComponent component = (IComponent) o;
                refreshedComponents.put(component.getItemId(), component);
            }
        }
        // remove any components in the model that are not part of the refreshed list
        Map<UUID, Component> validComponentsInModel = new HashMap<UUID, Component>();
        // Example: the model holds A and B, the workspace now holds B and C; A goes to toRemove
        // and B stays in validComponentsInModel.
        List<Component> toRemove = new ArrayList<Component>();
        for (Component component : flowNode.getComponents()) {
            UUID uuid = component.getUUID();
            if (refreshedComponents.containsKey(uuid) == false) {
                toRemove.add(component);
            } else {
                validComponentsInModel.put(uuid, component);
            }
        }

        // add components in the refreshed list that are not already in the model
        List<Component> toAdd = new ArrayList<Component>();
        for (IComponent component : refreshedComponents.values()) {
            UUID uuid = component.getItemId();
            // New models join the map too, so it covers every refreshed id and the name lookup
            // below never misses; in the example C is created here.
            if (validComponentsInModel.containsKey(uuid) == false) {
                Component newComponent = new Component(flowNode, component);
                toAdd.add(newComponent);
                validComponentsInModel.put(uuid, newComponent);
            }
        }

        // now set name and name date property updates
        List<UpdateArg> updates = new ArrayList<UpdateArg>();
        // One timestamp is shared by every name date and the components date.
        Date now = new Date();
        for (IComponent component : refreshedComponents.values()) {
            Component componentModel = validComponentsInModel.get(component.getItemId());
            updates.add(new UpdateArg(componentModel, Component.PropertyId.NAME, component.getName()));
            updates.add(new UpdateArg(componentModel, Component.PropertyId.NAME_DATE, now));
        }

        // addRemove returns {added, removed}; the new value is {toAdd, toRemove} and the old swaps
        // them, so undo reverses the change: new {[C], [A]}, old {[A], [C]}.
        updates.add(new UpdateArg(flowNode, FlowNode.PropertyId.COMPONENTS,
                addRemove(toRemove, toAdd), addRemove(toAdd, toRemove)));
        updates.add(new UpdateArg(flowNode, FlowNode.PropertyId.COMPONENT_COUNT, refreshedComponents.size()));
        updates.add(new UpdateArg(flowNode, FlowNode.PropertyId.COMPONENTS_DATE, now));
        return updates;
    }

    @Override
    protected void createAndExecute() {
        FlowNode flowNode = (FlowNode) flowNodeEditPart.getModel();
        final FlowNodeFigure flowNodeFigure = (FlowNodeFigure) flowNodeEditPart.getFigure();
        FlowVisUtil util = flowNode.getDiagram().getUtil();
        IOperationRunner runner = util.getOperationRunner();
        final Display display = util.getDisplay();
        boolean componentsExpanded = flowNode.isComponentsExpanded();
        // This toggle is applied straight to the model with no UpdateArg recorded.
        if (componentsExpanded || flowNode.isComponentsLoaded()) {
            flowNode.setPropertyValue(FlowNode.PropertyId.COMPONENTS_EXPANDED, !componentsExpanded);
        } else {
            // not loaded yet, go get components
            flowNodeFigure.setBusy(true);
            Rectangle constraint = flowNode.getConstraint();
            constraint.setSize(flowNodeFigure.getPreferredSize());
            flowNode.setPropertyValue(FlowNode.PropertyId.CONSTRAINT, constraint);
            // If the repository lookup throws, the operation is still queued, with a null
            // repository.
            ITeamRepository flowNodeRepo = null;
            try {
                flowNodeRepo = flowNode.getTeamRepository();
            } catch (TeamRepositoryException e) {
                // no repo
            }
            runner.enqueue(Messages.ExpandComponentsCommand_2, new RepositoryOperation(flowNodeRepo) {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                        throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    monitor.setTaskName(Messages.ExpandComponentsCommand_2);
                    // The finally block clears the busy state on the display even when createArg
                    // throws.
                    try {
                        createArg(monitor);
                    } finally {
                        SWTUtil.greedyExec(display, new Runnable() {
                            public void run() {
                                flowNodeFigure.setBusy(false);
                                // Must come before execute: if createArg recorded nothing, execute
                                // falls back to createAndExecute, which with this flag set only
                                // flips the expanded property instead of fetching again.
                                flowNode.setComponentsLoaded(true);
                                execute();
                            }
                        });
                    }
                }
            });
        }
    }
}
