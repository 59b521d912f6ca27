package com.ibm.team.enterprise.systemdefinition.ui.editors.actions;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;

import java.util.Iterator;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action delegate that removes the node calling the action from the tree.
 * 
 */
public abstract class AbstractDeleteSystemDefinitionActionDelegate extends AbstractRepositoryActionDelegate {

	/**
	 * Must be set before the job finishes. When it is null or empty, the UI update does nothing.
	 */
	private IStructuredSelection nodeSelection;

	/**
	 * Set the selection for the action.
	 * 
	 * @param selection
	 */
	public void setNodeSelection(IStructuredSelection selection) {
		this.nodeSelection = selection;
	}

	@Override
	protected void performUpdateUI() {
		if (nodeSelection != null && !nodeSelection.isEmpty()) {

			AbstractTreeViewer viewer = null;
			for (Iterator<?> iterator = nodeSelection.iterator(); iterator.hasNext();) {

				Object obj = iterator.next();
				// Selection entries that are not nodes are skipped.
				if (obj instanceof IEnterpriseExtensionsNode) {
					IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode) obj;

					// The viewer comes from the first node's domain and is reused for all the
					// others, so every selected node is expected to be in the same tree.
					if (viewer == null) {
						viewer = ((EnterpriseExtensionsDomainContentProvider) node.getDomain().getContentProvider())
								.getTreeViewer();
					}
					// remove node from tree.  Remove all instances of the element
					viewer.remove(node);
				}
			}
		}
	}

}
