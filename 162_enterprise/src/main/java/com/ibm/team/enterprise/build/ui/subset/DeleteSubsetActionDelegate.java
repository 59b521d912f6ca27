/*
 * Deletes the buildable subsets behind a fixed list of tree nodes, then removes those nodes from
 * the tree. The constructor copies the nodes, and selectionChanged stores the workbench selection.
 * performAction gathers the selected ISubset elements and calls removeSubsets, which deletes each
 * node's subset through the repository client and records every node counted as deleted in
 * fDeletedNodes. performUpdateUI reads that list to update the viewer and the subset view, so it
 * relies on performAction having run first.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetView;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.AbstractRepositoryActionDelegate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteSubsetActionDelegate extends AbstractRepositoryActionDelegate implements IObjectActionDelegate {

    private AbstractTreeViewer treeViewer;
    private ISelection fSelection;
    private ITeamRepository fTeamRepository;
    private List<IEnterpriseExtensionsNode> nodesToDelete;
    private List<IEnterpriseExtensionsNode> fDeletedNodes;
    
    public DeleteSubsetActionDelegate(ITeamRepository teamRepository, AbstractTreeViewer viewer, List<IEnterpriseExtensionsNode> subsetNode) {
        fTeamRepository=teamRepository;
        treeViewer = viewer;
        nodesToDelete = new ArrayList<IEnterpriseExtensionsNode>();
        // The nodes are copied into a list this delegate owns, so later changes to the caller's
        // list do not change what gets deleted.
        nodesToDelete.addAll(subsetNode);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

    @Override
    protected String getConfirmationMessage() {
        return Messages.BuildSubsetNode_LABEL_DELETEDIALOG_MESSAGE;
    }
    @Override
    protected String getJobLabel() {
        return Messages.BuildSubsetNode_LABEL_DELETEDIALOG;
    }
    
    @Override
    protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException{
        List<ISubset> selectedSubsets = new ArrayList<ISubset>();
        // The cast assumes the selection last passed to selectionChanged is structured; elements
        // that are not ISubset are skipped.
        IStructuredSelection selection = (IStructuredSelection) fSelection;
        Iterator iter = selection.iterator();
        while(iter.hasNext()) {
            Object element = iter.next();
            if ((element instanceof ISubset)) {
                selectedSubsets.add((ISubset)element);
            }
        }
        removeSubsets(selectedSubsets, progressMonitor);
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.fSelection = selection;
        
    }

    private void removeSubsets(List<ISubset> buildSubsets, IProgressMonitor progressMonitor) {
        // The selected subset count only sizes the progress task; the nodes actually deleted come
        // from nodesToDelete given to the constructor.
        progressMonitor.beginTask(Messages.BuildSubsetNode_JOB_DELETE, buildSubsets.size());        
        fDeletedNodes = new ArrayList<IEnterpriseExtensionsNode>();
        for(IEnterpriseExtensionsNode node: nodesToDelete)
        {
            // Nodes of any other type are passed over and never reach fDeletedNodes, so they stay
            // in the tree.
            if(node instanceof BuildSubsetNode)
            {
                BuildSubsetNode subsetNode = (BuildSubsetNode) node;
                boolean deleted = true;
                // ItemNotFoundException is caught before the broader TeamRepositoryException, so a
                // subset already gone from the repository counts as deleted rather than failed.
                try {
                    IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(fTeamRepository);
                    ISubset buildSubset = subsetNode.getBuildableSubset();
                    // A node with no subset makes no repository call but is still counted as
                    // deleted.
                    if(buildSubset!=null)
                    	client.deleteBuildableSubset(buildSubset);
                } catch (ItemNotFoundException infException) {
                    //The subset is already deleted from the repository, consider it deleted.
                    deleted = true;
                } catch (TeamRepositoryException tException) {
                    // Any other repository failure keeps this node out of fDeletedNodes, and the
                    // loop goes on with the next node.
                    deleted = false;
                }
                if (deleted) 
                {
                    fDeletedNodes.add(subsetNode);
                }  
            }
        }
        progressMonitor.done();
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.editors.actions.AbstractRepositoryActionDelegate#performUpdateUI()
     */
    @Override
    protected void performUpdateUI() {

        // UI work only happens after the user confirmed, with a viewer present and at least one
        // node recorded as deleted.
        if (getActionConfirmed() && treeViewer != null && !fDeletedNodes.isEmpty()) 
        {
            // Parents are gathered in a set, so three deleted subsets under one parent cause one
            // refresh of that parent, not three.
            Set<IEnterpriseExtensionsNode> nodesToRefresh = new HashSet<IEnterpriseExtensionsNode>();
            for (IEnterpriseExtensionsNode deletedNode : fDeletedNodes) 
            {
                nodesToRefresh.add(deletedNode.getParent());
                treeViewer.remove(deletedNode);
            }
            
            // The same deleted nodes are also removed from the build subset view, which is
            // separate from this tree viewer.
            BuildSubsetView.deleteNodesFromBuildSubsetView(fDeletedNodes);
            
            if (!nodesToRefresh.isEmpty()) 
            {
                for (IEnterpriseExtensionsNode toRefresh : nodesToRefresh) 
                {
                    toRefresh.refresh();
                }
            }
            // Clearing the list keeps a repeated UI update from removing or refreshing the same
            // nodes again.
            fDeletedNodes.clear();
        }
    }
}
