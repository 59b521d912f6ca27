/*
 * Feeds a tree viewer with BuildableFilesNode elements and loads their children in the background.
 * inputChanged creates a DeferredTreeContentManager whose adapter lookup returns this provider for
 * any element with children. Path-based child requests therefore go through the manager, which
 * calls fetchDeferredChildren in a worker job. Both the direct and the deferred paths remove empty
 * directory nodes from the node's own child list before handing it out, so pruning changes the
 * model itself.
 */
package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildableFilesNode;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Content provider for the buildable subset selection dialog.
 * 
 *
 */
@SuppressWarnings({"restriction","nls"})
public class BuildableSubsetContentProvider implements ITreeContentProvider ,IDeferredWorkbenchAdapter {
	
	// Guards fetchDeferredChildren so that only one fetch runs at a time for this provider.
	private boolean fFetchInProgress;
    private AbstractTreeViewer fViewer;
    private ITeamRepository fRepo;
    private DeferredTreeContentManager fDeferredTreeManager;
    
    private final static Object[] EMPTY_ARRAY = new Object[0];
    private final static TreePath[] EMPTY_TREEPATH_ARRAY = new TreePath[0];

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parentElement) {
    	if(parentElement instanceof TreePath)
    		return getChildren((TreePath)parentElement);

    	if(parentElement instanceof BuildableFilesNode)
    	{
    		ArrayList<BuildableFilesNode> childrenList = ((BuildableFilesNode)parentElement).getChildren();
    		pruneEmptyTreeNodes(childrenList);
    		return childrenList != null ? childrenList.toArray() : null;
    	}
    	
    	// Elements that are neither paths nor nodes, such as a non-node input, get a single
    	// pending message as their only child.
    	String[] retArray = {Messages.BuildableSubsetSelectionDialog_PENDING};
    	return retArray;
    }
    
    public Object[] getChildren(TreePath parentPath)
    {
		Object parentElement = parentPath.getLastSegment();
    	if(parentElement instanceof BuildableFilesNode)
    	{
    		// The manager supplies a pending placeholder, schedules the fetch, and fills in the
    		// real children when it completes.
    		return fDeferredTreeManager.getChildren(parentPath);
    	}
    	else
    		return EMPTY_ARRAY;
}
    
    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
		return null;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
    	if(element instanceof BuildableFilesNode)
    	{
    		// node type 1 is a file node, which has no children
    		return(((BuildableFilesNode)element).getNodeType() != 1);
    	}
    	else
    		return false;
    }

    public boolean hasChildren(TreePath path) {
		Object object= path.getLastSegment();
		if (object instanceof BuildableFilesNode)
			return hasChildren((BuildableFilesNode)object);
		return false;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
    	// Root elements are computed the same way as the children of the input.
    	return getChildren(inputElement);
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    	// A later inputChanged call recreates the manager.
    	fDeferredTreeManager = null;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	fViewer  = (AbstractTreeViewer) viewer;
    	// The manager is built only once and reused across input changes until dispose clears it.
    	if(fDeferredTreeManager == null)
    	{
    	   	fDeferredTreeManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer){
    	   		protected IDeferredWorkbenchAdapter getAdapter(Object element) {
    	   			if (BuildableSubsetContentProvider.this.hasChildren(element)) {
    	   				return BuildableSubsetContentProvider.this;
    	   			}
    	   			return super.getAdapter(element);
    	   		}
    	   	};
    	    }
    }

	public void fetchDeferredChildren(Object object,
			IElementCollector collector, IProgressMonitor monitor) {
    	TreePath parentPath= (TreePath) object;
		Object parent= parentPath.getLastSegment();

		synchronized (this) {
			// A concurrent request returns at once, before the try block, so it neither adds
			// children nor calls done on its collector or monitor.
			if (fFetchInProgress)
				return;
			fFetchInProgress= true;
		}
		try {
			monitor.beginTask("", IProgressMonitor.UNKNOWN);  //$NON-NLS-1$
			if(parent instanceof BuildableFilesNode)
			{
				getChildrenOfBuildableFilesNode((BuildableFilesNode)parent, collector, monitor);
			}
		} finally {
			fFetchInProgress= false;
			collector.done();	// required to actually add children to view
			monitor.done();
		}
	}
	
	private void getChildrenOfBuildableFilesNode(BuildableFilesNode parent, IElementCollector collector, IProgressMonitor monitor)
	{
		List<BuildableFilesNode> childList = ((BuildableFilesNode)parent).getChildren();
		pruneEmptyTreeNodes(childList);
		collector.add(childList.toArray(), monitor);
	}

	@SuppressWarnings("unchecked")
	private void pruneEmptyTreeNodes(List<BuildableFilesNode>  parentList)
	{
		if(parentList == null)
			return;
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited.
		for(int childIndex=parentList.size()-1; childIndex>=0; childIndex--)
    	{
			BuildableFilesNode currNode = parentList.get(childIndex);  			
			// node type 0 is a directory node; empty directories are removed
   			if(currNode.getNodeType() == 0)
   			{
   				// getChildren prunes this directory's own children first, so a directory holding
   				// only empty directories is removed too; for example, a directory whose single
   				// child is an empty directory ends up with zero children and is dropped.
   				Object[] children = getChildren(currNode);				   			
   				if(children.length == 0)
   					parentList.remove(currNode);
   			}
    	}
	}
	
	public ISchedulingRule getRule(Object element) {
		// No scheduling rule is returned, so fetch jobs lock no resource.
		return null;
	}

	public boolean isContainer() {
		return true;
	}

	public ImageDescriptor getImageDescriptor(Object element) {
		return null;
	}

	public String getLabel(Object object) {
		if (object instanceof TreePath) {
			TreePath path= (TreePath) object;
			Object child= path.getLastSegment();
		    // A path is labelled by its own string form rather than by the label of its last
		    // segment.
		    return object.toString();
		}
		if(object instanceof BuildableFilesNode)
		{
			return ((BuildableFilesNode)object).getLabel();
		}
		return object.toString();
	}
}
