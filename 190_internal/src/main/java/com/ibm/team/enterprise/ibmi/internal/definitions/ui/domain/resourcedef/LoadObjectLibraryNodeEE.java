/*
 * Leaf node for one IBM i resource definition under the load object libraries folder. It holds the
 * definition and derives its label, icon and favorites name, description and type from it. Opening
 * a single selected node starts the system definition editor. Refresh goes to the parent folder,
 * which re-fetches the definition in a background job and swaps in the new copy through
 * setLoadObjectLibrary.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Target Libraries subtree child node for Enterprise Extensions
 */
public class LoadObjectLibraryNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode implements
IEnterpriseFavoritesItem {

	/**
	 * Replaced by the parent's refresh job, so every getter below reflects the most recently
	 * fetched copy.
	 */
	IResourceDefinition loadObjectLibrary;
	
	public LoadObjectLibraryNodeEE(IProjectAreaHandle projectAreaHandle, IResourceDefinition loadObjectLibrary,
			DomainSubtreeRoot domainSubtreeRoot, LoadObjectLibrariesNodeEE loadObjectLibrariesNodeEE) {
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(loadObjectLibrariesNodeEE);
		this.loadObjectLibrary = loadObjectLibrary;
		// Every instance gets the same fixed id, whatever definition it holds.
		setId("com.ibm.team.enterprise.ibmi.internal.systemdefinition.ui.domain.resourcedef.LoadObjectLibraryNodeEE"); //$NON-NLS-1$
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// An empty selection adds no actions at all, including the superclass ones.
		if (selection.isEmpty()) { return; }
		SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, 
				getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
		actionHelper.contributeActions();
		super.contributeContextMenuActions(manager, selection);
	}
	
	@Override
	public Image getIcon() {
		// Archived definitions get a different icon from active ones; the check reads the
		// currently stored copy, so it changes after a refresh.
		if (loadObjectLibrary.isArchived())
			return DefUIPlugin.getImage("icons/obj16/libdef_dis.gif");
		return DefUIPlugin.getImage("icons/obj16/libdef.gif");
	}

	@Override
	public IItem getItem() {
		return loadObjectLibrary;
	}

	@Override
	public String getItemDescription() {
		return loadObjectLibrary.getDescription();
	}

	@Override
	public String getItemName() {
		return loadObjectLibrary.getName();
	}

	@Override
	public String getItemReferenceType() {
		// The reference type is always the IBM i resource definition interface name, even though
		// the field is typed as the general IResourceDefinition.
		return IIBMiResourceDefinition.class.getName();
	}

	@Override
	public String getLabel() {
		return loadObjectLibrary.getName();
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public IResourceDefinition getSystemDefinition() {
		// The parent's refresh job reads this to know which definition to re-fetch.
		return getLoadObjectLibrary();
	}
	
	public IResourceDefinition getLoadObjectLibrary() {
		return loadObjectLibrary;
	}

	public void setLoadObjectLibrary(IResourceDefinition library) {
		this.loadObjectLibrary = library;
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		// An empty or multiple selection opens nothing and returns false.
		if (selection.size() != 1) {
			return false;
		}
		Object element = selection.getFirstElement();
		// Opens the definition of the selected node, which need not be this instance; a selected
		// element of any other type returns false.
		if (element instanceof LoadObjectLibraryNodeEE) {
			LoadObjectLibraryNodeEE node = (LoadObjectLibraryNodeEE)element;	
			IResourceDefinition resourceDefNode = node.getLoadObjectLibrary();
			EditSystemDefinitionActionDelegate.run(resourceDefNode, getProjectAreaHandle(), getTeamRepository(), site.getPage());
			return true;
		}
		return false;
	}
	
	public boolean refresh() {
		// Relies on the parent being the LoadObjectLibrariesNodeEE passed to the constructor; the
		// result is true once the refresh job is scheduled, not when it completes.
		return ((LoadObjectLibrariesNodeEE) getParent()).fetchAndUpdate(this);
	}

}
