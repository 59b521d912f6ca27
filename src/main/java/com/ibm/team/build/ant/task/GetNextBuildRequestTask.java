/*
 * Ant task that asks the repository for the next build request waiting on a named build engine and
 * hands it to the rest of the build, optionally limited to one build definition. Setters fill the
 * fields from Ant attributes, and collectAntAttributes and validateAttribute check them. doExecute
 * then looks up the engine and fetches a request with complete properties. Only when a request
 * comes back does it store the request UUID in an Ant property and optionally a file, and copy the
 * definition id and each definition property into Ant properties.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * Provides an Ant task to get next build request 
 *
 */
public final class GetNextBuildRequestTask extends AbstractTeamBuildTask {

	/**
	 * Id of build engine
	 * @category Ant Parameter
	 */
	public static final String ENGINE_ID = "engineId"; //$NON-NLS-1$
	/**
	 * Name of Ant property to set build request UUID
	 * @category Ant Parameter
	 */
	public static final String BUILD_REQUEST_UUID_PROPERTY = "requestUUIDProperty"; //$NON-NLS-1$
	/**
	 * Name of file to write build request UUID
	 * @category Ant Parameter
	 */
	public static final String BUILD_REQUEST_UUID_FILE = "requestUUIDFile"; //$NON-NLS-1$
	/**
	 * Name of Ant property to store build definition id
	 * @category Ant Parameter
	 */
	public static final String BUILD_DEFINITION_ID_PROPERTY = "buildDefinitionIdProperty"; //$NON-NLS-1$
	/**
	 * Id of build definition
	 * @category Ant Parameter
	 */
	public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$

	private String fEngineId = null;
	private String fRequestUUIDProperty = null;
	private File fRequestUUIDFile = null;
	private String fBuildDefinitionIdProperty = null;
	private String fBuildDefinitionId = null;

	/**
	 * Lists all five parameters for the base class to check: engineId and requestUUIDProperty are
	 * passed with the flag true, the other three with false, and the UUID file is wrapped as a
	 * file attribute.
	 */
	protected void collectAntAttributes(List antAttributes) {
		antAttributes.add(new AntAttribute(ENGINE_ID, fEngineId, true));
		antAttributes.add(new AntAttribute(BUILD_REQUEST_UUID_PROPERTY, fRequestUUIDProperty, true));
		antAttributes.add(new FileAntAttribute(BUILD_REQUEST_UUID_FILE, fRequestUUIDFile, false, false));
		antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID_PROPERTY, fBuildDefinitionIdProperty, false));
		antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, false));
	}

	/**
	 * Base checks run first; then a non-null buildDefinitionIdProperty is rejected whenever
	 * buildDefinitionId is also set, so giving both fails validation.
	 */
	protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
		super.validateAttribute(theAttribute);
		if (isAttribute(theAttribute, BUILD_DEFINITION_ID_PROPERTY) && theAttribute.getValue() != null) {
			if (fBuildDefinitionId != null)
				throw new IllegalAntAttributeException(NLS.bind(AntMessages.GetNextBuildRequestTask_BUILD_DEFINITION_ID_PROPERTY_NOT_APPLICABLE, 
					new Object[] { BUILD_DEFINITION_ID_PROPERTY, BUILD_DEFINITION_ID }));
		}
	}

	protected void doExecute() throws Exception {
		// The engine is resolved before any request is fetched, so an unknown engine id fails the
		// task with a BuildException.
		IBuildEngine buildEngine = getBuildEngine(fEngineId);
		
		IBuildRequest buildRequest = null;
		// With a definition id, the overload taking that id is used; otherwise only the engine is
		// passed.
		if (fBuildDefinitionId != null) {
			buildRequest = getTeamBuildRequestClient().getNextRequest(fBuildDefinitionId, buildEngine,
					IBuildRequest.PROPERTIES_COMPLETE, getProgressMonitor());
		} else {
			buildRequest = getTeamBuildRequestClient().getNextRequest(buildEngine,
					IBuildRequest.PROPERTIES_COMPLETE, getProgressMonitor());
		}

		// A null request means nothing was found: no property or file is written, and only a
		// verbose message is logged, so the task still succeeds.
		if (buildRequest != null) {
			setRequestUUIDProperty(buildRequest, fRequestUUIDProperty);
			writeRequestUUIDFile(buildRequest, fRequestUUIDFile);
			createBuildDefinitionProperties(buildRequest);

			if (isVerbose())
				log(NLS.bind(AntMessages.GetNextBuildRequestTask_RETRIEVED_BUILD_REQUEST, fEngineId,
						buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()));

		} else if (isVerbose()) {
			log(NLS.bind(AntMessages.GetNextBuildRequestTask_NO_REQUEST_FOUND, fEngineId));
		}
	}

	protected IBuildEngine getBuildEngine(String engineId) throws TeamRepositoryException {
		IBuildEngine buildEngine = getTeamBuildClient().getBuildEngine(engineId, getProgressMonitor());
		// A null engine from the client is turned into a BuildException naming the engineId
		// attribute and the id that was looked up.
		if (buildEngine == null)
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, ENGINE_ID, engineId));

		return buildEngine;
	}

	private void setRequestUUIDProperty(IBuildRequest buildRequest, String antPropety) {
		String requestUUID = buildRequest.getItemId().getUuidValue();
		// The UUID is read either way, but the Ant property is only set when a property name was
		// configured.
		if (antPropety != null)
			getProject().setProperty(antPropety, requestUUID);
	}

	private void writeRequestUUIDFile(IBuildRequest buildRequest, File propertyFile) throws IOException {
		String requestUUID = buildRequest.getItemId().getUuidValue();

		// No file is written when requestUUIDFile is unset; otherwise the UUID is written to the
		// file held in fRequestUUIDFile under the key held in fRequestUUIDProperty, the same name
		// used for the Ant property.
		if (propertyFile != null) {
			createPropertiesFile(fRequestUUIDFile, fRequestUUIDProperty, requestUUID);

			if (isVerbose())
				log(NLS.bind(AntMessages._WRITE_BUILD_PROPERTY,
						new String[] { BUILD_REQUEST_UUID_PROPERTY, requestUUID, fRequestUUIDFile.getAbsolutePath() }));

		}
	}

	private void createBuildDefinitionProperties(IBuildRequest buildRequest) {
		IBuildDefinitionInstance typeInstance = buildRequest.getBuildDefinitionInstance();

		// A request without a definition instance leaves Ant properties untouched; otherwise the
		// definition id goes to the optional named property first, then each definition property
		// is copied under its own name and value.
		if (typeInstance != null) {
			if (fBuildDefinitionIdProperty != null) {
				getProject().setProperty(fBuildDefinitionIdProperty, typeInstance.getBuildDefinitionId());
			}
			List props = typeInstance.getProperties();
			for (Iterator iter = props.iterator(); iter.hasNext();) {
				IBuildProperty buildProperty = (IBuildProperty) iter.next();
				getProject().setProperty(buildProperty.getName(), buildProperty.getValue());
			}
		}
	}

	/**
	 * Id of build engine
	 * @category Ant Parameter
	 */
	public void setEngineId(String engineId) {
		fEngineId = engineId;
	}

	/**
	 * Name of Ant property to set build request UUID
	 * @category Ant Parameter
	 */
	public void setRequestUUIDProperty(String requestUUIDProperty) {
		fRequestUUIDProperty = requestUUIDProperty;
	}

	/**
	 * Name of file to write build request UUID
	 * @category Ant Parameter
	 */
	public void setRequestUUIDFile(File requestUUIDFile) {
		fRequestUUIDFile = requestUUIDFile;
	}

	/**
	 * Name of Ant property to store build definition id
	 * @category Ant Parameter
	 */
	public void setBuildDefinitionIdProperty(String buildDefinitionIdProperty) {
		fBuildDefinitionIdProperty = buildDefinitionIdProperty;
	}

	/**
	 * Id of build definition
	 * @category Ant Parameter
	 */
	public void setBuildDefinitionId(String buildDefinitionId) {
		fBuildDefinitionId = buildDefinitionId;
	}
}
