package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * Represents a change to a subcomponent in a Structural Changes View.
 * A subcomponent change occurs when a component is nested inside
 * its parent component.
 */
public class StructuralChangesSubcomponentNode extends StructuralChangesViewNode {

	/* The subcomponent info file is hidden by default. Setting this system property
	   to true will cause it to be shown. */
	public static final boolean showSubcomponentInfoFile =
	    Boolean.parseBoolean(System.getProperty("com.ibm.team.filesystem.ide.ui.showSubcomponentInfoFile", Boolean.toString(false))); //$NON-NLS-1$

	/* The subcomponent node in the outline view is shown by default. Setting this
	 * system property to true will cause it to be hidden.
	 */
	public static final boolean hideSubcomponentNodes =
		Boolean.parseBoolean(System.getProperty("com.ibm.team.filesystem.ide.ui.hideSubcomponentNodes", Boolean.toString(false))); //$NON-NLS-1$
	
    /**
     * Type of change to the subcomponent.
     */
    public enum ChangeType { Addition, Removal };
    
    private ITeamRepository repo;
    private IComponentHandle componentHandle;
    private ComponentWrapper componentWrapper;
    private ChangeType changeType;
    private FileChange subComponentInfoChange;

    /**
     * Creates a new node for a change to the described subcomponent.
     * 
     * @param repo The ITeamRepository to which the <code>componentHandle</code>
     * belongs.
     * @param componentHandle The IComponentHandle representing the subcomponent
     * being added or removed.
     * @param fetchedComponent The IComponent representing the subcomponent,
     * if available.  Specify <code>null</code> if not available.
     * @param changeType The type of the change (e.g., addition, removal).
     * @param subComponentInfoChange The FileChange for the Subcomponent Info file
     * that triggered this change node.
     */
    public StructuralChangesSubcomponentNode(ITeamRepository repo, IComponentHandle componentHandle,
            IComponent fetchedComponent, ChangeType changeType, FileChange subComponentInfoChange) {
        // A subcomponent change is not tied to incoming or outgoing flow, so the node always uses
        // Both.
        super(FlowType.Both);
        this.repo=repo;
        this.componentHandle=componentHandle;
        this.changeType=changeType;
        this.subComponentInfoChange=subComponentInfoChange;
        
        subComponentInfoChange.isSubcomponentChange();
        
        // Without a fetched component there is no wrapper, so getWrapper and getComponent both
        // return null.
        if (fetchedComponent != null)
        	componentWrapper=new ComponentWrapper(repo,fetchedComponent);
    }
    
    @Override
    public Object getWrapper() {
        return componentWrapper;
    }

    /**
     * @return Returns the Repository for the subcomponents listed in this node.
     */
    public ITeamRepository getRepository() {
        return repo;
    }

    /**
     * @return Returns the IComponentHandle associated with this node.
     */
    public IComponentHandle getComponentHandle() {
        return componentHandle;
    }

    /**
     * @return Returns the IComponent associated with this node,
     * or <code>null</code> if it is not available.
     */
    public IComponent getComponent() {
    	return (componentWrapper==null) ? null : componentWrapper.getComponent();
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    /**
     * @return the FileChange for the Subcomponent Info file.
     */
	public FileChange getSubComponentInfoChange() {
		return subComponentInfoChange;
	}

	/**
	 * Hashes the handle's item id and the repository URI rather than the objects themselves.
	 * Handles or repository instances for the same item and server then hash alike, consistent
	 * with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((changeType == null) ? 0 : changeType.hashCode());
		result = prime
				* result
				+ ((componentHandle == null) ? 0 : componentHandle
						.getItemId().hashCode());
		result = prime
				* result
				+ ((componentWrapper == null) ? 0 : componentWrapper.hashCode());
		result = prime * result + ((repo == null) ? 0 : repo.getRepositoryURI().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Superclass state is compared before the class check. A node of another subclass is
		// rejected either here or by the class check.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		StructuralChangesSubcomponentNode other = (StructuralChangesSubcomponentNode) obj;
		if (changeType != other.changeType)
			return false;
		if (componentHandle == null) {
			if (other.componentHandle != null)
				return false;
		} else if (!componentHandle.sameItemId(other.componentHandle))
			return false;
		if (componentWrapper == null) {
			if (other.componentWrapper != null)
				return false;
		} else if (!componentWrapper.equals(other.componentWrapper))
			return false;
		if (repo == null) {
			if (other.repo != null)
				return false;
		} else {
			// A null repository on the other node yields a null URI, so the equals below returns
			// false rather than throwing.
			final String otherRepoString = (other.repo == null ? null : other.repo.getRepositoryURI());
			if (!((repo.getRepositoryURI()).equals(otherRepoString)))
				return false;
		}
		return true;
	}
}
