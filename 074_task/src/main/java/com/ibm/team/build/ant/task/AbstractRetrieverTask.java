package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract superclass for tasks performing operations on build definitions, build results or build requests.
 * The tasks which subclass this can accept a BuildResultUUID or a BuildDefinitionId. There are also
 * convenience methods for fetching the build result objects in a generic way. 
 */
public abstract class AbstractRetrieverTask extends AbstractTeamBuildTask {

    public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$

    private String fBuildResultUUID = null;
    private String fBuildDefinitionId = null;

    public AbstractRetrieverTask() {
        super();
    }

    public void setBuildResultUUID(String buildResultUUID) {
        fBuildResultUUID = buildResultUUID;
    }
    
    protected String getBuildResultUUID() {
            return fBuildResultUUID;
    }

    public void setBuildDefinitionId(String buildDefinitionId) {
        fBuildDefinitionId = buildDefinitionId;
    }

    /**
     * @return The build definition id or null if not supplied
     */
    public String getBuildDefinitionId() {
        return fBuildDefinitionId;
    }

    protected abstract void retrieveDataFromBuildResult() throws Exception;

    /**
     * This is final so that subclasses supply their work through retrieveDataFromBuildResult and
     * the contact-time update always follows it.
     */
    protected final void doExecute() throws Exception {
        // If retrieving the data throws, the exception propagates and the last contact time is not
        // updated.
        retrieveDataFromBuildResult();
        
        // update the lastContactTime on the requesting team build engine.
        updateLastContactTime();

    }

    protected void collectAntAttributes(List antAttributes) {
   		// The result UUID is required only when it was supplied, and the definition id is required
   		// only when it was not, so at least one of the two must be given.
   		boolean required = fBuildResultUUID != null;
        antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, required) {
            
            public void validate() throws IllegalAntAttributeException {
                super.validate();
                
                // This rejects supplying both attributes, so exactly one of the two identifies the
                // build result.
                if ((fBuildResultUUID != null) && (fBuildDefinitionId != null)) {
                    throw new IllegalAntAttributeException(NLS.bind(AntMessages.AbstractRetrieverTask_ONLY_RESULT_UUID_OR_BUILD_DEFINITION_ID_ALLOWED, BUILD_RESULT_UUID, BUILD_DEFINITION_ID));
                }
            }   
            
        });
        antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, !required));
    }
    
    //*************************************************************************
    // Helper methods for fetching build objects.
    //*************************************************************************
	/**
	 * Fetch a partial build result item to enable the calling code to query
	 * additional/different properties than those fetched by
	 * {@link #getBuildResult()}.
	 * 
	 * @param properties
	 * @return The partial build result item
	 * @throws BuildException
	 *             if the build result cannot be retrieved or accessed.
	 */
	protected final IBuildResult getBuildResult(String[] properties) throws BuildException {
		try {
			IBuildResultHandle resultHandle = getBuildResultHandle();
			// This is an identity comparison, so only the PROPERTIES_COMPLETE array itself
			// triggers a complete fetch; an equal copy takes the partial-fetch path.
			if (properties == IBuildResult.PROPERTIES_COMPLETE) {
				return (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(resultHandle, 1, getProgressMonitor());
			}
			return (IBuildResult) getTeamRepository().itemManager().fetchPartialItem(resultHandle, 1, Arrays.asList(properties), getProgressMonitor());
		} catch (ItemNotFoundException e) {
			// A missing item is reported with the configured UUID; other repository errors are
			// wrapped unchanged.
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), getBuildResultUUID()), e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Get a build result handle to enable transmission of a build result over
	 * the wire.
	 * 
	 * @return A build result handle from the build result UUID property of this
	 *         task.
	 */
	protected IBuildResultHandle getBuildResultHandle() {
		return (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
	}
	
    /**
     * Connect to the JazzTeamEngine and retrieve the buildResult that this publisher is attaching info to
     * @return the buildResult if it is found.
     * @throws BuildException If the build result cannot be accessed.
     */
    protected IBuildResult getBuildResult() throws TeamRepositoryException {
        IBuildResult buildResult = null;
        if (getBuildResultUUID() != null) {
            buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
        } else {
            // Without a UUID, the result is the latest completed non-personal build of the given
            // definition.
            buildResult = getBuildResult(getBuildDefinitionId());
        }
        return buildResult;
    }

    /**
     * Fetch the full definition of the specified build result
     * @param buildResultHandle the (full or partial) handle of the build result to be fetched
     * @return the complete build result
     * @throws TeamRepositoryException
     */
    protected IBuildResult getBuildResult(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
        try {
            return (IBuildResult) this.getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 1, this.getProgressMonitor());
        } catch (ItemNotFoundException exception) {
            throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), fBuildResultUUID), exception);
        }
    }

    /**
     * Fetch the last build result for the build definition identified by the buildDefinitionId
     * @param buildDefinitionId the id of the build definition
     * @return the last build result for that build
     * @throws TeamRepositoryException
     */
    protected IBuildResult getBuildResult(String buildDefinitionId) throws TeamRepositoryException {
        IBuildDefinition buildDefinition = getBuildDefinition(buildDefinitionId);
        // An unknown definition id is reported as a BuildException rather than returning null.
        if (buildDefinition == null) {
            throw new BuildException(NLS.bind(AntMessages.AbstractRetrieverTask_NO_BUILD_DEFINITION, buildDefinitionId));
        }
        IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) buildDefinition.getItemHandle();
    
        // Find the corresponding buildResult by querying through the build definition
        BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);
        // The definition handle is bound later as the query argument in queryItems, not embedded
        // in the predicate.
        IPredicate left = buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg());
        // The query matches results of this definition that are not personal builds and are in the
        // COMPLETED state.
        IPredicate middle = buildResultQueryModel.personalBuild()._isFalse();
        IPredicate right = buildResultQueryModel.buildState()._eq(BuildState.COMPLETED.name());
        query.filter(left._and(middle)._and(right));
        // Descending start time with a limit of one yields only the most recently started matching
        // result.
        query.orderByDsc(buildResultQueryModel.buildStartTime());
        query.setResultLimit(1);
            
        IItemQueryPage resultPage = this.getTeamBuildClient().queryItems(query,
                                                                         new Object[] {buildDefinitionHandle},
                                                                         1,
                                                             this.getProgressMonitor());

        IBuildResultHandle buildResultHandle = null;
        // An empty page means no completed non-personal result exists for the definition, which is
        // reported as a BuildException.
        if (resultPage.getSize() > 0) {
            // query results are ordered by descending build start time, so the first one is the latest
            buildResultHandle = (IBuildResultHandle) resultPage.getItemHandles().get(0);
            return getBuildResult(buildResultHandle);            
        } else {
            throw new BuildException(NLS.bind(AntMessages.AbstractRetrieverTask_NO_BUILD_RESULT, buildDefinitionId));
        }
    }

    protected IBuildDefinition getBuildDefinition(String buildDefinitionId)
            throws TeamRepositoryException, BuildException {
        IBuildDefinition buildDefinition = this.getTeamBuildClient().getBuildDefinition(buildDefinitionId, this.getProgressMonitor());
        return buildDefinition;
    }

	/**
	 * The Team Build Engine maintains a lastContactTime value on the build
	 * request instance item. Update the timestamp on the last contact time
	 * value on the Build Request instance prety: "lastContactTime". This lets
	 * the engine know when it is safe to delete a build request if the client
	 * seems to have vanished.
	 */
	private void updateLastContactTime() {
	    try {
    	    // Fetch the buildResult for the buildResultUUID.
    	    IBuildResult buildResult = getBuildResult(new String[] {IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_REQUESTS});
    	    List buildRequests = buildResult.getBuildRequests();
    	    // A result with no build requests needs no update.
    	    if (buildRequests.size() > 0) {
    	        // Only an in-progress build reports contact; results in any other state are
    	        // skipped.
    	        if (buildResult.getState() == BuildState.IN_PROGRESS) {
    	            // check if there was a buildRequest for this result
                    Collection requestProperties = Arrays.asList(new String[] {IBuildRequest.PROPERTY_BUILD_ACTION, IBuildRequest.PROPERTY_HANDLER });
                    Iterator iter = buildRequests.iterator();
                    while (iter.hasNext()) {
                        IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) iter.next();
                        // Only the action and handler are fetched for each request, since those
                        // are the only fields checked below.
                        IBuildRequest buildRequest = (IBuildRequest) getTeamRepository().itemManager().fetchPartialItem(buildRequestHandle, 1, requestProperties, getProgressMonitor());
    
                        // Only requests whose action is requestBuild and that have a handler get
                        // their handler's contact time set.
                        if (buildRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild") && //$NON-NLS-1$
                                buildRequest.getHandler() != null) {
                            getTeamBuildClient().setLastContactTime(buildRequest.getHandler(), null, getProgressMonitor());
                        }
                    }
                }
                return;
            }
	    } catch (ItemNotFoundException e) {
            // nothing to do
        }  catch (Exception e) {
            log(NLS.bind(AntMessages.AbstractPublisherTask_UPDATE_LAST_CONTACT_TIME_FAILED, e.getLocalizedMessage()), Project.MSG_WARN);
            logException(e, Project.MSG_WARN);
	    }
    }
}
