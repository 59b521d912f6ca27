/*
 * Supplies the promotion-specific parts of an automation tree node: its label and icon, a factory
 * for promotion query nodes, a filter that keeps definitions whose template id matches the
 * promotion prefix, and its operation id. Listener handling creates one change listener per
 * project area. That listener is registered both with the domain content provider and with the
 * repository item manager for build definitions. Removal looks the listener up in the content
 * provider and detaches that same instance from the item manager, so it relies on a matching
 * earlier add.
 */
package com.ibm.team.enterprise.promotion.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.enterprise.automation.ui.AbstractAutomationNode;
import com.ibm.team.enterprise.automation.ui.AutomationDefinitionQueryNode;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.promotion.ui.listeners.PromotionNodeChangeListener;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Promotion node class organizes the query nodes of build definitions
 *
 */
public class PromotionNode extends AbstractAutomationNode {

	public String getLabel() {
		return Messages.TeamArtifactsView_PROMOTION_NODE_LABEL;
	}

	public Image getIcon() {
		return PromotionUIPlugin.getImage(PromotionUIPlugin.getImageDescriptor("icons/obj16/promotions_obj.gif"));
	}

	/**
	 * Each definition record under this node becomes a PromotionDefinitionQueryNode, which
	 * supplies the promotion menu and icon.
	 */
	@Override
	protected AutomationDefinitionQueryNode createAutomationDefinitionQueryNode(final ITeamRepository teamRepository,
			IBuildDefinitionStatusRecord definition) {
		return new PromotionDefinitionQueryNode(teamRepository, definition);
	}
	
	/**
	 * Delegates the match on the promotion template id prefix to AutomationUtil.
	 */
	public boolean includeBuildDefinition(IBuildDefinition buildDefinition) {
		return AutomationUtil.getInstance().includeExistingDefinition(buildDefinition, IPromotionConstants.PROMOTION_TEMPLATE_ID_PREFIX);
	}

	@Override
	protected String[] getOperationIds() {
		return new String[]{"com.ibm.teamz.promotion.promoteMetadata"}; //$NON-NLS-1$
	}

	/**
	 * Add listeners for promotion definitions
	 * @param projectAreaHandle
	 * @param nodes
	 */
	protected void addDefinitionListeners(IProjectAreaHandle projectAreaHandle, 
			List<BuildDefinitionQueryNode> nodes) {
		// The listener receives the node list and this node, and the same instance is registered
		// in two places so that removal can find it again.
		PromotionNodeChangeListener promotionChangeListener = new PromotionNodeChangeListener((EnterpriseExtensionsDomainContentProvider) getDomain().getContentProvider(), projectAreaHandle, this, nodes);
		// Content-provider registration and removal both lock on this node, so an add and a remove
		// for the node do not interleave.
		synchronized (this) {
			((EnterpriseExtensionsDomainContentProvider) getDomain().getContentProvider()).addPromotionListener(projectAreaHandle, promotionChangeListener);
		}
		addDefinitionItemListener(projectAreaHandle, promotionChangeListener);
	}

	protected void removeDefinitionListeners(IProjectAreaHandle projectAreaHandle) {
		PromotionNodeChangeListener oldPromotionChangeListener = null;
		synchronized (this) {
			// Null means no listener was registered for this project area, and in that case
			// nothing is detached from the item manager.
			oldPromotionChangeListener = (PromotionNodeChangeListener) ((EnterpriseExtensionsDomainContentProvider) getDomain().getContentProvider()).removePromotionListener(projectAreaHandle);
		}
		if (oldPromotionChangeListener != null) {
			removeDefinitionItemListener(projectAreaHandle, oldPromotionChangeListener);
		}
	}

	private void addDefinitionItemListener(IProjectAreaHandle projectAreaHandle,
			PromotionNodeChangeListener listener) {
		// The handle's origin is cast to the repository that owns it, whose item manager reports
		// build definition changes.
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		repository.itemManager().addItemChangeListener(IBuildDefinition.ITEM_TYPE, listener);
	}
	
	private void removeDefinitionItemListener(IProjectAreaHandle projectAreaHandle,
			PromotionNodeChangeListener listener) {
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		repository.itemManager().removeItemChangeListener(IBuildDefinition.ITEM_TYPE, listener);
	}
}
