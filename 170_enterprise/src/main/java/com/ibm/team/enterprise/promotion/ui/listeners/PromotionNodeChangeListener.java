/*
 * Creates viewer nodes for promotion build definitions that appear among newly added items and
 * attaches them under a promotion parent node. The inherited base supplies the parent, viewer,
 * project area and a map from item UUID to node; addBuildDefinitions keeps only build definitions
 * whose template id is a promotion template, and only when the parent's path id is the Promotions
 * path. It skips any definition already in the map, wires each new node to the parent's context,
 * records it in the map, then adds every new node to the viewer in one call.
 */
package com.ibm.team.enterprise.promotion.ui.listeners;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.enterprise.automation.ui.listeners.AbstractAutomationNodeChangeListener;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.promotion.ui.PromotionDefinitionQueryNode;
import com.ibm.team.enterprise.promotion.ui.PromotionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * PromotionNodeChangeListener is a listener that monitors changes in
 * promotion build definitions and updates the viewer in which it is
 * registered with new model data.
 *
 */
public class PromotionNodeChangeListener extends AbstractAutomationNodeChangeListener {

    /**
     * The parent's path id must equal this exactly; under any other parent, no nodes are created.
     */
    private static final String PROMOTION_DEPLOYMENT_PATH_ID = "Promotions";

    public PromotionNodeChangeListener(EnterpriseExtensionsDomainContentProvider contentProvider,
			IProjectAreaHandle projectAreaHandle, PromotionNode parent,
			List<BuildDefinitionQueryNode> children) {
		super(contentProvider, projectAreaHandle, parent, children);
	}

	@Override
    protected void addBuildDefinitions(HashSet<IItem> itemsToAdd) {        
        List<IBuildDefinition> buildDefinitions = getItemsOfType(itemsToAdd, IBuildDefinition.class);
        if (!buildDefinitions.isEmpty()) {
            List<PromotionDefinitionQueryNode> nodes = new ArrayList<PromotionDefinitionQueryNode>();
            for (IBuildDefinition definition : buildDefinitions) {
                String templateId = definition.getPropertyValue("com.ibm.team.build.internal.template.id", null);
                // The casts rely on the parent being the PromotionNode given to the constructor.
                if (EnterpriseHelper.isPromotionTemplate(templateId) && ((PromotionNode)getParent()).getPathId().equals(PROMOTION_DEPLOYMENT_PATH_ID)) {
                    // The UUID lookup stops a definition reported again from getting a second
                    // node, because the map entry is written below only after a node is built.
                    if (getItemIdToNodesMap().get(definition.getItemId().getUuidValue()) == null) {
                        IBuildDefinitionStatusRecord record = getBuildDefinitionStatusRecord(definition);
                        PromotionDefinitionQueryNode node = new PromotionDefinitionQueryNode((ITeamRepository)definition.getOrigin(),
                                                                                       record);
                        node.setParent((PromotionNode)getParent());
                        node.setDomainSubtreeRoot(((PromotionNode)getParent()).getDomainSubtreeRoot());
                        node.setProjectAreaHandle(getProjectAreaHandle());
                        node.setId(node.getBuildDefinitionId());
                        // For example, parent path "Promotions" and id "dev2qa" give
                        // "Promotions/dev2qa".
                        node.setPathId(((PromotionNode) getParent()).getPathId() + "/" + node.getId());
                        node.setViewer(getViewer());
                        nodes.add(node);
                        getItemIdToNodesMap().put(definition.getItemId().getUuidValue(), node);
                    }
                }
            }
            // When no definition qualified, the viewer is left untouched.
            if (!nodes.isEmpty()) {
                addNodesToViewer(getParent(), nodes.toArray());
            }
        }
    }
}
