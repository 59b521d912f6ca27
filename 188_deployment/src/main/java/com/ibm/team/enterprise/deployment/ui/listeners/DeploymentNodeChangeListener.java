/*
 * Adds tree nodes for newly seen deployment definitions under a Deployments parent node.
 * addBuildDefinitions keeps only the build definitions whose template id the helper accepts as a
 * deployment template. It builds a DeploymentDefinitionQueryNode for each definition not already
 * in the shared item-id-to-node map and records it there, so a repeated change adds no duplicate.
 * The new nodes then reach the viewer in one batch.
 */
package com.ibm.team.enterprise.deployment.ui.listeners;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.enterprise.automation.ui.listeners.AbstractAutomationNodeChangeListener;
import com.ibm.team.enterprise.deployment.ui.DeploymentDefinitionQueryNode;
import com.ibm.team.enterprise.deployment.ui.DeploymentNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Listens for changes to IBuildDefinition items and updates the specified parent node accordingly.
 */
@SuppressWarnings("restriction")
public class DeploymentNodeChangeListener extends AbstractAutomationNodeChangeListener {
	/**
	 * A parent must have this path id for deployment definitions to be added beneath it.
	 */
	private static final String DEPLOYMENT_PATH_ID = "Deployments";

	public DeploymentNodeChangeListener(EnterpriseExtensionsDomainContentProvider contentProvider,
			IProjectAreaHandle projectAreaHandle, DeploymentNode parent, List<BuildDefinitionQueryNode> buildDefinitions) {
		super(contentProvider, projectAreaHandle, parent, buildDefinitions);
	}

	@Override
	protected void addBuildDefinitions(HashSet<IItem> definitionsToAdd) {
		List<IBuildDefinition> deploymentDefs = getItemsOfType(definitionsToAdd, IBuildDefinition.class);

		if (deploymentDefs.isEmpty())
			return;

		List<DeploymentDefinitionQueryNode> nodesToAdd = new ArrayList<DeploymentDefinitionQueryNode>();
		for (IBuildDefinition deploymentDef : deploymentDefs) {
			// The property defaults to null when unset, and that value goes straight to the helper
			// check.
			String templateId = deploymentDef.getPropertyValue("com.ibm.team.build.internal.template.id", null); //$NON-NLS-1$

			if (!EnterpriseHelper.isDeploymentTemplate(templateId))
				continue;

			DeploymentNode rootNode = (DeploymentNode) getParent();
			// The parent does not change inside the loop, so under any other parent every
			// definition is skipped and the viewer receives nothing.
			if (!rootNode.getPathId().equals(DEPLOYMENT_PATH_ID))
				continue;

			// The map is keyed by the item's UUID string, and an existing entry means a node is
			// already shown for this definition.
			if (getItemIdToNodesMap().get(deploymentDef.getItemId().getUuidValue()) == null) {
				IBuildDefinitionStatusRecord statusRec = getBuildDefinitionStatusRecord(deploymentDef);
				DeploymentDefinitionQueryNode deploymentDefinitionQueryNode = new DeploymentDefinitionQueryNode(
						(ITeamRepository) deploymentDef.getOrigin(), statusRec);

				deploymentDefinitionQueryNode.setParent((DeploymentNode) getParent());
				deploymentDefinitionQueryNode.setDomainSubtreeRoot(((DeploymentNode) getParent())
						.getDomainSubtreeRoot());
				deploymentDefinitionQueryNode.setProjectAreaHandle(getProjectAreaHandle());
				// The id must be set before the path id, because the path is built from getId.
				deploymentDefinitionQueryNode.setId(deploymentDefinitionQueryNode.getBuildDefinitionId());
				// For a definition id of deploy1 under the Deployments parent, this gives the path
				// Deployments/deploy1.
				deploymentDefinitionQueryNode.setPathId(((DeploymentNode) getParent()).getPathId() + '/'
						+ deploymentDefinitionQueryNode.getId());
				deploymentDefinitionQueryNode.setViewer(getViewer());

				nodesToAdd.add(deploymentDefinitionQueryNode);

				getItemIdToNodesMap().put(deploymentDef.getItemId().getUuidValue(), deploymentDefinitionQueryNode);
			}
		}

		// The viewer is touched only when at least one node was created.
		if (!nodesToAdd.isEmpty())
			addNodesToViewer(getParent(), nodesToAdd.toArray());
	}
}
