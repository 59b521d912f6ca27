/*
 * Ant task that asks the build repository to queue a build of one build definition, optionally
 * overriding or deleting build properties listed in two Java properties files. Ant passes
 * attribute values in through the public setters, collectAntAttributes reports them to the base
 * class, and doExecute then looks up the definition, turns each properties file into an
 * IBuildProperty array and submits the request. On success the request and result UUIDs are copied
 * into Ant properties when their names were given. When no request comes back, the task either
 * fails or only warns, depending on the inherited fail-on-error setting.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public final class RequestBuildTask extends AbstractTeamBuildTask {
	
	public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$
	public static final String BUILD_REQUEST_UUID_PROPERTY = "requestUUIDProperty"; //$NON-NLS-1$
	public static final String BUILD_RESULT_UUID_PROPERTY = "resultUUIDProperty"; //$NON-NLS-1$
	public static final String BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY = "overridePropertiesFile"; //$NON-NLS-1$
	public static final String BUILD_DELETE_PROPERTIES_FILE_PROPERTY = "deletePropertiesFile"; //$NON-NLS-1$
	public static final String BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS = "allowDuplicateRequests"; //$NON-NLS-1$
	public static final String BUILD_REQUEST_PERSONAL_BUILD = "personalBuild"; //$NON-NLS-1$
	
	private String fBuildDefinitionId = null;
	private String fRequestUUIDProperty = null;
	private String fResultUUIDProperty = null;
	private File fOverrideProperties = null;
	private File fDeleteProperties = null;
	private	boolean fPersonalBuild = false;
	/**
	 * Duplicate requests are allowed unless the build file sets allowDuplicateRequests to false,
	 * and personal builds are off by default.
	 */
	private	boolean fAllowDuplicateRequests = true;
	
	
	@Override
    protected void collectAntAttributes(final List antAttributes) {
		// Only the build definition id is marked required, so every other attribute may be left
		// unset and keeps its field default.
		antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, true)); 
		antAttributes.add(new AntAttribute(BUILD_REQUEST_UUID_PROPERTY, fRequestUUIDProperty, false));
		antAttributes.add(new AntAttribute(BUILD_RESULT_UUID_PROPERTY, fResultUUIDProperty, false));
		antAttributes.add(new FileAntAttribute(BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY, fOverrideProperties, false, false));
		antAttributes.add(new FileAntAttribute(BUILD_DELETE_PROPERTIES_FILE_PROPERTY, fDeleteProperties, false, false));
		antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS, fAllowDuplicateRequests, false));
		antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_PERSONAL_BUILD, fPersonalBuild, false));
		
	}

	@Override
    protected void doExecute() throws Exception {
		
		IBuildDefinition buildDefinition = getBuildDefinition(fBuildDefinitionId);
		// Each properties argument is null when its file attribute was not set or the file has no
		// entries. A missing or unreadable file throws IOException before any request is made.
		IBuildRequest buildRequest = getTeamBuildRequestClient().requestBuild(buildDefinition,getProperties(fOverrideProperties),getProperties(fDeleteProperties),fAllowDuplicateRequests,fPersonalBuild, getProgressMonitor());
		// A null request counts as a failure and is not passed on, because the UUID setters below
		// dereference it.
		if (buildRequest != null) {
			setRequestUUIDProperty(buildRequest, fRequestUUIDProperty);
			setResultUUIDProperty(buildRequest, fResultUUIDProperty);
			if (isVerbose()) log(NLS.bind(AntMessages.RequestBuildTask_SUCCESSFULLY_REQUEST_BUILD, fBuildDefinitionId));
		} else {
			String message = NLS.bind(AntMessages.RequestBuildTask_UNABLE_TO_REQUEST_BUILD, fBuildDefinitionId);
			// The inherited fail-on-error setting decides whether a failed request stops the Ant
			// build. If it does not, the build goes on after a warning.
			if (shouldFailOnError()) {
				throw new BuildException(message);
			} else {
				log(message, Project.MSG_WARN);
			}
		}
		

	}
	
	/**
	 * Loads the file as Java properties and turns each entry into one IBuildProperty with the same
	 * name and value, so a file with the lines a=1 and b=2 yields two properties. Returns null,
	 * not an empty array, when the file is null or has no entries.
	 */
	private IBuildProperty[] getProperties(File propertiesFile) throws IOException {
		IBuildProperty[] buildProperties = (IBuildProperty[])null;
		if(propertiesFile != null){
			Properties properties = new Properties();
			FileInputStream inputStream = new FileInputStream(propertiesFile);
			try {
				properties.load(inputStream);
			} finally {
				// A failure to close is ignored so that it cannot hide the outcome of load.
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if(properties.size()>0){
				buildProperties = new IBuildProperty[properties.size()];
				// Keys come from the Properties enumeration, so the order of the array is not tied
				// to the order of lines in the file.
				Enumeration keys = properties.keys();
				int i=0;
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					buildProperties[i] = BuildItemFactory.createBuildProperty();
					buildProperties[i].setName(key);
					buildProperties[i].setValue(properties.getProperty(key));
					i++;
				}
				return buildProperties;
			}
		}

		
		return buildProperties;
		
	}
	
	/**
	 * Fails the task with a BuildException naming the buildDefinitionId attribute when no
	 * definition has the given id, so doExecute never works with a null definition.
	 */
	private IBuildDefinition getBuildDefinition(String buildDefinitionId) throws TeamRepositoryException, BuildException {
		IBuildDefinition buildDefinition = getTeamBuildClient().getBuildDefinition(buildDefinitionId, getProgressMonitor());
		if (buildDefinition == null) {
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_DEFINITION_ID, buildDefinitionId));
		}
		return buildDefinition;
	}
	
	private void setRequestUUIDProperty(IBuildRequest buildRequest, String antPropety) {
		if (antPropety != null) {
			// The Ant property is set only when a name was supplied through requestUUIDProperty.
			getProject().setProperty(antPropety, buildRequest.getItemId().getUuidValue());
		}
	}
	
	private void setResultUUIDProperty(IBuildRequest buildRequest, String antProperty) {
		// Publishes the UUID of the build result attached to the request, under the name from
		// resultUUIDProperty when one was given.
		String resultUUID = buildRequest.getBuildResult().getItemId().getUuidValue();
		if (antProperty != null) {
			getProject().setProperty(antProperty, resultUUID);
		}
	}
	
	public void setBuildDefinitionId(String buildDefinitionId) {
		fBuildDefinitionId = buildDefinitionId;
	}

	public void setRequestUUIDProperty(String requestUUIDProperty) {
		fRequestUUIDProperty = requestUUIDProperty;
	}

	public void setResultUUIDProperty(String resultUUIDProperty) {
		fResultUUIDProperty = resultUUIDProperty;
	}
	public void setOverridePropertiesFile(File overrideProperties) {
		fOverrideProperties = overrideProperties;
	}
	
	public void setDeletePropertiesFile(File deleteProperties) {
		fDeleteProperties = deleteProperties;
	}
	
	public void setAllowDuplicateRequests(boolean allowDuplicateRequests){
		fAllowDuplicateRequests = allowDuplicateRequests;
	}
	
	public void setPersonalBuild(boolean personalBuild){
		fPersonalBuild = personalBuild;
	}
	
}
