/*
 * Represents one saved query as a leaf in the navigator tree, wrapping its descriptor. The
 * constructor fixes the label from the descriptor name and links the node to its subtree root,
 * project area and parent, which the menu and open code later read to find the workbench part. A
 * single selected node gets edit, duplicate and rename entries ahead of the inherited ones, and
 * opening a node runs the query. The favorites methods expose the descriptor as the referenced
 * item, with its name as both name and description.
 */
package com.ibm.team.enterprise.metadata.ui.query.navigator;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.action.DuplicateMetadataQueryAction;
import com.ibm.team.enterprise.metadata.ui.query.action.EditMetadataQueryAction;
import com.ibm.team.enterprise.metadata.ui.query.action.RenameMetadataQueryAction;
import com.ibm.team.enterprise.metadata.ui.query.action.RunAction;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * QueryNode for rendering queries in the TeamNavigator tree
 * 
 *
 */
public class QueryNodeEE extends AbstractEnterpriseExtensionsNode implements IEnterpriseFavoritesItem {

	/**
	 * Taken from the descriptor name at construction; getLabel, getItemName and getItemDescription
	 * all return this same value.
	 */
	private final String fLabel;
	private IScdQueryDescriptor queryDescriptor;

	public QueryNodeEE(IScdQueryDescriptor queryDescriptor, DomainSubtreeRoot dsr, IProjectAreaHandle handle,
			IEnterpriseExtensionsNode parent) {
		this.fLabel = queryDescriptor.getName();
		this.queryDescriptor = queryDescriptor;
		setDomainSubtreeRoot(dsr);
		setProjectAreaHandle(handle);
		setParent(parent);
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// Query entries are added only for a single selection; with several nodes selected just
		// the inherited entries appear, since super runs in every case.
		if (selection.size() == 1) {
			Object selectedObj = selection.getFirstElement();
			if (selectedObj instanceof QueryNodeEE) {
				EditMetadataQueryAction editAction = new EditMetadataQueryAction((QueryNodeEE) selectedObj);
				editAction.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
				manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, editAction);

				DuplicateMetadataQueryAction duplicateAction = new DuplicateMetadataQueryAction((QueryNodeEE) selectedObj, null);
				manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, duplicateAction);
				
				RenameMetadataQueryAction renameAction = new RenameMetadataQueryAction();				
				renameAction.setSelection(new StructuredSelection(selectedObj));				
				renameAction.setActivePart(getDomainSubtreeRoot().getDomain().getWorkbenchPart());				
				manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, renameAction);
			}
		}
		super.contributeContextMenuActions(manager, selection);
	}

	/**
	 * Opening runs the query through a new RunAction aimed at the selected node's own workbench
	 * part; returns false when the selection is not exactly one query node, leaving it to the
	 * caller.
	 */
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		if (selection.size() != 1)
			return false;

		Object selectedObj = selection.getFirstElement();
		if (selectedObj instanceof QueryNodeEE) {
			RunAction action = new RunAction();
			action.setActivePart(((QueryNodeEE) selectedObj).getDomainSubtreeRoot().getDomain().getWorkbenchPart());
			action.selectionChanged(new StructuredSelection(selectedObj));
			action.run();
			return true;
		}
		return false;
	}

	public Image getIcon() {
		return MetadataUIPlugin.getImage("icons/obj16/source_code_data_query_obj.gif"); //$NON-NLS-1$
	}

	public String getLabel() {
		return fLabel;
	}

	/**
	 * Queries are leaves, so the tree never offers to expand them.
	 */
	public boolean hasChildren() {
		return false;
	}

	public IItem getItem() {
		return queryDescriptor;
	}

	public String getItemDescription() {
		return fLabel;
	}

	public String getItemName() {
		return fLabel;
	}

	public String getItemReferenceType() {
		return IScdQueryDescriptor.class.getName();
	}
}
