/*
 * Leaf node in the team navigator that wraps one buildable subset. It supplies the label, icon and
 * context menu, and opens the subset editor for a single selected subset node. It also serves as a
 * favorites item that reports the subset as its item, name, description and reference type.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

public class BuildSubsetNode extends AbstractEnterpriseExtensionsNode implements
		IEnterpriseFavoritesItem {

	IBuildableSubsetClient client = null;
	private ISubset fSubset = null;

	public BuildSubsetNode(ISubset subset,
			DomainSubtreeRoot domainSubtreeRoot, BuildSubsetsNode buildSubsetsNode) {
		fSubset = subset;
		this.setDomainSubtreeRoot(domainSubtreeRoot);
		this.setParent(buildSubsetsNode);
	}
	
	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// An empty selection adds no actions, not even the superclass's.
		if (selection.isEmpty()) {
			return;
		}
		// The helper gets its workbench site from the domain tree's workbench part.
		SubsetDomainActionHelper popupHelper = new SubsetDomainActionHelper(manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
		popupHelper.contributeActions();
		super.contributeContextMenuActions(manager, selection);
		
	}

	/**
	 * Subsets are always leaves here.
	 */
	public boolean hasChildren() {
		return false;
	}

	public Image getIcon() {
		 return Activator.getImage("icons/obj16/buildsubset.gif"); //$NON-NLS-1$

	}

	public String getLabel() {
		if (fSubset != null) 
			return fSubset.getLabel();
		else return null;
	}
	
	public ISubset getBuildableSubset() {
		return fSubset;
	}
	public void setBuildableSubset(ISubset subset) {
		fSubset = subset;
	}
	/**
	 * Handles only a selection of exactly one BuildSubsetNode. It uses that node's project area
	 * with this node's repository and returns true to mark the open as handled.
	 */
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		if (selection.size() != 1) {
			return false;
		}
		Object element = selection.getFirstElement();
		if (element instanceof BuildSubsetNode) {
			BuildSubsetNode subsetNode = (BuildSubsetNode) element;
			EditSubsetActionDelegate.run(subsetNode, getTeamRepository(), subsetNode.getProjectAreaHandle(), site.getPage());
			return true;
		} else {
			return false;
		}
	}

	public IItem getItem() {
		return fSubset;
	}

	/**
	 * Changes the wrapped subset's label in place; nothing here saves it.
	 */
	public void setLabel(String label) {
		fSubset.setLabel(label);
		
	}

	public String getItemDescription() {
		return this.fSubset.getLabel();
	}

	public String getItemName() {
		return this.fSubset.getLabel();
	}

	/**
	 * The reference type is the fully qualified name of the ISubset interface.
	 */
	public String getItemReferenceType() {
		return ISubset.class.getName();
	}
	

}
