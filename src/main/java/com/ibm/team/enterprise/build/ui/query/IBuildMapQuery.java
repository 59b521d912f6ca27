package com.ibm.team.enterprise.build.ui.query;

import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.repository.common.query.IDataQuery;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A query used to query build maps metadata
 */
public interface IBuildMapQuery
{    
    /** Key for build definition column (special case) */
    public static final String BUILDDEF_QUERY_KEY = "build.def"; //$NON-NLS-1$
    /** Key for build result column (special case) */
    public static final String BUILD_QUERY_KEY = "build.result"; //$NON-NLS-1$
    /** Key for work item (Defects) column (special case) */
    public static final String WORKITEM_QUERY_KEY = "work.item"; //$NON-NLS-1$
    /** Key for file name column (special case) */
    public static final String FILENAME_QUERY_KEY = "file.name"; //$NON-NLS-1$
    
    /**
     * Returns the base data queries that should be run in order to run this query. The value of
     * the data query will be updated as the results arrive.
     * 
     * @return The base to run this query.
     */
    public IDataQuery[] getBaseQueries();

    /**
     * Set the query parameters used by this query. Values need to be set each time a query is run.
     * 
     * @param queryParameters The parameters to be used
     */
    public void setQueryParameters(final HashMap<String, Object> queryParameters);
    
    /**
     * Get the query parameters for this query.
     * @return The parameters
     */
    public HashMap<String, Object> getQueryParameters();
    
    /**
     * Runs the query
     * 
     * @param monitor - Monitor on which to report progress
     * @return Status of the query.
     * @throws OperationCanceledException
     */
    public IStatus run(IProgressMonitor monitor) throws OperationCanceledException;
    
    /**
     * Get the label for this query. useful for UIs
     * @return label.
     */
    public String getLabel();
    
    /**
     * Gets the result from the last execution of the query.
     * 
     * @return Result, which may be null if query has not been run or result has been disposed.
     */
    public IBuildMapQueryResults getResult();
    
    /**
     * Get all the columns for this query. These column names are not the same as 
     * the keys used for getting data as these values need to be more user-friendly.
     */
    public List<AttributeColumn> getColumns();
    
    /**
     * Get the query's name (not label, but the actual query name)
     */
    public String getName();
}
