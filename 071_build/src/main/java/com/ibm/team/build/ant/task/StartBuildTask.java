/*
 * Starts a build in Team Build in one of two ways: for an existing request named by requestUUID,
 * or by creating and starting a new request for a definition id and engine id. doExecute first
 * makes sure a TeamBuildListener is present when autoComplete is on, then obtains the started
 * request. After that it optionally relabels the build result, publishes the result UUID to an Ant
 * property and optionally a file, and copies engine and definition-instance properties into the
 * project. Finally it hands the result to TeamBuildListener.startBuild. The constructor enables
 * failOnError, and validateAttribute rejects a request UUID combined with definition or engine
 * ids.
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

/**
 * A task that starts a build.  Using this ant task third party system can 
 * report in progress builds directly to Team Build.
 */
public final class StartBuildTask extends AbstractTeamBuildTask {
    
    /**
     * Attribute names used for required flags, validation and messages; BUILD_RESULT_UUID_PROPERTY
     * also labels the verbose file-write message.
     */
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
     * Set from the build result each time setResultUUIDProperty runs, whether or not an Ant
     * property name was given.
     */
    private String fResultUUID = null;
    /**
     * Defaults to true, which makes a TeamBuildListener on the project mandatory unless the build
     * file turns it off.
     */
    private boolean fAutoComplete = true;
    
    public StartBuildTask() {
		// Failures are fatal by default for this task.
		setFailOnError(true);
	}
    
    @Override
	protected void collectAntAttributes(List antAttributes) {
        // resultUUIDProperty is always required; its value is also used as the key written into
        // resultUUIDFile.
        antAttributes.add(new AntAttribute(BUILD_RESULT_UUID_PROPERTY, 
				fResultUUIDProperty, true));
        antAttributes.add(new FileAntAttribute(BUILD_RESULT_UUID_FILE,
				fResultUUIDFile, false, false));
        antAttributes.add(new AntAttribute(BUILD_LABEL, 
				fLabel, false));
        antAttributes.add(new UUIDAntAttribute(BUILD_REQUEST_UUID, 
				fRequestUUID, false));
        antAttributes.add(new BooleanAntAttribute(AUTO_COMPLETE,
				fAutoComplete, false));
        // if a build request id is used then the build definition and engine are not required
		boolean isRequired = fRequestUUID==null;
		// Definition id and engine id are required only when requestUUID is unset. For example,
		// giving requestUUID leaves both optional, and validateAttribute then rejects them if they
		// are present.
		antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID,
        	fBuildDefinitionId, isRequired));
        antAttributes.add(new AntAttribute(ENGINE_ID,
        	fEngineId, isRequired));
	}
	
	 /*
     * (non-Javadoc)
     *
     * {@inheritDoc}
     * @see AbstractTeamBuildTask#validateAttribute(AntAttribute)
     */
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
    	// Base validation runs first; the extra check applies only to the requestUUID attribute
    	// and only when it has a value.
    	super.validateAttribute(theAttribute);
    	if (isAttribute(theAttribute, BUILD_REQUEST_UUID)) {
    		// if the request property is specified then the buildDefinition and engine must not be specified
    		if (theAttribute.getValue() != null) {
    			// Either id alongside a request UUID is rejected, since the existing-request path
    			// in getBuildRequest never reads them.
    			if (fBuildDefinitionId != null || fEngineId != null) {
    				throw new IllegalAntAttributeException(NLS.bind(
							AntMessages.StartBuildTask_BUILD_DEFINITION_AND_ENGINE_ID_PROPERTIES_NOT_APPLICABLE,
							new Object[]{BUILD_DEFINITION_ID, ENGINE_ID, BUILD_REQUEST_UUID}));
    			}
    		}
    	}
    }
    
	/*
     * (non-Javadoc)
     *
     * {@inheritDoc}
     * @see AbstractTeamBuildTask#doExecute()
     */
    protected void doExecute() throws Exception {
		// perform any build listener checks
		verifyTeamBuildListenerIsActive();

	    // The listener check runs before this call, so a missing listener with autoComplete stops
	    // the task before any build is started.
	    IBuildRequest buildRequest = getBuildRequest();
    
	    setBuildLabel(buildRequest, fLabel);
	    setResultUUIDProperty(buildRequest, fResultUUIDProperty);
        
        // Writes nothing when no resultUUIDFile was given.
        writeResultUUIDFile(buildRequest, fResultUUIDFile);
        
        createAntProperties(buildRequest);
		// Runs last, after the label, UUID outputs and properties are in place.
		TeamBuildListener.startBuild(buildRequest.getBuildResult(), getTeamRepository());
    }

	/**
	 * Checks whether a {@link TeamBuildListener} is registered with the
     * project.  If one is not present and the flag for autocomplete is set
     * then an exception is thrown.
     * 
	 * @throws BuildException if the {@link TeamBuildListener} is not found
	 *             and autocomplete is set
	 */
	private void verifyTeamBuildListenerIsActive() throws BuildException {
	    // get the build listeners
		Vector buildListeners = getProject().getBuildListeners();
		// Returns as soon as any registered listener is a TeamBuildListener; without one, only
		// autoComplete being true makes this fail.
		Iterator iter = buildListeners.iterator();
		while (iter.hasNext()) {
			BuildListener buildListener = (BuildListener)iter.next();
			if (buildListener instanceof TeamBuildListener) {
				return;
			}
		}
		
		if (fAutoComplete) {
			throw new BuildException(NLS.bind(AntMessages.StartBuildTask_LISTENER_REQUIRED_FOR_AUTO_COMPLETE, TeamBuildListener.class.getName(), AUTO_COMPLETE));
		}
	}

	/**
	 * Chooses its path by whether fRequestUUID is set. A set UUID starts that existing request;
	 * otherwise a new request is created and started for the looked-up definition and engine.
	 */
	private IBuildRequest getBuildRequest() throws TeamRepositoryException, BuildException {
	    IBuildRequest buildRequest = null;
	    if (fRequestUUID != null) {
		    IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle)
				IBuildRequest.ITEM_TYPE.createItemHandle(UUID.valueOf(fRequestUUID), null);
            try {
				// Starts the existing request, then fetches the complete request item so its
				// definition instance and build result can be read. An ItemNotFoundException from
				// either call becomes a BuildException naming requestUUID.
				getTeamBuildRequestClient().startBuild(
						buildRequestHandle,
						IBuildResult.PROPERTIES_REQUIRED,
						null);
				buildRequest = (IBuildRequest) getTeamRepository().itemManager().fetchCompleteItem(buildRequestHandle, 1, getProgressMonitor());
				if (isVerbose()) {
					log(NLS.bind(AntMessages.StartBuildTask_START_BUILD_FOR_EXISTING_REQUEST, 
						buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()));
				}
            } catch (ItemNotFoundException e) {
                throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_REQUEST_UUID, fRequestUUID), e);
            }

	    } else {
	    	// Each lookup throws a BuildException naming the attribute when its id matches
	    	// nothing.
	    	IBuildDefinition buildDef = getBuildDefinition(fBuildDefinitionId);
	    	
	    	IBuildEngine buildEngine = getBuildEngine(fEngineId);
	    	
	    	buildRequest = getTeamBuildRequestClient().requestAndStartBuild(buildDef,
	    			buildEngine,
	    			getProgressMonitor());
	    	if (isVerbose()) {
				log(NLS.bind(AntMessages.StartBuildTask_START_BUILD_FOR_NEW_REQUEST, 
						buildRequest.getBuildDefinitionInstance().getBuildDefinitionId())); 
		    }
	    }
	    return buildRequest;
	}

    /**
     * Skipped when no label is given. Otherwise it fetches the result's view properties, takes a
     * working copy, sets the label and saves through the build client.
     */
    private void setBuildLabel(IBuildRequest buildRequest, String buildLabel) throws TeamRepositoryException {
		if (buildLabel != null) {
			IBuildResult buildResult = (IBuildResult) getTeamRepository().itemManager().fetchPartialItem(buildRequest.getBuildResult(), 1, Arrays.asList(IBuildResult.PROPERTIES_VIEW_ITEM), getProgressMonitor());
    		buildResult = (IBuildResult) buildResult.getWorkingCopy();
    		buildResult.setLabel(buildLabel);
    		getTeamBuildClient().save(buildResult, getProgressMonitor());
		}
	}

	private void createAntProperties(IBuildRequest buildRequest) throws TeamRepositoryException {
		// Engine properties are collected first and definition-instance properties second into one
		// map, so a shared name takes the instance's value. For example, engine x=1 and instance
		// x=2 gives x=2. The instance may be null, in which case only engine properties are used.
		IBuildEngineHandle handler = buildRequest.getHandler();
		IBuildEngine buildEngine = (IBuildEngine)getTeamRepository().itemManager().fetchPartialItem(handler, 0, Collections.singleton(IBuildEngine.PROPERTY_ID), null);
		Map<String, String> collectedProperties = collectProperties(new HashMap<String, String>(), buildEngine.getProperties());
		IBuildDefinitionInstance typeInstance = buildRequest.getBuildDefinitionInstance();
		if (typeInstance != null) {
			collectedProperties = collectProperties(collectedProperties, typeInstance.getProperties());
		}
		createAntProperties(collectedProperties);
	}

	@SuppressWarnings("unchecked")
	private void createAntProperties(Map<String, String> properties) {
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			// A property is only set when the project does not already hold the same value under
			// that key.
			String propertyValue = getProject().getProperty(entry.getKey());
			if (!entry.getValue().equals(propertyValue)) {
				getProject().setProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> collectProperties(Map<String, String> collectedProperties, List buildProperties) {
		// Each put replaces any earlier entry with the same name, so later lists win. The map
		// passed in is filled and returned.
		Iterator iter = buildProperties.iterator();
		while (iter.hasNext()) {
			IBuildProperty buildProperty = (IBuildProperty) iter.next();
			collectedProperties.put(buildProperty.getName(), buildProperty.getValue());
	    }
		return collectedProperties;
	}

	private void setResultUUIDProperty(IBuildRequest buildRequest, String antPropety) {
		// The same UUID is written to the property here and read again by writeResultUUIDFile.
		fResultUUID = buildRequest.getBuildResult().getItemId().getUuidValue();
        if (antPropety != null) {
			getProject().setProperty(antPropety, fResultUUID);
        }
    }
    
    private void writeResultUUIDFile(IBuildRequest buildRequest, File propertyFile) throws IOException {
		String resultUUID = buildRequest.getBuildResult().getItemId().getUuidValue();
        if (propertyFile != null) {
			// doExecute passes fResultUUIDFile as propertyFile, so the field and the parameter
			// name the same file; the file's key is the resultUUIDProperty name.
			createPropertiesFile(fResultUUIDFile,
					fResultUUIDProperty,
					resultUUID);
		    if (isVerbose()) {
				log(NLS.bind(AntMessages._WRITE_BUILD_PROPERTY, new String[] { BUILD_RESULT_UUID_PROPERTY, resultUUID, fResultUUIDFile.getAbsolutePath() }));
		    }
        }
    }
    
	/**
	 * Retrieve the build definition from the given build definition id
	 * 
     * @param theBuildDefinitionId
     *            the build definition id
	 * @return the build definition from the given build definition id
     * @throws TeamRepositoryException 
     * @throws BuildException 
	 */
	private IBuildDefinition getBuildDefinition(String theBuildDefinitionId) throws TeamRepositoryException, BuildException {
		IBuildDefinition buildDefinition = getTeamBuildClient().getBuildDefinition(theBuildDefinitionId, getProgressMonitor());
		if (buildDefinition == null)
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_DEFINITION_ID, theBuildDefinitionId));  
		return buildDefinition;
	}

	private IBuildEngine getBuildEngine(String engineId) throws TeamRepositoryException {
		// Same not-found handling as the definition lookup, keyed by engineId.
		IBuildEngine buildEngine = getTeamBuildClient().getBuildEngine(engineId, getProgressMonitor());
		if (buildEngine == null)
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, ENGINE_ID, engineId));
		return buildEngine;
	}

	public void setBuildDefinitionId(String buildDefinitionId) {
		fBuildDefinitionId = buildDefinitionId;
	}
	
	public void setEngineId(String engineId) {
		fEngineId = engineId;
	}
	
    /**
     * Its presence both relaxes the required flags in collectAntAttributes and selects the
     * existing-request path in getBuildRequest.
     */
    public void setRequestUUID(String requestId) {
    	fRequestUUID = requestId;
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
    
    /**
     * Setting this to false lets the task run without a TeamBuildListener on the project.
     */
    public void setAutoComplete(boolean autoComplete) {
        fAutoComplete = autoComplete;
    }
}
