/*
 * Ant task that starts a build, either from an existing queued request given by its UUID or by
 * creating and starting a new request for a build definition on a named build engine. The two
 * inputs exclude each other: validateAttribute rejects a request UUID combined with a definition
 * or engine id, and the definition and engine ids are required only when no UUID is given.
 * doExecute checks for the TeamBuildListener, gets the started request, optionally labels the
 * result, publishes the result UUID as an Ant property and optionally in a file, and copies engine
 * and definition-instance properties into the Ant project. It then hands the result to
 * TeamBuildListener.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.ant.listener.TeamBuildListener;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.eclipse.osgi.util.NLS;

public final class StartBuildTask extends AbstractTeamBuildTask {

	public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$
	public static final String ENGINE_ID = "engineId"; //$NON-NLS-1$
	public static final String BUILD_REQUEST_UUID = "requestUUID"; //$NON-NLS-1$
	public static final String BUILD_RESULT_UUID_PROPERTY = "resultUUIDProperty"; //$NON-NLS-1$
	public static final String BUILD_RESULT_UUID_FILE = "resultUUIDFile"; //$NON-NLS-1$
	public static final String AUTO_COMPLETE = "autoComplete"; //$NON-NLS-1$
	public static final String BUILD_LABEL = "label"; //$NON-NLS-1$

	private String fRequestUUID = null;
	private String fResultUUIDProperty = null;
	private File fResultUUIDFile = null;
	private String fBuildDefinitionId = null;
	private String fEngineId = null;
	private String fLabel = null;
	/**
	 * autoComplete defaults to true, which makes the TeamBuildListener mandatory, as enforced in
	 * verifyTeamBuildListenerIsActive.
	 */
	private boolean fAutoComplete = true;

	/**
	 * Ant applies attribute setters after construction, so a failOnError value in the build file
	 * still overrides this default.
	 */
	public StartBuildTask() {

		// Default to stopping the build when this task fails.
		setFailOnError(true);
	}

	@Override
	protected void collectAntAttributes(final List antAttributes) {
		// The result UUID property name is always required here, while the result file and label
		// are optional.
		antAttributes.add(new AntAttribute(BUILD_RESULT_UUID_PROPERTY, fResultUUIDProperty, true));
		antAttributes.add(new FileAntAttribute(BUILD_RESULT_UUID_FILE, fResultUUIDFile, false, false));
		antAttributes.add(new AntAttribute(BUILD_LABEL, fLabel, false));
		antAttributes.add(new UUIDAntAttribute(BUILD_REQUEST_UUID, fRequestUUID, false));
		antAttributes.add(new BooleanAntAttribute(AUTO_COMPLETE, fAutoComplete, false));

		// The build definition and engine ids are only required when no request UUID
		// is given. Conflicts between them and the request UUID are checked in
		// validateAttribute.
		boolean isRequired = fRequestUUID == null;
		antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, isRequired));
		antAttributes.add(new AntAttribute(ENGINE_ID, fEngineId, isRequired));
	}

	@Override
    protected void validateAttribute(final AntAttribute theAttribute)
          throws IllegalAntAttributeException {

		// The base checks run first, so the conflict check below only adds to them.
		super.validateAttribute(theAttribute);

		// If the UUID property is set, neither the build definition nor engine properties
		// are applicable, so generate an exception in this case.
		if (isAttribute(theAttribute, BUILD_REQUEST_UUID) &&
			theAttribute.getValue() != null &&
			(fBuildDefinitionId != null || fEngineId != null)) {
			// For example, requestUUID set together with engineId fails here even when
			// buildDefinitionId is absent, because either id on its own conflicts.
			throw new IllegalAntAttributeException(
				  NLS.bind(AntMessages.StartBuildTask_BUILD_DEFINITION_AND_ENGINE_ID_PROPERTIES_NOT_APPLICABLE,
						   new Object[]{BUILD_DEFINITION_ID, ENGINE_ID, BUILD_REQUEST_UUID}));
		}
	}

	@Override
    protected void doExecute() throws Exception {

		// This check runs before anything touches the repository, so a missing listener with
		// autoComplete on fails the task without starting a build.
		verifyTeamBuildListenerIsActive();
		// Every later step reads the build result from this request, so it must be the started
		// request and not just a handle.
		IBuildRequest buildRequest = getBuildRequest();
		setBuildLabel(buildRequest, fLabel);
		setResultUUIDProperty(buildRequest, fResultUUIDProperty);
		writeResultUUIDFile(buildRequest, fResultUUIDFile);
		createAntProperties(buildRequest);

		// Runs last, after the label, the UUID outputs and the Ant properties are in place.
		TeamBuildListener.startBuild(buildRequest.getBuildResult(), getTeamRepository());
	}

	/**
	 * Checks to see if the TeamBuildListener is added as a BuildListener.
	 *
	 * @throws BuildException if auto complete is enabled and the TeamBuildListener isn't being used.
	 */
	private void verifyTeamBuildListenerIsActive() throws BuildException {
		@SuppressWarnings("unchecked")
		Vector<BuildListener> buildListeners = getProject().getBuildListeners();
		Iterator<BuildListener> iter = buildListeners.iterator();
		while(iter.hasNext()) {
			// One TeamBuildListener anywhere in the project's listener list is enough, and the
			// loop stops at the first one.
			if(iter.next() instanceof TeamBuildListener) {
				return;
			}
		}
		// Without the listener the task still goes on when autoComplete is false.
		if(fAutoComplete) {
			throw new BuildException(NLS.bind(AntMessages.StartBuildTask_LISTENER_REQUIRED_FOR_AUTO_COMPLETE,
				                                  TeamBuildListener.class.getName(),
				                                  AUTO_COMPLETE));
		}
	}

	private IBuildRequest getBuildRequest() throws TeamRepositoryException, BuildException {

		IBuildRequest buildRequest;
		if (fRequestUUID != null) {
			// UUID.valueOf parses the attribute text. The handle is built locally with no
			// repository lookup, so a request that does not exist only shows up as
			// ItemNotFoundException from the calls below.
			IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) IBuildRequest.ITEM_TYPE.createItemHandle(UUID.valueOf(fRequestUUID), null);
			try {
				// The request is started before it is fetched, so the fetched copy reflects the
				// started state, including its build result.
				getTeamBuildRequestClient().startBuild(buildRequestHandle, IBuildResult.PROPERTIES_REQUIRED, null);
				buildRequest = (IBuildRequest)getTeamRepository().itemManager().fetchCompleteItem(buildRequestHandle, 1, getProgressMonitor());
				if (isVerbose()) log(NLS.bind(AntMessages.StartBuildTask_START_BUILD_FOR_EXISTING_REQUEST, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()));
			} catch(ItemNotFoundException e) {
				// Turns the repository's not-found error into a BuildException that names the
				// requestUUID attribute and keeps the original exception as its cause.
				throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_REQUEST_UUID, fRequestUUID), e);
			}
		} else {
			IBuildDefinition buildDefinition = getBuildDefinition(fBuildDefinitionId);
			IBuildEngine buildEngine = getBuildEngine(fEngineId);
			// On this path the request is created and started on the given engine in a single
			// call.
			buildRequest = getTeamBuildRequestClient().requestAndStartBuild(buildDefinition, buildEngine, getProgressMonitor());
			if (isVerbose()) log(NLS.bind(AntMessages.StartBuildTask_START_BUILD_FOR_NEW_REQUEST, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()));
		}
		return buildRequest;
	}

	private void setBuildLabel(IBuildRequest buildRequest, String buildLabel) throws TeamRepositoryException {

		if (buildLabel != null) {

			// Only the view-item properties of the result are fetched. getWorkingCopy then gives
			// an editable copy, and the new label reaches the repository only through save.
			IBuildResult buildResult = (IBuildResult)getTeamRepository().itemManager().fetchPartialItem(
				  buildRequest.getBuildResult(),
					1,
					Arrays.asList(IBuildResult.PROPERTIES_VIEW_ITEM),
					getProgressMonitor());
			buildResult = (IBuildResult)buildResult.getWorkingCopy();
			buildResult.setLabel(buildLabel);
			getTeamBuildClient().save(buildResult, getProgressMonitor());
		}
	}
	
	private void createAntProperties(IBuildRequest buildRequest) throws TeamRepositoryException {
		
		// process the build engine properties 
		IBuildEngineHandle handler = buildRequest.getHandler();
		// The engine comes from the request's handler, not from the engineId attribute, so this
		// also works on the existing-request path where no engine id was given.
		IBuildEngine buildEngine = (IBuildEngine)getTeamRepository().itemManager().fetchPartialItem(
			handler, 0, Collections.singleton(IBuildEngine.PROPERTY_ID), null);
		// A fresh HashMap collects the engine properties first, and instance properties added next
		// replace any with the same name.
		Map<String, String> allProperties = collectProperties(new HashMap<String, String>(), buildEngine.getProperties());

		// process the build definition instance properties
		IBuildDefinitionInstance typeInstance = buildRequest.getBuildDefinitionInstance();
		// A request without a definition instance adds only engine properties.
		if(typeInstance != null) {

			allProperties = collectProperties(allProperties, typeInstance.getProperties());
		}
		
		createAntProperties(allProperties);
	}
	
	/**
	 * Sets the collection of properties as ant properties.  The build engine properties
	 * are collected first, followed by the build definition instance properties, so that
	 * in case of conflict the build definition instance wins.
	 */
	private void createAntProperties(Map<String, String> properties) {

		for(Map.Entry<String, String> entry : properties.entrySet()) {
			// The Ant property is written only when its current value differs, so an identical
			// value causes no call to setProperty.
			String propertyValue = getProject().getProperty(entry.getKey());
			if (!entry.getValue().equals(propertyValue)) {
				getProject().setProperty(entry.getKey(), entry.getValue());
			}
		}
	}
	
	private Map<String, String> collectProperties(Map<String, String> allProperties, List buildProperties) {

		Iterator iter = buildProperties.iterator();
		while(iter.hasNext()) {

			IBuildProperty buildProperty = (IBuildProperty)iter.next();
			// A later property with the same name overwrites the earlier value in the map.
			allProperties.put(buildProperty.getName(), buildProperty.getValue());
		}
		return allProperties;
	}
	
	private void setResultUUIDProperty(IBuildRequest buildRequest,
			String antProperty) {
		// Publishes the result UUID as an Ant property under the name from resultUUIDProperty,
		// when that name is not null.
		String resultUUID = buildRequest.getBuildResult().getItemId()
				.getUuidValue();
		if (antProperty != null) {
			getProject().setProperty(antProperty, resultUUID);
		}
	}

	private void writeResultUUIDFile(IBuildRequest buildRequest,
			File propertyFile) throws IOException {
		String resultUUID = buildRequest.getBuildResult().getItemId()
				.getUuidValue();
		if (propertyFile != null) {
			// The inherited createPropertiesFile writes the file, using the resultUUIDProperty
			// name as key and the result UUID as value.
			createPropertiesFile(fResultUUIDFile, fResultUUIDProperty, resultUUID);
			if (isVerbose()) log(NLS.bind(AntMessages._WRITE_BUILD_PROPERTY, new String[] {BUILD_RESULT_UUID_PROPERTY, resultUUID, fResultUUIDFile.getAbsolutePath()}));
		}
	}

	private IBuildDefinition getBuildDefinition(String buildDefinitionId) throws TeamRepositoryException, BuildException {
		IBuildDefinition buildDefinition = getTeamBuildClient().getBuildDefinition(buildDefinitionId, getProgressMonitor());
		if (buildDefinition == null) {
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_DEFINITION_ID, buildDefinitionId));
		}
		return buildDefinition;
	}

	/**
	 * As with getBuildDefinition, a missing engine becomes a BuildException naming the engineId
	 * attribute, so getBuildRequest never gets null.
	 */
	private IBuildEngine getBuildEngine(String engineId) throws TeamRepositoryException {
		IBuildEngine buildEngine = getTeamBuildClient().getBuildEngine(engineId, getProgressMonitor());
		if (buildEngine == null) {
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, ENGINE_ID, engineId));
		}
		return buildEngine;
	}

	public void setBuildDefinitionId(String buildDefinitionId) {
		fBuildDefinitionId = buildDefinitionId;
	}

	public void setEngineId(String engineId) {
		fEngineId = engineId;
	}

	public void setRequestUUID(String requestUUID) {
		fRequestUUID = requestUUID;
	}

	public void setResultUUIDProperty(String resultUUIDProperty) {
		fResultUUIDProperty = resultUUIDProperty;
	}

	public void setResultUUIDFile(File resultUUIDFile) {
		fResultUUIDFile = resultUUIDFile;
	}

	public void setLabel(String label) {
		fLabel = label;
	}
	
	public void setAutoComplete(boolean autoComplete) {
	    fAutoComplete = autoComplete;
	}
}
