package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryViewColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.explorer.view.UnreadFilter;
import com.ibm.team.workitem.rcp.ui.internal.explorer.view.WorkItemFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IFilter;

/**
 * A complete definition of a source of work items, sorting, columns, etc. 
 * Use to set input on a {@link WorkItemViewer}.
 */
public class WorkItemViewerInput {
	
	/**
	 * The source of work items in this viewer input.
	 */
	private IWorkItemSource fSource;
	/**
	 * The view definition based on the sort and columns contained in it.
	 */
	private QueryView fView;
	/**
	 * Starts as OK and is replaced by every resolve() call. A non-OK value makes isResolved()
	 * report true even though the source itself is unresolved.
	 */
	private IStatus fStatus;
    private String fDefaultViewIdentifier;
	
	/**
	 * The source is required and never changes afterwards. Every other method dereferences it
	 * without a null check.
	 */
	public WorkItemViewerInput(IWorkItemSource sourceDefinition) {
		Assert.isNotNull(sourceDefinition);
		fSource= sourceDefinition;
		fStatus= Status.OK_STATUS;
	}
	
	/**
	 * @return A user friendly name for this input
	 */
	public String getName() {
		if(fSource.isResolved())
			return fSource.getName();
		
		return Messages.WorkItemViewerInput_UNKNOWN; 
	}
	
	public IWorkItemSource getWorkItemSource() {
		return fSource;
	}
	
	/**
	 * @return A definition of the sorting and columns applied to this input.
	 */
	public QueryView getView() {
        // The view is built on first request, using whatever default view id is set at that
        // moment. The id may be null and is passed to the source unchanged.
        if (fView == null) {
            // Initialize from source
            fView = fSource.getView(getDefaultViewId());  
            // The retrieval strategy must see the view's columns and sort order before results are
            // fetched. setView does the same step for the same reason.
            updateViewDependencies();
        }
		return fView;
	}
	
	/**
     * @return the default view ID that was set to be used in this input or null if none
     */
    public String getDefaultViewId() {
        return fDefaultViewIdentifier;
    }

	/**
     * Set the view ID that should be used by default on this input when the
     * view is first requested.
     * 
     * @param identifier  the view ID or null
     */
    public void setDefaultViewId(String identifier) {
        // Only affects the next lazy getView(). Once a view exists, either lazily created or set
        // with setView, this id is no longer read.
        this.fDefaultViewIdentifier = identifier;
    }

    /**
	 * Set the QueryView to use for this viewer input.
	 * View will be used to specify which columns are shown and how to sort them.
	 * 
	 * @param view  The view value to set.
	 */
	public void setView(QueryView view) {
		fView= view;
		// The view must be non-null here, because updateViewDependencies reads its columns and
		// sort criteria.
		updateViewDependencies();
	}
	
	/**
	 * @return the status of the last resolution of this input.
	 */
	public IStatus getStatus() {
		return fStatus;
	}
	
	public List<AttributeColumn.Constraint> getConstraints() {
	    List<AttributeColumn.Constraint> constraints = new ArrayList<AttributeColumn.Constraint>();
	    if (getWorkItemSource().isScored()) {
	        // Both constraints use index 0. When the source is scored and has relationships,
	        // "score" is added before the summary constraint.
	        constraints.add(new AttributeColumn.Constraint(0, "score")); //$NON-NLS-1$
	    }
	    if (hasRelationships()) {
    		constraints.add(new AttributeColumn.Constraint(0, IWorkItem.SUMMARY_PROPERTY));
	    }
	    return constraints;
	}
	
	/**
	 * Attempts to resolve the work item source of this input.
	 * 
	 * @param monitor Used to report progress and allow for cancellation 
	 * of the resolve() task. 
	 * @return The resolution status.
	 */
	public IStatus resolve(IProgressMonitor monitor) {
		IStatus status= Status.OK_STATUS;
		try {
			fSource.resolve(monitor);
		} catch (TeamRepositoryException e) {
			status= new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
		// Recorded on success too, so a successful retry clears the error left by an earlier
		// failed resolve.
		fStatus= status;
		return status;
	}

	/**
	 * Update the work item source with any settings from the new or
	 * updated view.
	 */
	private void updateViewDependencies() {
		fSource.getRetrievalStrategy().setColumnIdentifiers(getColumnIdentifiers(fView));
		fSource.getRetrievalStrategy().setSortCriteria(fView.getSortCriteria());
	}

	protected Collection<String> getColumnIdentifiers(QueryView view) {
		// A set, so two columns on the same attribute send the identifier only once. Column order
		// is not kept.
		HashSet<String> attributes= new HashSet<String>();
		for (QueryViewColumn column : view.getColumns()) {
			attributes.add(column.getAttributeIdentifier());
		}
		return attributes;
	}

	/**
	 * @return True if the viewer input contains relationship qualifiers.
	 */
	public boolean hasRelationships() {
		return fSource.getRetrievalStrategy().hasRelationships();
	}

    /**
     * @return True if the source is resolved or an attempt to resolve this input failed.
     */
    public boolean isResolved() {
        // True when the source is resolved, or when the last resolve failed. Callers waiting for
        // resolution therefore stop waiting after an error.
        if (!fSource.isResolved() && fStatus.isOK())
            return false;
        else
            return true;
    }

    /**
     * Enables/disables the unread filter for work items belonging to this source.
     * @param enable If true, then filters unread work items. Otherwise removes the unread filter.
     */
    public void enableUnreadFilter(boolean enable) {
        if(enable) {
            // This key must match the one used in removeFilter and isUnreadFilterSet, or the
            // filter cannot be found again.
            getResultModel().setFilter("com.ibm.team.workitem.filter.unread", new UnreadFilter()); //$NON-NLS-1$
        } else {
            getResultModel().removeFilter("com.ibm.team.workitem.filter.unread"); //$NON-NLS-1$
        }
    }

    public boolean isUnreadFilterSet() {
        return getResultModel().isFilterSet("com.ibm.team.workitem.filter.unread"); //$NON-NLS-1$
    }
    
    public boolean isTextFilterSet() {
    	return getResultModel().isFilterSet("WorkItemFilter"); //$NON-NLS-1$
    }
    
    public String getFilterText() {
    	IFilter filter = getResultModel().getFilter("WorkItemFilter"); //$NON-NLS-1$
    	if (filter instanceof WorkItemFilter)
    		return ((WorkItemFilter)filter).getFilterText();
    	// Empty string when no text filter is set or the registered filter is not a
    	// WorkItemFilter.
    	return "";
    }
    
    private IResultModel getResultModel() {
        return fSource.getRetrievalStrategy().getResultModel();
    }
    
}
