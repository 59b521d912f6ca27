/*
 * Defines the packages folder in the build domain tree: its label and icon, which definitions
 * belong under it, and the node type used to show each one. Definitions are kept when
 * AutomationUtil accepts them for the packaging configuration id, and each one becomes a
 * PackagingDefinitionQueryNode. For each project area, one PackagingNodeChangeListener is
 * registered twice: with the domain content provider and with the repository's item manager for
 * build definition changes. Removal gets that listener back from the content provider so both
 * registrations can be undone.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.enterprise.automation.ui.AbstractAutomationNode;
import com.ibm.team.enterprise.automation.ui.AutomationDefinitionQueryNode;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.listeners.PackagingNodeChangeListener;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Represents a node in the domain tree of a Jazz build explorer view. The node is visualized by the icon
 * provided by {@link #getIcon()} and label provided by {@link #getLabel()}. This node listens for and provides
 * an update mechanism for definitions listed under it.
 */
public class PackagingNode extends AbstractAutomationNode {

	/**
	 * The sole operation id that getOperationIds reports for this node.
	 */
	public static final String DEPLOYMENT_PACKAGE_OPERATION_ID = "com.ibm.teamz.deployment.package"; //$NON-NLS-1$

	@Override
	public String getLabel() {
		return Messages.PACKAGES_NODE_LABEL;
	}

	@Override
	public Image getIcon() {
		return PackagingUIPlugin.getImage("icons/obj16/packages_obj.gif"); //$NON-NLS-1$
	}

	@Override
	protected AutomationDefinitionQueryNode createAutomationDefinitionQueryNode(ITeamRepository repository,
			IBuildDefinitionStatusRecord buildDefStatusRecord) {
		// Gives every definition shown under this node the packaging-specific context menu and
		// icon.
		return new PackagingDefinitionQueryNode(repository, buildDefStatusRecord);
	}

	@Override
	public boolean includeBuildDefinition(IBuildDefinition buildDefinition) {
		// Filtering is delegated to AutomationUtil with the packaging configuration id as the
		// criterion.
		return AutomationUtil.getInstance().includeExistingDefinition(buildDefinition, "com.ibm.team.enterprise.packaging"); //$NON-NLS-1$
	}

    @Override
	protected String[] getOperationIds() {
    	return new String[] { DEPLOYMENT_PACKAGE_OPERATION_ID };
	}

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.automation.ui.AbstractAutomationNode#addDefinitionListeners(com.ibm.team.process.common.IProjectAreaHandle, java.util.List)
     */
	@Override
	protected void addDefinitionListeners(IProjectAreaHandle projectAreaHandle,
			List<BuildDefinitionQueryNode> buildDefinitionQueryNodes) {
		// The same listener instance goes to both registries, so removeDefinitionListeners can
		// undo both from the one the content provider hands back.
		PackagingNodeChangeListener packagingChangeListener = new PackagingNodeChangeListener(((EnterpriseExtensionsDomainContentProvider)getDomain().getContentProvider()),
				projectAreaHandle, this, buildDefinitionQueryNodes);

		// Registration in the content provider happens under this node's lock, the same lock
		// removeDefinitionListeners holds while taking the listener out.
		synchronized (this) {
			((EnterpriseExtensionsDomainContentProvider)getDomain().getContentProvider()).addPackagingListener(projectAreaHandle, packagingChangeListener);
		}
		addDefinitionItemListener(projectAreaHandle, packagingChangeListener);
	}

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.automation.ui.AbstractAutomationNode#removeDefinitionListeners(com.ibm.team.process.common.IProjectAreaHandle)
     */
	@Override
	protected void removeDefinitionListeners(IProjectAreaHandle projectAreaHandle) {
		PackagingNodeChangeListener oldPackagingChangeListener;

		synchronized (this) {
			oldPackagingChangeListener = (PackagingNodeChangeListener)((EnterpriseExtensionsDomainContentProvider)getDomain().getContentProvider()).removePackagingListener(projectAreaHandle);
		}

		// A null result means nothing is registered for this project area, so there is no item
		// listener to remove either.
		if (oldPackagingChangeListener != null) {
			removeDefinitionItemListener(projectAreaHandle, oldPackagingChangeListener);
		}
    }

	private void addDefinitionItemListener(IProjectAreaHandle projectAreaHandle, PackagingNodeChangeListener packagingChangeListener) {
		// Add and remove both derive the repository from the project area handle's origin, so they
		// reach the same item manager.
		ITeamRepository repository = (ITeamRepository)projectAreaHandle.getOrigin();
		repository.itemManager().addItemChangeListener(IBuildDefinition.ITEM_TYPE, packagingChangeListener);
	}

	private void removeDefinitionItemListener(IProjectAreaHandle projectAreaHandle, PackagingNodeChangeListener packagingChangeListener) {
		ITeamRepository repository = (ITeamRepository)projectAreaHandle.getOrigin();
		repository.itemManager().removeItemChangeListener(IBuildDefinition.ITEM_TYPE, packagingChangeListener);
	}


}
