/*
 * Lets the navigator's generic Delete and "jazz.open" commands act on selected Enterprise
 * Extensions nodes. canDoOperation and doOperation share one gate, isSelectionOfSystemDefinitions,
 * which accepts any non-empty selection of AbstractEnterpriseExtensionsNode. The work itself then
 * keeps only the nodes that carry a system definition. Delete gathers those definitions and their
 * nodes and passes both to DeleteSystemDefinitionActionDelegate, using the repository found on the
 * first tree path. Open runs the edit delegate once for each definition node.
 */
package com.ibm.team.enterprise.smpe.ui.domain;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.smpe.ui.actions.DeleteSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.smpe.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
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

/**
 * Supports the following menu operations:
 *  
 * - Delete System Definitions
 * - Open System Definitions
 */
public class SystemDefinitionMenuOperationTarget implements IMenuOperationTarget {

	/** {@inheritDoc} */
	public boolean canDoOperation(String actionId, IStructuredSelection selection) {
		// The gate checks the broader node type, so container nodes also pass here and are skipped
		// later.
		if(isSelectionOfSystemDefinitions(selection)) {

			if(actionId.equals(IMenuOperationTarget.DELETE)) {
				return true;
			}
			// Any action id other than DELETE or "jazz.open" falls through to false.
			if(actionId.equals("jazz.open")) {
				return true;
			}
		}
		return false;
	}
	
	/** {@inheritDoc} */
	public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
		if(isSelectionOfSystemDefinitions(selection)) {
			
			if(actionId.equals(IMenuOperationTarget.DELETE)) {
				deleteSystemDefinitions(selection);
			}
			else if(actionId.equals("jazz.open")) {
				openSystemDefinitions(selection, site);
			}
		}
	}
	
	/** Delete the selected system definitions in the selection */
	private void deleteSystemDefinitions(IStructuredSelection selection) {

		// The two lists are filled together in selection order, so each definition lines up with
		// its node.
		List<ISystemDefinitionHandle> systemDefsToDelete = new ArrayList<ISystemDefinitionHandle>();
		List<IEnterpriseExtensionsNode> nodesToDelete = new ArrayList<IEnterpriseExtensionsNode>();
		AbstractTreeViewer treeViewer = null;
		// The selection must be a TreeSelection for this cast, and the repository comes from the
		// first selected path only.
		ITeamRepository repository = resolveOwningRepository((TreeSelection)selection);

		Iterator iter = selection.iterator();
		while(iter.hasNext()) {
			// This cast holds because the gate has already checked every element against this
			// type.
			AbstractEnterpriseExtensionsNode next = (AbstractEnterpriseExtensionsNode) iter.next();
			if(next instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
				
				systemDefsToDelete.add( ((AbstractEnterpriseExtensionsSystemDefinitionNode)next).getSystemDefinition() );
				nodesToDelete.add(next);
				
				if(treeViewer == null) {
					treeViewer = ((EnterpriseExtensionsDomainContentProvider)next.getDomain().getContentProvider()).getTreeViewer();
				}
			}
		}
				
		DeleteSystemDefinitionActionDelegate delegate = new DeleteSystemDefinitionActionDelegate(repository);
		// The delegate gets the definitions through selectionChanged and the matching tree nodes
		// through setNodeSelection, and both are set before run.
		delegate.selectionChanged(null, new StructuredSelection(systemDefsToDelete));
		delegate.setNodeSelection(new StructuredSelection(nodesToDelete));
		delegate.run(null);
	}

	/** {@inheritDoc} */
	public String getLabel(String actionId) {
		// Not required
		return null;
	}

	/**
	 * Is the current selection strictly made of system definitions ?
	 * @param selection
	 * @return true if selection is entirely made of system definitions, false otherwise
	 */
	private boolean isSelectionOfSystemDefinitions(IStructuredSelection selection) {
		// An empty selection returns false, so neither operation is offered for it.
		if(selection.size() > 0) {
			Iterator iter = selection.iterator();
			while(iter.hasNext()) {
				Object next = iter.next();
				if(!(next instanceof AbstractEnterpriseExtensionsNode)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	private void openSystemDefinitions(IStructuredSelection selection, IWorkbenchSite site) {

		Iterator iter = selection.iterator();
		while(iter.hasNext()) {
			
			AbstractEnterpriseExtensionsNode next = (AbstractEnterpriseExtensionsNode) iter.next();
			
			if(next instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {

				ISystemDefinition definition = ((AbstractEnterpriseExtensionsSystemDefinitionNode)next).getSystemDefinition();
				// Each node is opened with its own project area and repository, so a mixed
				// selection opens every editor against the right origin.
				EditSystemDefinitionActionDelegate.run(definition, next.getProjectAreaHandle(), next.getTeamRepository(), site.getPage(), false);

			}
		}
	}

	/**
	 * Resolves the owning repository of a single selection path.
	 * @param selection the current TreeSelection to traverse to look for the owning project area
	 * @return the owning repository 
	 */
	private ITeamRepository resolveOwningRepository(TreeSelection selection) {
		TeamRepository repo = null;
		TreePath[] paths = selection.getPaths();
		
		// Segments are scanned from the root down, and the first project area handle wins. For a
		// path made of a project area, a category node and a definition node, the loop stops at
		// index 0.
		int nbSegments = paths[0].getSegmentCount();
		for (int i=0; i<nbSegments; i++) {
			Object curSegment = paths[0].getSegment(i);
			if(curSegment instanceof IProjectAreaHandle) {
				repo = (TeamRepository)((IProjectAreaHandle)curSegment).getOrigin();
				break;
			}
		}
		// If no segment is a project area handle, null is returned.
		return (ITeamRepository) repo;
	}

}
