/*
 * Supplies the advisor view's elements as a tree or, for a non-tree viewer, as a flat list. For a
 * tree, getElements clears two caches and fills them recursively from computeChildren: fChildMap
 * maps each element to its children and fParentMap maps each child back, so getParent answers only
 * for cached elements. An advice manager yields its operation reports newest first, a process
 * report yields its infos then its nested reports, and filterRunnableReports replaces
 * RunnableReports that have no infos by their children. The flat list shows each report followed
 * by its error and warning infos, dropping any report that holds a cancellation info.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdviceManager;
import com.ibm.team.process.internal.common.advice.RunnableReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class TeamAdvisorViewContentProvider implements ITreeContentProvider {
    /**
     * Child to the parent it was cached under; an element cached under two parents keeps the last
     * one put.
     */
    private Map fParentMap= new HashMap();
    /**
     * Element to the children array last cached for it.
     */
    private Map fChildMap= new HashMap();
    
    private final TeamAdvisorView fView;

    public TeamAdvisorViewContentProvider(TeamAdvisorView view) {
        fView= view;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parentElement) {
        // Children are recomputed every call but only their count is compared: the same number of
        // children returns the cached array even if its members differ.
        Object[] children= (Object[])fChildMap.get(parentElement);
        
        Object[] computed= computeChildren(parentElement);
        if (children != null) {
        	if (children.length == computed.length)
        		return children;

        	// The model has changed! We need to re-cache for this sub-tree.
        	removeCached(children);
        }
        
        // Cache result
        cacheContent(parentElement);
        // cacheContent has just recomputed and cached the whole subtree, so this returns the fresh
        // array.
        return (Object[])fChildMap.get(parentElement);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
        return fParentMap.get(element);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
        // Goes through getChildren, so asking this also fills the cache for the element's subtree.
        Object[] children= getChildren(element);
        if (children != null) {
        	if (children.length > 0)
        		return true;
        	else
        		return false;
        }
        else
        	return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        fChildMap.clear();
        fParentMap.clear();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
    
    public Object[] getElements(Object element) {
    	// Both caches are dropped on each call so a new or refreshed input starts from nothing.
    	fChildMap.clear();
    	fParentMap.clear();
    	// Tree mode depends on the viewer type, not the input; caching first lets getChildren find
    	// a fresh array of matching length.
    	if (fView.getViewer() instanceof TreeViewer) {
    		cacheContent(element);
    		return getChildren(element);
    	} else if (element instanceof IOperationAdviceManager) {
            return getListElements((IOperationAdviceManager)element);
        } else {
            return new Object[0];
        }
    }
    
    private Object[] getListElements(IOperationAdviceManager manager) {      
        ArrayList elements= new ArrayList();
        IOperationReport[] reports= manager.getReports();
        
        // We revert the input as we want the last operation to be the first in the list
        int lastIndex= reports.length -1;
        // Reversed in place, e.g. [A, B, C] becomes [C, B, A]; with zero or one report the loop
        // does not run.
        for(int i=0; i<reports.length/2; i++) {
            IOperationReport temp= reports[i];
            reports[i]= reports[lastIndex-i];
            reports[lastIndex-i]= temp;
        }
               
        for (int i= 0; i < reports.length; i++) {
            IOperationReport report= reports[i];
            try {
            	// Errors go into a separate list first so a cancelled report is skipped whole,
            	// with no partial entries added.
            	List errors= new ArrayList();
				addErrors(report, errors);
				elements.add(report);
				elements.addAll(errors);
            } catch(OperationCanceledException e) {
                // skip report, continue
            }
        }
        
        // Also replaces RunnableReports without infos by their tree children.
        return filterRunnableReports(elements.toArray());
    }
    
    /**
     * Depth-first: a report's own error and warning infos, then those of each nested report in
     * turn; elements that are not IProcessReport add nothing.
     */
    private void addErrors(Object element, List errors) {
    	if (element instanceof IProcessReport) {
    		IProcessReport report= (IProcessReport) element;
	        IReportInfo[] infos= report.getInfos();
		    for (int i= 0; i < infos.length; i++) {
				IReportInfo info= infos[i];
				if (info.getSeverity() == IStatus.ERROR || info.getSeverity() == IStatus.WARNING) {
					// The cancellation info aborts the whole recursion; getListElements catches it
					// per report.
					if ("com.ibm.team.process.internal.operationCanceled".equals(info.getIdentifier())) { //$NON-NLS-1$
				        throw new OperationCanceledException();
				    }
					errors.add(infos[i]);
				}
			}
			IProcessReport[] subReports= report.getNestedReports();
            for (int i= 0; i < subReports.length; i++) {
                addErrors(subReports[i], errors);
            }
    	}   	
    }
    
    /*
     * Remove children from cache (including their children).
     */
    private void removeCached(Object[] elements) {
    	// Removes each element from both maps and follows its cached children; an element with no
    	// cached children ends that branch.
    	for (int i= 0; i < elements.length; i++) {
    		Object element= elements[i];
    		fParentMap.remove(element);

    		Object[] children= (Object[])fChildMap.remove(element);
    		if (children != null)
    			removeCached(children);
    	}
    }

    /*
     * Cache content, also for sub-trees
     */
    private void cacheContent(Object element) {
    	// Caches the full subtree eagerly, so each getElements call walks the entire tree.
    	Object[] children= computeChildren(element);
    	// Cache them:
    	fChildMap.put(element, children);
    	
    	for (int i= 0; i < children.length; i++) {
    		Object child= children[i];
    		fParentMap.put(child, element);
    		cacheContent(child);
    	}
    }

    /*
     * Compute children for an element from model
     */
    protected Object[] computeChildren(Object parentElement) {
        Object[] elements= new Object[0];
        if (parentElement instanceof IOperationAdviceManager) {
            IOperationReport[] copy= ((IOperationAdviceManager) parentElement).getReports();

            // We revert the input as we want the last operation to be the first in the list
            int lastIndex= copy.length -1;
            for(int i=0; i<copy.length/2; i++) {
                IOperationReport temp= copy[i];
                copy[i]= copy[lastIndex-i];
                copy[lastIndex-i]= temp;
            }
            
            elements= copy;
        } else if (parentElement instanceof IProcessReport) {
            // infos first, followed by the nested reports
            IProcessReport processReport= (IProcessReport)parentElement;
            elements= processReport.getNestedReports();
            // Infos come first in the merged array, followed by the nested reports.
            elements= mergeArrays(processReport.getInfos(), elements);
        }
        
        // replace RunnableReports without infos with their children
        Object[] withoutClientReports= filterRunnableReports(elements);
        
        return withoutClientReports;
    }
    
    /*
     * Replaces each RunnableReport that has no infos by its children. For a non client-side
     * report with error severity, only its children with error severity are kept, if there are any.
     */
	private Object[] filterRunnableReports(Object[] elements) {
		List newElements= new ArrayList();
        for (int i= 0; i < elements.length; i++) {
            Object object= elements[i];
            if (object instanceof RunnableReport) {
            	RunnableReport report= (RunnableReport)object;
            	if (report.getInfos().length > 0) {
            		newElements.add(object);
            	} else if (isClientSideReport(report)) {
            		// getChildren here also caches the report's subtree, since it calls
            		// cacheContent.
            		Object[] children= getChildren(report);
            		Collections.addAll(newElements, children); // don't add the report itself
            	} else {
            		boolean ok= false;
            		Object[] children= getChildren(report);
            		// Example: an error report with children [E1 error, W1 warning] yields only
            		// [E1]; if no child is an error, or the report is not an error, all children
            		// are kept.
            		if (report.getSeverity() == IStatus.ERROR) {
            			for (int j= 0; j < children.length; j++) {
							// Each child of such a report must be an IOperationReport for this
							// cast.
							IOperationReport child= (IOperationReport) children[j];
							if (child.getSeverity() == IStatus.ERROR) {
			            		newElements.add(child);
			            		ok= true;
							}
            			}
            		}
            		if (!ok) {
	            		// don't add the report itself
	            		Collections.addAll(newElements, children); 
            		}
            	}
            } else {
                newElements.add(object);
            }
        }
		return newElements.toArray();
	}

	/**
	 * A report counts as client-side when it holds a runnable.
	 */
	private boolean isClientSideReport(RunnableReport report) {
    	if (report.getRunnable() != null)
    		return true;
		return false;
	}
	
    /**
     * E.g. 2 infos and 3 reports give a 5-element array with the reports at indexes 2 to 4.
     */
    private Object[] mergeArrays(Object[] elements1, Object[] elements2) {
        int size1= elements1.length;
        int size2= elements2.length;
        Object[] elements= new Object[size1 + size2];
        for (int i= 0; i < size1; i++) {
        	elements[i]= elements1[i];
        }
        for (int i= 0; i < size2; i++) {
        	elements[i+size1]= elements2[i];
        }
        return elements;
    }
    
}
