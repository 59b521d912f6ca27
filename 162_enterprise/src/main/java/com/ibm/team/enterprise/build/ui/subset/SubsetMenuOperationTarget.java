/*
 * Handles the team navigator's delete and "jazz.open" operations for selections made only of
 * enterprise-extensions nodes. canDoOperation and doOperation apply the same selection check.
 * doOperation then sends delete to DeleteSubsetActionDelegate with the selected subsets, their
 * nodes and their tree viewer, and sends open to EditSubsetActionDelegate once for each
 * BuildSubsetNode. The repository used for deletion is found by walking the selection's first tree
 * path to a project area handle. The class keeps no state between calls.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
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
 * 
 * <p>
 * Allow subsets to be deleted and/or opened from the navigator.
 * <p>
 *
 */
public class SubsetMenuOperationTarget implements IMenuOperationTarget
{
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget#canDoOperation(java.lang.String, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public boolean canDoOperation(String actionId, IStructuredSelection selection)
    {
        // Any other action id, or a selection holding anything but nodes, returns false.
        if (isSelectionOfSubset(selection))
        {
            if (actionId.equals(IMenuOperationTarget.DELETE))
            {
                return true;
            }
            else if (actionId.equals("jazz.open"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * False for an empty selection, and true only when every element is an
     * AbstractEnterpriseExtensionsNode. For example, a selection of [node, "text"] returns false
     * at the second element. Nodes that are not BuildSubsetNode still pass and are filtered out
     * later.
     */
    private boolean isSelectionOfSubset(IStructuredSelection selection)
    {
        if (selection.size() > 0)
        {
            for (Iterator iterator = selection.iterator(); iterator.hasNext();)
            {
                Object object = iterator.next();
                if (object instanceof AbstractEnterpriseExtensionsNode)
                {
                    continue;
                }
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget#doOperation(java.lang.String, org.eclipse.ui.IWorkbenchSite, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection)
    {
        // The check is repeated here, so a call that skipped canDoOperation does nothing for a
        // selection that does not qualify.
        if (isSelectionOfSubset(selection))
        {
            if (actionId.equals(IMenuOperationTarget.DELETE))
            {
                deleteSubset(selection);
            }
            else if (actionId.equals("jazz.open"))
            {
                openSubset(selection, site);
            }
        }
    }

    /**
     * Collects, in matching order, the subset and the node of each selected BuildSubsetNode, takes
     * the tree viewer from the first one, and hands them to DeleteSubsetActionDelegate. A
     * selection with no BuildSubsetNode still runs the delegate, with empty lists and a null
     * viewer.
     */
    @SuppressWarnings("deprecation")
	private void deleteSubset(IStructuredSelection selection)
    {
        List<ISubset> subsetsToDelete = new ArrayList<ISubset>();
        List<IEnterpriseExtensionsNode> nodesToDelete = new ArrayList<IEnterpriseExtensionsNode>();
        AbstractTreeViewer treeViewer = null;
        // The cast assumes the navigator supplies a TreeSelection; any other IStructuredSelection
        // throws ClassCastException here.
        @SuppressWarnings("rawtypes")
		ITeamRepository repository = resolveOwningRepository((TreeSelection) selection);
        for (Iterator iterator = selection.iterator(); iterator.hasNext();)
        {
            AbstractEnterpriseExtensionsNode node = (AbstractEnterpriseExtensionsNode) iterator.next();
            if (node instanceof BuildSubsetNode)
            {
                subsetsToDelete.add(((BuildSubsetNode) node).getBuildableSubset());
                nodesToDelete.add(node);
                if (treeViewer == null)
                {
                    treeViewer = ((EnterpriseExtensionsDomainContentProvider) node.getDomain().getContentProvider()).getTreeViewer();
                }
            }
        }

        DeleteSubsetActionDelegate delegate = new DeleteSubsetActionDelegate(repository, treeViewer, nodesToDelete);
        // The subsets reach the delegate as its selection, while the nodes came in through the
        // constructor; the selection is set before run so run sees it.
        delegate.selectionChanged(null, new StructuredSelection(subsetsToDelete));
        delegate.run(null);

    }

    /**
     * Opens one editor for each BuildSubsetNode in the site's page and skips other node types.
     */
    private void openSubset(IStructuredSelection selection, IWorkbenchSite site)
    {
        for (Iterator iterator = selection.iterator(); iterator.hasNext();)
        {
            Object next = iterator.next();
            if (next instanceof BuildSubsetNode)
            {
                BuildSubsetNode node = (BuildSubsetNode) next;
                EditSubsetActionDelegate.run(node, node.getProjectAreaHandle(), site.getPage());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget#getLabel(java.lang.String)
     */
    @Override
    public String getLabel(String actionId)
    {
        // No custom label is offered for any action id.
        return null;
    }

    /**
     * Resolves the owning repository for the given ITeamContainer node from the Team Navigator
     * 
     * @param selection
     * @return ITeamRepository, the owning repository
     */
    @SuppressWarnings({ "rawtypes" })
    private ITeamRepository resolveOwningRepository(TreeSelection selection)
    {
        // Stays null when no segment of the path is a project area handle; the cast assumes the
        // handle's origin is a TeamRepository.
        TeamRepository repository = null;
        // Only the first path is read; it exists because deleteSubset runs only after the
        // non-empty check in isSelectionOfSubset.
        TreePath[] path = selection.getPaths();
        // The loop scans from the root and stops at the first project area handle; for a path
        // whose second segment is a handle, it stops at i = 1.
        for (int i = 0, numSegments = path[0].getSegmentCount(); i < numSegments; i++)
        {
            final Object segmentObject = path[0].getSegment(i);
            if (segmentObject instanceof IProjectAreaHandle)
            {
                repository = (TeamRepository) ((IProjectAreaHandle) segmentObject).getOrigin();
                break;
            }
        }
        return repository;
    }

}
