package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.ITeamBuildRequestClient;
import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.client.iterator.BuildResultRecordIterator;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base of the build result queries shown in the query views. Subclasses supply only the search
 * criteria and the default sort columns; this class fixes the fetched properties and the
 * personal-build flags.
 */
public abstract class BuildQuery {
    
    private final String fName;
    private String fDescription;
    
    private final BuildQueryRow.Factory fBuildQueryRowFactory;
    
    private final ITeamRepository fTeamRepository;
    
    /**
     * Constructor to create build queries.
     * @param name The name of the query.
     * @param description The query's description or <code>null</code> to use 
     * the name as the description.
     * @param buildQueryRowFactory The factory to create query table rows.
     * @param teamRepository The connection to the repository.
     */
    public BuildQuery(String name, String description, BuildQueryRow.Factory buildQueryRowFactory, ITeamRepository teamRepository) {
        // Name, repository and row factory are checked before any field is set, so a null argument
        // fails construction.
        ValidationHelper.validateNotNull("name", name); //$NON-NLS-1$
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildQueryRowFactory", buildQueryRowFactory); //$NON-NLS-1$
        
        fName=name;
        fTeamRepository=teamRepository;
        fBuildQueryRowFactory=buildQueryRowFactory;
        // A null description falls back to the name, so getDescription never returns null.
        if (description!=null) {
            fDescription=description;
        } else {
            fDescription=name;
        }
    }
    
    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }
    
    /**
     * @return The key used to acquire the column display configuration for
     * this query or <code>null</code>.
     */
    public String getDisplayPreferencesKey() {
        // Subclasses may override this to name a column display configuration; null means there is
        // none.
        return null;
    }
        
    /**
     * Return an iterator on build result records returned by this query.
     * 
     * @param monitor
     *            The progress monitor to use.
     * @return The iterator on the results.
     * @throws TeamRepositoryException
     *             if a repository error occurs during the query
     */
    public final IBuildResultRecordIterator doIterativeQuery(IProgressMonitor monitor) throws TeamRepositoryException {

        // By default all personal builds are included and the current user's personal-build flag
        // is off.
        return doIterativeQuery(true, false, monitor);
    }

    /**
     * Return an iterator on build result records returned by this query.
     * 
     * @param includePersonalBuilds
     *            <code>true</code> if all personal builds should be included in the results. <code>false</code>
     *            if only public builds should be included
     * @param monitor
     *            The progress monitor to use.
     * @return The iterator on the results.
     * @throws TeamRepositoryException
     *             if a repository error occurs during the query
     */
    public final IBuildResultRecordIterator doIterativeQuery(boolean includePersonalBuilds, IProgressMonitor monitor) throws TeamRepositoryException {
        
        return doIterativeQuery(includePersonalBuilds, false, monitor);
    }
    
    /**
     * Return an iterator on build result records returned by this query.
     * 
     * @param includeAllPersonalBuilds
     *            <code>true</code> if all personal builds should be included in the results. <code>false</code>
     *            if only public builds or the current user's personal builds should be included
     * @param includeMyPersonalBuilds
     *            <code>true</code> if the current user's personal builds should be included in the results. <code>false</code>
     *            if only public builds or all personal builds should be included
     * @param monitor
     *            The progress monitor to use.
     * @return The iterator on the results; an empty iterator if this query
     *         has no search criteria.
     * @throws TeamRepositoryException
     *             if a repository error occurs during the query
     */
    public final IBuildResultRecordIterator doIterativeQuery(boolean includeAllPersonalBuilds, boolean includeMyPersonalBuilds, IProgressMonitor monitor) throws TeamRepositoryException {
        
        // A null monitor is replaced so that the criteria builder and the record client always
        // receive one.
        if (monitor==null) {
            monitor=new NullProgressMonitor();
        }
        // The build requests property is added to the view-item set so each record carries the
        // requests that BuildQueryRow.getBuildRequest reads.
        String[] buildResultProperties = PropertyHelper.union(
                IBuildResult.PROPERTIES_VIEW_ITEM,
                new String[] { IBuildResult.PROPERTY_BUILD_REQUESTS });
        
        IBuildResultSearchCriteria criteria = getBuildQueryCriteria(monitor);
        // Null criteria give an empty iterator without calling the record client, and the
        // personal-build flags are not applied.
        if (criteria==null) {
            // if here, this query doesn't know how to run yet
            return BuildResultRecordIterator.getEmptyResultRecordIterator(getTeamRepository());
        }
        
        // These are set after the subclass builds the criteria, so they override whatever the
        // subclass put there.
        criteria.includePersonalBuilds(includeAllPersonalBuilds);
        criteria.includeMyPersonalBuilds(includeMyPersonalBuilds);
                
        return getRecordClient().getBuildResultRecords(criteria, buildResultProperties, monitor);
    }
    
    public BuildQueryRow.Factory getRowFactory() {
        return fBuildQueryRowFactory;
    }
    
    /**
     * Used to construct the search criteria used in {@link #doIterativeQuery(IProgressMonitor)}.
     * @param monitor a progress monitor 
     * @return the search criteria; if <code>null</code> this query won't return results at this time
     * @throws TeamRepositoryException if an error occurs
     */
    protected abstract IBuildResultSearchCriteria getBuildQueryCriteria(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * @return The default set of sort columns for this query.
     */
    public abstract IBuildQueryColumnKind[] getDefaultSortColumns();
    
    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }
    
    protected ITeamBuildClient getBuildClient() {
        return ClientFactory.getTeamBuildClient(fTeamRepository);
    }

    /**
     * The record client is looked up from the repository on each call rather than held; the other
     * client getters work the same way.
     */
    protected ITeamBuildRecordClient getRecordClient() {
        return (ITeamBuildRecordClient) fTeamRepository.getClientLibrary(ITeamBuildRecordClient.class);
    }

    protected ITeamBuildRequestClient getRequestClient() {
        return ClientFactory.getTeamBuildRequestClient(fTeamRepository);
    }

    protected IItemManager getItemManager() {
        return fTeamRepository.itemManager();
    }
    
}
