/*
 * Handles the open and delete menu operations on navigator selections made up of
 * enterprise-extensions nodes. Both canDoOperation and doOperation first require every selected
 * item to be such a node, and doOperation then dispatches on the action id. Delete gathers the
 * definitions behind the selected system definition nodes and passes them to a delete delegate,
 * along with the repository found by walking the first tree path. Open runs the edit delegate once
 * for each selected system definition node, on the site's page.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.DeleteSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchSite;

public class SystemDefinitionMenuOperationTarget implements IMenuOperationTarget {
	
	/**
	 * Reports false for DELETE and true only for "jazz.open", so the navigator offers open alone;
	 * unknown ids and mixed or empty selections also give false.
	 */
	public boolean canDoOperation(String actionId, IStructuredSelection selection) {
		if(isSelectionOfSystemDefinitions(selection)){
			if(actionId.equals(IMenuOperationTarget.DELETE)){
				return false;
			} else if(actionId.equals("jazz.open")){ //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An empty selection gives false, and one non-node element anywhere fails the whole selection.
	 */
	private boolean isSelectionOfSystemDefinitions(IStructuredSelection selection) {
		if (selection.size() > 0) {
			Iterator iterator = selection.iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				if (!(object instanceof AbstractEnterpriseExtensionsNode)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
		if(isSelectionOfSystemDefinitions(selection) ){
			if(actionId.equals(IMenuOperationTarget.DELETE)){
				deleteSystemDefinitions(selection);
			} else if (actionId.equals("jazz.open")) { //$NON-NLS-1$
				openSystemDefinitions(selection, site);
			}
		}
	}
	
	private void deleteSystemDefinitions(IStructuredSelection selection){
		List<ISystemDefinitionHandle> systemDefsToDelete = new ArrayList<ISystemDefinitionHandle>();
		List<IEnterpriseExtensionsNode> nodesToDelete = new ArrayList<IEnterpriseExtensionsNode>();
		AbstractTreeViewer treeViewer = null;
		// The cast requires the selection to come from a tree, and the repository is taken from
		// the first path only.
		ITeamRepository repo = resolveOwningRepository((TreeSelection)selection);
		Iterator iter = selection.iterator();
		while(iter.hasNext()){
			AbstractEnterpriseExtensionsNode node = (AbstractEnterpriseExtensionsNode)iter.next();
			// Enterprise-extensions nodes that are not system definition nodes are skipped rather
			// than rejected, so a mixed selection deletes only its definitions.
			if(node instanceof AbstractEnterpriseExtensionsSystemDefinitionNode){
				// make sure that the node is a system definition node
				systemDefsToDelete.add(((AbstractEnterpriseExtensionsSystemDefinitionNode)node).getSystemDefinition());
				nodesToDelete.add(node);
				if(treeViewer == null){
					treeViewer = ((EnterpriseExtensionsDomainContentProvider)node.getDomain().getContentProvider()).getTreeViewer();
				}
			}
		}
		// The delegate gets the definition handles as its selection and the matching nodes
		// separately, in the same order, and then runs with no action argument.
		DeleteSystemDefinitionActionDelegate delegate = new DeleteSystemDefinitionActionDelegate(repo);
		delegate.selectionChanged(null, new StructuredSelection(systemDefsToDelete)); 
		delegate.setNodeSelection(new StructuredSelection(nodesToDelete));
		delegate.run(null);
	}
	
	private void openSystemDefinitions(IStructuredSelection selection, IWorkbenchSite site){
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			AbstractEnterpriseExtensionsNode node = (AbstractEnterpriseExtensionsNode) iter.next();
			// Each definition opens in its own editor, using the node's own project area and
			// repository rather than any found from the tree path.
			if ( node instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
				// make sure that the node is a system definition node
				EditSystemDefinitionActionDelegate.run(
						((AbstractEnterpriseExtensionsSystemDefinitionNode)node).getSystemDefinition(), 
						node.getProjectAreaHandle(), 
						node.getTeamRepository(),
						site.getPage());
			}
		}
	}

	public String getLabel(String actionId) {
		return null;
	}
	
	/**
	 * Scans the segments of the first path from the root downward and returns the origin of the
	 * first project area handle, cast to TeamRepository; if no segment is one, the result is null.
	 * For example, with a path [A, P, F, D] where only P is a project area handle, the loop stops
	 * at index 1 and returns P's origin.
	 */
	private ITeamRepository resolveOwningRepository(TreeSelection selection) {
		// Walk up the tree path until we find an IProjectAreaHandle
		// and then return the owner of that to find the repo it came from
		TeamRepository result = null;
		TreePath[] path = selection.getPaths();
		int numSegments = path[0].getSegmentCount();
		for(int i=0; i<numSegments; i++){
			// Just get the first path for now
			Object segmentObject = path[0].getSegment(i);
			if(segmentObject instanceof IProjectAreaHandle){
				result = (TeamRepository) ((IProjectAreaHandle)segmentObject).getOrigin();
				break;
			}
		}
		return result;
	}

}
