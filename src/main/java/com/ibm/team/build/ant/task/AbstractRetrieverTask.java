/*
 * Base Ant task that finds one build result and hands the work of reading it to a subclass. The
 * result comes from an explicit result UUID, or else from the most recently started completed
 * non-personal result of a named build definition. The setters store the two inputs, and
 * getBuildResult() picks the source from them. doExecute runs the subclass's
 * retrieveDataFromBuildResult and only then updateLastContactTime, which refetches the result's
 * state and requests to update the handlers of in-progress request-build actions.
 * collectAntAttributes forbids setting both inputs.
 */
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
 * Abstract task for retrieving information from build results
 *
 */
public abstract class AbstractRetrieverTask extends AbstractTeamBuildTask {
	
	/**
	 * Attribute names registered in collectAntAttributes and quoted in the error raised when both
	 * attributes are set.
	 */
	public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
	public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$
	
	/**
	 * Stays null until Ant calls the setter; being non-null makes the UUID path win in
	 * getBuildResult() and in attribute validation.
	 */
	private String fBuildResultUUID = null;
	
	private String fBuildDefinitionId = null;
	
	public AbstractRetrieverTask() {
	}

	/**
	 * Sets the UUID of the build result.
	 * 
	 * @param buildResultUUID
	 *            uuid of the build result
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		this.fBuildResultUUID = buildResultUUID;
	}

	protected String getBuildResultUUID() {
		return fBuildResultUUID;
	}
	
	public void setBuildDefinitionId(String buildDefinitionId) {
		this.fBuildDefinitionId = buildDefinitionId;
	}
	
	public String getBuildDefinitionId() {
		return fBuildDefinitionId;
	}
	
	/**
	 * Subclasses must override this method to retrieve the information they need.
	 * 
	 * @exception Exception
	 */
	protected abstract void retrieveDataFromBuildResult() throws Exception;
	
	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#doExecute()
	 */
	protected final void doExecute() throws Exception {
 		// The contact-time update runs only after retrieval returns normally; if the subclass
 		// throws, the exception propagates and the update is skipped.
 		retrieveDataFromBuildResult();
 		updateLastContactTime();
	}
	
	@SuppressWarnings("unchecked")
	protected void collectAntAttributes(List antAttributes) {
		// With a UUID set, the UUID attribute is required and the definition id optional; with no
		// UUID, the definition id is the one marked required.
		boolean required = fBuildResultUUID != null;
		antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, required) {
			public void validate() throws IllegalAntAttributeException {
				super.validate();			
				// Rejects the case where both attributes are given, because only one source may
				// select the result.
				if (fBuildResultUUID != null && fBuildDefinitionId != null) {
					throw new IllegalAntAttributeException(NLS.bind(AntMessages.AbstractRetrieverTask_ONLY_RESULT_UUID_OR_BUILD_DEFINITION_ID_ALLOWED, BUILD_RESULT_UUID, BUILD_DEFINITION_ID));
				}
			}
		});
		antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, !required));
	}

	/**
	 * Returns the build result associated with this task
	 * 
	 * @param properties the properties to retrieve
	 * @return the specified build result
	 * @throws BuildException if a communication error occurs, or if build result is not found
	 */
	protected final IBuildResult getBuildResult(String[] properties) throws BuildException{
		try {
			IBuildResultHandle resultHandle = getBuildResultHandle();
			// This is an identity check, so only the PROPERTIES_COMPLETE array instance itself
			// triggers a complete fetch; any other array, even an equal copy, is fetched partially
			// with just those properties.
			if (properties == IBuildResult.PROPERTIES_COMPLETE)
				return (IBuildResult) getTeamRepository().itemManager()
					.fetchCompleteItem(resultHandle, 1, getProgressMonitor());
			else
				return (IBuildResult) getTeamRepository().itemManager()
					.fetchPartialItem(resultHandle, 1, Arrays.asList(properties), getProgressMonitor());
		}catch (ItemNotFoundException e) {
			// Not-found is reported with the configured UUID; any other repository failure is
			// wrapped unchanged as a BuildException.
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), getBuildResultUUID()), e);
		}catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	protected IBuildResultHandle getBuildResultHandle() {
		// Builds the handle purely from the configured UUID string, so it depends on
		// buildResultUUID having been set.
		return (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
	}
	
	
	protected IBuildResult getBuildResult() throws TeamRepositoryException {
		IBuildResult buildResult = null;
		// The UUID takes precedence; only when it is absent is the definition id used to locate a
		// result.
		if (getBuildResultUUID() != null) {
			buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
		} else {
			buildResult = getBuildResult(getBuildDefinitionId());
		}
		return buildResult;
	}
	
	protected IBuildResult getBuildResult(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
		try {			
			return (IBuildResult) getTeamRepository().itemManager()
					.fetchCompleteItem(buildResultHandle, 1, getProgressMonitor());	
		}catch (ItemNotFoundException exception) {
			// Only the not-found case is converted here; other TeamRepositoryExceptions propagate
			// to the caller as declared.
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), fBuildResultUUID), exception);
		}				
	}
	
	protected IBuildResult getBuildResult(String buildDefinitionId) throws TeamRepositoryException {
		IBuildDefinition buildDefinition = getBuildDefinition(buildDefinitionId);
		// An unknown definition id stops the task with a BuildException naming that id.
		if (buildDefinition == null) {
			throw new BuildException(NLS.bind(AntMessages.AbstractRetrieverTask_NO_BUILD_DEFINITION, buildDefinitionId));
		}
		
		// Query the latest completed, non-personal build of the definition by build start time.
		IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) buildDefinition.getItemHandle();
		BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		// The definition is bound as a query argument rather than a literal; its handle is
		// supplied later in the argument array passed to queryItems.
		IPredicate left = buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg());
		IPredicate middle = buildResultQueryModel.personalBuild()._isFalse();
		IPredicate right = buildResultQueryModel.buildState()._eq(BuildState.COMPLETED.name());
		query.filter(left._and(middle)._and(right));
        // Descending start time combined with a limit of one keeps only the newest match. For
        // example, given completed results started at 09:00 and 11:00, the 11:00 result is
        // returned.
        query.orderByDsc(buildResultQueryModel.buildStartTime());
        query.setResultLimit(1);
        IItemQueryPage resultPage = getTeamBuildClient().queryItems(query, new Object[] { buildDefinitionHandle }, 1, getProgressMonitor());
        IBuildResultHandle buildResultHandle = null;
        // A definition with no completed non-personal results yields an empty page and a
        // BuildException.
        if (resultPage.getSize() > 0) {
        	buildResultHandle = (IBuildResultHandle)resultPage.getItemHandles().get(0);
        } else {
        	throw new BuildException(NLS.bind(AntMessages.AbstractRetrieverTask_NO_BUILD_RESULT, buildDefinitionId));
        }

		return getBuildResult(buildResultHandle);
	}
	
	protected IBuildDefinition getBuildDefinition(String buildDefinitionId) throws TeamRepositoryException, BuildException {
		IBuildDefinition buildDefinition = getTeamBuildClient().getBuildDefinition(buildDefinitionId, getProgressMonitor());
		return buildDefinition;
	}
	
	/**
	 * Check whether the build engine is still active by looking at any Request Build build requests,
	 * and update the last contact time if necessary.
	 * 
	 */
 	private void updateLastContactTime() {	 		
		try {
			// Partial fetch of just the state and request list, which are the only fields the
			// checks below read.
			IBuildResult buildResult = getBuildResult(new String[]{IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_REQUESTS});
			List buildRequests = buildResult.getBuildRequests();
			// Nothing is updated unless the result is still IN_PROGRESS and has at least one build
			// request.
			if (buildRequests.size() > 0 && buildResult.getState() == BuildState.IN_PROGRESS) {
				Collection requestProperties = Arrays.asList(
						new String[]{IBuildRequest.PROPERTY_BUILD_ACTION, 							
								 IBuildRequest.PROPERTY_HANDLER});
				for (Iterator iter = buildRequests.iterator(); iter.hasNext();) {
					IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) iter.next();
					IBuildRequest buildRequest = (IBuildRequest) getTeamRepository().itemManager().fetchPartialItem(buildRequestHandle, 1, requestProperties, getProgressMonitor());
					// Only request-build actions that have a handler get their handler's last
					// contact time set.
					if (buildRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild") && buildRequest.getHandler() != null) { //$NON-NLS-1$
						getTeamBuildClient().setLastContactTime(buildRequest.getHandler(), null, getProgressMonitor());
					}		
				}				
				
			}
		} catch (Exception e) {
			// print out a message
			log(NLS.bind(AntMessages.AbstractPublisherTask_UPDATE_LAST_CONTACT_TIME_FAILED, e.getLocalizedMessage()), Project.MSG_WARN);
			// Any failure here is logged at warning level and swallowed, so it never fails a task
			// whose retrieval already succeeded.
			logException(e, Project.MSG_WARN);
		}
	}
}
