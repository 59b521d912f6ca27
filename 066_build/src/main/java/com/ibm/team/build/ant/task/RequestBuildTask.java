package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task to submit a Request Build Task
 * 
 */
public final class RequestBuildTask extends AbstractTeamBuildTask {

    /**
     * ID (alias) of the build definition
     */
    public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$


    /**
     * Name of the Ant property to set
     */
    public static final String BUILD_REQUEST_UUID_PROPERTY = "requestUUIDProperty"; //$NON-NLS-1$

    /**
     * Name of the Ant property to set
     */
    public static final String BUILD_RESULT_UUID_PROPERTY = "resultUUIDProperty"; //$NON-NLS-1$
    
    /**
     * Name of file containing Java properties 
     */
    public static final String BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY = "overridePropertiesFile"; //$NON-NLS-1$


    /**
     * Name of file containing Java properties 
     */
    public static final String BUILD_DELETE_PROPERTIES_FILE_PROPERTY = "deletePropertiesFile"; //$NON-NLS-1$
    
    /**
     * Name of property that flags whether to allow duplicate requests or not.
     */
    public static final String BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS = "allowDuplicateRequests"; //$NON-NLS-1$
    
    /**
     * Name of property that flags whether to create a personal build or not.
     */
    public static final String BUILD_REQUEST_PERSONAL_BUILD = "personalBuild"; //$NON-NLS-1$

    /**
     * Name of property to confirm the existence of a build engine.
     */
    public static final String BUILD_ENGINE_ID = "buildEngineId"; //$NON-NLS-1$

    /**
     * ID (alias) of the build definition, used to validation
     */
    private String fBuildDefinitionId = null;

    /**
     * Name to give the Ant property that will contain the request uuid. If this is not set, then the request id will not be exported
     */
    private String fRequestUUIDProperty = null;

    /**
     * Name to give the Ant property that will contain the result uuid. If this is not set, then the result id will not be exported
     */
    private String fResultUUIDProperty = null;

    /**
     * The properties to set, a name value list in Java Properties format
     */
    private File fOverrideProperties = null;
    
    /**
     * The list of properties to remove
     */
    private File fDeleteProperties = null;
    
    /**
     * Personal build or not
     */
    private boolean fPersonalBuild = false;
    
    /**
     * Allow duplicate requests or not.
     */
    private boolean fAllowDuplicateRequests = true;

    /**
     * Build engine ID to confirm its existence
     */
    private String fBuildEngineId = null;
    
    
    /*
     *  (non-Javadoc)
     * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes()
     */
    @Override
    protected void collectAntAttributes(List antAttributes) {
        // Only the build definition id is required. Every other attribute is optional.
        antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, true));
        antAttributes.add(new AntAttribute(BUILD_REQUEST_UUID_PROPERTY, fRequestUUIDProperty, false));
        antAttributes.add(new AntAttribute(BUILD_RESULT_UUID_PROPERTY, fResultUUIDProperty, false));
        antAttributes.add(new FileAntAttribute(BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY, fOverrideProperties, false, false));
        antAttributes.add(new FileAntAttribute(BUILD_DELETE_PROPERTIES_FILE_PROPERTY, fDeleteProperties, false, false));
        antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS, fAllowDuplicateRequests, false));
        antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_PERSONAL_BUILD, fPersonalBuild, false));
        antAttributes.add(new AntAttribute(BUILD_ENGINE_ID, fBuildEngineId, false));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#doExecute()
     */
    @Override
    protected void doExecute() throws Exception {
        // A missing definition or engine throws a BuildException before any request is built. The
        // engine is looked up only when an id was given.
        IBuildDefinition buildDefinition = getBuildDefinition(fBuildDefinitionId);
        IBuildEngine buildEngine = null;
        if (fBuildEngineId != null) {
            buildEngine = getBuildEngine(fBuildEngineId);
        }
        
        IBuildRequestParams buildRequestParms = BuildItemFactory.createBuildRequestParams();
        
        buildRequestParms.setBuildDefinition(buildDefinition);
        buildRequestParms.setAllowDuplicateRequests(fAllowDuplicateRequests);
        buildRequestParms.setPersonalBuild(fPersonalBuild);

        // Only the keys in the delete file matter to the caller, but the values are read and
        // passed along as well.
        if (fDeleteProperties != null) {
            IBuildProperty[] deletedProperties = getProperties(fDeleteProperties);
            if (deletedProperties != null) {
                buildRequestParms.getDeletedBuildProperties().addAll(Arrays.asList(deletedProperties));    
            }
        }
        
        // An empty overrides file yields null from getProperties and adds nothing.
        if (fOverrideProperties != null) {
            IBuildProperty[] addedOrModifiedProperties = getProperties(fOverrideProperties);
            if (addedOrModifiedProperties != null) {
                buildRequestParms.getNewOrModifiedBuildProperties().addAll(Arrays.asList(addedOrModifiedProperties));
            }
        }
        
        // The named engine is the only potential handler added here. Without an id, the handler
        // list is left untouched.
        if (buildEngine != null) {
            buildRequestParms.getPotentialHandlers().add(buildEngine);
        }
        
        // A null request is treated as a failure below, either as an error or as a warning
        // depending on failOnError.
        IBuildRequest buildRequest = getTeamBuildRequestClient().requestBuild(buildRequestParms, getProgressMonitor());
        
        if (buildRequest != null) {
            setRequestUUIDProperty(buildRequest, fRequestUUIDProperty);
            setResultUUIDProperty(buildRequest, fResultUUIDProperty);
            
            if (isVerbose()) {
                log(NLS.bind(AntMessages.RequestBuildTask_SUCCESSFULLY_REQUEST_BUILD, fBuildDefinitionId));
            }
        } else {
            String message = NLS.bind(AntMessages.RequestBuildTask_UNABLE_TO_REQUEST_BUILD, fBuildDefinitionId);
            if (shouldFailOnError()) {
                throw new BuildException(message);
            } else {
                log(message, Project.MSG_WARN);
            }
        }
    }
    
    /**
     * Returns null when no file is given or the file holds no entries. A missing file raises
     * FileNotFoundException, and a read error propagates after the stream is closed. A failure
     * while closing is ignored.
     */
    private IBuildProperty[] getProperties(File propertiesFile) throws IOException {
        IBuildProperty[] buildProperties = null;
        
        if (propertiesFile != null) {
            Properties properties = new Properties();
            FileInputStream inputStream = new FileInputStream(propertiesFile);
            try {
                properties.load(inputStream);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            
            // Entries follow the hash order of Properties.keys(), not the file order. When a key
            // appears twice in the file, the last value wins.
            if (properties.size() > 0) {
                buildProperties = new IBuildProperty[properties.size()];
                Enumeration keys = properties.keys();
                int i = 0;
                while (keys.hasMoreElements()) {
                    // The cast holds because Properties.load stores only String keys.
                    String key = (String)keys.nextElement();
                    buildProperties[i] = BuildItemFactory.createBuildProperty();
                    buildProperties[i].setName(key);
                    buildProperties[i].setValue(properties.getProperty(key));
                    i++;
                }
            }
        }
        
        return buildProperties;
    }
    
    /**
     * Helper method to retrieved the Build Definition referenced by its id/alias.
     * 
     * @param buildDefinitionId
     * @return the build definition
     * @throws TeamRepositoryException
     * @throws BuildException
     */
    private IBuildDefinition getBuildDefinition(String buildDefinitionId) throws TeamRepositoryException, BuildException {
        IBuildDefinition buildDefinition = this.getTeamBuildClient().getBuildDefinition(buildDefinitionId, this.getProgressMonitor());
        if (buildDefinition == null) {
            throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_DEFINITION_ID, buildDefinitionId));
        }
        return buildDefinition;
    }
    
    private IBuildEngine getBuildEngine(String buildEngineId) throws TeamRepositoryException, BuildException {
        IBuildEngine buildEngine = this.getTeamBuildClient().getBuildEngine(buildEngineId, this.getProgressMonitor());
        if (buildEngine == null) {
            throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_ENGINE_ID, buildEngineId));
        }
        return buildEngine;
    }
    
    /**
     * Set the Ant property to reflect the current value of the request UUID
     * 
     * @param buildRequest The retrieved buildRequest
     * @param antProperty The Ant property name to set
     */
    private void setRequestUUIDProperty(IBuildRequest buildRequest, String antProperty) {
        if (antProperty != null) {
            // The request UUID is exported only when a property name was given.
            getProject().setProperty(antProperty, buildRequest.getItemId().getUuidValue());
        }
    }

    /**
     * Set the Ant property to reflect the current value of the requested Build's UUID.
     * 
     * @param buildRequest The retrieved buildRequest
     * @param antProperty The Ant property name to set
     */
    private void setResultUUIDProperty(IBuildRequest buildRequest, String antProperty) {
        String resultUUID = buildRequest.getBuildResult().getItemId().getUuidValue();
        
        if (antProperty != null) {
            getProject().setProperty(antProperty, resultUUID);
        }
    }

    /**
     * setBuildDefinitionId
     * 
     * @param buildDefinitionId the fBuildDefinitionId to set
     */
    public void setBuildDefinitionId(String buildDefinitionId) {
        this.fBuildDefinitionId = buildDefinitionId;
    }


    /**
     * setRequestUUIDProperty
     * 
     * @param requestUUIDProperty the fRequestUUIDProperty to set
     */
    public void setRequestUUIDProperty(String requestUUIDProperty) {
        this.fRequestUUIDProperty = requestUUIDProperty;
    }


    /**
     * setResultUUIDProperty
     * 
     * @param resultUUIDProperty the fResultUUIDProperty to set
     */
    public void setResultUUIDProperty(String resultUUIDProperty) {
        this.fResultUUIDProperty = resultUUIDProperty;
    }

    /**
     * {@link RequestBuildTask#fOverrideProperties File storing properties to override}
     * 
     * @param overrideProperties the File properties to add or override.
     */
    public void setOverridePropertiesFile(File overrideProperties) {
        fOverrideProperties = overrideProperties;
    }

    /**
     * {@link RequestBuildTask#fDeleteProperties File storing properties to delete}
     * 
     * @param deleteProperties the File properties to delete.
     */
    public void setDeletePropertiesFile(File deleteProperties) {
        fDeleteProperties = deleteProperties;
    }

    /**
     * setAllowDuplicateRequests
     * 
     * @param allowDuplicateRequests the fAllowDuplicateRequests to set
     */
    public void setAllowDuplicateRequests(boolean allowDuplicateRequests) {
        this.fAllowDuplicateRequests = allowDuplicateRequests;
    }

    /**
     * setPersonalBuild
     * 
     * @param personalBuild the fPersonalBuild to set
     */
    public void setPersonalBuild(boolean personalBuild) {
        this.fPersonalBuild = personalBuild;
    }

    /**
     * setBuildEngineId
     * 
     * @param buildEngineId the fBuildEngineId to set
     */
    public void setBuildEngineId(String buildEngineId) {
        this.fBuildEngineId = buildEngineId;
    }
}
