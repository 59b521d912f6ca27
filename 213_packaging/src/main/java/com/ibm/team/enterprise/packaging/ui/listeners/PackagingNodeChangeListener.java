/*
 * Adds tree nodes for newly created packaging definitions beneath a packaging node in the
 * enterprise domain view. The inherited listener supplies the parent, viewer and project area,
 * plus a map from item UUID to node that this class both reads and extends. addBuildDefinitions
 * works through three checks. It keeps only build definitions whose template is a packaging
 * template, and only while the parent's path id is exactly Packages. It also skips definitions
 * that already have a node. The new nodes then go to the viewer in one batch.
 */
package com.ibm.team.enterprise.packaging.ui.listeners;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.enterprise.automation.ui.listeners.AbstractAutomationNodeChangeListener;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.packaging.ui.PackagingDefinitionQueryNode;
import com.ibm.team.enterprise.packaging.ui.PackagingNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Listener for build definition change events under a packaging node.
 */
@SuppressWarnings("restriction")
public class PackagingNodeChangeListener extends AbstractAutomationNodeChangeListener {
    /**
     * Path id of the top-level packaging node; definitions are attached only under a parent whose
     * path id matches this exactly.
     */
    private static final String PACKAGING_PATH_ID = "Packages"; //$NON-NLS-1$

    public PackagingNodeChangeListener(EnterpriseExtensionsDomainContentProvider contentProvider, IProjectAreaHandle projectAreaHandle, PackagingNode parent, List<BuildDefinitionQueryNode> children) {
        super(contentProvider, projectAreaHandle, parent, children);
    }

    /**
     * Runs for each change event with the items being added; anything that is not a build
     * definition is dropped by the type filter.
     */
    @Override
	protected void addBuildDefinitions(HashSet<IItem> itemsToAdd) {
		List<IBuildDefinition> definitions = getItemsOfType(itemsToAdd, IBuildDefinition.class);
        
        if (!definitions.isEmpty()) {
            // Collected so the viewer gets a single add call rather than one per definition.
            List<PackagingDefinitionQueryNode> defsToAdd = new ArrayList<PackagingDefinitionQueryNode>();
            for (IBuildDefinition definition : definitions) {
                // Check that a packaging template has been chosen
                if (EnterpriseHelper.isPackagingTemplate(definition.getPropertyValue(
                        "com.ibm.team.build.internal.template.id", null))) { //$NON-NLS-1$
                    // Checks if the packaging definition should be added to the
                    // current viewer's parent node
                    if (((PackagingNode)getParent()).getPathId().equals(PACKAGING_PATH_ID)){
                        // Check that there isn't already a node for the definition in the viewer
                        if (getItemIdToNodesMap().get(definition.getItemId().getUuidValue()) == null) {
                            // The node is built from the definition's status record and the
                            // repository the definition came from.
                            IBuildDefinitionStatusRecord data = getBuildDefinitionStatusRecord(definition);
                            PackagingDefinitionQueryNode packageDefNodeToAdd = new PackagingDefinitionQueryNode(
                                    (ITeamRepository) definition.getOrigin(), data);
                            // Link the node into the tree
                            packageDefNodeToAdd.setParent((PackagingNode)getParent());
                            packageDefNodeToAdd.setDomainSubtreeRoot(((PackagingNode)getParent()).getDomainSubtreeRoot());
                            packageDefNodeToAdd.setProjectAreaHandle(getProjectAreaHandle());
                            // The node id is the definition id read back from the node, and it
                            // also becomes the last path segment.
                            packageDefNodeToAdd.setId(packageDefNodeToAdd.getBuildDefinitionId());
                            // We need to add the current node pathId to the pathId
                            // of the packaging definition node
                            packageDefNodeToAdd.setPathId(((PackagingNode)getParent()).getPathId() + "/" + packageDefNodeToAdd.getId()); //$NON-NLS-1$

                            packageDefNodeToAdd.setViewer(getViewer());
                            defsToAdd.add(packageDefNodeToAdd);
                            // Recording the UUID here also stops a later definition with the same
                            // UUID in this loop from producing a second node.
                            getItemIdToNodesMap().put(definition.getItemId().getUuidValue(),
                                    packageDefNodeToAdd);
                        }
                    }
                }
            }
            // When every definition was filtered out, the viewer is left untouched.
            if (!defsToAdd.isEmpty()) {
                addNodesToViewer(getParent(), defsToAdd.toArray());
            }
        }
    }

}
