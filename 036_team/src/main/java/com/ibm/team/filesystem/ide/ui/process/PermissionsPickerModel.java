/*
 * Builds a tree of Node objects for a project area and its non-archived team areas, each holding
 * the roles available in that area, and moves role selections between the tree and permission
 * objects. getProcessHierarchy fetches all team areas in one call, indexes them by item id, then
 * recursively attaches nodes starting at the hierarchy roots. applyPreselection,
 * clearSelectedRoles and setRolesAndPaths each walk the tree depth-first through children.
 * selectedRoles is the only tree state they change.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.ProcessAreaEntry;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class PermissionsPickerModel {
    public static class Node {
        IProcessArea element;
        Collection<IRole> roles;
        /**
         * Starts empty; holds the subset of roles chosen for this area.
         */
        Collection<IRole> selectedRoles;
        /**
         * Node does not override equals, so children are distinct by identity and have no fixed
         * order.
         */
        Set<PermissionsPickerModel.Node> children;
        Node parent;
        public Node(IProcessArea teamArea, Collection<IRole> roles, Node parent) {
            children = new HashSet<PermissionsPickerModel.Node>();
            this.element = teamArea;
            this.roles = roles;
            this.selectedRoles = new HashSet<IRole>();
            this.parent = parent;
        }
        
        /**
         * Follows parent links up to the root, then reverses the list. For team B under team A
         * under project P, the path is [P, A, B].
         */
        public ProcessAreaPath getProcessAreaPath() {
            List<IProcessArea> processAreas = new ArrayList<IProcessArea>();
            Node nodeToProcess = this;
            
            do {
                processAreas.add(nodeToProcess.element);
                nodeToProcess = nodeToProcess.parent;
            } while (nodeToProcess != null);
            
            Collections.reverse(processAreas);
            
            return new ProcessAreaPath(processAreas);
        }
        
    }

    public static Node getProcessHierarchy(AbstractProcessAspect aspect, IProjectArea projectArea, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // Half of the 100 units go to the bulk fetch; the rest is rescaled below.
        SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);
        List<ITeamAreaHandle> teamAreaHandles = projectArea.getTeamAreas();
        IItemManager itemManager = ((ITeamRepository)projectArea.getOrigin()).itemManager();
        List<ITeamArea> teamAreas = itemManager.fetchCompleteItems(teamAreaHandles, 0, monitor.newChild(50));
        HashMap<UUID, ITeamArea> uuid2teamArea = new HashMap<UUID, ITeamArea>();
        for (ITeamArea teamArea : teamAreas) {
            uuid2teamArea.put(teamArea.getItemId(), teamArea);
        }
        // One unit for each team area's role lookup in addChild, plus one for the project area's
        // own roles.
        monitor.setWorkRemaining(teamAreas.size() + 1);
        Node result = new Node(projectArea, ProcessAreaUtil.getRoles(aspect, projectArea, monitor.newChild(1)), null);
        for (ITeamAreaHandle root : projectArea.getTeamAreaHierarchy().getRoots()) { 
            addChild(aspect, root, projectArea, result, uuid2teamArea, monitor);
        }
        return result;
    }
    
    public static void applyPreselection(Node root, ComponentPermissionsDefinitionBlock.PersistedPermissions persistedPermissions) {
        Set<String> rolePresets = null;
        // An entry with an id matches on this area's UUID, and one without an id matches on the
        // path string. The first match in key order wins.
        for (ProcessAreaEntry processAreaEntry : persistedPermissions.getProcessAreaToRoles().keySet()) {
            if(processAreaEntry.getProcessAreaId() != null
               && processAreaEntry.getProcessAreaId().equals(root.element.getItemId().getUuidValue())) {
                // Values are read as sets of role id strings.
                rolePresets = (Set<String>) persistedPermissions.getProcessAreaToRoles().get(processAreaEntry);
                break;
            } else if(processAreaEntry.getProcessAreaId() == null &&
                    processAreaEntry.getProcessAreaPath().equals(root.getProcessAreaPath().toString())){
                rolePresets = (Set<String>) persistedPermissions.getProcessAreaToRoles().get(processAreaEntry);
                break;
            }
        }
        if(rolePresets != null) {
            Collection<IRole> roles = root.roles;
            for (IRole role : roles) {
                // Roles are matched by id, and preset ids this area does not offer are ignored.
                // Selections already present are kept, because this only adds.
                if (rolePresets.contains(role.getId())) {
                    root.selectedRoles.add(role);
                }
            }
        }
        for (Node node : root.children) {
            applyPreselection(node, persistedPermissions);
        }
    }

    private static void addChild(AbstractProcessAspect aspect, ITeamAreaHandle parent, IProjectArea projectArea,
            Node result, HashMap<UUID, ITeamArea> uuid2teamArea, SubMonitor monitor) throws TeamRepositoryException {
        // A handle missing from the fetched map is skipped together with its whole subtree.
        ITeamArea resolvedTeamArea = uuid2teamArea.get(parent.getItemId());
        if (resolvedTeamArea == null) {
            return;
        }
        // The role lookup, and its progress unit, happens before the archive check, so archived
        // areas still consume a unit.
        Node newNode = new Node(resolvedTeamArea, ProcessAreaUtil.getRoles(aspect, resolvedTeamArea, monitor.newChild(1)), result);
        
        // archived team areas and their subtrees are left out
        if(!newNode.element.isArchived()) {
            result.children.add(newNode);
            for (ITeamAreaHandle child : projectArea.getTeamAreaHierarchy().getChildren(resolvedTeamArea)) { 
                addChild(aspect, child, projectArea, newNode, uuid2teamArea, monitor);
            }
        }
    }

    /**
     * Recursively empties the selections of this node and every descendant.
     */
    public static void clearSelectedRoles(Node root) {
        root.selectedRoles.clear();
        for (Node child : root.children) {
            clearSelectedRoles(child);
        }
    }

    public static void setRolesAndPaths(Node node, PermissionsPicker.Permissions result) {
        IProcessArea teamArea = node.element;
        Collection<IRole> selectedRoles = node.selectedRoles;
        // Nodes without selections are not reported, but their children are still visited.
        if (!selectedRoles.isEmpty()) {
            ProcessAreaPath path = node.getProcessAreaPath();
            result.setRolesAndPath(teamArea, selectedRoles, path);
        }
        for (Node child : node.children) {
            setRolesAndPaths(child, result);
        }
    }
    
}
