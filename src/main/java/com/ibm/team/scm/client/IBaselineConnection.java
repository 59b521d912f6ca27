package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyResult;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A means of accessing state recorded in a baseline. The baseline may comprise
 * both a recorded history state, and optionally a full referential image of
 * component configuration, both of which may be accessed through this interface.
 * 
 * @see IChangeHistory
 * @see IConfiguration
 */
public interface IBaselineConnection
    extends IConnection
{
    /**
     * Convenience access to the baseline represented by this connection
     * 
     * @return handle of the baseline
     */
    public IBaselineHandle getBaseline();

    /**
     * Tests whether a given object is equivalent to this {@link IBaselineConnection}.
     * Connections are equivalent if both represent the same baseline from the same
     * authoritative repository.
     * 
     * @return {@code true} if these objects are equivalent
     * 
     * @see #sameRepository(IConnection)
     */
    @Override
    public boolean equals(Object connection2);
    
    /**
     * Retrieve access to the history accessible through this connection.
     * This history is the history existing at the time the baseline was recorded.
     * 
     * @return history represented by this connection
     */
    public IChangeHistory changeHistory();
    
    /**
     * Retrieve access to the configuration accessible through this connection.
     * This is a complete image of the state contributed by the component itself
     * at the time the baseline was recorded.
     * 
     * @return configuration represented by this connection. This configuration should
     *         never be updated.
     */
    public IConfiguration configuration();

    /**
     * Numeric identifier of this baseline, separate from the handle returned by getBaseline().
     * Nothing here declares its range or the scope in which it is unique, so use equals() to
     * decide whether two connections represent the same baseline.
     */
    public int getId();
    
    /**
     * Changes the display name of this baseline
     * 
     * @param name the name to be used
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void setName(String name, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * @return the comment assigned to this baseline
     */
    public String getComment();

    /**
     * Changes the comment for this baseline
     * 
     * @param comment the comment to be assigned
     * @param monitor optional progress monitor, may be null
     */
    public void setComment(String comment, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * @return handle of the component represented by this configuration
     */
    public IComponentHandle getComponent();

    /**
     * Access the full description of this baseline. Full baseline descriptions
     * are subject to locking scheme contraints, & so must be fetched explicitly
     * by the caller
     * 
     * @return the full baseline descriptor
     */
    public IBaseline getResolvedBaseline();

    /**
     * Scans history, starting from the baseline record, up to the specified
     * baseline. This computes various details of the changes that have occurred.
     * 
     * @param other maximum extent of the range
     * @param monitor progress monitor, may be null
     * @return the resulting change set range report
     */
    public IChangeHistorySyncReport compareTo(IBaselineHandle other, 
            IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Starts a paged walk over the baselines in this baseline's history. defaultPageSize sizes the
     * first page. Each older page is then fetched through IHistoricBaselineIterator.getPrevious
     * with its own page size, only while hasPrevious() is true, and getPrevious may still return
     * null, so callers must test the result. Unlike the other methods here, no statement is made
     * that monitor may be null. IFlowNodeConnection.getBaselinesInHistory uses the same paging
     * contract and also takes the component, since a stream holds many.
     */
    public IHistoricBaselineIterator getBaselinesInHistory(final int defaultPageSize, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Changes the custom attributes on this baseline
     * 
     * @param additions new values to be set, may be null if this is only a deletion
     * @param removals names of custom attributes to be removed, may be null if this
     *        is only an addition
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void setCustomAttributes(Map<String, Object> additions, String[] removals, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Fetches a snapshot of all custom attributes associated with this baseline. This
     * snapshot is independent of the baseline state, once fetched.
     * 
     * @return copy of all custom attribute-value associations
     */
    public Map<String, Object> getCustomAttributes();
        
    /**
     * Gets the record of baselines selected for each logical component.  If
     * no record is stored, the baseline specified is considered to describe 
     * the complete configuration as a simple hierarchy.
     * 
     * @param monitor progress monitor
     * @return rollup
     * @throws TeamRepositoryException
     */
    public IBaselineHierarchyResult getBaselineHierarchy(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * @return the set of tags associated with this baseline
     *         
     * @see #setTags(String, IProgressMonitor)
     */
    public String getTags();

    /**
     * Replaces the tag set for this baseline.
     * 
     * @param tags new set of tags. May be null to clear the set
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     * 
     * @see #getTags()
     */
    public void setTags(String tags, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Retrieves information on external links attached to the versionable of this baseline in the context of the SCM project
     * which this baseline belongs to. This includes external links defined for direct and indirect relationships.
     * @param monitor
     * @return an array of linkable entries; possibly empty but not null.
     * @throws TeamRepositoryException
     */
    public ExternalLinkEntry[] getLinkInfo(final IVersionableHandle versionable, final IProgressMonitor monitor)
        throws TeamRepositoryException;
}
