package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * Internal form of team build request service, which allows operation without process support.
 * No calls using this interface should be exposed to ordinary end user operations.
 *
 */
public interface IInternalTeamBuildRequestService {
    /**
     * Using the currently authenticated user and the given lastContactTime, updates details on a
     * build engine related to the last contact with the build engine.
     *
     * @param buildEngine
     *            The build engine with the last contact details to be updated.
     * @param lastContactTime the time of last contact from the input build engine.
     * @return IBuildEngine a copy of the updated build engine.
     *
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             thrown if the input build engine is null
     *
     */
    public IBuildEngine setLastContactTimeWithoutProcess(IBuildEngineHandle buildEngine,
    		java.sql.Timestamp lastContactTime) throws TeamRepositoryException;

    /**
     * Claim the specified build request with the given build engine, without process validation.
     *
     * @param buildRequest
     *            The buildRequest.
     * @param buildEngine
     *            The build engine running the Build Request.
     * @param propertiesToFetch
     *            The list of properties that have to be fetched.
     * 
     * @return IBuildRequest the buildRequest claimed.
     * 
     * @throws IllegalArgumentException
     *             thrown if the input buildRequest is null
     * @throws IllegalArgumentException
     *             thrown if the input build engine is null
     * @throws IllegalArgumentException
     *             thrown if the build request has already been claimed.
     * @throws TeamRepositoryException 
     */
    public IBuildRequest claimRequestWithoutProcess(IBuildRequestHandle buildRequest, IBuildEngineHandle buildEngine, String[] propertiesToFetch) throws TeamRepositoryException;

    /**
     * Gets the build results for the builds that are already executing for the
     * specified build engine. The build results are hydrated with the
     * properties specified in the 'requiredPropertiesForBuildResult' parameter.
     *
     * @param buildEngine
     *            The build engine on which the build results are executing.
     * @param requiredPropertiesForBuildResult
     *            The list of properties to be fetched while hydrating the build
     *            results.
     * @return An array of build results with the specified properties fetched.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             thrown if the input build engine is null
     */
    public IBuildResult[] getInProgressBuildsForEngine(
            IBuildEngineHandle buildEngine,
            String[] requiredPropertiesForBuildResult)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Requests a build using given build request params, without process validation.
     * 
     * @param params the build request parameters
     * @return the BuildRequest created
     * @throws TeamRepositoryException
     */
    public IBuildRequest requestBuildWithoutProcess(IBuildRequestParams params) throws TeamRepositoryException;

    /**
     * Gets the next build request which must be matched by a currently
     * connected build engine, claims it on behalf of a build engine, creates
     * the appropriate build result for that build request, and returns the new
     * build result, using the input properties to populate the object.
     * This form of the method is similar to the calls made in the process-enabled service, except that it does not
     * validate current authentication via process, so this form of the method should only be called on the server side.  
     * 
     * @param buildEngineId The engine.getID() for the engine making requests.
     * @param buildEngine The connected build engine. 
     * @param propertiesToFetch The list of properties that have to be fetched in the build result.
     * @return IBuildRequest request that was processed.
     * @throws TeamRepositoryException
     *
     */
    public IBuildRequest getNextRequestWithoutProcess(String buildEngineId, IBuildEngineHandle buildEngine, String[] propertiesToFetch) throws TeamRepositoryException;

    /**
     * Makes the build specified by the build result to be complete and sets the
     * status.
     *
     * @param buildResultToComplete The build Result to apply the completion to
     * @param successful <code>true</code> if the build executed successfully
     * @param status The status of the result 
     * @param requiredPropertiesForReturnedResult The list of properties that
     *            have to be fetched in the return result.
     *
     * @throws TeamRepositoryException  Thrown when unable to complete the build request (or if an unexpected error condition occurred)
     * @throws TeamBuildStateException Thrown when the build result transition is not valid
     * @throws IllegalArgumentException  thrown if input parameters are null.
     *
     */
    public IBuildResult makeBuildCompleteWithoutProcess(IBuildResultHandle buildResultToComplete, boolean successful, BuildStatus status, String[] requiredPropertiesForReturnedResult) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;

    /**
     * Marks the completion of the specified build result as incomplete, returning
     * the hydrated result.  
     *
     * @param buildResult The build Result to apply the completion to
     * @param requiredPropertiesForResult The list of properties that have to be fetched in the build result.
     * @return IBuildResult a copy of the build result marked incomplete.
     * @throws TeamRepositoryException Thrown when unable to complete the build request
     *
     */
    public IBuildResult makeBuildIncompleteWithoutProcess(IBuildResultHandle buildResult, String[] requiredPropertiesForResult) throws TeamRepositoryException;

    /**
     * <p>Starts the specified build request.
     * No process area support is provided by this call.  
     * 
     * This call validates the following conditions:
     * <ul>
     * <li>The referenced build request must exist.</li>
     * </ul>
     *
     * @param buildRequest The build request to start.
     * @param requiredPropertiesForBuildResult The list of properties that
     *            have to be fetched in the return build result.
     * @param startTime Start time of the build excluding lock wait.
     *            
     * @return An array of items affected:
     *            <ul>
     *            <li>The build request with owned property updated</li>
     *            <li>The build result created.</li>
     *            </ul>
     * 
     * @throws TeamRepositoryException
     * @throws TeamBuildStateException Thrown when the build request is in an invalid state for requesting a build 
     * @throws IllegalArgumentException  thrown if input parameters are null.
     * 
     */
    public IItem[] startBuildWithoutProcess(IBuildRequestHandle buildRequest, String[] requiredPropertiesForBuildResult, Timestamp startTime)
        throws TeamRepositoryException, TeamBuildStateException;
    
    /**
     * Saves the specified item, without process validation.
     *
     * @param item instance containing new content
     * @return the saved item instance
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             thrown if the input item is null
     */
    public <T extends IManagedItem> T saveWithoutProcess(T item)
            throws TeamRepositoryException, IllegalArgumentException;
            
}
