/*
 * Holds the settings for the workspace-and-stream selection dialog as a fluent bean whose builder
 * setters return this so calls can be chained. The flow direction and same-as-repository-workspace
 * flag have plain void setters, and the dialog reads them back after OK. setToIgnore derives a
 * filter from an ignore list, while setFilter and a null setToIgnore replace it, so whichever is
 * called last decides the filter.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.jface.viewers.IFilter;

/**
 * Holds the options for the WorkspaceAndStreamSelectionDialog.  This way we don't have
 * to tinker with several different methods.
 *
 */
public class WorkspaceAndStreamSelectionDialogOptions {
    private IWorkspaceConnection target;
    private List<IComponentHandle> components;
    /**
     * Defaults to streams only, with the kind radio shown.
     */
    private WORKSPACES_OR_STREAMS showWorkspaces = WORKSPACES_OR_STREAMS.STREAMS;
    private boolean showWorkspacesRadio = true;
    private String exactOwnerName;
    private IAuditableHandle ownerHandle;
    private List<? extends IWorkspaceHandle> toIgnore;
	private IFilter filter;
	/**
	 * forceRepo and single selection are the defaults when a caller does not set them.
	 */
	private boolean forceRepo = true;
	private boolean allowMultiSelect = false;
	/**
	 * Flow direction defaults to BOTH until setFlowDirection changes it.
	 */
	private INCOMING_OR_OUTGOING fDirection = INCOMING_OR_OUTGOING.BOTH;
	private boolean isSameAsRepositoryWorkspace;
    
    public IWorkspaceConnection getTarget() {
        return target;
    }
    public WorkspaceAndStreamSelectionDialogOptions setTarget(IWorkspaceConnection target) {
        this.target = target;
        return this;
    }
    public List<IComponentHandle> getComponents() {
        return components;
    }
    public WorkspaceAndStreamSelectionDialogOptions setComponents(List<IComponentHandle> components) {
        this.components = components;
        return this;
    }
    public WORKSPACES_OR_STREAMS getShowWorkspaces() {
        return showWorkspaces;
    }
    public WorkspaceAndStreamSelectionDialogOptions setShowWorkspaces(WORKSPACES_OR_STREAMS showWorkspaces) {
        this.showWorkspaces = showWorkspaces;
        return this;
    }
    public boolean isShowWorkspacesRadio() {
        return showWorkspacesRadio;
    }
    public WorkspaceAndStreamSelectionDialogOptions setShowWorkspacesRadio(boolean showWorkspacesRadio) {
        this.showWorkspacesRadio = showWorkspacesRadio;
        return this;
    }    
    
    /**
     * Unlike the builder setters this returns nothing, so it cannot be chained.
     */
    public void setFlowDirection(INCOMING_OR_OUTGOING direction) {
    	this.fDirection = direction;
    }
    
    public void setSameAsRepositoryWorkspace(boolean val) {
    	this.isSameAsRepositoryWorkspace = val;
    }
    
	public String getExactOwnerName() {
		return exactOwnerName;
	}
	public WorkspaceAndStreamSelectionDialogOptions setExactOwnerName(String exactOwnerName) {
		this.exactOwnerName = exactOwnerName;
		return this;
	}
	public IAuditableHandle getOwnerHandle() {
		return ownerHandle;
	}
	public WorkspaceAndStreamSelectionDialogOptions setOwnerHandler(IAuditableHandle ownerHandle) {
		this.ownerHandle = ownerHandle;
		return this;
	}
    public boolean isForceRepo() {
    	return forceRepo;
    }
    public WorkspaceAndStreamSelectionDialogOptions setForceRepo(boolean forceRepo) {
    	this.forceRepo = forceRepo;
    	return this;
    }
	public List<? extends IWorkspaceHandle> getToIgnore() {
		return toIgnore;
	}
	/**
	 * A non-null list replaces any earlier filter with one that rejects wrappers whose workspace
	 * matches a listed handle; a null list clears the filter, including one set through setFilter.
	 */
	public WorkspaceAndStreamSelectionDialogOptions setToIgnore(final List<? extends IWorkspaceHandle> toIgnore) {
		this.toIgnore = toIgnore;
		if (toIgnore != null) {
			filter = new IFilter()  {
				@Override
				public boolean select(Object toTest) {
					// Objects that are not AbstractPlaceWrapper are never rejected. Example: with
					// one ignored handle, a wrapper for that workspace is rejected and every other
					// item passes.
					if (toTest instanceof AbstractPlaceWrapper) {
						AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) toTest;
				    	for (IWorkspaceHandle handle: toIgnore) {
				    		// Matching compares item ids, not object identity; the list is
				    		// captured by reference, so later changes to it change what is
				    		// filtered.
				    		if (handle.sameItemId(wrapper.getWorkspace())) {
				    			return false;
				    		}
				    	}
					}
					return true;
				}
			};
		} else {
			filter = null;
		}
		return this;
	}
	public IFilter getFilter() {
		return filter;
	}
	public WorkspaceAndStreamSelectionDialogOptions setFilter(IFilter filter) {
		this.filter = filter;
		return this;
	}
	public boolean isAllowMultiSelect() {
		return allowMultiSelect;
	}
	public WorkspaceAndStreamSelectionDialogOptions setAllowMultiSelect(boolean allowMultiSelect) {
		this.allowMultiSelect = allowMultiSelect;
		return this;
	}
	public INCOMING_OR_OUTGOING getFlowDirection() {
		return fDirection;
	}
	public boolean isSameAsRepositoryWorkspace() {
		return isSameAsRepositoryWorkspace;
	}
    
    
}
