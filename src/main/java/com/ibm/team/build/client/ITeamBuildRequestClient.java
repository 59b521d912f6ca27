package com.ibm.team.build.client;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This client handles all of the build requests and build processing.
 */
public interface ITeamBuildRequestClient extends ITeamBuildBaseClient {
	
    /**
     * Request a new build for the specified build definition
     * @param buildDefinitionHandle The build definition handle whose build results will be returned
     * @param personalBuild true if this is a personal build, false otherwise.  If you are not sure, pass in false.
     * @param monitor The progress monitor or null.
     * @return A new IBuildRequest object
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws IllegalArgumentException if buildDefinitionHandle is null
     */
    public abstract IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, boolean personalBuild, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException; 
    
    /**
     * Request a new build for the specified build definition with the specified build properties.
     * @param buildDefinitionHandle The build definition handle whose build results will be returned
     * @param buildProperties A list of system properties are required for the build
     * @param personalBuild true if this is a personal build, false otherwise.  If you are not sure, pass in false.
     * @param monitor The progress monitor or null.
     * @return A new IBuildRequest object
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws IllegalArgumentException if buildDefinitionHandle is null
     */
    public abstract IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildProperty[] buildProperties, boolean personalBuild, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException; 
    
    /**
     * Request a new build for the specified build definition with the specified build properties.
     * @param buildDefinitionHandle The build definition handle whose build results will be returned
     * @param buildProperties A list of system properties are required for the build
     * @param resultProperties A list of system properties are required for the build result
     * @param personalBuild true if this is a personal build, false otherwise.  If you are not sure, pass in false.
     * @param monitor The progress monitor or null.
     * @return A new IBuildRequst object
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws IllegalArgumentException if buildDefinitionHandle is null
     */
    public abstract IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildProperty[] buildProperties, IBuildProperty[] resultProperties, boolean personalBuild, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException; 
    
    /**
     * Request a new build for the specified build definition with the specified build properties.
     * @param buildDefinitionHandle The build definition handle whose build results will be returned
     * @param buildProperties A list of system properties are required for the build
     * @param resultProperties A list of system properties are required for the build result
     * @param personalBuild true if this is a personal build, false otherwise.  If you are not sure, pass in false.
     * @param allowDuplicateRequests is false, this will lookup to see if there is already a pending build request with the same
     * 								properties as the one used in this API call and if there is one, this 
     * 								build is not requested and the existing build request is returned.
     * 								If this is true, no lookup will be done and a new build will be requested
     * @param monitor The progress monitor or null.
     * @return A new IBuildRequst object
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws IllegalArgumentException if buildDefinitionHandle is null
     */
    public abstract IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildProperty[] buildProperties, IBuildProperty[] resultProperties, boolean personalBuild, boolean allowDuplicateRequests, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException; 
    
    /**
     * Request a new build. The parameters of this build can be provided as part of the IBuildRequestParams object.
     * A request parameter can be a project-specific type like source code component list, properties to
     * configure the IBM RTC Build System and so on. A client should use one or more static factory methods
     * provided in IBuildRequestParams class to create a particular parameter set. For example, request for IBM RTC Build System 
     * can be created as follows,
     * 
     *  TeamBuildProperties teamBuildProperties = ... 
     *  ... 
     *  IBuildRequestParams buildRequestParams = IBuildRequestParams.makeRequestForTeamBuilder(teamBuildProperties);
     *  IBuildRequest buildRequest = client.requestBuild(buildRequestParams, new NullProgressMonitor());
     * 
     * The non-type-specific properties like  "client" properties can be provided,
     * 
     *  Map clientProperties = ...
     *  Map buildProperties = ...
     *  IBuildRequestParams buildRequestParams = IBuildRequestParams.makeDefaultRequest(clientProperties, buildProperties);
     *  IBuildRequest buildRequest = client.requestBuild(buildRequestParams, new NullProgressMonitor());
     * 
     * In addition to above, it may be possible to specify one or more different sets of these request
     * parameters to a build request. One example is allowing a build to contribute one or more type of build results 
     * along with its main build result, which is returned from the IBuildResultHandle. A build result optionally 
     * allows specifying a set of parameters using IBuildRequestParams object. For example,
     * 
     *   ServerInfoBuildResultContribution contribution = (ServerInfoBuildResultContribution) 
     *   		BuildResultContributionFactory.makeServerInfoBuildResultContribution();
     *   ...
     *   
     *   IBuildRequestParams resultParams1 = IBuildRequestParams.makeRequestForBuildResult(contribution);
     *   IBuildRequestParams resultParams2 = ...
     *   
     *   IBuildRequestParams p = IBuildRequestParams.makeRequestForDefaultBuildResult(resultParams1);
     *   IBuildRequestParams buildRequestParams = IBuildRequestParams.makeRequestWithAdditionalBuildResults(p, resultParams2);
     * 
     * @param requestParams the parameters describing the build 
     * @param monitor The progress monitor or null.
     * @return A new IBuildRequest object
     * @throws TeamRepositoryException if there is an error communicating with the repository.
     * @throws IllegalArgumentException if requestParams is null
     */
    public abstract IBuildRequest requestBuild(IBuildRequestParams requestParams, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException;
    
    /**
     * Request and start a build anywhere for the specified build definition. This does not require
     * having a team build engine running.
     * @param buildDefinitionHandle The build definition handle whose build results will be returned
     * @param buildEngineHandle The handle to the build engine to do the build. Can be null (runs a build anywhere).
     * @param monitor The progress monitor or null.
     * @return A new IBuildRequest object
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws TeamBuildException if there is an error occurred while starting the build.
     * @throws IllegalArgumentException if buildDefinitionHandle is null
     */
    public abstract IBuildRequest requestAndStartBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildEngineHandle buildEngineHandle, IProgressMonitor monitor)
    	throws TeamRepositoryException, TeamBuildException, IllegalArgumentException;
    
    /**
     * This method cancels a specified build request.  After the build request is canceled it can not be
     * restarted so use this method only if you are sure you want to permanently end the build.  If
     * the pre-condition does not allow a state change, an exception is thrown.
     * 
     * @param buildRequestHandle The build request to cancel
     * @param propertyNames The names of properties to prefetch.  Typically, these will be the properties
     * 		a client expects to access.
     * @param monitor The progress monitor or null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws TeamBuildStateException if the object is not in the pendingState.
     * @throws IllegalArgumentException if buildRequestHandle is null.
     */
    public abstract IBuildRequest cancelPendingRequest(IBuildRequestHandle buildRequestHandle, String[] propertyNames, IProgressMonitor monitor) 
    	throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;
    
    /**
     * This method marks a build as incomplete.  If
     * the pre-condition does not allow a state change, an exception is thrown.
     * 
	 * @param buildResultHandle A handle to the IBuildResult that is being made incomplete.  This
	 * 			state has to exist in the RUNNING or FINISHING mode.
     * @param propertyNames The names of properties to prefetch.  Typically, these will be the properties
     * 		a client expects to access.
     * @param monitor The progress monitor or null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws TeamBuildStateException if the object state does not match
     * @throws IllegalArgumentException if buildResultHandle is null.
     */
    public abstract IBuildResult makeBuildIncomplete(IBuildResultHandle buildResultHandle, String[] propertyNames, IProgressMonitor monitor) 
    	throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;
    
    /**
     * This method makes a job complete.  It will go to the COMPLETED or ERROR state depending on whether the IBuildEngine
     * passes in true or false.  If the pre-condition does not allow a state change, an exception is thrown.
     * 
	 * @param buildResultHandle The IBuildResult to complete.  This
	 * 			state has to exist in the MSG_EXTERNAL_BUILD_STARTED or MSG_EXTERNAL_BUILD_RECOVERY state
	 * @param successful If true, then the build completed normally, and the state gets changed to COMPLETED.  If false,
	 * 			then there are errors in the MSG_EXTERNAL_BUILD_COMPLETED state to represent an error.
     * @param propertyNames The names of properties to prefetch.  Typically, these will be the properties
     * 		a client expects to access.
     * @param monitor The progress monitor or null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws TeamBuildStateException if the object state does not match
     * @throws IllegalArgumentException if buildResultHandle is null.
     */
    public abstract IBuildResult makeBuildComplete(IBuildResultHandle buildResultHandle, boolean successful, String[] propertyNames, IProgressMonitor monitor) 
    	throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;
    
    /**
     * This method makes a job complete.  It will go to the supplied buildStatus state.  If
     * the pre-condition does not allow a state change, an exception is thrown.
     * @param buildResultHandle The IBuildResult to complete changing the state.  This
	 * 			state has to exist in the MSG_EXTERNAL_BUILD_STARTED state
     * @param buildStatus If this buildStatus is BuildStatus.COMPLETED, then the build is considered to have completed normally.
	 * @param propertyNames The names of properties to prefetch.  Typically, these will be the properties
     * 		a client expects to access.
     * @param monitor The progress monitor or null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws TeamBuildStateException if the object state does not match
     * @throws IllegalArgumentException if buildResultHandle is null.
     */
    public abstract IBuildResult makeBuildCompleteWithStatus(IBuildResultHandle buildResultHandle, BuildStatus buildStatus, String[] propertyNames, IProgressMonitor monitor) 
    	throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;
    
    /**
     * This method retrieves the next build request for the given build engine.
     * @param buildEngineHandle The IBuildEngine interested in getting a new build request.
	 * @param propertyNames The names of properties to prefetch.  Typically, these will be the properties
     * 		a client expects to access.
     * @param monitor The progress monitor or null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws IllegalArgumentException if buildEngineHandle is null.
     */
    public abstract IBuildRequest getNextRequest(IBuildEngineHandle buildEngineHandle, String[] propertyNames, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;
   
    /**
	 * This method claims a build request.  It changes the state (atomically) of the
	 * IBuildRequest from PENDING to CLAIMED.
	 * 
	 * @param buildRequestHandle
	 *            The IBuildRequest to claim. This state has to exist in the
	 *            PENDING mode.
	 * @param buildEngineHandle
	 *            The IBuildEngineHandle interested in claiming this request.
	 * @param propertyNames
	 *            The names of properties to prefetch. Typically, these will be
	 *            the properties a client expects to access.
	 * @param monitor
	 *            The progress monitor or null.
	 * @return an IBuildRequest if it has correctly claimed the request, or
	 *         <code>null</code> if it fails.
	 * @throws TeamRepositoryException
	 *             if there is an error communicating with the repository.
	 * @throws IllegalArgumentException
	 *             if buildRequestHandle is null.
	 */
    public abstract IBuildRequest claimRequest(IBuildRequestHandle buildRequestHandle, IBuildEngineHandle buildEngineHandle, String[] propertyNames, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

    /**
     * This method retrieves the next build request for the given build engine.
     * @param engineName The name of the build engine interested in getting a new build request.
     * @param buildEngineHandle The IBuildEngine interested in getting a new build request.
     * @param propertyNames The names of properties to prefetch.  Typically, these will be the properties
     * 		a client expects to access.
     * @param monitor The progress monitor or null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws IllegalArgumentException if the engine is not specified.
     */
    public abstract IBuildRequest getNextRequest(String engineName, IBuildEngineHandle buildEngineHandle, String[] propertyNames, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

    /**
     * This method makes a job started.  It will go to the RUNNING state if the pre-condition
     * is met.  If the pre-condition does not allow a state change, an exception is thrown.
     * @param buildRequestHandle The IBuildRequestHandle
     * @param propertyNames The names of properties to prefetch.  Typically, these will be the properties
     * 		a client expects to access.
     * @param monitor The progress monitor or null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     * @throws TeamBuildStateException if the object state does not match
     * @throws IllegalArgumentException if buildRequestHandle is null.
     */
    public abstract IBuildResult startBuild(IBuildRequestHandle buildRequestHandle, String[] propertyNames, IProgressMonitor monitor) 
    	throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;
}
