/*
 * Adds icons and colors to elements of a component-hierarchy tree. Elements for a missing
 * workspace component or an inaccessible baseline get the offline overlay and the
 * missing-component color. So do hierarchy workspace components that the workspace connection does
 * not list. After that, a configuration wrapper with hierarchy data gets a cycle overlay and the
 * cycle color when its node is in a cycle, or a sub-hierarchy overlay when only its branch holds
 * one. Both checks can apply to the same element, and the cycle color is set after the
 * missing-component color.
 */
package com.ibm.team.internal.filesystem.ui.decorators;

import com.ibm.team.filesystem.ui.wrapper.HierarchyData;
import com.ibm.team.filesystem.ui.wrapper.IConfigurationWrapper;
import com.ibm.team.filesystem.ui.wrapper.InaccessibleBaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.MissingWorkspaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IHierarchyNode;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;

public class HierarchicalComponentDecorator extends LabelProvider implements ILightweightLabelDecorator {

    public static final String ID= "com.ibm.team.internal.filesystem.ui.decorators.HierarchicalComponentDecorator"; //$NON-NLS-1$

    public void decorate(Object element, IDecoration decoration) {
        // Type overlays for hierarchy components
        if (element instanceof MissingWorkspaceComponentWrapper || element instanceof InaccessibleBaselineWrapper) {
            decoration.addOverlay(ImagePool.PRESENCE_OFFLINE_OVRL);
            // If no color is registered under this id, no foreground color is set.
            Color color= JFaceResources.getColorRegistry().get("com.ibm.team.internal.filesystem.ui.ColorDefinitions.COMPONENT_HIERARCHY_MISSING_COMPONENT"); //$NON-NLS-1$
            if (color != null) {
                decoration.setForegroundColor(color);
            }
        } else if (element instanceof WorkspaceComponentWrapper) {
            WorkspaceComponentWrapper wrapper= (WorkspaceComponentWrapper) element;
            // Decorate missing components
            if (wrapper.getHierarchyData() != null) {
                // A repository failure while listing components leaves the element without the
                // missing-component decoration.
                try {
                    boolean existsInWorkspace= false;
                    // Scans the connection's components and matches them by item id, skipping
                    // entries that are not component handles and stopping at the first match.
                    for (Object o : wrapper.getWorkspaceConnection().getComponents()) {
                        if (!(o instanceof IComponentHandle)) {
                            continue;
                        }
                        IComponentHandle component= (IComponentHandle) o;
                        if (component.sameItemId(wrapper.getComponent())) {
                            existsInWorkspace= true;
                            break;
                        }
                    }
                    if (!existsInWorkspace) {
                        decoration.addOverlay(ImagePool.PRESENCE_OFFLINE_OVRL);
                        Color color= JFaceResources.getColorRegistry().get("com.ibm.team.internal.filesystem.ui.ColorDefinitions.COMPONENT_HIERARCHY_MISSING_COMPONENT"); //$NON-NLS-1$
                        if (color != null) {
                            decoration.setForegroundColor(color);
                        }
                    }
                } catch (TeamRepositoryException e) {
                    // leave the element without the missing-component decoration
                }
            }
        }
        // Add an overlays for hierarchy parts that are in a cycle
        if (element instanceof IConfigurationWrapper) {
            IConfigurationWrapper wrapper= (IConfigurationWrapper) element;
            HierarchyData hierarchyData= wrapper.getHierarchyData();
            if (hierarchyData != null) {
                IHierarchyNode hierarcyNode= hierarchyData.getHierarchyNode();
                IConfigurationWrapper parentWrapper= hierarchyData.getParent();
                // Look for items that are not part of a cycle, but the branch they are attached to contains one
                // or more cycles.
                if (hierarchyData.isBranchContainsCycles() && !hierarchyData.isInCycle()) {
                    decoration.addOverlay(ImagePool.COMPONENT_SUBHIERARCHY_CYCLE_OVRL);
                }
                // Detect which part of the cycle this element is
                if (hierarcyNode.isInCycle()) {
                    // Picks one of three cycle icons. It uses "above" when the node's ancestor
                    // path contains the node's own item id, and "below" when the node is a root or
                    // its parent has hierarchy data and is not in a cycle. Otherwise it uses the
                    // plain cycle icon.
                    if (hierarcyNode.getAncestorPath().contains(hierarchyData.getHierarchyNode().getElementHandle().getItemId())) {
                        decoration.addOverlay(ImagePool.COMPONENT_HIERARCHY_CYCLE_ABOVE_OVRL);
                    } else if (hierarchyData.isRoot() || (parentWrapper != null && parentWrapper.getHierarchyData() != null && !parentWrapper.getHierarchyData().isInCycle())) {
                        decoration.addOverlay(ImagePool.COMPONENT_HIERARCHY_CYCLE_BELOW_OVRL);
                    } else {
                        decoration.addOverlay(ImagePool.COMPONENT_HIERARCHY_CYCLE_OVRL);
                    }
                    // Only nodes in a cycle get this color, and when no color is registered under
                    // the id nothing is set.
                    Color color= JFaceResources.getColorRegistry().get("com.ibm.team.internal.filesystem.ui.ColorDefinitions.COMPONENT_HIERARCHY_CYCLE"); //$NON-NLS-1$
                    if (color != null) {
                        decoration.setForegroundColor(color);
                    }
                }
            }
        }
    }
}
