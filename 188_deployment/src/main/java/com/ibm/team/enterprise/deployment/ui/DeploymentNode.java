/*
 * Defines the deployments folder of the automation tree: its label and icon, which definitions
 * belong in it, and how its children and listeners are created. A definition is admitted through
 * AutomationUtil with the deployment configuration id. Each child is a
 * DeploymentDefinitionQueryNode, and the only operation id reported is the deploy operation. For
 * each project area, one DeploymentNodeChangeListener is registered with both the content provider
 * and the repository's item manager for build definition changes. Removal takes that listener back
 * from the content provider and unregisters it from the item manager.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.enterprise.automation.ui.AbstractAutomationNode;
import com.ibm.team.enterprise.automation.ui.AutomationDefinitionQueryNode;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.enterprise.deployment.ui.listeners.DeploymentNodeChangeListener;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class DeploymentNode extends AbstractAutomationNode {
	
	/**
	 * The only entry returned by getOperationIds.
	 */
	public static final String DEPLOYMENT_DEPLOY_OPERATION_ID = "com.ibm.teamz.deployment.deploy"; //$NON-NLS-1$
	
	@Override
	public String getLabel() {
		return Messages.DEPLOYMENTS_NODE_LABEL;
	}

	@Override
	public Image getIcon() {
		return DeploymentUIPlugin.getImage("icons/obj16/deployments_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public boolean includeBuildDefinition(IBuildDefinition definition) {
		return AutomationUtil.getInstance().includeExistingDefinition(definition, "com.ibm.team.enterprise.deployment"); //$NON-NLS-1$
	}
	
	@Override
	protected AutomationDefinitionQueryNode createAutomationDefinitionQueryNode(
			ITeamRepository repository, IBuildDefinitionStatusRecord record) {
		return new DeploymentDefinitionQueryNode(repository, record);
	}
	
	@Override
	protected String[] getOperationIds() {
		return new String[]  { DEPLOYMENT_DEPLOY_OPERATION_ID };
	}
	
	@Override
	protected void addDefinitionListeners(IProjectAreaHandle projectAreaHandle, List<BuildDefinitionQueryNode> nodes) {
		// add a deployment property change listener
		DeploymentNodeChangeListener deploymentChangeListener = new DeploymentNodeChangeListener(
				(EnterpriseExtensionsDomainContentProvider) getDomain().getContentProvider(), projectAreaHandle, this, nodes);
		// Registration with the shared content provider happens under this node's lock, the same
		// lock that is held when it is removed.
		synchronized (this) {
			((EnterpriseExtensionsDomainContentProvider) getDomain().getContentProvider()).addDeploymentListener(projectAreaHandle,
					deploymentChangeListener);
		}
		
		// add a listener for definition creation and removal in this project area
		addDefinitionItemListener(projectAreaHandle, deploymentChangeListener);
	}

	@Override
	protected void removeDefinitionListeners(IProjectAreaHandle projectAreaHandle) {
		// remove deployment property change listener
		DeploymentNodeChangeListener oldDeploymentChangeListener;
		synchronized (this) {
			// The content provider returns the listener it held for this project area, or null if
			// none was registered, which is why the item-manager removal below is guarded.
			oldDeploymentChangeListener = (DeploymentNodeChangeListener) ((EnterpriseExtensionsDomainContentProvider) getDomain().getContentProvider()).removeDeploymentListener(projectAreaHandle);
		}
		if (oldDeploymentChangeListener != null) {
			// remove listener for definition creation and removal in this project area
			removeDefinitionItemListener(projectAreaHandle, oldDeploymentChangeListener);
		}
	}
	
	private void addDefinitionItemListener(IProjectAreaHandle projectAreaHandle, DeploymentNodeChangeListener listener) {
		// The project area handle's origin is the repository whose item manager reports changes to
		// build definitions.
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		
		repository.itemManager().addItemChangeListener(
				IBuildDefinition.ITEM_TYPE, listener);
	}
	
	/**
	 * Must receive the same listener instance that was added, so that the item manager can drop
	 * it.
	 */
	private void removeDefinitionItemListener(IProjectAreaHandle projectAreaHandle, DeploymentNodeChangeListener listener) {
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		
		repository.itemManager().removeItemChangeListener(
				IBuildDefinition.ITEM_TYPE, listener);
	}
}
