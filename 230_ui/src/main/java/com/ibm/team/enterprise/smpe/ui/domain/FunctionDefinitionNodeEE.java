package com.ibm.team.enterprise.smpe.ui.domain;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.smpe.ui.actions.FunctionDefinitionDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Leaf node in the team navigator for one function definition. It is also a favorites item whose
 * item is the bound definition.
 */
public class FunctionDefinitionNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode implements IEnterpriseFavoritesItem {


	/**
	 * Element for a function definition in the subtree of the team navigator.
	 */

	FunctionDefinitionsNodeEE functionDefinitionsNodeEE;
	/**
	 * Bound definition. setFunctionDefinition replaces it when the parent refetches it, and the
	 * getters below read it on every call.
	 */
	ISystemDefinition functionDefinition;


	/**
	 * Creates an element to appear in the tree in the team navigator.
	 * 
	 * @param projectAreaHandle
	 *            the owning project area
	 * @param systemDefinition
	 *            the function definition bound to this node
	 * @param domainSubtreeRoot
	 *            the container of the tree
	 * @param functionDefinitionsNodeEE
	 *            parent of this item
	 */


	public FunctionDefinitionNodeEE( 
			IProjectAreaHandle projectAreaHandle, 
			ISystemDefinition systemDefinition, 
			DomainSubtreeRoot domainSubtreeRoot, 
			FunctionDefinitionsNodeEE functionDefinitionsNodeEE) {
		super();
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(functionDefinitionsNodeEE);
		this.functionDefinitionsNodeEE = functionDefinitionsNodeEE;
		this.functionDefinition = systemDefinition;

		// Fixed id shared by every function definition node. It marks the node kind, not the
		// individual definition.
		setId("com.ibm.team.enterprise.smpe.ui.domain.FunctionDefinitionNodeEE");


		return;
	}


	/**
	 * Return an Image for the node item (bound to an item in Jazz repository)
	 * Will use the item's icon.
	 * 
	 * @return Image
	 */

	public final Image getIcon() {
		// Archived definitions get their own icon, so they stand out when the archive filter lets
		// them show.
		if (functionDefinition.isArchived()) {
			return SmpeUIPlugin.getImage("icons/obj16/function_arch_obj.gif");

		}
		return SmpeUIPlugin.getImage("icons/obj16/function_obj.gif");
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItem()
	 */

	public IItem getItem() {
		return functionDefinition;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#
	 * getItemDescription()
	 */

	public String getItemDescription() {
		return functionDefinition.getDescription();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItemName()
	 */

	public String getItemName() {
		return functionDefinition.getName();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#
	 * getItemReferenceType()
	 */

	public String getItemReferenceType() {
		// The reference type is the function definition interface, although the field is typed as
		// the general system definition.
		return IFunctionDefinition.class.getName();
	}



	/**
	 * Return a label for the node item (bound to an item in Jazz repository)
	 * 
	 * @return String
	 */


	@Override
	public final String getLabel() {
		return functionDefinition.getName();
	}


	/**
	 * Lets generic system definition handling, such as open and delete, reach the function
	 * definition.
	 */
	@Override
	public final ISystemDefinition getSystemDefinition() {
		return getFunctionDefinition();
	}


	/**
	 * Return the function definition bound to this node
	 * 
	 * @return ISystemDefinition function definition bound to this node
	 */

	public final ISystemDefinition getFunctionDefinition() {


		return functionDefinition;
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

		// Acts only on a single selection. Multi-element opens go through
		// SystemDefinitionMenuOperationTarget.
		if (selection.size()!=1) {
			return false;
		}
		Object obj = selection.getFirstElement();
		if (obj instanceof FunctionDefinitionNodeEE) {
			FunctionDefinitionNodeEE node = (FunctionDefinitionNodeEE) obj;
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

		// The parent refetches in a background job. True means the job was scheduled, not that the
		// refetch finished.
		return ((FunctionDefinitionsNodeEE)getParent()).fetchAndUpdate(this);
	}


	/**
	 * Sets the function definition for the node
	 * 
	 * @param function
	 */

	public final void setFunctionDefinition(ISystemDefinition function) {
		// Called from the parent's fetch job and from refreshNode. The viewer refresh is scheduled
		// separately by the parent.
		functionDefinition = function;
	}


	
	/**
	 * Contribute action to the menu.
	 */

	@Override
	public final void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection) {

		// An empty selection contributes nothing, neither helper actions nor inherited ones.
		if(selection.isEmpty()) {
			return;
		}
		
		FunctionDefinitionDomainActionHelper actionHelper = new FunctionDefinitionDomainActionHelper(
				menuManager,
				selection,
				getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());

		actionHelper.contributeActions();
		// Helper actions are added before the inherited ones.
		super.contributeContextMenuActions(menuManager, selection);

	}

		

}
