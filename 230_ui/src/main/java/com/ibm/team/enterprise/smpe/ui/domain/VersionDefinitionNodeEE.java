package com.ibm.team.enterprise.smpe.ui.domain;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.smpe.ui.actions.VersionDefinitionDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Define a version definition node 
 * in the System Definitions hierarchy
 */
public class VersionDefinitionNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode implements IEnterpriseFavoritesItem {


	/**
	 * Parent version definitions node. refresh() reaches it through getParent() instead.
	 */
	VersionDefinitionsNodeEE versionDefinitionsNodeEE;

	/**
	 * Bound definition. setVersionDefinition replaces it after the parent refetches, and every
	 * getter reads it on each call.
	 */
	ISystemDefinition versionDefinition;


	/**
	 * Creates an element to appear in the tree in the team navigator.
	 * 
	 * @param projectAreaHandle
	 *            the owning project area
	 * @param systemDefinition
	 *            the version definition bound to this node
	 * @param domainSubtreeRoot
	 *            the container of the tree
	 * @param versionDefinitionsNodeEE
	 *            parent of this item
	 */


	public VersionDefinitionNodeEE(
			IProjectAreaHandle projectAreaHandle, 
			ISystemDefinition systemDefinition,
			DomainSubtreeRoot domainSubtreeRoot, 
			VersionDefinitionsNodeEE versionDefinitionsNodeEE) {
		super();
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(versionDefinitionsNodeEE);
		this.versionDefinitionsNodeEE = versionDefinitionsNodeEE;
		this.versionDefinition = systemDefinition;

		// Fixed id shared by all version definition nodes. It marks the node kind only.
		setId("com.ibm.team.enterprise.smpe.ui.domain.VersionDefinitionNodeEE");

		return;
	}


	/**
	 * Return an Image for the node item (bound to an item in Jazz repository)
	 * Will use the item's icon.
	 * 
	 * @return Image
	 */

	public final Image getIcon() {
		// Archived versions get a separate icon, visible when the archive filter includes them.
		if (versionDefinition.isArchived()) {
			return SmpeUIPlugin.getImage("icons/obj16/version_arch_obj.gif");
		}
		return SmpeUIPlugin.getImage("icons/obj16/version_obj.gif");
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItem()
	 */

	public IItem getItem() {
		return versionDefinition;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#
	 * getItemDescription()
	 */

	public String getItemDescription() {
		return versionDefinition.getDescription();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItemName()
	 */

	public String getItemName() {
		return versionDefinition.getName();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#
	 * getItemReferenceType()
	 */

	public String getItemReferenceType() {
		// The reference type is the version definition interface, whatever the declared field
		// type.
		return IVersionDefinition.class.getName();
	}



	/**
	 * Return a label for the node item (bound to an item in Jazz repository)
	 * 
	 * @return String
	 */


	@Override
	public final String getLabel() {
		return versionDefinition.getName();
	}


	/**
	 * Exposes the version definition to generic system definition handling such as open and
	 * delete.
	 */
	@Override
	public final ISystemDefinition getSystemDefinition() {
		return getVersionDefinition();
	}


	/**
	 * Return the version definition bound to this node
	 * 
	 * @return ISystemDefinition version definition bound to this node
	 */

	public final ISystemDefinition getVersionDefinition() {


		return versionDefinition;
	}


	/**
	 * Return false since item nodes never have children
	 * 
	 * @return boolean - true if node has children; false otherwise
	 */

	public final boolean hasChildren() {
		return false;
	}



	/**
	 * Open the bound item
	 */


	@Override
	public final boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {

		// Acts only on exactly one selected element. Other sizes return false without opening
		// anything.
		if (selection.size()!=1) {
			return false;
		}
		Object obj = selection.getFirstElement();
		if (obj instanceof VersionDefinitionNodeEE) {
			VersionDefinitionNodeEE node = (VersionDefinitionNodeEE) obj;
			ISystemDefinition sysDefItem = node.getSystemDefinition();
			EditSystemDefinitionActionDelegate.run(sysDefItem, getProjectAreaHandle(), getTeamRepository(), site.getPage(), false);
			return true;
		}
		return false;
	}



	/**
	 * Refreshes this node by having the parent node fetch it again
	 */


	@Override
	public final boolean refresh() {

		// The parent schedules a refetch job. The result says the job was scheduled, not that it
		// completed.
		return ((VersionDefinitionsNodeEE)getParent()).fetchAndUpdate(this);
	}


	/**
	 * Sets the version definition for the node
	 * 
	 * @param vrHandle
	 */

	public final void setVersionDefinition(ISystemDefinition vrHandle) {
		// Only swaps the reference. Redrawing the node is left to the caller.
		versionDefinition = vrHandle;
	}


	/**
	 * Contribute action to the menu.
	 */

	@Override
	public final void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection) {

		// An empty selection gets neither helper actions nor inherited ones.
		if(selection.isEmpty()) {
			return;
		}
		
		VersionDefinitionDomainActionHelper actionHelper = new VersionDefinitionDomainActionHelper(
				menuManager,
				selection,
				getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());

		actionHelper.contributeActions();
		// Version helper actions are added before the inherited ones.
		super.contributeContextMenuActions(menuManager, selection);

	}

}
