package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IBuildResultPruningPolicy;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to calculate which build results of a build definition should be pruned.
 * 
 * Only completed Build Results that have been marked as deletable are considered.
 * The oldest successful and failed Build Results in excess of the numbers to keep
 * configured in the build definition's pruning policy are selected for pruning.
 * 
 *
 */
public class BuildResultPruningCalculator {

	private ITeamBuildService fTeamBuildService;
	private QueryHelper fQueryHelper;
	/**
	 * Only these properties are requested for the queried results. Any other result property read
	 * in this class must be added here.
	 */
	private static String[] PRUNING_PROPERTIES = new String[] {
		IBuildResult.PROPERTY_BUILD_STATE, 
		IBuildResult.PROPERTY_BUILD_STATUS, 
		IBuildResult.PROPERTY_BUILD_START_TIME, 
		IBuildResult.PROPERTY_BUILD_DEFINITION 
	};

	/**
	 * 
	 * Create a new Build Result Pruning Calculator.  
	 *
	 * @param teamBuildService
	 *            (ITeamBuildService) The build service
	 * @param queryHelper
	 *            (QueryHelper) The query helper
	 */
    public BuildResultPruningCalculator(ITeamBuildService teamBuildService, QueryHelper queryHelper) {
        fTeamBuildService = teamBuildService;
        fQueryHelper = queryHelper;
    }

    /**
     * Return the Build Results that are candidates for pruning for the Build Definition.
     * 
     * @param buildDefinitionId
     *            (buildDefinitionId)  The build definition id.
     * @param resultsToExclude
     *            IBuildResultHandle[]Build Results in this array will be
     *            excluded from the list of results to be pruned.
     * 
     * @return IBuildResult[] A list of build results to prune, empty array 
     *         if no build results require pruning. <code>null</code> is never 
     *         returned.
     *         
     * @throws TeamRepositoryException
     */
    public IBuildResult[] getResultsToPrune(String buildDefinitionId, IBuildResultHandle[] resultsToExclude) throws TeamRepositoryException {
        IBuildDefinition buildDefinition =  fTeamBuildService.getBuildDefinition(buildDefinitionId);
        // An unknown definition yields an empty array rather than an error.
        if (buildDefinition == null) {
            return new IBuildResult[0];
        }

        IBuildResultPruningPolicy pruningPolicy = buildDefinition.getBuildResultPruningPolicy();
        // With the policy disabled nothing is pruned, whatever the result counts are.
        if (! pruningPolicy.isEnabled()) {
            return new IBuildResult[0];
        }

        IBuildResult[] sortedResults = getSortedBuildResultsForBuildDefinition(buildDefinition);

        // Successful and failed results are trimmed independently, each against its own keep
        // count. For example, 10 successful with keep 3 gives the oldest 7, and 2 failed with keep
        // 5 gives none.
        IBuildResult[] successfulResults = getResultsToPrune(getResultsByStatus(sortedResults, true), pruningPolicy.getSuccessfulResultsToKeep());
        IBuildResult[] failedResults = getResultsToPrune(getResultsByStatus(sortedResults, false), pruningPolicy.getFailedResultsToKeep());

        // The combined list holds the successful candidates first, then the failed ones. Each
        // group is oldest first, but the list is not sorted by start time overall.
        List candidatesToPrune = new ArrayList();
        candidatesToPrune.addAll(Arrays.asList(successfulResults));
        candidatesToPrune.addAll(Arrays.asList(failedResults));

        // A null or empty exclusion list skips filtering entirely.
        if ((resultsToExclude != null) && (resultsToExclude.length > 0)) {
            return filterExcludedResults(candidatesToPrune, resultsToExclude);
        } else {
            return (IBuildResult[]) candidatesToPrune.toArray(new IBuildResult[candidatesToPrune.size()]);
        }
    }


	/**
	 * Return the build results that are successful (any status other than error)
	 * or failed (error status), keeping their order.
	 */
	private IBuildResult[] getResultsByStatus(IBuildResult[] buildResults, boolean successfulResults) {
		LinkedList resultsByStatus = new LinkedList();
		for (int i = 0; i < buildResults.length; i++) {
			IBuildResult buildResult = buildResults[i];
			if (successfulResults && buildResult.getStatus() != BuildStatus.ERROR) { 
				resultsByStatus.addLast(buildResult);
			} else if (!successfulResults && buildResult.getStatus() == BuildStatus.ERROR){
				resultsByStatus.addLast(buildResult);
			}
		}
	    return (IBuildResult[]) resultsByStatus.toArray(new IBuildResult[resultsByStatus.size()]);
	}


    /**
     * Return the build results in the prune list that are not in the exclude 
     * list.
     * 
     * @param resultsToPrune
     *            (List) List of all build results that should be pruned.
     * @param resultsToExclude
	 *            IBuildResultHandle[]Build Results in this array will be
	 *            excluded from the list of results to be pruned.
     * @return IBuildResult[] The build result list to prune with excluded 
     *         entries removed.
     */
    private IBuildResult[] filterExcludedResults(List resultsToPrune, IBuildResultHandle[] resultsToExclude) {
        
        List nonExcludedResults = new ArrayList();
        
        Iterator iter = resultsToPrune.iterator();
        while (iter.hasNext()) {
            IBuildResult buildResult = (IBuildResult)iter.next();
            if (! arrayContainsResult(resultsToExclude, buildResult)) {
                nonExcludedResults.add(buildResult);
            }
        }
        
        return (IBuildResult[])nonExcludedResults.toArray(new IBuildResult[nonExcludedResults.size()]);
    }

    /**
     * Return true if an array contains a build result.
     * 
     * @param buildResults
	 *            IBuildResultHandle[] Build Results in this array
	 *            are checked for the existence of the build result.
     * @param buildResult
     *            (IBuildResult) The build result to look for.
     * @return (boolean)
     */
    private boolean arrayContainsResult(IBuildResultHandle[] buildResults, IBuildResult buildResult) {
        
        for (int i = 0; i < buildResults.length; i++) {
            // Results are matched by item id, so a handle and a fetched item for the same result
            // count as equal.
            if (buildResults[i].getItemId().equals(buildResult.getItemId())) {
                return true;
            }
        }
        
        return false;
    }


    /**
     * Extract the build results to prune from a list of build results.
     * 
     * @param buildResults
     *            IBuildResult[] Build results sorted oldest first.
     * @param resultCountToKeep
     *            (int) The number of results to keep.
     * @return (IBuildResult[]) A list of build results to prune.
     */
    private IBuildResult[] getResultsToPrune(IBuildResult[] buildResults, int resultCountToKeep) {
        
        // A keep count of zero or less prunes nothing rather than everything.
        if (resultCountToKeep <= 0) {
            return new IBuildResult[0];
        } else if (buildResults.length > resultCountToKeep) {
            // prune all older build results if there are more results than to keep.
            int pruneCount = (buildResults.length - resultCountToKeep);
            IBuildResult[] resultsToPrune = new IBuildResult[pruneCount];
            // This takes the first entries, which are the oldest only because the query sorts by
            // ascending start time.
            System.arraycopy(buildResults, 0, resultsToPrune, 0, pruneCount);
            return resultsToPrune;            
        } else {
            return new IBuildResult[0];
        }
    }

    /**
     * Return an array of all build results for a build definition. The array will
     * be in ascending start date order, so the oldest builds are first in the list.
     * 
     * @param buildDefinitionHandle
     *            (IBuildDefinitionHandle) The build definition to get the build
     *            results for.
     * @return IBuildResult[] - A sorted array of build results.
     * @throws TeamRepositoryException
     */
    
    private IBuildResult[] getSortedBuildResultsForBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle) 
        throws TeamRepositoryException 
    {
        BaseBuildResultQueryModel.BuildResultQueryModel root = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        // Results that are not completed or not deletable never appear here. They are therefore
        // never pruned and do not count toward the keep totals.
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);

        // Select all completed builds that allow delete and are for 
        // the given build definition.
        IPredicate left =
            query.and(
                root.buildState()._eq(BuildState.COMPLETED.name()), 
                root.buildDefinition()._eq(query.newItemHandleArg())
            );

        IPredicate right = root.deleteAllowed()._isTrue();
          
        query.filter(query.and(left, right));
        
        // Sort the build results by start date.
        query.orderByAsc(root.buildStartTime());

        // The argument array must supply exactly one value, the definition handle, for the one
        // placeholder.
        IItem[] items = fQueryHelper.queryItems(query, new Object[] {buildDefinitionHandle}, PRUNING_PROPERTIES);
		IBuildResult[] results = new IBuildResult[items.length];
		// The copy throws ArrayStoreException if any returned item is not a build result.
		System.arraycopy(items, 0, results, 0, items.length);
		return results;
    }    
}
