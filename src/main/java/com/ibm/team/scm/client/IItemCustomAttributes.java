package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides access to all current (and possibly new unsaved) values
 * of custom attributes associated with an {@link IVersionable}.
 */
public interface IItemCustomAttributes 
{
    /**
     * @return custom attribute names held by this item
     */
    public Set<String> getAttributeNames();
    
    /**
     * Fetches the current value of a custom attribute held by this
     * versionable. This may be new uncommitted value, if a new value
     * has been set locally, or is the saved value otherwise.
     * 
     * @param name the name of the attribute of interest
     * 
     * @return {@code null} if the attribute does not exist.
     */
    public Object getAttributeValue(String name);
    
    /**
     * Sets one or more custom attribute values on this versionable
     * within a local context
     * 
     * @param attributes map of attribute-value mappings
     */
    public void setAttributes(Map<String,Object> attributes);
    
    /**
     * Removes custom attribute associations from this versionable
     * witihin a local context
     * 
     * @param names set of attribute names to remove
     */
    public void removeAttributes(Set<String> names);
        
    /**
     * Saves all custom attribute associations on this versionable to the
     * backing shared state.
     * 
     * @param monitor progress monitor, or null if progress isn't required
     * 
     * @throws TeamRepositoryException if the attributes could not be updated.
     */
    public void saveCustomAttributes(IProgressMonitor monitor) throws TeamRepositoryException;
}
