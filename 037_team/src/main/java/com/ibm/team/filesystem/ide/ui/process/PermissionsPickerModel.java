/*
 * Builds an in-memory tree of a project area and its non-archived team areas, where each node
 * holds the roles available there and the subset the user has selected. getProcessHierarchy
 * fetches all team areas in one batch into a map keyed by item id, then walks the hierarchy from
 * its roots through addChild. applyPreselection marks roles using persisted settings that map
 * paths to role ids, clearSelectedRoles resets the marks, and setRolesAndPaths copies every node
 * that has a selection into a Permissions result. The slash-joined path label of each node is the
 * key that links the tree to the persisted settings.
 */
package com.ibm.team.filesystem.ide.ui.process;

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

    /**
     * One process area in the tree; roles is the full list fetched from the process, and
     * selectedRoles starts empty for each new node.
     */
    public static class Node {
        IProcessArea element;
        Collection<IRole> roles;
        Collection<IRole> selectedRoles;
        /**
         * A HashSet, so the order in which siblings are visited by the recursive methods is not
         * fixed.
         */
        Set<Node> children = new HashSet<Node>();
        /**
         * Null only for the root project area node, which is where getProcessAreaPath stops
         * climbing.
         */
        Node parent;

        public Node(IProcessArea element, Collection<IRole> roles, Node parent) {
            this.element = element;
            this.roles = roles;
            this.selectedRoles = new HashSet<IRole>();
            this.parent = parent;
        }

        /**
         * Collects areas leaf first by following parent links, then reverses the list so it reads
         * root first; team T under team S under project P gives [P, S, T].
         */
        public ProcessAreaPath getProcessAreaPath() {
            List<IProcessArea> path = new ArrayList<IProcessArea>();
            Node node = this;
            do {
                path.add(node.element);
                node = node.parent;
            } while (node != null);
            Collections.reverse(path);
            return new ProcessAreaPath(path);
        }
    }

    public static Node getProcessHierarchy(
            AbstractProcessAspect aspect,
            IProjectArea projectArea,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // The 100 ticks are split as 50 for the batch fetch, after which the remainder is rescaled
        // to one tick per role lookup.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<ITeamAreaHandle> teamAreaHandles = projectArea.getTeamAreas();
        IItemManager manager = ((ITeamRepository) projectArea.getOrigin())
                .itemManager();
        // One batch fetch replaces a round trip per node; addChild later finds each team area in
        // the map by its item id.
        List<ITeamArea> teamAreas = manager.fetchCompleteItems(teamAreaHandles,
                0, progress.newChild(50));
        HashMap<UUID, ITeamArea> uuid2teamArea = new HashMap<UUID, ITeamArea>();
        for (ITeamArea teamArea : teamAreas) {
            uuid2teamArea.put(teamArea.getItemId(), teamArea);
        }
        // With 4 team areas the remaining work becomes 5 ticks: one for the project area's roles
        // and one for each team area that addChild visits.
        progress.setWorkRemaining(teamAreas.size() + 1);

        Node result = new Node(projectArea, ProcessAreaUtil.getRoles(aspect,
                projectArea, progress.newChild(1)), null);
        // Only the roots are passed here; addChild recurses into each root's children.
        for (ITeamAreaHandle teamAreaHandle : projectArea
                .getTeamAreaHierarchy().getRoots()) {
            addChild(aspect, teamAreaHandle, projectArea, result, uuid2teamArea,
                    progress);
        }
        return result;
    }

    /**
     * Looks up role ids by the node's path label, for example "P/S/T", and recurses into all
     * descendants. A node with no entry keeps its current selection, and matches are added to it
     * rather than replacing it.
     */
    public static void applyPreselection(Node node, ComponentPermissionsDefinitionBlock.PersistedPermissions settings) {
        String processAreaPath = node.getProcessAreaPath().toString();
        Set<String> roleIds = (Set<String>) settings.getProcessAreaPath2RoleIds().get(
                processAreaPath);
        if (roleIds != null) {
            // Only roles present in node.roles can be selected; stored ids with no matching role
            // are ignored.
            for (IRole role : node.roles) {
                if (roleIds.contains(role.getId())) {
                    node.selectedRoles.add(role);
                }
            }
        }
        for (Node child : node.children) {
            applyPreselection(child, settings);
        }
    }

    private static void addChild(
            AbstractProcessAspect aspect,
            ITeamAreaHandle childHandle,
            IProjectArea projectArea,
            Node parent,
            HashMap<UUID, ITeamArea> uuid2teamArea,
            SubMonitor progress) throws TeamRepositoryException {
        // A handle missing from the fetched map is skipped together with its whole subtree.
        ITeamArea teamArea = uuid2teamArea.get(childHandle.getItemId());
        if (teamArea == null) {
            return;
        }
        // Roles are fetched before the archived check, so an archived team area still costs a role
        // lookup and a progress tick, but it is dropped along with all its descendants.
        Node child = new Node(teamArea, ProcessAreaUtil.getRoles(aspect,
                teamArea, progress.newChild(1)), parent);
        if (!child.element.isArchived()) {
            parent.children.add(child);
            for (ITeamAreaHandle teamAreaHandle : projectArea
                    .getTeamAreaHierarchy().getChildren(teamArea)) {
                addChild(aspect, teamAreaHandle, projectArea, child,
                        uuid2teamArea, progress);
            }
        }
    }

	/**
	 * Empties the selections on this node and all its descendants, while keeping their role lists.
	 */
	public static void clearSelectedRoles(Node node) {
		node.selectedRoles.clear();
		for (Node child : node.children) {
			clearSelectedRoles(child);
		}
	}

    /**
     * Works depth first. A node with an empty selection adds nothing, but its children are still
     * visited, so a selection below an unselected parent is still reported.
     */
    public static void setRolesAndPaths(Node node,
            PermissionsPicker.Permissions result) {
        IProcessArea processArea = node.element;
        Collection<IRole> roles = node.selectedRoles;
        if (!roles.isEmpty()) {
            ProcessAreaPath path = node.getProcessAreaPath();
            result.setRolesAndPath(processArea, roles, path);
        }
        for (Node child : node.children) {
            setRolesAndPaths(child, result);
        }
    }
}
