package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.InternalTeamBuildService;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * BuildResultPruner is a helper class that prunes the Build results for a Build Service.
 *
 */
public class BuildResultPruner {

    /**
     * This counts successful deletions across all definitions on this instance and is never reset.
     */
    private int fNumPruned = 0;
    private QueryHelper fQueryHelper = null;
    private InternalTeamBuildService fOriginatingService = null;

    public BuildResultPruner(InternalTeamBuildService originatingService, QueryHelper queryHelper){
        fQueryHelper = queryHelper;
        fOriginatingService = originatingService;
    }

    /**
     * Prunes build results for every build definition.
     *
     * @return The number of build results that were pruned.
     *
     */
    public int pruneBuildResults() throws TeamRepositoryException {

        IBuildDefinition[] buildDefinitions = getBuildService().getBuildDefinitions();

        for (int i = 0; i < buildDefinitions.length; i++){

            // Cancellation is checked before each definition. This check is the one that ends the
            // whole run.
            if (fOriginatingService.isPruningTaskCancelled()){
                throw new OperationCanceledException();
            }

            // A failure while pruning one definition is logged inside this call, and the loop goes
            // on with the next definition.
            pruneBuildResults(buildDefinitions[i]);
        }
        return fNumPruned;
    }

    /**
     * Prunes the build results pertaining to the given build definition.
     *
     * @param buildDefinition The build definition to prune the results for.
     */
    private void pruneBuildResults(IBuildDefinition buildDefinition) {
        try {
            IBuildResult[] resultsToPrune = calcuateResultsToPrune(buildDefinition);

            if (resultsToPrune.length > 0){
                for (int i = 0; i < resultsToPrune.length; i++){

                    // The exception thrown here is a runtime exception, so the catch block below
                    // logs it. The run then stops at the next definition check above.
                    if (fOriginatingService.isPruningTaskCancelled()){
                        throw new OperationCanceledException();
                    }

                    // If the result is already gone, it is skipped without being counted, and
                    // pruning goes on with the rest.
                    try {
                        removeBuildResult(resultsToPrune[i]);
                        fNumPruned++;
                    } catch (ItemNotFoundException e) {
                    }
                }
            }
        } catch (Exception e) {
            // Any failure for this definition, including one from calculating the list, ends up
            // here. Results deleted before the failure stay counted.
            String message = NLS.bind(Messages.getServerString("BuildResultPruner.0"), buildDefinition.getId()); //$NON-NLS-1$
            fOriginatingService.getLog().error(message, e);
        }
    }

    /**
     *
     * Returns the Build Results to prune for the given Build Definition.  The
     * number of Builds to save is determined by the Build Definition's Build
     * Result Pruning Policy.
     *
     * @param buildDefinition
     *            The Build Definition to calculate the Build Results to prune for.
     *
     * @return The build results to prune, an empty array if none to remove.
     *
     * @throws TeamRepositoryException
     *             If an error occurs.
     */
    protected IBuildResult[] calcuateResultsToPrune(IBuildDefinition buildDefinition) throws TeamRepositoryException {
        BuildResultPruningCalculator calculator = new BuildResultPruningCalculator(getBuildService(), fQueryHelper);
        // Passing null excludes nothing, so every candidate from the pruning policy is returned.
        IBuildResult[] resultsToPrune = calculator.getResultsToPrune(buildDefinition.getId(), null);
        return resultsToPrune;
    }

    /**
     * Remove the Build Result from the repository.
     *
     * @param resultToPrune
     *            The Build Result to prune.
     *
     * @throws TeamRepositoryException
     *             If an error occurs
     */
    protected void removeBuildResult(IBuildResult resultToPrune ) throws TeamRepositoryException {
        fOriginatingService.deleteWithoutProcess(resultToPrune);
    }

    /**
     * Return the Team Build Service
     *
     * @return The build service.
     */
    private ITeamBuildService getBuildService() {
        // The service is looked up on every call, not cached.
        return (ITeamBuildService) fOriginatingService.getService(ITeamBuildService.class);
    }
}
