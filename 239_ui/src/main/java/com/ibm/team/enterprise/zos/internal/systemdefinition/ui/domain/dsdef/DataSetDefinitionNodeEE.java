/*
 * Leaf tree node for one data set definition in the Enterprise view. It wraps an
 * IResourceDefinition and derives its label, icon, favorites data and editor target from it. The
 * parent DataSetDefinitionsNodeEE creates these nodes while fetching its children. It later swaps
 * in freshly fetched definitions through setDataSetDefinition, so each getter reads the current
 * field. refresh hands the node to the parent, whose background job refetches the definition and
 * repaints this node on the display thread.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.dsdef;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Data Set Definition that is ready to show up in Enterprise View
 *
 */
public class DataSetDefinitionNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode implements
		IEnterpriseFavoritesItem {

	/**
	 * Replaced on refresh and read at call time by every getter, which dereference it without a
	 * null check.
	 */
	IResourceDefinition datasetDef;

	/**
	 * Constructor
	 *
	 * @param projectAreaHandle
	 *            project area
	 * @param dsDef
	 *            data set definition
	 * @param domainSubtreeRoot
	 *            domain subtree root
	 * @param searchPathDefinitionsNodeEE
	 *            parent data set definitions node
	 */
	public DataSetDefinitionNodeEE(IProjectAreaHandle projectAreaHandle, IResourceDefinition dsDef,
			DomainSubtreeRoot domainSubtreeRoot, DataSetDefinitionsNodeEE searchPathDefinitionsNodeEE) {
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(searchPathDefinitionsNodeEE);
		datasetDef = dsDef;
		// Fixed id shared by all data set definition nodes; it marks the node type, not the
		// particular definition.
		setId("com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.dsdef.DataSetDefinitionNodeEE"); //$NON-NLS-1$
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// An empty selection adds no actions at all, not even the superclass ones.
		if (selection.isEmpty())
			return;
		SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager,
				selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
		// The helper's actions are added before the superclass contributions.
		actionHelper.contributeActions();
		super.contributeContextMenuActions(manager, selection);
	}

	/**
	 * The icon of the node
	 */
	public Image getIcon() {
		// Archived definitions get a separate icon; the parent lists them only when the archive
		// filter shows archived items.
		if (datasetDef.isArchived()) {
			return ZDefUIPlugin.getImage("icons/obj16/dsdef_arch_obj.gif"); //$NON-NLS-1$
		} else {
			return ZDefUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$
		}
	}

	/**
	 * The label of the node
	 */
	public String getLabel() {
		return datasetDef.getName();
	}

	public IItem getItem() {
		return datasetDef;
	}

	public String getItemDescription() {
		return datasetDef.getDescription();
	}

	public String getItemName() {
		return datasetDef.getName();
	}

	public String getItemReferenceType() {
		// Reports the data set definition interface name, though the field is typed as the broader
		// IResourceDefinition.
		return IDataSetDefinition.class.getName();
	}

	/**
	 * whether it has children. for a dataset it is false
	 */
	public boolean hasChildren() {
		return false;
	}

	@Override
	public IResourceDefinition getSystemDefinition() {
		return getDataSetDefinition();
	}

	public IResourceDefinition getDataSetDefinition() {
		return datasetDef;
	}

	public void setDataSetDefinition(IResourceDefinition handle) {
		datasetDef = handle;
	}

	/**
	 * Opens the definition of the selected element, which need not be this node; a multi-selection
	 * or a non-data-set element returns false.
	 */
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		if (selection.size() != 1)
			return false;
		Object element = selection.getFirstElement();
		if (element instanceof DataSetDefinitionNodeEE) {
			DataSetDefinitionNodeEE node = (DataSetDefinitionNodeEE) element;
			IResourceDefinition datasetNode = node.getDataSetDefinition();
			EditSystemDefinitionActionDelegate.run(datasetNode, getProjectAreaHandle(),
					getTeamRepository(), site.getPage());
			return true;
		}
		return false;
	}

	public boolean refresh() {
		// The cast relies on the parent set in the constructor. The parent's job refetches with
		// the small profile and replaces the definition only on a non-null result. This returns
		// true once the job is scheduled, before any fetch finishes.
		return ((DataSetDefinitionsNodeEE) getParent()).fetchAndUpdate(this);
	}
}
